/*
 * Drives the Reception dialog end to end against an in-process GreenMail server that speaks SMTP,
 * POP3 and IMAP on loopback. configure creates an inbox, a backup and a sender account for one
 * user suffix, types the reception and SMTP settings into the Parameters frame, mails two messages
 * to the inbox and stores the backup address through the Reception e-mail dialog. receive clicks
 * Receive and polls isRunning until the reception ends, and backup counts the forwards by
 * filtering GreenMail's received messages on their first recipient. Both tests share the one
 * server, so each uses its own suffix to keep its mailboxes and counts apart.
 */
package Reception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Controller.CL_Controller;
import Application.Model.CL_Parameters;

import Parameters.CL_ParametersDialog;

import Support.CL_TestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reception: Receive forwards each new INBOX message to the backup address, once, under IMAP and POP3.
 */
public class CL_ReceptionDialogTest {

  /**
   * Shared by all tests: started once in setUp and stopped in tearDown, so its list of received
   * messages grows over the whole class.
   */
  private static GreenMail m_greenMail;

  @BeforeAll
  static void setUp() {
    // These ports must match what the tests type: 3725 for SMTP in configure, 3711 for POP3 and
    // 3743 for IMAP.
    m_greenMail = new GreenMail(new ServerSetup[] {
        new ServerSetup(3725, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(3711, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
        new ServerSetup(3743, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
    m_greenMail.start();
  }

  @AfterAll
  static void tearDown() {
    m_greenMail.stop();
  }

  /**
   * Finds the private field by name and sets it on the Swing thread, waiting until that is done,
   * as typing would.
   */
  private static void text(Object _o, String _sField, String _sValue) throws Exception {
    JTextField txt = CL_TestSupport.field(_o, _sField);
    CL_TestSupport.edt(() -> txt.setText(_sValue));
  }

  private static void select(Object _o, String _sField, boolean _b) throws Exception {
    AbstractButton b = CL_TestSupport.field(_o, _sField);
    CL_TestSupport.edt(() -> b.setSelected(_b));
  }

  /**
   * Sets the reception (protocol radio, port) for the account _sUser, puts two messages in its
   * inbox and _sUser's backup address in the Reception e-mail dialog; returns the Reception frame.
   */
  private static CL_ReceptionDialog configure(String _sUser, String _sRadio, String _sPort) throws Exception {
    for (String s : new String[] { "inbox", "backup", "sender" })
      m_greenMail.setUser(s + _sUser + "@example.test", s + _sUser, "secret");
    CL_Controller controller = CL_TestSupport.start();
    CL_ParametersDialog par = controller.getParametersDlg();
    // The forwards are sent through GreenMail's SMTP port from the sender account of this suffix.
    CL_TestSupport.smtp("sender" + _sUser + "@example.test", "3725", "sender" + _sUser, "secret");
    select(par, _sRadio, true);
    // These GreenMail POP3 and IMAP setups are plain, not SSL, so SSL must be off for the
    // connection to succeed.
    select(par, "m_chkSSLPOP", false);
    text(par, "m_txtServerPOP", "127.0.0.1");
    text(par, "m_txtPortPOP", _sPort);
    text(par, "m_txtComptePOP", "inbox" + _sUser);
    text(par, "m_txtPassePOP", "secret");
    // The count is taken before sending, so the wait below can tell when both new messages arrived
    // whatever earlier tests left on the server.
    int before = m_greenMail.getReceivedMessages().length;
    for (String s : new String[] { "Reception one", "Reception two" })
      GreenMailUtil.sendTextEmail("inbox" + _sUser + "@example.test", "someone@example.test", s, s + " body",
          new ServerSetup(3725, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    // Delivery is asynchronous; without this wait the reception could run before the messages are
    // in the inbox.
    CL_TestSupport.waitUntil(() -> m_greenMail.getReceivedMessages().length == before + 2, 10000);

    CL_ReceptionDialog dlg = controller.getReceptionDlg();
    CL_ReceptionEmailDialog email = dlg.getEmailDlg();
    text(email, "m_txtBackupReceiver", "backup" + _sUser + "@example.test");
    // Pressing OK stores the address; the asserts check it reached both the BACKUPRECEIVER
    // parameter and the dialog's own getter.
    CL_TestSupport.edt(((AbstractButton) CL_TestSupport.field(email, "m_btnOK"))::doClick);
    assertEquals("backup" + _sUser + "@example.test", CL_Parameters.get("BACKUPRECEIVER"));
    assertEquals("backup" + _sUser + "@example.test", email.getBackupReceiver());
    return dlg;
  }

  /** Receive, then waits for the end of the reception. */
  private static void receive(CL_ReceptionDialog _dlg) throws Exception {
    AbstractButton receive = CL_TestSupport.field(_dlg, "m_btnReceive");
    // A one-element array carries isRunning out of the lambda; it is read in the same Swing task
    // as the click, right after it.
    boolean[] running = new boolean[1];
    CL_TestSupport.edt(() -> {
      receive.doClick();
      running[0] = _dlg.isRunning();
    });
    assertTrue(running[0]);
    // Polled every 50 ms; the test fails if the reception still runs after 60 s.
    CL_TestSupport.waitUntil(() -> !_dlg.isRunning(), 60000);
  }

  /** The forwards that reached the backup address. */
  private static MimeMessage[] backup(String _sUser) {
    // All received messages are scanned, the two sent to the inbox included; only those whose
    // first recipient is this suffix's backup address count.
    return Arrays.stream(m_greenMail.getReceivedMessages())
        .filter(m -> to(m).equals("backup" + _sUser + "@example.test")).toArray(MimeMessage[]::new);
  }

  @Test
  void receiveForwardsEachNewMessageOnceToTheBackupAddress() throws Exception {
    CL_ReceptionDialog dlg = configure("8", "m_rdbIMAP", "3743");
    receive(dlg);

    MimeMessage[] backup = backup("8");
    assertEquals(2, backup.length);
    String[] subjects = new String[2];
    for (int i = 0; i < 2; i++) {
      // Each forward must be a two-part multipart whose second part holds the original as an
      // attached Message.
      Multipart mp = (Multipart) backup[i].getContent();
      assertEquals(2, mp.getCount());
      Message original = (Message) mp.getBodyPart(1).getContent();
      // The subject is the upper-cased SOFTWARE constant in brackets directly followed by the
      // original subject, with no space between.
      assertEquals("[" + Constants.CL_Constants.SOFTWARE.toUpperCase() + "]" + original.getSubject(), backup[i].getSubject());
      subjects[i] = original.getSubject();
    }
    // The forwards may arrive in any order, so the subjects are sorted before comparing.
    Arrays.sort(subjects);
    assertEquals("Reception one|Reception two", String.join("|", subjects));

    // the messages are now seen: a second reception forwards nothing
    int before = m_greenMail.getReceivedMessages().length;
    receive(dlg);
    // No event marks that nothing was sent, so a fixed pause gives a late forward time to arrive
    // before counting.
    Thread.sleep(1000);
    assertEquals(before, m_greenMail.getReceivedMessages().length);
  }

  @Test
  void pop3ForwardsEachMessageOnceAndAFailedReceptionIsShown() throws Exception {
    CL_ReceptionDialog dlg = configure("9", "m_rdbPOP3", "3711");
    receive(dlg);
    assertEquals(2, backup("9").length);
    // POP3 keeps no SEEN flag: the forwarded messages left the server, a second reception forwards nothing
    receive(dlg);
    Thread.sleep(1000);
    assertEquals(2, backup("9").length);

    // no server on the port: the error is shown, then the reception ends
    text(CL_TestSupport.start().getParametersDlg(), "m_txtPortPOP", "1");
    // Not waited for, because the error appears in a modal message that would block invokeAndWait.
    CL_TestSupport.click(CL_TestSupport.field(dlg, "m_btnReceive"));
    // Presses OK on the first message shown within 30 s and checks its label text.
    assertTrue(CL_TestSupport.answer(null, "OK", 30000).contains("Erreur de réception"));
    CL_TestSupport.waitUntil(() -> !dlg.isRunning(), 10000);
  }

  /**
   * Gives an empty string when there are no recipients or reading them throws, so backup simply
   * skips that message.
   */
  private static String to(MimeMessage _m) {
    try {
      return _m.getAllRecipients()[0].toString();
    } catch (Exception e) {
      return "";
    }
  }
}
