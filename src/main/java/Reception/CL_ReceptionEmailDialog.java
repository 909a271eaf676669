/*
 * Modal dialog with one text field for the backup address, stored in CL_Parameters under
 * BACKUPRECEIVER. The constructor fills the field from the saved value. OK trims and saves the
 * text; Cancel reloads the saved value; both then hide the dialog. getBackupReceiver reads the
 * parameter on every call, so callers see the last saved value and never unsaved typing.
 */
package Reception;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Util.CL_AWT;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Backup address: the address every incoming e-mail is forwarded to. Kept in CL_Parameters
 * (BACKUPRECEIVER); OK saves and hides, Cancel hides.
 */
public class CL_ReceptionEmailDialog extends JDialog implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 2490316178452206713L;

  private JTextField m_txtBackupReceiver = null;
  private JButton    m_btnOK             = null;
  private JButton    m_btnCancel         = null;

  //constructeur
  public CL_ReceptionEmailDialog(CL_Controller _controller) {
    // The dialog is modal, with the controller as its owner, so while it is shown it blocks input
    // to the controller window.
    super(_controller, true);
    //parametres
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    this.setTitle(CL_Translations.titleByID(365, CL_Application.m_sLang));
    //composants
    JPanel pnlC = new JPanel();
    pnlC.add(CL_AWT.createLabelB(CL_Translations.translateByID(366, CL_Application.m_sLang)));
    pnlC.add(m_txtBackupReceiver = CL_AWT.createTextField300());
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons OK & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnOK = CL_AWT.createButton120(this, CL_Translations.translateByID(367, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage
    m_txtBackupReceiver.setText(getBackupReceiver());
    this.pack();
    this.setResizable(false);
    this.setLocationRelativeTo(_controller);
    this.setVisible(false);
  }
  /** @return the saved backup address, "" when none. */
  public String getBackupReceiver() {
    String sValue = CL_Parameters.get("BACKUPRECEIVER");
    // A missing parameter reads as "", so callers never receive null.
    return sValue == null ? "" : sValue;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnOK) {
      CL_Parameters.set("BACKUPRECEIVER", m_txtBackupReceiver.getText().trim());
      this.setVisible(false);
    } else if (e.getSource() == m_btnCancel) {
      // The field goes back to the saved value, so a cancelled edit is not shown next time.
      m_txtBackupReceiver.setText(getBackupReceiver());
      this.setVisible(false);
    }
  }
}
