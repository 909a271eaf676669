/*
 * Maps a file name's extension to a MIME type through a fixed table filled once when the class
 * loads. Lookup ignores the case of the extension, and anything not in the table gets the generic
 * binary type.
 */
package Util;

import java.util.HashMap;

/**
 * MIME type of a file, found from the extension of its name.
 */
public class CL_MimeType
{
    /**
     * Written only by the static block below and only read afterwards; keys are lowercase
     * extensions without the dot.
     */
    private static final HashMap<String, String> m_hmTypes = new HashMap<String, String>();

    static
    {
        m_hmTypes.put("txt",  "text/plain");
        m_hmTypes.put("htm",  "text/html");
        // Several extensions share one type, as htm and html here or jpg and jpeg below.
        m_hmTypes.put("html", "text/html");
        m_hmTypes.put("css",  "text/css");
        m_hmTypes.put("csv",  "text/csv");
        m_hmTypes.put("xml",  "application/xml");
        m_hmTypes.put("json", "application/json");
        m_hmTypes.put("pdf",  "application/pdf");
        m_hmTypes.put("zip",  "application/zip");
        m_hmTypes.put("rtf",  "application/rtf");
        m_hmTypes.put("doc",  "application/msword");
        m_hmTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        m_hmTypes.put("xls",  "application/vnd.ms-excel");
        m_hmTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        m_hmTypes.put("ppt",  "application/vnd.ms-powerpoint");
        m_hmTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        m_hmTypes.put("odt",  "application/vnd.oasis.opendocument.text");
        m_hmTypes.put("ods",  "application/vnd.oasis.opendocument.spreadsheet");
        m_hmTypes.put("png",  "image/png");
        m_hmTypes.put("jpg",  "image/jpeg");
        m_hmTypes.put("jpeg", "image/jpeg");
        m_hmTypes.put("gif",  "image/gif");
        m_hmTypes.put("bmp",  "image/bmp");
        m_hmTypes.put("svg",  "image/svg+xml");
        m_hmTypes.put("webp", "image/webp");
        m_hmTypes.put("mp3",  "audio/mpeg");
        m_hmTypes.put("wav",  "audio/wav");
        m_hmTypes.put("mp4",  "video/mp4");
    }

/**
 * @param _sPath file name or path
 * @return the type of the extension, "application/octet-stream" when unknown
 */
public static String getMimeType(String _sPath)
{
    // The text after the last dot is lowercased and looked up: "Report.PDF" gives "pdf" and so
    // application/pdf. With no dot, lastIndexOf is -1 and the whole name is the key, so a bare
    // "txt" still matches. A null path throws NullPointerException.
    String sType = m_hmTypes.get(_sPath.substring(_sPath.lastIndexOf('.') + 1).toLowerCase());
    return sType == null ? "application/octet-stream" : sType;
}
}
