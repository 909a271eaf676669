/*
 * Starts the whole program and checks that the main window shows, the connection is open and the
 * working folders exist. Each menu item tied to an internal frame is clicked and its frame must
 * become visible. It then opens a new text e-mail through the subject chooser, walks the register
 * and unregister prompts, and requires that no uncaught exception reached the default handler.
 */
package Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Controller.CL_Controller;
import Application.Model.CL_Emails;

import Bean.CL_BeanEmail;

import Support.CL_TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** The program's start and its menu. */
class CL_ApplicationTest {

  @Test
  void startShowsTheMainWindowAndEveryMenuItemOpensItsScreen() throws Exception {
    List<Throwable> errors = new ArrayList<>();
    // Installed first, so exceptions thrown on any thread during the run are collected for the
    // final check.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
    CL_Controller controller = CL_TestSupport.start();
    assertTrue(controller.isShowing());
    assertTrue(controller.isConnected());
    assertTrue(new File("Database").isDirectory() && new File("Logs").isDirectory() && new File("Temp").isDirectory());

    // Each pair is a menu item field and the internal frame field it must open, both fetched by
    // name from the controller.
    String[][] frames = {{"m_mniAddData", "m_dataAddDlg"}, {"m_mniNewTEXT", "m_emailTEXTDlg"}, {"m_mniNewHTML", "m_emailHTMLDlg"},
        {"m_mniEmailing", "m_emailingDlg"}, {"m_mniReception", "m_receptionDlg"}, {"m_mniParameters", "m_parametersDlg"},
        {"m_mniTranslateAI", "m_translateAIDlg"}};
    for (String[] f : frames) {
      JInternalFrame frame = CL_TestSupport.field(controller, f[1]);
      // Hidden first, so the assertion proves that the click made the frame visible.
      CL_TestSupport.edt(() -> frame.setVisible(false));
      CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(controller, f[0]))::doClick);
      assertTrue(frame.isVisible(), f[0]);
      CL_TestSupport.edt(() -> frame.setVisible(false));
    }

    // Open an e-mail: the subjects are offered, OK opens the editor of the e-mail's kind.
    String sSubject = "Start test " + System.nanoTime();
    // The nanoTime suffix makes the subject unique in the shared database; the false flag marks a
    // text e-mail, so the text editor must open.
    CL_Emails.addRecord(new CL_BeanEmail(CL_Emails.nextID(), sSubject, "Hello", false));
    CL_TestSupport.click(CL_TestSupport.field(controller, "m_mniOpenEmail"));
    javax.swing.JComboBox<?> cbo = CL_TestSupport.shown(javax.swing.JComboBox.class);
    CL_TestSupport.edt(() -> cbo.setSelectedItem(sSubject));
    CL_TestSupport.answer(null, "OK", 10000);
    JInternalFrame textEditor = CL_TestSupport.field(controller, "m_emailTEXTDlg");
    CL_TestSupport.waitUntil(textEditor::isVisible, 10000);

    // Register: cancelling the name asks nothing more; Unregister confirms.
    CL_TestSupport.click(CL_TestSupport.field(controller, "m_mniRegister"));
    CL_TestSupport.answer(null, "Cancel", 10000);
    CL_TestSupport.click(CL_TestSupport.field(controller, "m_mniUnregister"));
    CL_TestSupport.answer(null, "OK", 10000);

    // The pause lets late errors from the closed dialogs reach the handler before the list is
    // checked.
    Thread.sleep(500);
    assertEquals(List.of(), errors);
  }
}
