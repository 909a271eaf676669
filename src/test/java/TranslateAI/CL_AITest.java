/*
 * Exercises the AI writing and translation of the text and HTML e-mail editors against an HTTP
 * service on loopback. startVendor runs stubs/CL_VendorService.java as a separate JVM on port
 * 18090 and waits until it accepts connections, and each test sets the URL_TRANSLATE property
 * before calling start. options fills the shared options frame, then runAI or runAIToTheEnd clicks
 * the editor's AI button, confirms its instruction dialog and waits for the result and for the
 * wait dialog to close. The service counts requests per REF value, so the first test uses a
 * reference made unique for the run and shows the count on m_lblCount.
 */
package TranslateAI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Controller.CL_Controller;

import Support.CL_TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AI writing and translation in both e-mail editors, against the vendor stand-in. */
class CL_AITest {

  /**
   * Port 18090 must match the one passed to the service process below.
   */
  private static final String URL = "http://127.0.0.1:18090/translate?LANGUAGE=";
  private static Process m_vendor;

  @BeforeAll
  static void startVendor() throws Exception {
    // The service source is found from the grandparent of the working directory, so the tests must
    // run two directories below the one holding stubs/.
    Path project = Paths.get(System.getProperty("user.dir")).toAbsolutePath().getParent().getParent();
    // Uses the launcher of the same Java installation in source-file mode, which compiles and runs
    // the single file in one step.
    m_vendor = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "stubs/CL_VendorService.java", "18090").directory(project.toFile()).inheritIO().start();
    // A successful connect proves the server listens; compiling the source first can take a while,
    // hence 60 s.
    CL_TestSupport.waitUntil(() -> {
      try (Socket s = new Socket("127.0.0.1", 18090)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    }, 60000);
  }

  @AfterAll
  static void stopVendor() throws Exception {
    // Cleared again here, since a test that failed before its own cleanup would leave it set for
    // later test classes.
    System.clearProperty("URL_TRANSLATE");
    m_vendor.destroy();
    m_vendor.waitFor();
  }

