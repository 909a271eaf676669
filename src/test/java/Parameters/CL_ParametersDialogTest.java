/*
 * Exercises the Parameters dialog through its fields and buttons against GreenMail servers for
 * SMTP, POP3 and IMAP on loopback. Each test first fills every field with values matching the
 * GreenMail account and then changes one field at a time, saving before each check. The stored
 * values are read back through CL_Parameters and a freshly built dialog, and the two test buttons
 * are pressed with their result messages answered. The controller's dialog is shared with other
 * test classes.
 */
package Parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Controller.CL_Controller;
import Application.Model.CL_Parameters;

import Support.CL_TestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Parameters: the saved values come back in the getters and in a rebuilt frame, Test SMTP and
 * Test POP/IMAP run on them against GreenMail, and an empty server or a bad port is refused.
 */
public class CL_ParametersDialogTest {

  private static GreenMail m_greenMail;
  private static CL_Controller m_controller;
  private static CL_ParametersDialog m_dlg;

  @BeforeAll
  static void setUp() throws Exception {
    m_greenMail = new GreenMail(new ServerSetup[] {
        new ServerSetup(3725, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(3710, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
        new ServerSetup(3743, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
    m_greenMail.start();
    // One account serves as both the SMTP and the POP/IMAP login.
    m_greenMail.setUser("param7@example.test", "param7", "secret7");
    m_controller = CL_TestSupport.start();
    m_dlg = m_controller.getParametersDlg();
  }

  @AfterAll
  static void tearDown() throws Exception {
    // the other test classes share this frame: the options go back to the defaults
    text("m_txtErrors", "0");
    for (String s : new String[] { "m_chkIsReplyTo", "m_chkPriority", "m_chkConfirmRead" })
      select(s, false);
    press("m_btnSave");
    m_greenMail.stop();
  }

  /** Types the text in the dialog's field. */
  private static void text(String _sField, String _sValue) throws Exception {
    // The field is looked up from the calling thread; only setText runs on the event thread.
    JTextField txt = CL_TestSupport.field(m_dlg, _sField);
    CL_TestSupport.edt(() -> txt.setText(_sValue));
  }

  /** Selects the radio button or sets the check box. */
  private static void select(String _sField, boolean _b) throws Exception {
    AbstractButton b = CL_TestSupport.field(m_dlg, _sField);
    CL_TestSupport.edt(() -> b.setSelected(_b));
  }

  private static void press(String _sButton) throws Exception {
    AbstractButton b = CL_TestSupport.field(m_dlg, _sButton);
    // doClick on the event thread finishes the action before press returns, so values read right
    // after see the save.
    CL_TestSupport.edt(b::doClick);
  }

  /** Clicks a test button and returns the texts of the result message once answered. */
  private static String test(String _sButton) throws Exception {
    // Waits up to 60 s for the result message and answers it with OK.
    CL_TestSupport.click(CL_TestSupport.field(m_dlg, _sButton));
    return CL_TestSupport.answer(null, "OK", 60000);
  }

  /**
   * Every test starts here so it does not depend on values another test saved; POP3 on port 3710
   * is chosen, with SSL off for GreenMail's plain ports.
   */
  private static void fillValid() throws Exception {
    text("m_txtFrom", "param7@example.test");
    text("m_txtReplyTo", "reply7@example.test");
    select("m_chkIsReplyTo", true);
    text("m_txtErrors", "7");
    select("m_chkPriority", true);
    // Receipt off and the other options on give the true|false|true pattern asserted below.
    select("m_chkReceipt", false);
    select("m_chkConfirmRead", true);
    select("m_rdbSMTP", true);
    text("m_txtServerSMTP", "127.0.0.1");
    text("m_txtPortSMTP", "3725");
    select("m_chkSSLSMTP", false);
    text("m_txtCompteSMTP", "param7");
    text("m_txtPasseSMTP", "secret7");
    select("m_rdbPOP3", true);
    text("m_txtServerPOP", "127.0.0.1");
    text("m_txtPortPOP", "3710");
    select("m_chkSSLPOP", false);
    text("m_txtComptePOP", "param7");
    text("m_txtPassePOP", "secret7");
  }

  @Test
  void savedParametersAreShownAgainAndTestedAgainstTheServers() throws Exception {
    fillValid();
    press("m_btnSave");
    assertEquals("param7@example.test", CL_Parameters.get("FROM"));
    assertEquals("7", CL_Parameters.get("ERRORS"));
    assertEquals("POP3", CL_Parameters.get("POPTYPE"));
    // The SMTP password is stored as typed.
    assertEquals("secret7", CL_Parameters.get("SMTPPASSWORD"));
    // the frame built at the next start shows the saved values
    CL_ParametersDialog[] next = new CL_ParametersDialog[1];
    // Built on the event thread; the array holds the result because the lambda cannot assign a
    // local variable.
    CL_TestSupport.edt(() -> next[0] = new CL_ParametersDialog(m_controller));
    CL_ParametersDialog d = next[0];
    // The getters are joined with "|" so one assertion compares them all and a failure shows every
    // value.
    assertEquals("param7@example.test|reply7@example.test|true|7|true|false|true",
        d.getFrom() + "|" + d.getReplyTo() + "|" + d.getIsReplyTo() + "|" + d.getErrors() + "|"
            + d.getPriority() + "|" + d.getRECEIPT() + "|" + d.getConfirmRead());
    assertEquals("true|false|127.0.0.1|3725|false|param7|secret7",
        d.isSMTP() + "|" + d.isSMTPS() + "|" + d.getServerSMTP() + "|" + d.getPortSMTP() + "|"
            + d.getSMTPSSL() + "|" + d.getCompteSMTP() + "|" + d.getPasseSMTP());
    // Only POP3 is selected among the four receive types.
    assertEquals("false|false|true|false|127.0.0.1|3710|false|param7|secret7",
        d.isIMAP() + "|" + d.isIMAPS() + "|" + d.isPOP3() + "|" + d.isPOP3S() + "|"
            + d.getServerPOP() + "|" + d.getPortPOP() + "|" + d.getSSLPOP() + "|"
            + d.getComptePOP() + "|" + d.getPassePOP());

    assertTrue(test("m_btnTestSMTP").contains("SMTP test succeeded"));
    // The test mail went to the FROM address, the only one in example.test, so exactly one message
    // is expected there.
    MimeMessage[] received = m_greenMail.getReceivedMessagesForDomain("example.test");
    assertEquals(1, received.length);
    assertEquals("[" + Constants.CL_Constants.SOFTWARE.toUpperCase() + "] e-mail test !", received[0].getSubject());
    assertEquals("param7@example.test", received[0].getAllRecipients()[0].toString());

    assertTrue(test("m_btnTestPOP").contains("POP/IMAP test succeeded"));

    // The test runs on saved values, so IMAP on 3743 is saved before the second POP/IMAP test.
    select("m_rdbIMAP", true);
    text("m_txtPortPOP", "3743");
    press("m_btnSave");
    assertEquals("IMAP", CL_Parameters.get("POPTYPE"));
    assertEquals("3743", CL_Parameters.get("POPPORT"));
    assertTrue(test("m_btnTestPOP").contains("POP/IMAP test succeeded"));
  }

  @Test
  void emptyServerBadPortAndClosedPortAreRefused() throws Exception {
    fillValid();
    // SMTP: the refusal is only logged, the frame shows the failure
    text("m_txtServerSMTP", " ");
    // A blank server of one space is refused like an empty one.
    press("m_btnSave");
    assertTrue(test("m_btnTestSMTP").contains("SMTP test failed"));
    text("m_txtServerSMTP", "127.0.0.1");
    // A port that is not a number.
    text("m_txtPortSMTP", "abc");
    press("m_btnSave");
    assertTrue(test("m_btnTestSMTP").contains("SMTP test failed"));
    // POP/IMAP: CL_POP shows its refusal, then the frame shows the failure
    text("m_txtServerPOP", "");
    press("m_btnSave");
    CL_TestSupport.click(CL_TestSupport.field(m_dlg, "m_btnTestPOP"));
    // Two messages in order: CL_POP's refusal, then the dialog's failure.
    assertTrue(CL_TestSupport.answer(null, "OK", 10000).contains("n'est pas renseigné"));
    assertTrue(CL_TestSupport.answer(null, "OK", 10000).contains("POP/IMAP test failed"));
    text("m_txtServerPOP", "127.0.0.1");
    // Above 65535, the highest TCP port.
    text("m_txtPortPOP", "70000");
    press("m_btnSave");
    CL_TestSupport.click(CL_TestSupport.field(m_dlg, "m_btnTestPOP"));
    assertTrue(CL_TestSupport.answer(null, "OK", 10000).contains("Port de réception invalide : 70000"));
    assertTrue(CL_TestSupport.answer(null, "OK", 10000).contains("POP/IMAP test failed"));
    // a port where no server listens: three attempts, then the connection failure
    text("m_txtPortPOP", "3799");
    press("m_btnSave");
    CL_TestSupport.click(CL_TestSupport.field(m_dlg, "m_btnTestPOP"));
    // 60 s are allowed for the three connection attempts.
    assertTrue(CL_TestSupport.answer(null, "OK", 60000).contains("Impossible de se connecter"));
    assertTrue(CL_TestSupport.answer(null, "OK", 10000).contains("POP/IMAP test failed"));
  }
}
