/*
 * Internal frame that starts a background reception run and reports when it ends. Receive creates
 * a CL_POP thread from the controller only when no earlier one is alive, shows a running text, and
 * starts a watcher thread that joins it and then posts the end text back onto the Swing event
 * thread. Backup opens the CL_ReceptionEmailDialog built once in the constructor, which
 * getEmailDlg also hands out. Close only hides the frame and leaves any run going.
 */
package Reception;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import RENLEDEX.CL_POP;

import Util.CL_AWT;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Reception: Receive starts a CL_POP thread that forwards each new incoming e-mail to the
 * backup address of the CL_ReceptionEmailDialog.
 */
public class CL_ReceptionDialog extends JInternalFrame implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 8403617725190348265L;

  private CL_Controller           m_controller = null;
  private CL_ReceptionEmailDialog m_emailDlg   = null;
  /**
   * Holds the last reception thread started here. It stays set after that thread ends, so
   * isRunning checks whether the thread is alive, not just whether the field is null.
   */
  private CL_POP                  m_pop        = null;
  private JLabel                  m_lblStatus  = null;
  private JButton                 m_btnBackup  = null;
  private JButton                 m_btnReceive = null;
  private JButton                 m_btnClose   = null;

  //constructeur
  public CL_ReceptionDialog(CL_Controller _controller) {
    //parametres
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    this.setTitle(CL_Translations.titleByID(355, CL_Application.m_sLang));
    this.setFrameIcon(new ImageIcon(CL_Path.getDefault() + "Images/" + SOFTWARE.toLowerCase() + "_ico.gif"));
    //composants
    m_controller = _controller;
    // Created once here, so the backup dialog keeps its field between openings and getEmailDlg
    // always returns the same instance.
    m_emailDlg = new CL_ReceptionEmailDialog(_controller);
    JPanel pnlC = new JPanel();
    pnlC.add(m_lblStatus = CL_AWT.createLabel600(""));
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons Backup address, Receive & Close
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnBackup = CL_AWT.createButton200(this, CL_Translations.translateByID(356, CL_Application.m_sLang)));
    pnlS.add(m_btnReceive = CL_AWT.createButton120(this, CL_Translations.translateByID(357, CL_Application.m_sLang)));
    pnlS.add(m_btnClose = CL_AWT.createButton120(this, CL_Translations.translateByID(76, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage
    this.pack();
    this.setIconifiable(true);
    this.setMaximizable(false);
    this.setResizable(false);
    // Built hidden; it has to be made visible from outside this class.
    this.setVisible(false);
  }
  /** @return true while the reception thread started here is alive. */
  public boolean isRunning() {
    // False before the first Receive and false again once the thread has finished, which is what
    // lets a later Receive start a new run.
    return m_pop != null && m_pop.isAlive();
  }
  /** @return the dialog of the backup address. */
  public CL_ReceptionEmailDialog getEmailDlg() {
    return m_emailDlg;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnBackup) {
      m_emailDlg.setVisible(true);
    } else if (e.getSource() == m_btnReceive) {
      // A click while a run is alive does nothing, so at most one reception thread from this frame
      // runs at a time.
      if (!isRunning()) {
        m_pop = new CL_POP(m_controller);
        m_pop.start();
        m_lblStatus.setText(CL_Translations.translateByID(358, CL_Application.m_sLang));
        // Waits for the end of this reception, then shows it.
        CL_POP pop = m_pop;
        new Thread(() -> {
          try {
            pop.join();
          } catch (InterruptedException ie) {
            // If the watcher is interrupted, the label keeps the running text.
            return;
          }
          // The label is changed through invokeLater because the watcher is not the event thread.
          SwingUtilities.invokeLater(() -> m_lblStatus.setText(CL_Translations.translateByID(359, CL_Application.m_sLang)));
        }).start();
      }
    } else if (e.getSource() == m_btnClose) {
      // Hiding the frame does not stop the reception thread.
      this.setVisible(false);
    }
  }
}
