/*
 * Drives the HTML e-mail editor end to end against a local GreenMail server. Each test opens the
 * editor from the main window's menu and edits through its buttons or its document, then saves. It
 * then checks the e-mail and attached-file rows through CL_Emails and CL_AttachedFiles, and, after
 * a test send, the message GreenMail received. The controller, the editor and the SMTP settings
 * are set up once and shared by all tests, so each test uses its own subject and leaves the editor
 * hidden when it ends. Embedded images are found in the editor's HTMLDocument by the element id
 * "IMG" followed by their attached-file row ID.
 */
package Emails;

import static org.junit.jupiter.api.Assertions.*;

import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Emails;
import Bean.CL_BeanAttachedFile;
import Support.CL_TestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HTML e-mail editor, driven through the main window's menu and the editor's own buttons. */
class CL_EmailHTMLAddUpdateDialogTest {

  /**
   * SMTP and IMAP on loopback, started once for the class and stopped in tearDown.
   */
  private static GreenMail greenMail;
  private static CL_Controller controller;
  /**
   * The single editor instance that every newEmail and open call reuses.
   */
  private static CL_EmailHTMLAddUpdateDialog dlg;
  /**
   * JUnit creates this directory once for the class and deletes it after all tests; it holds
   * logo.png and terms.txt.
   */
  @TempDir static File dir;
  private static File png;

