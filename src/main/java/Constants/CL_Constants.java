/*
 * Holds the application-wide constants: version and name strings, short prefixes, Swing fonts,
 * date-format patterns, web addresses, file paths, a User-Agent string and parameter key names.
 * Any class that implements this interface can use the names unqualified, as the data-add dialog
 * does with the font constants. All fields are implicitly public, static and final. The font and
 * path entries are objects built once, when the interface is first initialized.
 */
package Constants;

/**
 * Each entry is a compile-time constant or a single shared object, so any implementing class sees
 * the same instances.
 */
public interface CL_Constants {
  static final String VERSION = "2026.5.20";
  static final String SOFTWARE = "FastEmailer";
  /**
   * The three short prefixes are separate literals; the key names below repeat the "FE" text
   * rather than being built from PREFIX1.
   */
  static final String PREFIX1 = "FE";
  static final String PREFIX2 = "TW";
  static final String PREFIX3 = "TH";

  /**
   * Every font asks for the "Arial Unicode MS" family at the size in its name; if that family is
   * not installed, AWT substitutes a default font but keeps the style and size.
   */
  static final java.awt.Font FONT_ARIAL_PLAIN_8  = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, 8);
  static final java.awt.Font FONT_ARIAL_PLAIN_11 = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, 11);
  static final java.awt.Font FONT_ARIAL_PLAIN_14 = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, 14);
  static final java.awt.Font FONT_ARIAL_PLAIN_16 = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, 16);
  static final java.awt.Font FONT_ARIAL_PLAIN_62 = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, 62);
  static final java.awt.Font FONT_ARIAL_BOLD_8  = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 8);
  static final java.awt.Font FONT_ARIAL_BOLD_10  = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 10);
  static final java.awt.Font FONT_ARIAL_BOLD_11 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 11);
  static final java.awt.Font FONT_ARIAL_BOLD_14 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 14);
  static final java.awt.Font FONT_ARIAL_BOLD_16 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 16);
  static final java.awt.Font FONT_ARIAL_BOLD_18 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 18);
  static final java.awt.Font FONT_ARIAL_BOLD_20 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 20);
  static final java.awt.Font FONT_ARIAL_BOLD_24 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 24);
  static final java.awt.Font FONT_ARIAL_BOLD_32 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 32);
  static final java.awt.Font FONT_ARIAL_BOLD_48 = new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 48);
  /**
   * The only monospaced entry, using the "Courier" family at size 12.
   */
  static final java.awt.Font FONT_COURIER_PLAIN_12 = new java.awt.Font("Courier", java.awt.Font.PLAIN, 12);

  /**
   * Each format holds the pattern shown in its name, used for both formatting and parsing.
   */
  static final java.text.DateFormat DATEFORMATHHmm          = new java.text.SimpleDateFormat("HH:mm");
  static final java.text.DateFormat DATEFORMATHHmmss        = new java.text.SimpleDateFormat("HH:mm:ss");
  static final java.text.DateFormat DATEFORMATMMyyyy        = new java.text.SimpleDateFormat("MMyyyy");
  static final java.text.DateFormat DATEFORMATyyyyMMdd      = new java.text.SimpleDateFormat("yyyyMMdd");
  /**
   * The yyyyddMM variants put the day before the month, so the 14th of month 03 formats as the
   * year digits followed by "1403", while yyyyMMdd gives "0314".
   */
  static final java.text.DateFormat DATEFORMATyyyyddMM      = new java.text.SimpleDateFormat("yyyyddMM");
  static final java.text.DateFormat DATEFORMATMMddyyyy      = new java.text.SimpleDateFormat("MM/dd/yyyy");
  static final java.text.DateFormat DATEFORMATddMMyyyy      = new java.text.SimpleDateFormat("dd/MM/yyyy");
  static final java.text.DateFormat DATEFORMATMMddyyyyHHmm  = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm");
  static final java.text.DateFormat DATEFORMATddMMyyyyHHmm  = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
  static final java.text.DateFormat DATEFORMATMMddyyyyHHmmss= new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  static final java.text.DateFormat DATEFORMATddMMyyyyHHmmss= new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  static final java.text.DateFormat DATEFORMATyyyyMMddHHmm  = new java.text.SimpleDateFormat("yyyyMMddHHmm");
  static final java.text.DateFormat DATEFORMATyyyyddMMHHmm  = new java.text.SimpleDateFormat("yyyyddMMHHmm");
  static final java.text.DateFormat DATEFORMATyyyyMMddHHmmss= new java.text.SimpleDateFormat("yyyyMMddHHmmss");
  static final java.text.DateFormat DATEFORMATyyyyddMMHHmmss= new java.text.SimpleDateFormat("yyyyddMMHHmmss");

  /**
   * Most of these web addresses end in "LANGUAGE=" or "?", so callers must append a language code
   * or query parameters before use.
   */
  static final String URL_DOWNLOADS      = "https://www.softvendor.example/downloads.aspx?LANGUAGE=";
  static final String URL_EUROPESOFTWARES= "https://www.softvendor.example/default.aspx?LANGUAGE=";
  static final String URL_SOFTWARE       = "https://www.softvendor.example/shareware-windows-macintosh-linux-solaris-fastemailer/fastemailer.aspx?LANGUAGE=";
  static final String URL_INSTALL        = "https://activ.softvendor.example/install.aspx?";
  static final String URL_SUPPORT        = "https://e-commerce-support.softvendor.example/default.aspx?LANGUAGE=";
  static final String URL_ADVERTISING    = "https://redirections.softvendor.example/redirections.aspx?SOFTWARE=FE&LANGUAGE=";
  /**
   * Paired with PATH_UPGRADE, which holds the same file name.
   */
  static final String URL_UPGRADE        = "https://www.softvendor.example/UPGRADE/fastemailer.txt";
  static final String URL_TRANSLATE      = "https://www.softvendor.example/translation-international-artificial-intelligence/ia_translation.aspx?LANGUAGE=";
  static final String URL_IAMODELS       = "https://dwnld.softvendor.example/iamodels.aspx?LANGUAGE=";

  /**
   * A relative path; unlike PATH_LOG and PATH_TEMP it is not prefixed with the default path.
   */
  static final String PATH_UPGRADE       = "Upgrade/fastemailer.txt";
  /**
   * Built once, at interface initialization, by appending "Logs/" directly to what
   * CL_Path.getDefault() returns then; a later change to that default is not seen here.
   */
  static final String PATH_LOG           = Util.CL_Path.getDefault() + "Logs/";
  static final String PATH_TEMP          = Util.CL_Path.getDefault() + "Temp/";

  /**
   * A fixed browser-style value for the HTTP User-Agent header.
   */
  static final String USER_AGENT         = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.140 Safari/537.36 Edge/17.17134";

  /**
   * Key names under which parameters are stored and read; renaming one makes values already stored
   * under the old name unreachable.
   */
  static final String LIMITKEY           = "FELIMITKEY";
  static final String KEY                = "FEKEY";
  static final String YEARKEY            = "FEYEARKEY";
  static final String OKKEY              = "FEOKKEY";
  static final String NAMEKEY            = "FENAMEKEY";
  static final String LICENCEKEY         = "FELICENCEKEY";
  static final String HTTPKEY            = "FEHTTPKEY";
  static final String DECLAREDKEY        = "FEDECLAREDKEY";
  static final String PIRATEKEY          = "FEPIRATEKEY";
}
