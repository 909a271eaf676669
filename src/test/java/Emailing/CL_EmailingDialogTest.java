/*
 * Runs the emailing frame end to end against a local GreenMail SMTP server. Each test makes a
 * template and a group of contacts with unique names, picks them through the menu, the subject
 * combo and the assistant dialog, confirms Send and answers the panes the run raises. It then
 * checks received messages, the sent and error flags of each contact, the progress label, the
 * error list and the trial counter kept in user preferences. All tests share one controller and
 * frame.
 */
package Emailing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Datas;
import Application.Model.CL_Emails;

import Bean.CL_BeanAttachedFile;
import Bean.CL_BeanData;
import Bean.CL_BeanEmail;

import Licence.CL_Registry;

import Support.CL_TestSupport;

import Util.CL_CryptoAES;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The emailing: a template sent to every contact of a group through CL_SendThread. */
class CL_EmailingDialogTest {

  /**
   * One server for the whole class, so messages from every test pile up in it and received()
   * filters them by recipient.
   */
  private static GreenMail m_greenMail;
  private static CL_Controller m_controller;
  private static CL_EmailingDialog m_dlg;

  @BeforeAll
  static void setUp() throws Exception {
    m_greenMail = new GreenMail(new ServerSetup(3625, "127.0.0.1", "smtp"));
    m_greenMail.start();
    // The account whose address, port, user and password are handed to the program below.
    m_greenMail.setUser("sender@t6.test", "t6sender", "t6secret");
    m_controller = CL_TestSupport.start();
    m_dlg = m_controller.getEmailingDlg();
    CL_TestSupport.smtp("sender@t6.test", "3625", "t6sender", "t6secret");
  }

  @AfterAll
  static void tearDown() {
    // Restores a generous trial limit so later tests are not blocked by a value left low.
    CL_Registry.setLimit(100);
    m_greenMail.stop();
  }

  /** A group of its own holding contacts with these addresses (last name N1, N2...). */
  private static String group(String... _emails) throws Exception {
    // The ID is one more than the current maximum, 0 + 1 = 1 in an empty table; the nanoTime name
    // keeps the group unique.
    String sGroup = "T6 group " + System.nanoTime();
    try (PreparedStatement ps = CL_Application.m_connection.prepareStatement(
        "INSERT INTO GROUPS(ID, NAME) VALUES ((SELECT COALESCE(MAX(ID), 0) + 1 FROM GROUPS), ?)")) {
      ps.setString(1, sGroup);
      ps.executeUpdate();
    }
    // Contact i gets Acme i, First i, N i and Town i, which the body assertions look for.
    for (int i = 0; i < _emails.length; i++)
      CL_Datas.addRecord(new CL_BeanData(sGroup, "Acme" + i, "First" + i, "N" + i, "1 road", "75000", "Town" + i, "0102",
          "0607", "0304", _emails[i], "other", false));
    return sGroup;
  }

  /** Menu Emailing, the template, the group through the assistant, Send, OK; returns the end message. */
  private static String run(String _sSubject, String _sGroup, boolean _bTest, int _iErrors, String... _answers) throws Exception {
    // Each expected text must appear in the next pane, answered with OK in turn; the last pane
    // answered is the end message returned.
    start(_sSubject, _sGroup, _bTest, _iErrors);
    for (String s : _answers)
      assertTrue(CL_TestSupport.answer(null, "OK", 60000).contains(s));
    return CL_TestSupport.answer(null, "OK", 60000);
  }

