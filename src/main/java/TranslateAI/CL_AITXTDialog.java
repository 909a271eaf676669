/*
 * Modal dialog with an editable instruction for the AI, prefilled with a translated default text.
 * OK hides the dialog and then calls apply, which reaches the text editor here and the HTML editor
 * in the subclass. The editor reads the text back through getInstructionAI. The text area keeps
 * its content between openings, so the last instruction is offered again.
 */
package TranslateAI;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Util.CL_AWT;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog of the text e-mail editor (CL_AIHTMLDialog serves the HTML one) where the user
 * writes the instruction sent to the AI. "%EMAIL%" in the instruction stands for the text of the
 * e-mail. OK hides the dialog and lets the editor run the AI and the translation; Cancel only
 * hides it.
 */
public class CL_AITXTDialog extends JDialog implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 6028471935512840371L;

  /**
   * Protected so that the subclass's apply can reach the editors through the controller.
   */
  protected CL_Controller m_controller   = null;
  private JTextArea     m_taaInstruction = null;
  private JButton       m_btnOK          = null;
  private JButton       m_btnCancel      = null;

  //constructeur
  public CL_AITXTDialog(CL_Controller _controller) {
    // The public constructor passes the title ID of the text editor's dialog; only the subclass
    // picks another.
    this(_controller, 391);
  }
  //constructeur, titre donne (CL_AIHTMLDialog)
  protected CL_AITXTDialog(CL_Controller _controller, int _iTitleID) {
    //parametres
    super(_controller, CL_Translations.titleByID(_iTitleID, CL_Application.m_sLang), true);
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    m_controller = _controller;
    //composants
    this.getContentPane().add(CL_AWT.createLabel600(CL_Translations.translateByID(394, CL_Application.m_sLang)), BorderLayout.NORTH);
    // The default text is prefilled, and the 8 rows by 60 columns set the preferred size that pack
    // gives the dialog.
    m_taaInstruction = new JTextArea(CL_Translations.translateByID(393, CL_Application.m_sLang), 8, 60);
    m_taaInstruction.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    // Wrapping at word ends keeps a long instruction inside the width, so it only ever scrolls
    // vertically.
    m_taaInstruction.setLineWrap(true);
    m_taaInstruction.setWrapStyleWord(true);
    this.getContentPane().add(new JScrollPane(m_taaInstruction), BorderLayout.CENTER);
    //buttons OK & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnOK = CL_AWT.createButton120(this, CL_Translations.translateByID(395, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage
    this.pack();
    this.setResizable(false);
    this.setLocationRelativeTo(_controller);
    this.setVisible(false);
  }
  /** @return the instruction for the AI, which may hold %EMAIL%. */
  public String getInstructionAI() {
    return m_taaInstruction.getText();
  }
  /** Runs the AI of the text e-mail editor. */
  protected void apply() {
    // Overridden by CL_AIHTMLDialog, and called only after the dialog is hidden.
    m_controller.getEmailTEXTAddUpdateDlg().aiApply();
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnOK) {
      // Hidden first: the dialog is modal and the editor then opens its own waiting panel.
      this.setVisible(false);
      // Dynamic dispatch picks the editor, so the same button serves both dialogs.
      apply();
    } else if (e.getSource() == m_btnCancel) {
      this.setVisible(false);
    }
  }
}