  // Sets the options frame as a user would: AI on/off, model, type, translation on/off (Google).
  private static void options(CL_TranslateAIOptionsDialog _dlg, boolean _isAI, String _sLLM, String _sType, boolean _isTranslate,
      String _sRef) throws Exception {
    // Everything is set in one Swing task; field's checked exceptions are wrapped because a
    // Runnable cannot throw them.
    CL_TestSupport.edt(() -> {
      try {
        ((JCheckBox) CL_TestSupport.field(_dlg, "m_chkAI")).setSelected(_isAI);
        ((JTextField) CL_TestSupport.field(_dlg, "m_txtLLM")).setText(_sLLM);
        ((JComboBox<?>) CL_TestSupport.field(_dlg, "m_cboTypeIA")).setSelectedItem(_sType);
        ((JCheckBox) CL_TestSupport.field(_dlg, "m_chkTranslate")).setSelected(_isTranslate);
        ((JComboBox<?>) CL_TestSupport.field(_dlg, "m_cboTranslate")).setSelectedIndex(1);
        ((JTextField) CL_TestSupport.field(_dlg, "m_txtCodeSource")).setText("fr");
        ((JTextField) CL_TestSupport.field(_dlg, "m_txtCodeTarget")).setText("en");
        ((JTextField) CL_TestSupport.field(_dlg, "m_txtESRef")).setText(_sRef);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  // The editor's AI button, then OK in its instruction dialog; waits for the "AI ..." panel to go.
  private static void runAI(JInternalFrame _editor, String _sDialog, String _sWaitFor, JTextComponent _text) throws Exception {
    JDialog dlgAI = CL_TestSupport.field(_editor, _sDialog);
    JDialog dlgWait = CL_TestSupport.field(_editor, "m_dlg");
    // Not waited for, so a modal instruction dialog cannot block the test thread.
    CL_TestSupport.click(CL_TestSupport.field(_editor, "m_btnAI"));
    CL_TestSupport.waitUntil(dlgAI::isShowing, 10000);
    CL_TestSupport.click(CL_TestSupport.field(dlgAI, "m_btnOK"));
    // Waits on the editor's text for the marker, then separately for the wait dialog to close, so
    // the next step never starts while it still shows.
    CL_TestSupport.waitUntil(() -> _text.getText().contains(_sWaitFor), 20000);
    CL_TestSupport.waitUntil(() -> !dlgWait.isShowing(), 10000);
  }

  @Test
  void aiTextThenTranslationInTheTextEditorAndTextImageTranslationInTheHTMLEditor() throws Exception {
    System.setProperty("URL_TRANSLATE", URL);
    CL_Controller controller = CL_TestSupport.start();
    CL_TranslateAIOptionsDialog opt = controller.getTranslateAIOptionsDialog();
    JLabel lblCount = CL_TestSupport.field(opt, "m_lblCount");
    // Made unique per run, so the service's counter for this reference starts at 1 even if the
    // service has already served others.
    String sRef = "t9-" + System.nanoTime();
    try {
      // Text e-mail: the AI reply is appended, then the whole text is translated.
      CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(controller, "m_mniNewTEXT"))::doClick);
      JInternalFrame txt = controller.getEmailTEXTAddUpdateDlg();
      JTextArea taa = CL_TestSupport.field(txt, "m_taaTexte");
      CL_TestSupport.edt(() -> taa.setText("Bonjour"));
      options(opt, true, "t9-text", "TEXT", false, sRef);
      runAI(txt, "m_AITXTDlg", "Reply", taa);
      // For a prompt without IN HTML the service answers a newline and the model name with the
      // prompt stripped of tags, so Bonjour gets that line appended and the assert reveals the
      // prompt the program built: the instruction, the text and (TEXT BRUT).
      assertEquals("Bonjour\nReply from t9-text: Improve this e-mail: Bonjour (TEXT BRUT)", taa.getText());
      // First request with sRef, made in the service's first day, so it answers COUNT=1 and
      // DAYS=365.
      assertEquals("1 (365/365)", lblCount.getText());
      options(opt, false, "t9-text", "TEXT", true, sRef);
      // AI off and translation on: the service prefixes [en] to what it gets, and the whole area
      // carries one prefix, so it went out as one request.
      runAI(txt, "m_AITXTDlg", "[en]", taa);
      assertEquals("[en] Bonjour\nReply from t9-text: Improve this e-mail: Bonjour (TEXT BRUT)", taa.getText());
      // Second request with the same reference, so the count is 2.
      assertEquals("2 (365/365)", lblCount.getText());
      CL_TestSupport.edt(((AbstractButton) CL_TestSupport.field(txt, "m_btnCancel"))::doClick);

      // HTML e-mail: the reply's body goes before </body>, carrying the e-mail typed in EDIT.
      CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(controller, "m_mniNewHTML"))::doClick);
      JInternalFrame html = controller.getEmailHTMLAddUpdateDlg();
      JEditorPane viewer = CL_TestSupport.field(html, "m_viewer");
      // The body's text is what the prompt carries; when the prompt asks for HTML, the service
      // wraps its reply in body and p tags.
      CL_TestSupport.edt(() -> viewer.setText("<html><body><p>Bonjour le monde</p></body></html>"));
      options(opt, true, "t9-text", "TEXT", false, sRef);
      runAI(html, "m_AIHTMLDlg", "Reply", viewer);
      // Read on the Swing thread; whitespace runs are collapsed so the check does not depend on
      // how the editor breaks and indents its HTML.
      String sHTML = CL_TestSupport.read(viewer::getText).replaceAll("\\s+", " ");
      assertTrue(sHTML.contains("Reply from t9-text: Improve this e-mail: Bonjour le monde (ANSWER IN HTML"), sHTML);

      // IMAGE: the PNG the service names is downloaded into Temp/ and inserted as an img.
      File png = new File("Temp/image.png");
      // Deleted first, so the read below proves this run downloaded it; the result is ignored when
      // no file existed.
      png.delete();
      // A model name containing image makes the service answer the address of the PNG it serves.
      options(opt, true, "t9-image", "IMAGE", false, sRef);
      runAI(html, "m_AIHTMLDlg", "image.png", viewer);
      byte[] data = Files.readAllBytes(png.toPath());
      // Bytes 1 to 3 of any PNG file spell PNG, so this checks an image was saved and not some
      // text answer.
      assertEquals("PNG", new String(data, 1, 3, StandardCharsets.US_ASCII));
      sHTML = CL_TestSupport.read(viewer::getText);
      assertTrue(sHTML.contains("src=\"file:///" + png.getAbsolutePath()), sHTML);

      // Translation alone (AI off): every text node, alt and title, and no further AI call.
      options(opt, false, "t9-image", "IMAGE", true, sRef);
      // AI off, so the service gets only translation requests, each answered with an [en] prefix.
      runAI(html, "m_AIHTMLDlg", "[en] Bonjour le monde", viewer);
      sHTML = CL_TestSupport.read(viewer::getText).replaceAll("\\s+", " ");
      assertTrue(sHTML.contains("[en] Reply from t9-text") && sHTML.contains("alt=\"[en] image.png\"")
          && sHTML.contains("title=\"[en] image.png\""), sHTML);
      // The first and last img positions are equal, so the HTML holds exactly one img: translating
      // added no image.
      assertEquals(sHTML.indexOf("<img"), sHTML.lastIndexOf("<img"), sHTML);
      // 2 before, the HTML text and the image, then 2 text nodes, the alt and the title
      assertEquals("8 (365/365)", lblCount.getText());
      CL_TestSupport.edt(((AbstractButton) CL_TestSupport.field(html, "m_btnCancel"))::doClick);
    } finally {
      // Runs even after a failed assert, so the shared options frame is left with AI and
      // translation off for other tests.
      options(opt, false, "", "TEXT", false, "");
    }
  }