  /** The same up to the confirmed Send, without waiting for the end. */
  private static void start(String _sSubject, String _sGroup, boolean _bTest, int _iErrors) throws Exception {
    CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(m_controller, "m_mniEmailing"))::doClick);
    JComboBox<String> cbo = CL_TestSupport.field(m_dlg, "m_cboSubjects");
    JCheckBox chk = CL_TestSupport.field(m_dlg, "m_chkTestEmail");
    JTextField errors = CL_TestSupport.field(m_controller.getParametersDlg(), "m_txtErrors");
    CL_TestSupport.edt(() -> {
      cbo.setSelectedItem(_sSubject);
      chk.setSelected(_bTest);
      // The error threshold is read from the parameters frame's field, so it is set there for this
      // run.
      errors.setText("" + _iErrors);
    });
    CL_TestSupport.click(CL_TestSupport.field(m_dlg, "m_btnDatas"));
    // The assistant opens as its own window, so it is looked up among all showing windows.
    CL_TestSupport.waitUntil(() -> assistant() != null, 10000);
    CL_EmailingAssistantDialog a = assistant();
    JComboBox<String> groups = CL_TestSupport.field(a, "m_cboGroups");
    AbstractButton ok = CL_TestSupport.field(a, "m_btnOK");
    CL_TestSupport.edt(() -> {
      groups.setSelectedItem(_sGroup);
      ok.doClick();
    });
    CL_TestSupport.click(CL_TestSupport.field(m_dlg, "m_btnSend"));
    // Answers the confirmation that Send asks for before the run starts.
    CL_TestSupport.answer(null, "OK", 10000);
  }

  /**
   * Returns the first showing assistant dialog, or null while none is shown yet.
   */
  private static CL_EmailingAssistantDialog assistant() {
    for (Window w : Window.getWindows())
      if (w instanceof CL_EmailingAssistantDialog && w.isShowing())
        return (CL_EmailingAssistantDialog) w;
    return null;
  }

  private static int template(String _sSubject, String _sText, boolean _bHTML) {
    int id = CL_Emails.nextID();
    CL_Emails.addRecord(new CL_BeanEmail(id, _sSubject, _sText, _bHTML));
    return id;
  }

  private static List<Message> received(String _sTo) throws Exception {
    List<Message> l = new ArrayList<>();
    // Only the first recipient is compared, since each message goes to one contact.
    for (Message m : m_greenMail.getReceivedMessages())
      if (m.getAllRecipients()[0].toString().equals(_sTo))
        l.add(m);
    return l;
  }

  /** [sent, error] flags of the group's contacts, in order. */
  private static List<String> flags(String _sGroup) {
    List<String> l = new ArrayList<>();
    // Each entry reads "sent,error", as "true,false" for a contact mailed without error.
    for (CL_BeanData d : CL_Datas.selectAllByGroup(_sGroup))
      l.add(d.getEmailIsSent() + "," + d.getEmailHasError());
    return l;
  }

  private static String label() throws Exception {
    return ((JLabel) CL_TestSupport.field(m_dlg, "m_lblSend")).getText();
  }

  @SuppressWarnings("unchecked")
  private static List<String> errorList() throws Exception {
    DefaultListModel<String> m = CL_TestSupport.field(m_dlg, "m_lstModelErrors");
    List<String> l = new ArrayList<>();
    for (int i = 0; i < m.size(); i++)
      l.add(m.get(i));
    return l;
  }

  private static String storedLimit() {
    // The stored counter is decrypted with myDecrypt; a missing key gives "", which decrypts to
    // "".
    return CL_CryptoAES.myDecrypt(Preferences.userRoot().node("Licence.CL_Registry").get("FELIMITKEY", ""));
  }

  @Test
  void htmlTemplateWithItsImageGoesToEveryContactOfTheGroupWithTheirFields() throws Exception {
    CL_Registry.setLimit(100);
    File img = new File("t6-logo.png").getAbsoluteFile();
    // A small file is written so there is something to attach and reference from the HTML.
    Files.write(img.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    String sSubject = "T6 offer " + System.nanoTime() + " for !!NOM!!";
    // The img id takes the ID nextID gives before the attachment is added, and its src is the
    // local file that the sent body must show as cid:t6-logo.png.
    int id = template(sSubject, "<html><body><p>Dear !!PRENOM!! !!NOM!! of !!SOCIETE!! (!!VILLE!!), "
        + "!!EMAIL!! - !!FROM_OR_REPLYTO!!</p><img id=\"IMG" + CL_AttachedFiles.nextID() + "\" src=\"file:/" + img + "\"></body></html>", true);
    CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(), id, img.getPath(), true, "cid:t6-logo.png"));
    String sGroup = group("ann@t6.test", "bob@t6.test");

    // Address test off and threshold 0: the run must end with a message containing Done.
    assertTrue(run(sSubject, sGroup, false, 0).contains("Done"));

    for (int i = 0; i < 2; i++) {
      String sTo = i == 0 ? "ann@t6.test" : "bob@t6.test";
      List<Message> l = received(sTo);
      assertEquals(1, l.size(), sTo);
      // The subject placeholder is filled per contact too, contact 0 getting N0 for !!NOM!!.
      assertEquals(sSubject.replace("!!NOM!!", "N" + i), l.get(0).getSubject());
      Multipart mp = (Multipart) l.get(0).getContent();
      String body = mp.getBodyPart(0).getContent().toString();
      // Every placeholder must be filled from the contact and sender, the image reference
      // rewritten to cid, and the Shareware text present; no "!!" may remain.
      for (String s : new String[] {"First" + i, "N" + i, "Acme" + i, "Town" + i, sTo, "sender@t6.test", "src=\"cid:t6-logo.png\"", "Shareware"})
        assertTrue(body.contains(s), body);
      assertFalse(body.contains("!!"), body);
      BodyPart image = mp.getBodyPart(1);
      assertEquals("t6-logo.png", image.getFileName());
      // The inline part's Content-ID matches the body's cid, wrapped in angle brackets.
      assertEquals("<t6-logo.png>", image.getHeader("Content-ID")[0]);
    }
    assertEquals(List.of("true,false", "true,false"), flags(sGroup));
    assertEquals("Sent 2/2", label());
    // Two messages take the limit from 100 to 98: one per message, stored encrypted.
    assertEquals("98", storedLimit());
  }

  @Test
  void invalidAddressesGoToTheErrorListAndTheRunStopsAtTheErrorThreshold() throws Exception {
    CL_Registry.setLimit(100);
    String sSubject = "T6 errors " + System.nanoTime();
    template(sSubject, "Hello !!NOM!!", false);
    // with the address test ticked, a bad syntax is an error without any server or DNS
    String sGroup = group("no-at-sign.t6.test", "two@@t6.test", "three@@t6.test");
    run(sSubject, sGroup, true, 2);
    List<String> errs = errorList();
    assertEquals(2, errs.size(), errs.toString());
    assertTrue(errs.get(0).endsWith(" - no-at-sign.t6.test") && errs.get(1).endsWith(" - two@@t6.test"), errs.toString());
    assertEquals(List.of("false,true", "false,true", "false,false"), flags(sGroup));
    assertEquals("Sent 2/3", label());

    // unticked, the bad address reaches the sending, which reports its failure; the run goes on
    String sGroup2 = group("bad address@t6.test", "eve@t6.test");
    // Unticked and threshold 0: the send of the address with a space fails in a pane naming it,
    // and eve is still mailed.
    run(sSubject, sGroup2, false, 0, "bad address@t6.test");
    assertEquals(1, errorList().size());
    assertEquals(List.of("false,true", "true,false"), flags(sGroup2));
    assertEquals(1, received("eve@t6.test").size());
  }

  @Test
  void theTrialLimitIsDecrementedStoredAndStopsTheRunAtZero() throws Exception {
    // A limit of 1 allows one message: the first contact is mailed, the second is not, and 0 is
    // stored.
    CL_Registry.setLimit(1);
    try {
      String sSubject = "T6 trial " + System.nanoTime();
      template(sSubject, "Hi !!PRENOM!! !!NOM!!", false);
      String sGroup = group("fay@t6.test", "gus@t6.test");
      run(sSubject, sGroup, false, 0);
      List<Message> l = received("fay@t6.test");
      assertEquals(1, l.size());
      String body = ((Multipart) l.get(0).getContent()).getBodyPart(0).getContent().toString();
      assertTrue(body.contains("Hi First0 N0") && body.contains("https://www.vendor.example/"), body);
      assertEquals(0, received("gus@t6.test").size());
      assertEquals(List.of("true,false", "false,false"), flags(sGroup));
      assertEquals("0", storedLimit());

      // at 0 nothing more is sent
      CL_TestSupport.click(CL_TestSupport.field(m_dlg, "m_btnSend"));
      // With the counter at 0, the confirmation is followed by a Trial over pane and gus gets
      // nothing.
      CL_TestSupport.answer(null, "OK", 10000);
      assertTrue(CL_TestSupport.answer(null, "OK", 10000).contains("Trial over"));
      assertEquals(0, received("gus@t6.test").size());
    } finally {
      // Runs even when an assertion fails, so the low limit never reaches other tests.
      CL_Registry.setLimit(100);
    }
  }

  @Test
  void sendComesBackAfterAStopOnlyWhenTheRunHasEndedSoNoOneIsMailedTwice() throws Exception {
    CL_Registry.setLimit(100);
    String sSubject = "T6 stop " + System.nanoTime();
    template(sSubject, "Hello !!NOM!!", false);
    String[] to = new String[10];
    for (int i = 0; i < to.length; i++)
      to[i] = "stop" + i + "@t6.test";
    String sGroup = group(to);
    start(sSubject, sGroup, false, 0);
    JLabel lbl = CL_TestSupport.field(m_dlg, "m_lblSend");
    // Waits until the label has moved past Sent 0/10, so Stop lands in the middle of the run.
    CL_TestSupport.waitUntil(() -> !lbl.getText().equals("Sent 0/10"), 20000);
    AbstractButton stop = CL_TestSupport.field(m_dlg, "m_btnStopRestart");
    AbstractButton send = CL_TestSupport.field(m_dlg, "m_btnSend");
    // Stop, and at once whether Send is back
    assertFalse((Boolean) CL_TestSupport.read(() -> {
      // Stop and the visibility read share one read call, so Send must still be hidden right after
      // Stop.
      stop.doClick();
      return send.isVisible();
    }));
    // The end message still comes after Stop, and only then is Send visible again.
    assertTrue(CL_TestSupport.answer(null, "OK", 60000).contains("Done"));
    assertTrue(send.isVisible());
    int iSent = 0;
    for (String s : to)
      iSent += received(s).size();
    // Fewer than ten messages arrived, so Stop ended the run before every contact was mailed.
    assertTrue(iSent < to.length, "" + iSent);
  }
}
