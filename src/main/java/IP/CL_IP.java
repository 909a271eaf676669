/*
 * install resets two static fields, asks the server, and stores the parsed count and maximum only
 * when both arrive. getCount and getMax then report the result of the latest call; before any call
 * they give the same -1 and 0 as after a failure.
 */
package IP;

import Constants.CL_Constants;

import Util.CL_Mac;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Registration of this install with the vendor's licence server (CL_Constants.URL_INSTALL, or
 * the address in the JVM system property URL_INSTALL).
 * Request: GET URL_INSTALL + "ACTION=INSTALL&NAME=...&LICENCE=...&MAC=..." (UTF-8 url-encoded).
 * Answer: "COUNT=3;MAX=5", the installs counted for the licence and the most it allows.
 */
public class CL_IP implements CL_Constants {

  private static int m_iCount = -1;
  private static int m_iMax   = 0;

  /**
   * Registers this install. When the server gives no count and maximum, getCount() is -1 and
   * getMax() 0.
   *
   * @param _sName    - user name.
   * @param _sLicence - licence.
   */
  public static void install(String _sName, String _sLicence) {
    // Reset first, so a failed call never leaves the values of an earlier call behind.
    m_iCount = -1;
    m_iMax   = 0;
    HttpURLConnection con = null;
    try {
      // The base address is used as a prefix to ACTION=, so it must already end where query
      // parameters can follow.
      con = (HttpURLConnection) new URL(System.getProperty("URL_INSTALL", URL_INSTALL) + "ACTION=INSTALL&NAME="
          + URLEncoder.encode(_sName, StandardCharsets.UTF_8) + "&LICENCE=" + URLEncoder.encode(_sLicence, StandardCharsets.UTF_8)
          + "&MAC=" + URLEncoder.encode(CL_Mac.getMacAddress(), StandardCharsets.UTF_8)).openConnection();
      con.setRequestProperty("User-Agent", USER_AGENT);
      con.setConnectTimeout(15000);
      con.setReadTimeout(30000);
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return;
      }
      String sAnswer;
      try (InputStream is = con.getInputStream()) {
        sAnswer = new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
      }
      // Both values must be there, else the defaults stay.
      int iCount = -1;
      // -1 marks a missing key: COUNT=3;MAX=5 gives 3 and 5, COUNT=3 alone keeps the defaults, and
      // COUNT=x throws NumberFormatException, caught below, which also keeps them.
      int iMax   = -1;
      for (String sPart : sAnswer.split(";")) {
        if (sPart.startsWith("COUNT=")) {
          iCount = Integer.parseInt(sPart.substring(6).trim());
        } else if (sPart.startsWith("MAX=")) {
          iMax = Integer.parseInt(sPart.substring(4).trim());
        }
      }
      // A negative value sent by the server is treated the same as a missing one.
      if (iCount >= 0 && iMax >= 0) {
        m_iCount = iCount;
        m_iMax   = iMax;
      }
    } catch (Exception e) {
      // no answer: -1 and 0 stay.
    } finally {
      if (con != null) {
        con.disconnect();
      }
    }
  }

  /** @return the install count answered, -1 when the server did not answer. */
  public static int getCount() {
    return m_iCount;
  }

  /** @return the maximum of installs answered, 0 when the server did not answer. */
  public static int getMax() {
    return m_iMax;
  }
}
