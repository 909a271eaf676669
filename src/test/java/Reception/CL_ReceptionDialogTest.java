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
 * Reception: Receive forwards each unseen INBOX message to the backup address, once.
 */
public class CL_ReceptionDialogTest {

  private static GreenMail m_greenMail;

  @BeforeAll
  static void setUp() {
    m_greenMail = new GreenMail(new ServerSetup[] {
        new ServerSetup(3725, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(3743, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
    m_greenMail.start();
  }

  @AfterAll
  static void tearDown() {
    m_greenMail.stop();
  }

  private static void text(Object _o, String _sField, String _sValue) throws Exception {
    JTextField txt = CL_TestSupport.field(_o, _sField);
    CL_TestSupport.edt(() -> txt.setText(_sValue));
  }

  private static void select(Object _o, String _sField, boolean _b) throws Exception {
    AbstractButton b = CL_TestSupport.field(_o, _sField);
    CL_TestSupport.edt(() -> b.setSelected(_b));
  }

  @Test
  void receiveForwardsEachNewMessageOnceToTheBackupAddress() throws Exception {
    m_greenMail.setUser("inbox8@example.test", "inbox8", "secret8");
    m_greenMail.setUser("backup8@example.test", "backup8", "secret8");
    m_greenMail.setUser("sender8@example.test", "sender8", "secret8");
    CL_Controller controller = CL_TestSupport.start();
    CL_ParametersDialog par = controller.getParametersDlg();
    CL_TestSupport.smtp("sender8@example.test", "3725", "sender8", "secret8");
    select(par, "m_rdbIMAP", true);
    select(par, "m_chkSSLPOP", false);
    text(par, "m_txtServerPOP", "127.0.0.1");
    text(par, "m_txtPortPOP", "3743");
    text(par, "m_txtComptePOP", "inbox8");
    text(par, "m_txtPassePOP", "secret8");
    for (String s : new String[] { "Reception one", "Reception two" })
      GreenMailUtil.sendTextEmail("inbox8@example.test", "someone@example.test", s, s + " body",
          new ServerSetup(3725, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    CL_TestSupport.waitUntil(() -> m_greenMail.getReceivedMessages().length == 2, 10000);

    CL_ReceptionDialog dlg = controller.getReceptionDlg();
    CL_ReceptionEmailDialog email = dlg.getEmailDlg();
    text(email, "m_txtBackupReceiver", "backup8@example.test");
    CL_TestSupport.edt(((AbstractButton) CL_TestSupport.field(email, "m_btnOK"))::doClick);
    assertEquals("backup8@example.test", CL_Parameters.get("BACKUPRECEIVER"));
    assertEquals("backup8@example.test", email.getBackupReceiver());

    AbstractButton receive = CL_TestSupport.field(dlg, "m_btnReceive");
    boolean[] running = new boolean[1];
    CL_TestSupport.edt(() -> {
      receive.doClick();
      running[0] = dlg.isRunning();
    });
    assertTrue(running[0]);
    CL_TestSupport.waitUntil(() -> !dlg.isRunning(), 60000);

    MimeMessage[] backup = m_greenMail.getReceivedMessagesForDomain("example.test");
    backup = Arrays.stream(backup).filter(m -> to(m).equals("backup8@example.test")).toArray(MimeMessage[]::new);
    assertEquals(2, backup.length);
    String[] subjects = new String[2];
    for (int i = 0; i < 2; i++) {
      Multipart mp = (Multipart) backup[i].getContent();
      assertEquals(2, mp.getCount());
      Message original = (Message) mp.getBodyPart(1).getContent();
      assertEquals("[" + Constants.CL_Constants.SOFTWARE.toUpperCase() + "]" + original.getSubject(), backup[i].getSubject());
      subjects[i] = original.getSubject();
    }
    Arrays.sort(subjects);
    assertEquals("Reception one|Reception two", String.join("|", subjects));

    // the messages are now seen: a second reception forwards nothing
    int before = m_greenMail.getReceivedMessages().length;
    CL_TestSupport.edt(receive::doClick);
    CL_TestSupport.waitUntil(() -> !dlg.isRunning(), 60000);
    Thread.sleep(1000);
    assertEquals(before, m_greenMail.getReceivedMessages().length);
  }

  private static String to(MimeMessage _m) {
    try {
      return _m.getAllRecipients()[0].toString();
    } catch (Exception e) {
      return "";
    }
  }
}
