/*
 * Checks the trial and limit bookkeeping of CL_Registry, whose state lives in the user Preferences
 * node Licence.CL_Registry, and the Register command's handling of a refused licence. Before the
 * tests, the stored first-day keys and the limit are saved. A vendor service is then launched as a
 * separate java process on port 18100, and URL_INSTALL is pointed at it. After each test the keys,
 * the absent block key and the limit are put back, and after all tests the property is restored
 * and the process stopped. Trial tests write a first day and year, then read the days left from
 * CL_Registry.verifyKEYS.
 */
package Licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Controller.CL_Controller;
import Application.Model.CL_Licences;

import Support.CL_TestSupport;

import Util.CL_CryptoAES;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.LocalDate;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The 30-day / 100-e-mail trial of CL_Registry and the refusal of a licence by Register. */
class CL_RegistryTest {

  /**
   * Used in the process arguments, its log file name and URL_INSTALL.
   */
  private static final int PORT = 18100;
  private static Process m_vendor;
  /**
   * The previous URL_INSTALL, null when it was unset.
   */
  private static String m_sOldUrl;
  /**
   * The stored first day of the year and year, "" when absent, written back after each test.
   */
  private static String m_sDay;
  private static String m_sYear;
  private static int m_iLimit;

  /**
   * The same node the program and other test classes read and write.
   */
  private static Preferences prefs() {
    return Preferences.userRoot().node("Licence.CL_Registry");
  }

  @BeforeAll
  static void startUp() throws Exception {
    CL_TestSupport.start();
    m_sDay = prefs().get("FEKEY", "");
    m_sYear = prefs().get("FEYEARKEY", "");
    // Read before any test changes it, so restore can put it back.
    m_iLimit = CL_Registry.getLimit();
    // the vendor stand-in, which refuses every licence
    File root = new File(System.getProperty("basedir", "../.."));
    // command() gives the running Java executable, or "java" when unknown; the single source file
    // runs from basedir, or ../.., with its output and errors in vendor-18100.log.
    m_vendor = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "stubs/CL_VendorService.java", "" + PORT)
        .directory(root).redirectErrorStream(true).redirectOutput(new File("vendor-" + PORT + ".log")).start();
    // Polls until a socket connects, for up to 60 s, since the source file is compiled before the
    // service listens.
    CL_TestSupport.waitUntil(() -> {
      try (Socket s = new Socket("127.0.0.1", PORT)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    }, 60000);
    // setProperty returns the previous value, which tearDown restores.
    m_sOldUrl = System.setProperty("URL_INSTALL", "http://127.0.0.1:" + PORT + "/install?");
  }

  @AfterAll
  static void tearDown() {
    if (m_sOldUrl == null)
      System.clearProperty("URL_INSTALL");
    else
      System.setProperty("URL_INSTALL", m_sOldUrl);
    m_vendor.destroy();
  }

  // Other test classes share these keys: the first day, no block, a valid limit.
  @AfterEach
  void restore() {
    prefs().put("FEKEY", m_sDay);
    prefs().put("FEYEARKEY", m_sYear);
    prefs().remove("FEOKKEY");
    // Stores the limit read at the start again.
    CL_Registry.setLimit(m_iLimit);
  }

  /**
   * Writes the first day and year, then returns the trial days left as counted by verifyKEYS.
   */
  private static int daysLeft(int _iDay, int _iYear) {
    prefs().put("FEKEY", "" + _iDay);
    prefs().put("FEYEARKEY", "" + _iYear);
    return CL_Registry.verifyKEYS();
  }

  // forgets the cached limit, as in a new start of the program
  private static void forgetLimit() throws Exception {
    // Private static field set by reflection; at -1 the next getLimit reads the stored value
    // again, as the test at 691 shows with 40.
    Field f = CL_Registry.class.getDeclaredField("ILIMIT");
    f.setAccessible(true);
    f.setInt(null, -1);
  }