  // The editor's AI button, then OK; waits until both AI threads have ended and the wait panel is gone.
  private static void runAIToTheEnd(JInternalFrame _editor, String _sDialog) throws Exception {
    JDialog dlgAI = CL_TestSupport.field(_editor, _sDialog);
    CL_TestSupport.click(CL_TestSupport.field(_editor, "m_btnAI"));
    CL_TestSupport.waitUntil(dlgAI::isShowing, 10000);
    CL_TestSupport.click(CL_TestSupport.field(dlgAI, "m_btnOK"));
    CL_TestSupport.waitUntil(() -> !dlgAI.isShowing(), 10000);
    // Polls the JVM's live threads until none has a class whose simple name starts with
    // CL_AIThread, because with nothing to do the wait dialog may never show and so cannot be
    // waited on.
    CL_TestSupport.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t.getClass().getSimpleName().startsWith("CL_AIThread")), 20000);
    // Checked only after the threads have ended, as the last step of a run.
    JDialog dlgWait = CL_TestSupport.field(_editor, "m_dlg");
    CL_TestSupport.waitUntil(() -> !dlgWait.isShowing(), 10000);
  }

  @Test
  void nothingToDoAnErrorMarkerOrAnUnclosedBodyEndWithTheWaitPanelGone() throws Exception {
    // A one-element array lets each step change the reply while the server keeps running.
    String[] reply = {""};
    // Port 0 takes any free loopback port, read back below to build URL_TRANSLATE.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      // Every request, whatever its fields, gets the same answer: COUNT 1, DAYS 9 and the current
      // reply as TEXT.
      byte[] b = ("COUNT=1\nDAYS=9\nTEXT=" + reply[0]).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    server.start();
    System.setProperty("URL_TRANSLATE", "http://127.0.0.1:" + server.getAddress().getPort() + "/translate?LANGUAGE=");
    CL_Controller controller = CL_TestSupport.start();
    CL_TranslateAIOptionsDialog opt = controller.getTranslateAIOptionsDialog();
    try {
      // AI and translation both off: the run ends at once, before its wait panel shows
      options(opt, false, "t18-text", "TEXT", false, "t18");
      CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(controller, "m_mniNewTEXT"))::doClick);
      JInternalFrame txt = controller.getEmailTEXTAddUpdateDlg();
      runAIToTheEnd(txt, "m_AITXTDlg");
      CL_TestSupport.edt(((AbstractButton) CL_TestSupport.field(txt, "m_btnCancel"))::doClick);
      CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(controller, "m_mniNewHTML"))::doClick);
      JInternalFrame html = controller.getEmailHTMLAddUpdateDlg();
      runAIToTheEnd(html, "m_AIHTMLDlg");

      // the service's error marker instead of an image address stays out of the e-mail
      JEditorPane viewer = CL_TestSupport.field(html, "m_viewer");
      CL_TestSupport.edt(() -> viewer.setText("<html><body><p>Bonjour</p></body></html>"));
      // Comes back in place of an image address for the image request below.
      reply[0] = "#ERR";
      options(opt, true, "t18-image", "IMAGE", false, "t18");
      runAIToTheEnd(html, "m_AIHTMLDlg");
      String sHTML = CL_TestSupport.read(viewer::getText);
      assertTrue(sHTML.contains("Bonjour") && !sHTML.contains("#ERR"), sHTML);

      // a reply whose body is not closed: its text is added
      reply[0] = "<html><body><p>Unclosed t18";
      options(opt, true, "t18-text", "TEXT", false, "t18");
      runAIToTheEnd(html, "m_AIHTMLDlg");
      sHTML = CL_TestSupport.read(viewer::getText);
      assertTrue(sHTML.contains("Unclosed t18"), sHTML);
      CL_TestSupport.edt(((AbstractButton) CL_TestSupport.field(html, "m_btnCancel"))::doClick);
    } finally {
      options(opt, false, "", "TEXT", false, "");
      System.clearProperty("URL_TRANSLATE");
      // Stops at once, without waiting for open exchanges to finish.
      server.stop(0);
    }
  }

  @Test
  void aFailedCallLeavesNoTextAndTheCountsUnchanged() throws Exception {
    int iClosed;
    // Bound and closed at once to get a free port number, so the first URL reaches no server.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      iClosed = s.getLocalPort();
    }
    // no server on the port; an answer (the stand-in's PNG) without COUNT, DAYS and TEXT
    String[] urls = {"http://127.0.0.1:" + iClosed + "/translate?LANGUAGE=", "http://127.0.0.1:18090/image.png?LANGUAGE="};
    try {
      for (String sURL : urls) {
        System.setProperty("URL_TRANSLATE", sURL);
        // New objects for each URL, so the asserts see only this call: empty text and both counts
        // 0.
        CL_AI ai = new CL_AI();
        ai.AIonLine("POST", "t9-text", "t9-fail", "Hello");
        assertEquals("", ai.getResponseText(), sURL);
        // Count and days are compared as one string, so a failure message shows both together with
        // the URL.
        assertEquals("0 0", ai.getCount() + " " + ai.getDaysLeft(), sURL);
        CL_Translate tr = new CL_Translate();
        tr.translateOnLine("POST", "TRANSLATE_GOOGLE", "t9-fail", "Bonjour", "fr", "en");
        assertEquals("", tr.getTranslatedText(), sURL);
        assertEquals("0 0", tr.getCount() + " " + tr.getDaysLeft(), sURL);
      }
    } finally {
      System.clearProperty("URL_TRANSLATE");
    }
  }
}
