/*
 * controlLicence refuses blank input at once, then sets a wait cursor on the parent, sends the
 * request with 15 s connect and 30 s read limits, and compares the trimmed body with OK. The
 * finally block disconnects and restores the default cursor on every path, including the early
 * return on a non-200 status and any exception.
 */
package Licence;

import Constants.CL_Constants;

import java.awt.Component;
import java.awt.Cursor;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Control of a name and a licence by the vendor's licence server (CL_Constants.URL_INSTALL, or
 * the address in the JVM system property URL_INSTALL). Only the server decides: nothing local
 * accepts a licence.
 * Request: GET URL_INSTALL + "ACTION=CONTROL&NAME=...&LICENCE=..." (UTF-8 url-encoded).
 * Answer: "OK" accepts; anything else refuses.
 */
public class CL_Licence implements CL_Constants {

  /**
   * Asks the licence server whether the name and licence are valid.
   *
   * @param _parent   - component showing the wait cursor during the request, or null.
   * @param _sName    - user name.
   * @param _sLicence - licence.
   * @return true only when the server answers "OK"; false for an empty value (no request then),
   *         a refusal or any error.
   */
  public static boolean controlLicence(Component _parent, String _sName, String _sLicence) {
    // Checked before the cursor changes, so a blank value returns without touching the parent.
    if (_sName == null || _sLicence == null || _sName.trim().equals("") || _sLicence.trim().equals("")) {
      return false;
    }
    if (_parent != null) {
      _parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    HttpURLConnection con = null;
    try {
      con = (HttpURLConnection) new URL(System.getProperty("URL_INSTALL", URL_INSTALL) + "ACTION=CONTROL&NAME="
          + URLEncoder.encode(_sName, StandardCharsets.UTF_8) + "&LICENCE=" + URLEncoder.encode(_sLicence, StandardCharsets.UTF_8)).openConnection();
      con.setRequestProperty("User-Agent", USER_AGENT);
      con.setConnectTimeout(15000);
      con.setReadTimeout(30000);
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return false;
      }
      try (InputStream is = con.getInputStream()) {
        // Only surrounding whitespace is ignored: an answer of OK followed by a newline passes,
        // while ok or OK; fails.
        return new String(is.readAllBytes(), StandardCharsets.UTF_8).trim().equals("OK");
      }
    } catch (Exception e) {
      return false;
    } finally {
      if (con != null) {
        con.disconnect();
      }
      if (_parent != null) {
        _parent.setCursor(Cursor.getDefaultCursor());
      }
    }
  }
}