  @BeforeAll
  static void setUp() throws Exception {
    greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(3525, "127.0.0.1", "smtp"),
        new ServerSetup(3543, "127.0.0.1", "imap")});
    greenMail.start();
    // The sender account is the SMTP login; the second account receives the test sends.
    greenMail.setUser("t5from@example.test", "t5from", "secret");
    greenMail.setUser("t5to@example.test", "t5to", "secret");
    controller = CL_TestSupport.start();
    dlg = controller.getEmailHTMLAddUpdateDlg();
    // Points the program's SMTP settings at GreenMail's port 3525 with the sender's login, so the
    // editor's Test button sends to this server.
    CL_TestSupport.smtp("t5from@example.test", "3525", "t5from", "secret");
    png = new File(dir, "logo.png");
    // A real PNG file, so the sent part can be compared byte for byte and typed image/png; its
    // name becomes the file name and Content-ID checked later.
    ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
  }

  @AfterAll
  static void tearDown() {
    greenMail.stop();
  }

  /**
   * Looks up the component held in the field named _sButton of _o and clicks it.
   */
  private static void press(Object _o, String _sButton) throws Exception {
    CL_TestSupport.click(CL_TestSupport.field(_o, _sButton));
  }

  /** Waits for the modal dialog _d, fills its text fields and presses OK. */
  private static void fill(JDialog _d, String... _fieldValues) throws Exception {
    // Waits up to 5 s because the modal dialog opens from the button pressed just before.
    CL_TestSupport.waitUntil(_d::isShowing, 5000);
    CL_TestSupport.edt(() -> {
      try {
        // _fieldValues alternate field name and text; an odd count would throw at i + 1.
        for (int i = 0; i < _fieldValues.length; i += 2)
          ((JTextField) CL_TestSupport.field(_d, _fieldValues[i])).setText(_fieldValues[i + 1]);
      } catch (Exception e) {
        // Rethrown unchecked so a failed field lookup still ends the task with an error.
        throw new RuntimeException(e);
      }
    });
    press(_d, "m_btnOK");
    // The caller goes on only after the dialog has handled OK and gone.
    CL_TestSupport.waitUntil(() -> !_d.isShowing(), 5000);
  }

  private static void newEmail(String _sSubject) throws Exception {
    // The menu item opens the editor for a new e-mail; the subject is typed on the event thread
    // once the editor is visible.
    CL_TestSupport.click(CL_TestSupport.field(controller, "m_mniNewHTML"));
    CL_TestSupport.waitUntil(dlg::isVisible, 5000);
    CL_TestSupport.edt(() -> {
      try {
        ((JTextField) CL_TestSupport.field(dlg, "m_txtObjet")).setText(_sSubject);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  private static void open(String _sSubject) throws Exception {
    // The open command shows a combo box of subjects in a message; picking one and answering OK
    // loads that e-mail into dlg.
    CL_TestSupport.click(CL_TestSupport.field(controller, "m_mniOpenEmail"));
    JComboBox<?> cbo = CL_TestSupport.shown(JComboBox.class);
    CL_TestSupport.edt(() -> cbo.setSelectedItem(_sSubject));
    CL_TestSupport.answer(null, "OK", 5000);
    CL_TestSupport.waitUntil(dlg::isVisible, 5000);
  }

  private static int emailID(String _sSubject) {
    // First row with exactly that subject; get() throws NoSuchElementException when there is none.
    return CL_Emails.selectAll().stream().filter(b -> b.getSubject().equals(_sSubject)).findFirst().get().getID();
  }

  private static HTMLDocument doc() throws Exception {
    return (HTMLDocument) ((JEditorPane) CL_TestSupport.field(dlg, "m_viewer")).getDocument();
  }

  /**
   * IDs of the e-mail's HTML attachment rows, i.e. its embedded images, in the order
   * selectAllHTMLByEmailID returns them.
   */
  private static ArrayList<Integer> imageIDs(int _iEmailID) {
    ArrayList<Integer> al = new ArrayList<>();
    for (CL_BeanAttachedFile b : CL_AttachedFiles.selectAllHTMLByEmailID(_iEmailID))
      al.add(b.getID());
    return al;
  }

  @Test
  void writeSaveReopenAndTestAnHtmlEmail() throws Exception {
    // nanoTime keeps the subject unused, since the editor refuses a subject that another e-mail
    // already has.
    String subject = "t5 job " + System.nanoTime();
    File terms = new File(dir, "terms.txt");
    Files.writeString(terms.toPath(), "the terms");
    newEmail(subject);
    // An image, a link and a 2-row, 3-column table go in through their own dialogs, each closed
    // with OK by fill.
    press(dlg, "imageButton");
    fill(CL_TestSupport.field(dlg, "m_ImgDlg"), "m_txtImage", png.getPath());
    press(dlg, "linkButton");
    fill(CL_TestSupport.field(dlg, "m_lnkDlg"), "m_txtText", "Our site", "m_txtURL", "http://127.0.0.1/site");
    press(dlg, "tableButton");
    fill(CL_TestSupport.field(dlg, "m_tableDlg"), "m_txtRows", "2", "m_txtColumns", "3");
    // m_btnAdd attaches an ordinary file; approveSelection on the event thread takes the place of
    // the user's choice in the file chooser.
    press(dlg, "m_btnAdd");
    JFileChooser fc = CL_TestSupport.shown(JFileChooser.class);
    CL_TestSupport.edt(() -> {
      fc.setSelectedFile(terms);
      fc.approveSelection();
    });
    CL_TestSupport.waitUntil(() -> !fc.isShowing(), 5000);
    // Save and quit stores everything and hides the editor, so reopening checks what was stored
    // rather than what is still in memory.
    press(dlg, "m_btnSaveQuit");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);

    open(subject);
    int id = emailID(subject);
    ArrayList<CL_BeanAttachedFile> imgs = CL_AttachedFiles.selectAllHTMLByEmailID(id);
    // One embedded-image row for the one image added.
    assertEquals(1, imgs.size());
    // the embedded image is shown from the local file it names
    HTMLDocument doc = doc();
    Element img = CL_TestSupport.read(() -> doc.getElement("IMG" + imgs.get(0).getID()));
    assertNotNull(img);
    String src = (String) img.getAttributes().getAttribute(HTML.Attribute.SRC);
    // src is a file URI; both sides are made canonical so the way the temporary path is written
    // does not matter.
    assertEquals(png.getCanonicalFile(), new File(new URI(src)).getCanonicalFile(), src);
    // The ordinary attachment keeps the path chosen in the file chooser.
    assertEquals(terms.getPath(), CL_AttachedFiles.selectAllNoHTMLByEmailID(id).get(0).getAttachedFile());

    // Test first asks for a recipient address, then reports the send in a second message; 40 s are
    // allowed for the send.
    press(dlg, "m_btnTest");
    CL_TestSupport.answer("t5to@example.test", "OK", 5000);
    assertTrue(CL_TestSupport.answer(null, "OK", 40000).contains("Test e-mail sent"));
    press(dlg, "m_btnCancel");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);

    MimeMessage msg = null;
    // GreenMail keeps every message received since it started, so the one sent here is picked by
    // its subject.
    for (MimeMessage m : greenMail.getReceivedMessages())
      if (subject.equals(m.getSubject()))
        msg = m;
    assertNotNull(msg);
    Multipart mp = (Multipart) msg.getContent();
    // Three parts in order: the HTML body, the embedded image and terms.txt.
    assertEquals(3, mp.getCount());
    String html = (String) mp.getBodyPart(0).getContent();
    // In the sent HTML the image points at its Content-ID rather than at the local file.
    assertTrue(html.contains("src=\"cid:logo.png\""), html);
    assertTrue(html.contains("href=\"http://127.0.0.1/site\"") && html.contains(">Our"), html);
    // Splitting on "<td" yields one piece more than there are matches: 9 cells give 10 pieces, and
    // 10 − 1 = 9.
    assertEquals(9, html.split("<td").length - 1, html); // the 3 x 3 table, kept whole

    Part image = mp.getBodyPart(1);
    assertEquals("logo.png", image.getFileName());
    assertTrue(image.isMimeType("image/png"));
    // The Content-ID in angle brackets is what the cid:logo.png reference in the HTML resolves to.
    assertArrayEquals(new String[] {"<logo.png>"}, image.getHeader("Content-ID"));
    assertArrayEquals(Files.readAllBytes(png.toPath()), image.getInputStream().readAllBytes());
    assertEquals("terms.txt", mp.getBodyPart(2).getFileName());
    assertEquals("the terms", new String(mp.getBodyPart(2).getInputStream().readAllBytes()));
  }

  @Test
  void embeddedImageRowsLiveOnlyWhileTheirImageStaysInTheText() throws Exception {
    String subject = "t5 images " + System.nanoTime();
    newEmail(subject);
    CL_TestSupport.edt(() -> {
      // Two insertions of the same file make two separate rows.
      dlg.addImage(png.getPath());
      dlg.addImage(png.getPath());
    });
    // The editor gives a new e-mail its ID before any save, so the image rows can be listed
    // already.
    int id = (Integer) CL_TestSupport.field(dlg, "m_iEmailID");
    ArrayList<Integer> ids = imageIDs(id);
    assertEquals(2, ids.size());
    // Only the first image's element leaves the document; its row is still there until the next
    // save.
    removeImage(ids.get(0));
    // Save, then a PS and Save and quit: the one row holds the PS
    press(dlg, "m_btnSave");
    // The save reports in a message containing "Done", which has to be answered before going on.
    assertTrue(CL_TestSupport.answer(null, "OK", 5000).contains("Done"));
    CL_TestSupport.edt(() -> {
      try {
        // Appended at the end of the document so the text of the later save can be told apart.
        doc().insertString(doc().getLength(), "PS-t5", null);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
    press(dlg, "m_btnSaveQuit");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
    // The first image's row was deleted on save because its element had left the text; only the
    // second remains.
    assertEquals(ids.subList(1, 2), imageIDs(id)); // a new e-mail
    List<String> texts = CL_Emails.selectAll().stream().filter(b -> b.getSubject().equals(subject)).map(b -> b.getTexte()).toList();
    // One e-mail row: Save and quit after Save updated the row instead of adding a second one.
    assertEquals(1, texts.size());
    assertTrue(texts.get(0).contains("PS-t5"), texts.get(0));

    open(subject);
    // Removing the last image of an opened e-mail and saving leaves it with no image rows.
    removeImage(ids.get(1));
    press(dlg, "m_btnSave");
    assertTrue(CL_TestSupport.answer(null, "OK", 5000).contains("Done"));
    assertEquals(0, imageIDs(id).size()); // an opened e-mail
    press(dlg, "m_btnCancel");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
  }

  /**
   * Removes the whole range of the element with id "IMG" + _iID; e is null, and the call fails,
   * when no such element is in the document.
   */
  private static void removeImage(int _iID) throws Exception {
    CL_TestSupport.edt(() -> {
      try {
        Element e = doc().getElement("IMG" + _iID);
        doc().remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
  }

  @Test
  void emptyOrUsedSubjectIsRefusedAndCancelDropsTheNewImages() throws Exception {
    String used = "t5 used " + System.nanoTime();
    newEmail(used);
    // Saving this e-mail makes its subject taken; before counts the rows once it exists.
    press(dlg, "m_btnSaveQuit");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
    int before = CL_Emails.selectAll().size();

    JTextField subject = CL_TestSupport.field(dlg, "m_txtObjet");
    // The empty subject and the taken one are both refused in the same way.
    for (String s : new String[] {"", used}) {
      newEmail(s);
      // An image is added before the refused save so Cancel's cleanup of its row can be checked.
      CL_TestSupport.edt(() -> dlg.addImage(png.getPath()));
      press(dlg, "m_btnSaveQuit");
      // An empty task on the event thread, so the events queued by the click run before the colour
      // and visibility are read.
      CL_TestSupport.edt(() -> { });
      assertEquals(Color.RED, subject.getBackground());
      assertTrue(dlg.isVisible());
      assertEquals(before, CL_Emails.selectAll().size());
      int id = (Integer) CL_TestSupport.field(dlg, "m_iEmailID");
      // The image row exists while editing, although the e-mail itself was never stored.
      assertEquals(1, imageIDs(id).size());
      press(dlg, "m_btnCancel");
      CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
      // Cancel on a never-saved e-mail deletes all its attached-file rows, of both kinds.
      assertEquals(0, CL_AttachedFiles.selectAllByEmailID(id).size());
    }

    // once saved, the new e-mail keeps its images on Cancel
    newEmail("t5 saved " + System.nanoTime());
    CL_TestSupport.edt(() -> dlg.addImage(png.getPath()));
    press(dlg, "m_btnSave");
    assertTrue(CL_TestSupport.answer(null, "OK", 5000).contains("Done"));
    press(dlg, "m_btnCancel");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
    // m_iEmailID keeps its value after the editor is hidden, so it still names the saved e-mail.
    assertEquals(1, imageIDs((Integer) CL_TestSupport.field(dlg, "m_iEmailID")).size());

    // an opened e-mail may keep its own subject but not take another's
    open(used);
    // Saving under its own unchanged subject is accepted and closes the editor.
    CL_TestSupport.edt(() -> subject.setText(used));
    press(dlg, "m_btnSaveQuit");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
    String other = "t5 other " + System.nanoTime();
    newEmail(other);
    press(dlg, "m_btnSaveQuit");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
    open(other);
    // Taking the subject of the other stored e-mail is refused.
    CL_TestSupport.edt(() -> subject.setText(used));
    press(dlg, "m_btnSaveQuit");
    CL_TestSupport.edt(() -> { });
    assertEquals(Color.RED, subject.getBackground());
    assertTrue(dlg.isVisible());
    // Throws if no row is left under the subject other, so this asserts that the refused save did
    // not rename it.
    emailID(other);
    press(dlg, "m_btnCancel");
    CL_TestSupport.waitUntil(() -> !dlg.isVisible(), 5000);
  }
}
