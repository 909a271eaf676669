/*
 * Drives the plain-text e-mail editor through the main window's menu and its own buttons against a
 * local GreenMail SMTP server. The first test builds a text with two placeholder buttons and two
 * attachments, and saves it several times. It then reopens, changes and saves it, and sends it
 * with Test, checking the single stored row and the received message. The second test checks that
 * an empty subject, a missing attachment file and a failed test send store nothing. Both tests
 * share the controller and one editor, and each sets the SMTP port it needs, because the second
 * leaves it pointed at a closed port.
 */
package Emails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Emails;
import Bean.CL_BeanEmail;
import Support.CL_TestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plain-text e-mail editor, reached from the menu as a user does. */
class CL_EmailTEXTAddUpdateDialogTest {

  private static GreenMail m_greenMail;
  private static CL_Controller m_controller;
  private static CL_EmailTEXTAddUpdateDialog m_dlg;

  @BeforeAll
  static void setUp() throws Exception {
    // POP3 and IMAP are started too, but only SMTP is used by these tests.
    m_greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(3425, "127.0.0.1", "smtp"),
        new ServerSetup(3410, "127.0.0.1", "pop3"), new ServerSetup(3443, "127.0.0.1", "imap")});
    m_greenMail.start();
    m_greenMail.setUser("t4sender@t4.test", "t4sender", "t4secret");
    m_controller = CL_TestSupport.start();
    m_dlg = m_controller.getEmailTEXTAddUpdateDlg();
  }

  @AfterAll
  static void tearDown() throws Exception {
    // Hidden on the event thread in case a test ended with the editor still open.
    CL_TestSupport.edt(() -> m_dlg.setVisible(false));
    m_greenMail.stop();
  }

  // SMTP parameters as typed in the Parameters frame
  private static void smtp(String _sPort) throws Exception {
    CL_TestSupport.smtp("t4sender@t4.test", _sPort, "t4sender", "t4secret");
  }

  /**
   * T is taken from the assignment target, so a wrong type fails only there with a
   * ClassCastException.
   */
  private static <T> T f(String _sName) throws Exception {
    return CL_TestSupport.field(m_dlg, _sName);
  }

  private static void menu(String _sItem) throws Exception {
    CL_TestSupport.click(CL_TestSupport.<AbstractButton>field(m_controller, _sItem));
  }

  /**
   * All rows with exactly that subject, so a duplicate row would be counted.
   */
  private static List<CL_BeanEmail> bySubject(String _sSubject) {
    return CL_Emails.selectAll().stream().filter(b -> b.getSubject().equals(_sSubject)).collect(Collectors.toList());
  }

  @Test
  void newSaveReopenChangeSaveAndTestSend() throws Exception {
    // Set on every run because the other test may have left the port at 1.
    smtp("3425");
    Path dir = Files.createTempDirectory("t4");
    Path a = Files.writeString(dir.resolve("notes.txt"), "first attachment");
    // Seven bytes under a .pdf name, checked later in the sent message by file name, MIME type and
    // length.
    Path b = Files.write(dir.resolve("data.pdf"), new byte[] {37, 80, 68, 70, 1, 2, 3});
    String sSubject = "T4 text " + System.nanoTime();

    menu("m_mniNewTEXT");
    CL_TestSupport.waitUntil(m_dlg::isVisible, 5000);
    JTextArea taa = f("m_taaTexte");
    DefaultListModel<String> mod = f("m_modAttachedFiles");
    CL_TestSupport.edt(() -> {
      try {
        CL_TestSupport.<JTextField>field(m_dlg, "m_txtObjet").setText(sSubject);
        taa.setText("Hello , bye");
        // Caret 6 is right after "Hello ", so m_btnInsert1 puts "!!PRENOM!!" before the comma:
        // "Hello !!PRENOM!!, bye".
        taa.setCaretPosition(6);
        CL_TestSupport.<AbstractButton>field(m_dlg, "m_btnInsert1").doClick();
        // The path goes straight into the list model the editor saves its attachments from.
        mod.addElement(a.toString());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // Save, Save again, then Save and quit: one row, the last text
    for (int i = 0; i < 2; i++) {
      CL_TestSupport.click(f("m_btnSave"));
      // Each Save reports in a message containing "Done", which must be answered before the next
      // click.
      assertTrue(CL_TestSupport.answer(null, "OK", 5000).contains("Done"));
    }
    CL_TestSupport.edt(() -> {
      try {
        // With the caret at the end, m_btnInsert9 appends "!!EMAIL!!", giving the text asserted
        // below.
        taa.setCaretPosition(taa.getText().length());
        CL_TestSupport.<AbstractButton>field(m_dlg, "m_btnInsert9").doClick();
        mod.addElement(b.toString());
        // doClick on the event thread completes the save before edt returns, so visibility can be
        // checked right after.
        CL_TestSupport.<AbstractButton>field(m_dlg, "m_btnSaveQuit").doClick();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertFalse(m_dlg.isVisible());
    List<CL_BeanEmail> l = bySubject(sSubject);
    assertEquals(1, l.size());
    assertEquals("Hello !!PRENOM!!, bye!!EMAIL!!", l.get(0).getTexte());
    assertFalse(l.get(0).getIsHTML());
    // Both attachments are rows of this e-mail, the one added before the saves and the one added
    // after them.
    assertEquals(2, CL_AttachedFiles.selectAllByEmailID(l.get(0).getID()).size());
    // The emailing dialog's subject list must already hold the new subject; every item is scanned.
    JComboBox<?> cbo = CL_TestSupport.field(m_controller.getEmailingDlg(), "m_cboSubjects");
    boolean bListed = false;
    for (int i = 0; i < cbo.getItemCount(); i++)
      bListed |= sSubject.equals(cbo.getItemAt(i));
    assertTrue(bListed, "subject in the emailing's list");

    // Open an e-mail: pick the subject, OK
    menu("m_mniOpenEmail");
    JComboBox<?> cboOpen = CL_TestSupport.shown(JComboBox.class);
    CL_TestSupport.edt(() -> cboOpen.setSelectedItem(sSubject));
    CL_TestSupport.answer(null, "OK", 5000);
    CL_TestSupport.waitUntil(m_dlg::isVisible, 5000);
    assertEquals(sSubject, CL_TestSupport.<JTextField>field(m_dlg, "m_txtObjet").getText());
    // Attachments come back in the order they were added.
    assertEquals(List.of(a.toString(), b.toString()), List.of(mod.get(0), mod.get(1)));
    assertTrue(CL_TestSupport.<javax.swing.JLabel>field(m_dlg, "m_lblLength").getText().endsWith(" / 2"));

    // Replacing the whole text and saving updates the same row and keeps both attachments.
    CL_TestSupport.edt(() -> taa.setText("Dear !!PRENOM!!,\nchanged"));
    CL_TestSupport.click(f("m_btnSave"));
    assertTrue(CL_TestSupport.answer(null, "OK", 5000).contains("Done"));
    l = bySubject(sSubject);
    assertEquals(1, l.size());
    assertEquals("Dear !!PRENOM!!,\nchanged", l.get(0).getTexte());
    assertEquals(2, CL_AttachedFiles.selectAllByEmailID(l.get(0).getID()).size());

    // Test: address prompt, then the sent message
    CL_TestSupport.click(f("m_btnTest"));
    // The first answer types the recipient address; the second waits up to 40 s for the result.
    CL_TestSupport.answer("rcpt@t4.test", "OK", 5000);
    assertTrue(CL_TestSupport.answer(null, "OK", 40000).contains("Test e-mail sent"));
    // Waits at most 5 s more for GreenMail to hold one message.
    assertTrue(m_greenMail.waitForIncomingEmail(5000, 1));
    MimeMessage msg = m_greenMail.getReceivedMessages()[0];
    assertEquals(sSubject, msg.getSubject());
    assertEquals("rcpt@t4.test", msg.getAllRecipients()[0].toString());
    Multipart mp = (Multipart) msg.getContent();
    // The text part followed by the two attachments in list order.
    assertEquals(3, mp.getCount());
    assertTrue(mp.getBodyPart(0).isMimeType("text/plain"));
    // Placeholders are sent as written; CRLF is replaced because mail text lines arrive ending in
    // CRLF.
    assertEquals("Dear !!PRENOM!!,\nchanged", GreenMailUtil.getBody(mp.getBodyPart(0)).replace("\r\n", "\n"));
    Part p1 = mp.getBodyPart(1);
    Part p2 = mp.getBodyPart(2);
    assertEquals("notes.txt", p1.getFileName());
    assertEquals("first attachment", new String(p1.getInputStream().readAllBytes()));
    assertEquals("data.pdf", p2.getFileName());
    assertTrue(p2.isMimeType("application/pdf"));
    assertEquals(7, p2.getInputStream().readAllBytes().length);
    CL_TestSupport.edt(() -> m_dlg.setVisible(false));
  }

  @Test
  void controlsAndFailedTestSaveNothing() throws Exception {
    String sSubject = "T4 bad " + System.nanoTime();
    // Made unique with nanoTime so no file exists at that path.
    String sMissing = "/tmp/t4-missing-" + System.nanoTime() + ".txt";
    menu("m_mniNewTEXT");
    CL_TestSupport.waitUntil(m_dlg::isVisible, 5000);
    JTextField txt = f("m_txtObjet");
    int iCount = CL_Emails.selectAll().size();

    // empty subject: red, nothing saved, the frame stays
    CL_TestSupport.edt(() -> {
      try {
        CL_TestSupport.<JTextArea>field(m_dlg, "m_taaTexte").setText("text");
        // Both save buttons are clicked in one event-thread task; neither stores a row nor closes
        // the editor.
        CL_TestSupport.<AbstractButton>field(m_dlg, "m_btnSave").doClick();
        CL_TestSupport.<AbstractButton>field(m_dlg, "m_btnSaveQuit").doClick();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertEquals(Color.RED, txt.getBackground());
    assertTrue(m_dlg.isVisible());
    assertEquals(iCount, CL_Emails.selectAll().size());

    // missing attachment file: its message, nothing saved
    CL_TestSupport.edt(() -> {
      txt.setText(sSubject);
      try {
        CL_TestSupport.<DefaultListModel<String>>field(m_dlg, "m_modAttachedFiles").addElement(sMissing);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    CL_TestSupport.click(f("m_btnSave"));
    String sMsg = CL_TestSupport.answer(null, "OK", 5000);
    // The message names the missing path so the user can find it.
    assertTrue(sMsg.contains("File missing") && sMsg.contains(sMissing), sMsg);
    // The subject is valid now, so its colour went back to white and only the list is marked red.
    assertEquals(Color.WHITE, txt.getBackground());
    assertEquals(Color.RED, CL_TestSupport.<JList<?>>field(m_dlg, "m_lstAttachedFiles").getBackground());
    assertEquals(0, bySubject(sSubject).size());

    // Test through a port where no server listens: says failed
    smtp("1");
    CL_TestSupport.edt(() -> {
      try {
        // Cleared so the missing file cannot stop the test send, leaving the connection as the
        // only failure.
        CL_TestSupport.<DefaultListModel<String>>field(m_dlg, "m_modAttachedFiles").clear();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    CL_TestSupport.click(f("m_btnTest"));
    CL_TestSupport.answer("rcpt2@t4.test", "OK", 5000);
    assertTrue(CL_TestSupport.answer(null, "OK", 40000).contains("Test e-mail failed"));
    CL_TestSupport.click(f("m_btnCancel"));
    CL_TestSupport.waitUntil(() -> !m_dlg.isVisible(), 5000);
    // Neither the refused saves nor the failed test send stored the e-mail.
    assertEquals(0, bySubject(sSubject).size());
  }
}
