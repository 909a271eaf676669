/*
 * Builds a hidden internal frame for entering one contact record: a group combo, eleven text
 * fields and a checkbox that asks for an extra email test. The combo is filled from CL_Groups only
 * while the controller reports a connection, and refresh() refills it the same way. On Save, the
 * email field must pass controls(); the checkbox state is then persisted through CL_Parameters.
 * The record is built, with a stripped mobile number and an email-error flag, passed to
 * CL_Datas.addRecord, and the frame is hidden. initialize() resets the text fields between uses.
 */
package Datas;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Datas;
import Application.Model.CL_Groups;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Bean.CL_BeanData;
import Bean.CL_BeanGroup;

import Constants.CL_Constants;

import EmailsTest.CL_EmailValidator;

import Util.CL_AWT;
import Util.CL_Path;
import Util.CL_Validate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements CL_Constants only for unqualified access to the font constants, and listens to its
 * own two buttons.
 */
public class CL_DataAddDialog extends JInternalFrame implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 1741001451398462872L;
  
  /**
   * Used only to ask isConnected() before loading groups.
   */
  private CL_Controller                      m_controller     = null;
  private JButton                            m_btnSave        = null;
  private JButton                            m_btnCancel      = null;
  private JTextField                         m_txtSociety     = null;
  private JTextField                         m_txtFirstName   = null;
  private JTextField                         m_txtLastName    = null;
  private JTextField                         m_txtAddress     = null;
  private JTextField                         m_txtCP          = null;
  private JTextField                         m_txtTown        = null;
  private JTextField                         m_txtPhone       = null;
  private JTextField                         m_txtGSM         = null;
  private JTextField                         m_txtFax         = null;
  private JTextField                         m_txtEmail       = null;
  private JTextField                         m_txtOther       = null;  
  /**
   * Shows group names only; the selected name string, not a bean, goes into the new record.
   */
  private JComboBox                          <String> m_cboGroups     = null;
  /**
   * Stays null if the controller was not connected at construction; only refresh() sets it later.
   */
  private ArrayList<CL_BeanGroup>            m_alGroups       = null;
  private JCheckBox                          m_chkTestEmail   = null;
  
  //constructeur
  public CL_DataAddDialog(CL_Controller _controller) {
    //parametres
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    this.setTitle(CL_Translations.titleByID(100, CL_Application.m_sLang));
    this.setFrameIcon(new ImageIcon(CL_Path.getDefault() + "Images/fasteEmailer_ico.gif"));
    //composants
    m_controller = _controller;
    JPanel pnlC = new JPanel();
    pnlC.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill    = GridBagConstraints.NONE;
    c.anchor  = GridBagConstraints.WEST;   
    c.ipadx   = 10;
    c.ipady   = 10;
    c.gridx   = 0;
    c.gridy   = 0;
    //combo groupes
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(68, CL_Application.m_sLang)), c);      
    m_cboGroups = CL_AWT.createCombo200();
    // When not connected, the combo stays empty, and Save is then ignored because of the
    // item-count check in actionPerformed.
    if (m_controller.isConnected()) {
      m_alGroups = CL_Groups.selectAllForImport();
      for (int i = 0; i < m_alGroups.size(); i ++) {
        m_cboGroups.addItem(m_alGroups.get(i).getName());
      }
    }  
    c.gridx = 1;
    c.gridy = 0;
    pnlC.add(m_cboGroups, c);
    c.gridx = 0;
    c.gridy = 1;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(34, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 1;
    pnlC.add(m_txtSociety = CL_AWT.createTextField300(), c);
    c.gridx = 0;
    c.gridy = 2;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(36, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 2;
    pnlC.add(m_txtFirstName = CL_AWT.createTextField200(), c);
    c.gridx = 0;
    c.gridy = 3;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(35, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 3;
    pnlC.add(m_txtLastName = CL_AWT.createTextField200(), c);
    c.gridx = 0;      
    c.gridy = 4;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(37, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 4;
    pnlC.add(m_txtAddress = CL_AWT.createTextField400(), c);
    c.gridx = 0;
    c.gridy = 5;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(38, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 5;
    pnlC.add(m_txtCP = CL_AWT.createTextField100(), c);
    c.gridx = 0;
    c.gridy = 6;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(39, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 6;
    pnlC.add(m_txtTown = CL_AWT.createTextField200(), c);
    c.gridx = 0;
    c.gridy = 7;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(41, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 7;
    pnlC.add(m_txtPhone = CL_AWT.createTextField100(), c);
    c.gridx = 0;
    c.gridy = 8;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(55, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 8;
    pnlC.add(m_txtGSM = CL_AWT.createTextField100(), c);
    c.gridx = 0;
    c.gridy = 9;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(42, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 9;
    pnlC.add(m_txtFax = CL_AWT.createTextField100(), c);  
    c.gridx = 0;
    c.gridy = 10;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(40, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 10;
    pnlC.add(m_txtEmail = CL_AWT.createTextField300(), c);
    // Orange marks the email as the checked field; "@" is prefilled so the user types around it.
    m_txtEmail.setBackground(Color.ORANGE);
    m_txtEmail.setText("@");
    c.gridx = 0;
    c.gridy = 11;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(43, CL_Application.m_sLang)), c);      
    c.gridx = 1;
    c.gridy = 11;
    pnlC.add(m_txtOther = CL_AWT.createTextField400(), c);
    c.gridx = 0;
    c.gridy = 12;
    // Lets the checkbox span both the label and the field columns of the last row.
    c.gridwidth = 2;
    pnlC.add(m_chkTestEmail = CL_AWT.createCheckBox300(CL_Translations.translateByID(252, CL_Application.m_sLang)), c);    
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    this.restoreParameters();
    //buttons Save & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(54, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage
    this.restoreParameters();
    this.pack();
    this.setIconifiable(true);
    this.setMaximizable(false);
    this.setResizable(false);
    // Created hidden; the caller must show it.
    this.setVisible(false);
  }
  //parametres
  private void restoreParameters() {
    // parseBoolean gives true only for "true", ignoring case, so a missing or other stored value
    // leaves the box unchecked.
    m_chkTestEmail.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKADDTESTEMAIL")));
  }
  //sauvegarde parametres
  private void saveParameters() {
    // Stored as "true" or "false", which restoreParameters reads back with parseBoolean.
    CL_Parameters.set("CHKADDTESTEMAIL", m_chkTestEmail.isSelected() + "");
  }
  //controles
  private boolean controls() {    
    boolean ok = true;
    // Resets to orange first, so a red left by an earlier failed Save clears once the email
    // passes.
    m_txtEmail.setBackground(Color.ORANGE);
    // The prefilled "@" is not empty, so it falls through to CL_Validate.isEmailValid.
    if (m_txtEmail.getText().equals("")) {
      ok = false;
      m_txtEmail.setBackground(Color.RED);
    } else {
      if (!CL_Validate.isEmailValid(m_txtEmail.getText())) {
        ok = false;
        m_txtEmail.setBackground(Color.RED);
      }
    }    
    return ok;
  }
  @Override
  public void actionPerformed(ActionEvent e) {    
    if (e.getSource() == m_btnSave) {
      // With no groups loaded, Save does nothing and gives no message.
      if (m_cboGroups.getItemCount() > 0) {
        if (controls()) {
          // The checkbox choice is saved on every valid Save, before the record is added.
          saveParameters();
          boolean hasEmailError = false;
          // When unchecked, hasEmailError stays false and no extra test runs; when checked, &&
          // short-circuits, so checkRegex and checkMxRecord run only if the earlier checks pass.
          if (m_chkTestEmail.isSelected()) {
            if ((CL_EmailValidator.checkBasicSyntax (m_txtEmail.getText())) &&
                (CL_EmailValidator.checkRegex (m_txtEmail.getText()))       &&
                (CL_EmailValidator.checkMxRecord (m_txtEmail.getText())))
                hasEmailError = false;
            else hasEmailError = true;
          }
          // Only the mobile number is cleaned through GSM(); every other field is stored exactly
          // as typed.
          CL_Datas.addRecord(new CL_BeanData(m_cboGroups.getSelectedItem().toString(), m_txtSociety.getText(), m_txtFirstName.getText(), m_txtLastName.getText(), m_txtAddress.getText(), m_txtCP.getText(), m_txtTown.getText(), m_txtPhone.getText(), GSM(m_txtGSM.getText()), m_txtFax.getText(), m_txtEmail.getText(), m_txtOther.getText(), hasEmailError));
          // Hides without clearing, so the fields keep their values until initialize() is called.
          this.setVisible(false);
        }  
      }
    } else if (e.getSource() == m_btnCancel) {
      this.setVisible(false);
    }
  } 
  //refresh groupes
  public void refresh() {    
    // Clears first, so a disconnected controller leaves the combo empty rather than stale.
    m_cboGroups.removeAllItems();
    if (m_controller.isConnected()) {
      m_alGroups = CL_Groups.selectAllForImport();
      for (int i = 0; i < m_alGroups.size(); i ++) {
        m_cboGroups.addItem(m_alGroups.get(i).getName());
      }
    }
  } 
  //initialisation
  public void  initialize() {
    // Resets only the text fields; the group selection, the checkbox and the email background
    // colour are left as they were.
    m_txtSociety.setText("");
    m_txtFirstName.setText("");
    m_txtLastName.setText("");
    m_txtAddress.setText("");
    m_txtCP.setText("");
    m_txtTown.setText("");
    m_txtPhone.setText("");
    m_txtGSM.setText("");
    m_txtFax.setText("");
    m_txtEmail.setText("@");
    m_txtOther.setText("");
  }
  //GSM : suppression des separateurs
  private String GSM(String _sGSM) {
    // Removes space, dot, hyphen, underscore and slash and keeps every other character: "06
    // 12-34.56/78" becomes "0612345678", and "+33 (0)6" becomes "+33(0)6".
    _sGSM = _sGSM.replace(" ", "");
    _sGSM = _sGSM.replace(".", "");
    _sGSM = _sGSM.replace("-", "");
    _sGSM = _sGSM.replace("_", "");
    _sGSM = _sGSM.replace("/", "");    
    return _sGSM;
  }
}
