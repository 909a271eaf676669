/*
 * Copies the body of one HTTP GET into a local file and reports success as a boolean, printing the
 * stack trace of any failure.
 */
package Network;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Download of a file over HTTP.
 */
public class CL_Downloads
{
/**
 * HTTP GET of _sURL written into _sPath; the parent folders are created.
 * @return true when the file was written
 */
public static boolean downloadFile(String _sURL, String _sPath)
{
    try {
        File f = new File(_sPath);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        HttpURLConnection con = (HttpURLConnection) new URL(_sURL).openConnection();
        con.setRequestMethod("GET");
        try (InputStream in = con.getInputStream()) {
            // REPLACE_EXISTING overwrites an earlier file at the path; an HTTP error status makes
            // getInputStream throw, so false is returned.
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        con.disconnect();
        return true;
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
}
}
