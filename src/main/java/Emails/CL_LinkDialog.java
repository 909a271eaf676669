/*
 * OK runs controls(), which first sets both backgrounds to white and then marks each empty field
 * red, so one press shows every missing value at once. Only when both are filled does it hide,
 * pass the trimmed text and address to the controller's HTML editor dialog through addLink, and
 * empty the fields. The editor dialog is looked up through the controller on each OK, so it must
 * exist by then.
 */
package Emails;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Util.CL_AWT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog of the HTML editor for inserting a link: the text shown and the address. It is
 * built once by the editor and shown again for every link; OK and Cancel clear the fields.
 */
public class CL_LinkDialog extends JDialog implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 4208615390172547713L;

  /**
   * Used only to reach the HTML editor dialog when OK is accepted.
   */
  private CL_Controller m_controller = null;
  private JTextField    m_txtText    = null;
  private JTextField    m_txtURL     = null;
  private JButton       m_btnOK      = null;
  private JButton       m_btnCancel  = null;

  //constructeur
  public CL_LinkDialog(CL_Controller _controller) {
    //parametres
    super(_controller, CL_Translations.titleByID(420, CL_Application.m_sLang), true);
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    m_controller = _controller;
    //composants
    JPanel pnlC = new JPanel();
    pnlC.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill    = GridBagConstraints.NONE;
    c.anchor  = GridBagConstraints.WEST;
    c.ipadx   = 10;
    c.ipady   = 10;
    //texte du lien
    c.gridx   = 0;
    c.gridy   = 0;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(60, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    c.gridy   = 0;
    pnlC.add(m_txtText = CL_AWT.createTextField300(), c);
    //adresse du lien
    c.gridx   = 0;
    c.gridy   = 1;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(421, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    c.gridy   = 1;
    pnlC.add(m_txtURL = CL_AWT.createTextField400(), c);
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons OK & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnOK = CL_AWT.createButton120(this, CL_Translations.translateByID(422, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    // Enter in either field then triggers OK and its check.
    this.getRootPane().setDefaultButton(m_btnOK);
    //affichage
    this.pack();
    this.setResizable(false);
    this.setLocationRelativeTo(_controller);
    this.setVisible(false);
  }
  //controles
  private boolean controls() {
    // Both the text and the address are needed; an empty one turns red.
    boolean ok = true;
    m_txtText.setBackground(Color.WHITE);
    m_txtURL.setBackground(Color.WHITE);
    // trim makes a value of only blanks count as empty; for example, three spaces turns the field
    // red.
    if (m_txtText.getText().trim().equals("")) {
      ok = false;
      m_txtText.setBackground(Color.RED);
    }
    // The address is only checked for being non-blank; any text, such as a word without a scheme,
    // reaches addLink as typed.
    if (m_txtURL.getText().trim().equals("")) {
      ok = false;
      m_txtURL.setBackground(Color.RED);
    }
    return ok;
  }
  //vide les champs pour le prochain lien
  private void clear() {
    m_txtText.setText("");
    m_txtURL.setText("");
    m_txtText.setBackground(Color.WHITE);
    m_txtURL.setBackground(Color.WHITE);
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnOK) {
      if (controls()) {
        // Hidden first so the editor gets the focus back before the link is inserted at its caret.
        this.setVisible(false);
        m_controller.getEmailHTMLAddUpdateDlg().addLink(m_txtText.getText().trim(), m_txtURL.getText().trim());
        // Cleared only after addLink has read both fields; the red marks are reset too, so the
        // next link starts plain.
        clear();
      }
    } else if (e.getSource() == m_btnCancel) {
      this.setVisible(false);
      // Cancel discards whatever was typed and any red marks, and nothing reaches the editor.
      clear();
    }
  }
}
