/*
 * OK checks both fields with controls(). When both hold a whole number of at least 1, it hides the
 * dialog and hands the two trimmed strings to the controller's HTML editor dialog through
 * insertTable. The dialog never clears its fields, so whatever was last typed, valid or not, shows
 * again at the next opening. A field left red by a refused OK stays red until the next check.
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
 * Modal dialog of the HTML editor for inserting a table: the number of rows and of columns. It is
 * built once by the editor and keeps the last values between two tables (2 and 2 at start).
 */
public class CL_TableDialog extends JDialog implements CL_Constants, ActionListener {
  private static final long serialVersionUID = -3390481722651063874L;

  private CL_Controller m_controller = null;
  private JTextField    m_txtRows    = null;
  private JTextField    m_txtColumns = null;
  private JButton       m_btnOK      = null;
  private JButton       m_btnCancel  = null;

  //constructeur
  public CL_TableDialog(CL_Controller _controller) {
    //parametres
    super(_controller, CL_Translations.titleByID(428, CL_Application.m_sLang), true);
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
    //lignes
    c.gridx   = 0;
    c.gridy   = 0;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(429, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    c.gridy   = 0;
    pnlC.add(m_txtRows = CL_AWT.createTextField100(), c);
    m_txtRows.setText("2");
    //colonnes
    c.gridx   = 0;
    c.gridy   = 1;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(430, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    c.gridy   = 1;
    pnlC.add(m_txtColumns = CL_AWT.createTextField100(), c);
    m_txtColumns.setText("2");
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons OK & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnOK = CL_AWT.createButton120(this, CL_Translations.translateByID(422, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    this.getRootPane().setDefaultButton(m_btnOK);
    //affichage
    this.pack();
    this.setResizable(false);
    this.setLocationRelativeTo(_controller);
    this.setVisible(false);
  }
  //controles
  private boolean controls() {
    // insertTable parses both values with Integer.parseInt, so only whole numbers of at least 1
    // are let through; a wrong one turns red.
    m_txtRows.setBackground(Color.WHITE);
    // Reset first, so a field corrected since the last refusal loses its red.
    m_txtColumns.setBackground(Color.WHITE);
    // Both values are tested before being combined, so a single OK marks every wrong field, not
    // just the first.
    boolean okRows    = isCount(m_txtRows.getText().trim());
    boolean okColumns = isCount(m_txtColumns.getText().trim());
    if (!okRows) m_txtRows.setBackground(Color.RED);
    if (!okColumns) m_txtColumns.setBackground(Color.RED);
    return okRows && okColumns;
  }
  //nombre entier >= 1
  private boolean isCount(String _sValue) {
    try {
      // Examples: 3 gives true; 0 and -2 give false; 2.5, an empty value, abc and 99999999999,
      // which overflows int, throw NumberFormatException and give false.
      return Integer.parseInt(_sValue) >= 1;
    } catch (NumberFormatException e) {
      return false;
    }
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnOK) {
      if (controls()) {
        this.setVisible(false);
        // Strings, not parsed ints, are passed on; they are the same trimmed texts that isCount
        // accepted.
        m_controller.getEmailHTMLAddUpdateDlg().insertTable(m_txtRows.getText().trim(), m_txtColumns.getText().trim());
      }
    } else if (e.getSource() == m_btnCancel) {
      // Cancel leaves the fields and their colours as they are.
      this.setVisible(false);
    }
  }
}
