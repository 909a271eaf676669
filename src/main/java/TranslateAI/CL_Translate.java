/*
 * Holds the result of one translation request made through CL_AI.call, which sends the encoded
 * fields and splits the reply into count, days and text. translateOnLine stores those three when
 * the answer is valid. The getters return the values from the last successful request, and a
 * failed request leaves them unchanged.
 */
package TranslateAI;

/**
 * Translation through the vendor's web service, same address and answer as CL_AI. The request
 * carries the form fields ACTION=TRANSLATE, SERVICE (TRANSLATE_GOOGLE or TRANSLATE_MICROSOFT),
 * REF, TEXT, SOURCE and TARGET (language codes, e.g. "fr" and "en").
 */
public class CL_Translate {

  private String m_sTranslatedText = "";
  private int    m_iCount          = 0;
  private int    m_iDaysLeft       = 0;

  /**
   * Translates the text. On any failure the translation stays "" and the counters keep their
   * defaults.
   *
   * @param _sMethod     - HTTP method, "POST" (form body) or "GET" (fields in the query).
   * @param _sService    - TRANSLATE_GOOGLE or TRANSLATE_MICROSOFT.
   * @param _sESRef      - user's reference at the service.
   * @param _sText       - text to translate.
   * @param _sCodeSource - language code of the text.
   * @param _sCodeTarget - language code wanted.
   */
  public void translateOnLine(String _sMethod, String _sService, String _sESRef, String _sText, String _sCodeSource, String _sCodeTarget) {
    // Every field goes through CL_AI.encode, so a null source or target code is sent empty instead
    // of throwing.
    String[] answer = CL_AI.call(_sMethod, "ACTION=TRANSLATE&SERVICE=" + CL_AI.encode(_sService) + "&REF=" + CL_AI.encode(_sESRef)
        + "&TEXT=" + CL_AI.encode(_sText) + "&SOURCE=" + CL_AI.encode(_sCodeSource) + "&TARGET=" + CL_AI.encode(_sCodeTarget));
    if (answer != null) {
      // call has already checked both numbers, so parseInt cannot fail here.
      m_iCount           = Integer.parseInt(answer[0]);
      m_iDaysLeft        = Integer.parseInt(answer[1]);
      // The translation is everything after "TEXT=", including any line breaks.
      m_sTranslatedText  = answer[2];
    }
  }

  /** @return the translated text, "" on failure. */
  public String getTranslatedText() {
    return m_sTranslatedText;
  }

  /** @return the number of requests made with the reference, as answered. */
  public int getCount() {
    return m_iCount;
  }

  /** @return the days left to the reference, as answered. */
  public int getDaysLeft() {
    return m_iDaysLeft;
  }
}
