/*
 * Sends a prompt to the remote service and keeps the parsed answer in three fields. AIonLine
 * builds the url-encoded field string and hands it to call, which CL_Translate also uses. call
 * opens the connection, sends the fields in the body for POST or appends them to the address
 * otherwise, checks the status, and splits the answer into count, days and text. The getters
 * return the values from the last successful call; a failed call leaves the earlier values in
 * place rather than resetting them.
 */
package TranslateAI;

import Application.CL_Application;

import Constants.CL_Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * AI writing through the vendor's web service (CL_Constants.URL_TRANSLATE + language, or the
 * address in the JVM system property URL_TRANSLATE).
 * The request carries the form fields ACTION=AI, SERVICE (the model), REF (the user's reference)
 * and TEXT (the prompt), UTF-8 url-encoded. The answer is plain UTF-8 text:
 * <pre>
 * COUNT=12
 * DAYS=300
 * TEXT=the reply, up to the end of the answer
 * </pre>
 * For an image model the reply is the address of the image made.
 */
public class CL_AI implements CL_Constants {

  private String m_sResponseText = "";
  private int    m_iCount        = 0;
  private int    m_iDaysLeft     = 0;

  /**
   * Sends the prompt to the model. On any failure the reply stays "" and the counters keep their
   * defaults.
   *
   * @param _sMethod - HTTP method, "POST" (form body) or "GET" (fields in the query).
   * @param _sLLM    - model name.
   * @param _sESRef  - user's reference at the service.
   * @param _sPrompt - prompt.
   */
  public void AIonLine(String _sMethod, String _sLLM, String _sESRef, String _sPrompt) {
    // Each value is encoded on its own, so "&" or "=" inside a prompt cannot break the field list;
    // for example "a&b" is sent as "a%26b".
    String[] answer = call(_sMethod, "ACTION=AI&SERVICE=" + encode(_sLLM) + "&REF=" + encode(_sESRef) + "&TEXT=" + encode(_sPrompt));
    if (answer != null) {
      // call has already checked that both numbers parse, so these parseInt calls cannot throw.
      m_iCount        = Integer.parseInt(answer[0]);
      m_iDaysLeft     = Integer.parseInt(answer[1]);
      m_sResponseText = answer[2];
    }
  }

  /** @return the reply of the model, "" on failure. */
  public String getResponseText() {
    return m_sResponseText;
  }

  /** @return the number of requests made with the reference, as answered. */
  public int getCount() {
    return m_iCount;
  }

  /** @return the days left to the reference, as answered. */
  public int getDaysLeft() {
    return m_iDaysLeft;
  }

  //-----------------------------------------------------------------------------------------
  /** UTF-8 url-encoding, "" for null. */
  static String encode(String _sValue) {
    // Null becomes "", so a missing reference is sent as "REF=" instead of failing; spaces are
    // encoded as "+".
    return URLEncoder.encode(_sValue == null ? "" : _sValue, StandardCharsets.UTF_8);
  }

  /**
   * Sends the fields to the service and reads its answer (shared with CL_Translate).
   *
   * @return {count, days, text}, or null on a connection error, a status other than 200 or an
   *         answer that does not follow the format.
   */
  static String[] call(String _sMethod, String _sFields) {
    HttpURLConnection con = null;
    try {
      // When the system property is set it replaces the constant; the program's language code is
      // appended in both cases.
      String sURL = System.getProperty("URL_TRANSLATE", URL_TRANSLATE) + CL_Application.m_sLang;
      // Any method other than POST, ignoring case, sends the fields in the address instead of a
      // body.
      boolean isPost = _sMethod.equalsIgnoreCase("POST");
      con = (HttpURLConnection) new URL(isPost ? sURL : sURL + "&" + _sFields).openConnection();
      con.setRequestMethod(_sMethod.toUpperCase());
      con.setRequestProperty("User-Agent", USER_AGENT);
      // Connecting may take up to 15 s and reading up to 120 s; a timeout throws, and the catch
      // turns that into null.
      con.setConnectTimeout(15000);
      con.setReadTimeout(120000);
      if (isPost) {
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = con.getOutputStream()) {
          os.write(_sFields.getBytes(StandardCharsets.UTF_8));
        }
      }
      // Any status other than 200 returns null without reading the body.
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      String sAnswer;
      try (InputStream is = con.getInputStream()) {
        sAnswer = new String(is.readAllBytes(), StandardCharsets.UTF_8);
      }
      // COUNT=n \n DAYS=n \n TEXT=... : the text runs to the end and may hold new lines.
      int iDays = sAnswer.indexOf("\nDAYS=");
      int iText = sAnswer.indexOf("\nTEXT=");
      // The check iText < iDays also rejects an answer with no TEXT line, because iText is then
      // -1.
      if (!sAnswer.startsWith("COUNT=") || iDays < 0 || iText < iDays) {
        return null;
      }
      // The value 6 is the length of "COUNT=", "\nDAYS=" and "\nTEXT=" alike. For example,
      // "COUNT=12\nDAYS=300\nTEXT=Hi" gives iDays 8 and iText 17, so the result is "12", "300" and
      // "Hi".
      String sCount = sAnswer.substring(6, iDays).trim();
      String sDays  = sAnswer.substring(iDays + 6, iText).trim();
      // These values are parsed only to reject non-numeric ones; a NumberFormatException lands in
      // the catch and makes the result null.
      Integer.parseInt(sCount);
      Integer.parseInt(sDays);
      return new String[] { sCount, sDays, sAnswer.substring(iText + 6) };
    } catch (Exception e) {
      return null;
    } finally {
      if (con != null) {
        // Runs on every path, including the early null returns.
        con.disconnect();
      }
    }
  }
}