  @Test
  void registerWithAMadeUpLicenceIsRefusedAndStoresNothing() throws Exception {
    CL_Controller controller = CL_TestSupport.start();
    CL_TestSupport.click(CL_TestSupport.field(controller, "m_mniRegister"));
    // Each returned text is checked to be the right prompt, name then licence; 60 s are allowed
    // for the vendor's reply.
    assertTrue(CL_TestSupport.answer("Made Up t10", "OK", 10000).contains("Name"));
    assertTrue(CL_TestSupport.answer("ZZ12-3456-7890", "OK", 10000).contains("Licence"));
    assertTrue(CL_TestSupport.answer(null, "OK", 60000).contains("Licence refused"));
    assertFalse(CL_RegistryUser.isLicenceOK);
    for (String s : new String[] {"CRYPTO_A", "CRYPTO_B", "CRYPTO_C"})
      assertEquals("", CL_Licences.get(s), s);
    assertEquals("", CL_RegistryUser.getName());
    assertEquals("", CL_RegistryUser.getLicence());
    // still on trial: the start check of the program blocks nothing yet
    assertTrue(CL_Registry.verifyKEYS() > 0);
  }

  @Test
  void daysLeftCountFromTheFirstDayWithinAYearAndAcrossItsEnd() {
    LocalDate today = LocalDate.now();
    int iDay = today.getDayOfYear();
    int iYear = today.getYear();
    // A 30-day trial: 29 days gone leave 1.
    assertEquals(1, daysLeft(iDay - 29, iYear));
    // a year boundary counts 365 days: 25 days gone
    assertEquals(5, daysLeft(iDay + 365 - 25, iYear - 1));
    // No block is written while days remain.
    assertEquals("", prefs().get("FEOKKEY", ""));
  }

  @Test
  void theEndOfTheTrialWritesABlockThatStays() {
    LocalDate today = LocalDate.now();
    int iDay = today.getDayOfYear();
    int iYear = today.getYear();
    // 30 days gone leave 0 and write the block.
    assertEquals(0, daysLeft(iDay - 30, iYear));
    assertEquals("BLOCK", prefs().get("FEOKKEY", ""));
    // The block stays even with today as the first day.
    assertEquals(0, daysLeft(iDay, iYear));
    // a first day in a later year (the clock turned back) blocks too
    prefs().remove("FEOKKEY");
    assertEquals(0, daysLeft(iDay, iYear + 1));
    assertEquals("BLOCK", prefs().get("FEOKKEY", ""));
  }

  @Test
  void theLimitStaysWithin0And100() throws Exception {
    CL_Registry.setLimit(40);
    // 101 and -1 are out of range and ignored, so 40 is kept.
    CL_Registry.setLimit(101);
    CL_Registry.setLimit(-1);
    assertEquals(40, CL_Registry.getLimit());
    forgetLimit();
    // 40 comes back after the cache is cleared, so setLimit stored it.
    assertEquals(40, CL_Registry.getLimit());
    CL_Registry.setLimit(0);
    assertEquals(0, CL_Registry.getLimit());
    // a stored value out of range reads as 0
    prefs().put("FELIMITKEY", CL_CryptoAES.myEncrypt("150"));
    forgetLimit();
    assertEquals(0, CL_Registry.getLimit());
  }

  @Test
  void initLimitReplacesOnlyAnUndecryptableValue() throws Exception {
    // A value that does not decrypt reads as 0.
    prefs().put("FELIMITKEY", "not a limit");
    forgetLimit();
    assertEquals(0, CL_Registry.getLimit());
    CL_Registry.initLimit(100);
    assertEquals(100, CL_Registry.getLimit());
    assertEquals("100", CL_CryptoAES.myDecrypt(prefs().get("FELIMITKEY", "")));
    // 50 is not written because the stored value decrypts.
    CL_Registry.initLimit(50);
    forgetLimit();
    assertEquals(100, CL_Registry.getLimit());
  }
}
