/*
 * Lays out one grid of labelled rows through addRow, fills every field from CL_Parameters once in
 * the constructor, and on Save writes each field back through the public getters under the same
 * keys. The two test buttons run CL_SMTP.test or CL_POP.test with the controller on a new thread.
 * Each test reports its boolean through showResult, which moves the message box onto the Swing
 * event thread.
 */
package Parameters;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import RENLEDEX.CL_POP;
import RENLEDEX.CL_SMTP;

import Util.CL_AWT;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Sending and reception parameters: sender, options of the e-mails, SMTP server and POP/IMAP
 * server. The values are kept in CL_Parameters: Save stores them, Close hides the frame. The
 * getters read the fields as they stand, so the tests use what is on screen.
 */
public class CL_ParametersDialog extends JInternalFrame implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 6120934581273640958L;

  /**
   * Passed to both tests and used as the owner of the result message boxes.
   */
  private CL_Controller   m_controller     = null;
  private JTextField      m_txtFrom        = null;
  private JTextField      m_txtReplyTo     = null;
  private JCheckBox       m_chkIsReplyTo   = null;
  private JTextField      m_txtErrors      = null;
  private JCheckBox       m_chkPriority    = null;
  private JCheckBox       m_chkReceipt     = null;
  private JCheckBox       m_chkConfirmRead = null;
  private JRadioButton    m_rdbSMTP        = null;
  private JRadioButton    m_rdbSMTPS       = null;
  private JTextField      m_txtServerSMTP  = null;
  private JTextField      m_txtPortSMTP    = null;
  private JTextField      m_txtCompteSMTP  = null;
  private JPasswordField  m_txtPasseSMTP   = null;
  private JCheckBox       m_chkSSLSMTP     = null;
  private JRadioButton    m_rdbIMAP        = null;
  private JRadioButton    m_rdbIMAPS       = null;
  private JRadioButton    m_rdbPOP3        = null;
  private JRadioButton    m_rdbPOP3S       = null;
  private JTextField      m_txtServerPOP   = null;
  private JTextField      m_txtPortPOP     = null;
  private JTextField      m_txtComptePOP   = null;
  private JPasswordField  m_txtPassePOP    = null;
  private JCheckBox       m_chkSSLPOP      = null;
  private JButton         m_btnTestSMTP    = null;
  private JButton         m_btnTestPOP     = null;
  private JButton         m_btnSave        = null;
  private JButton         m_btnClose       = null;

  //constructeur
  public CL_ParametersDialog(CL_Controller _controller) {
    //parametres
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    this.setTitle(CL_Translations.titleByID(330, CL_Application.m_sLang));
    // The icon is read from the Images folder under CL_Path.getDefault, named after SOFTWARE in
    // lower case with _ico.gif appended.
    this.setFrameIcon(new ImageIcon(CL_Path.getDefault() + "Images/" + SOFTWARE.toLowerCase() + "_ico.gif"));
    //composants
    m_controller = _controller;
    JPanel pnlC = new JPanel();
    pnlC.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill    = GridBagConstraints.NONE;
    c.anchor  = GridBagConstraints.WEST;
    c.ipadx   = 10;
    // One constraints object serves every row: addRow changes only gridx and gridy, so fill,
    // anchor and padding are shared by all cells.
    c.ipady   = 4;
    //expediteur et options
    addRow(pnlC, c, 0, 331, m_txtFrom = CL_AWT.createTextField300());
    addRow(pnlC, c, 1, 332, m_txtReplyTo = CL_AWT.createTextField300());
    // -1 means no label: the check box carries its own text in column 1.
    addRow(pnlC, c, 2, -1, m_chkIsReplyTo = CL_AWT.createCheckBox300(text(333)));
    addRow(pnlC, c, 3, 334, m_txtErrors = CL_AWT.createTextField100());
    addRow(pnlC, c, 4, -1, m_chkPriority = CL_AWT.createCheckBox300(text(335)));
    addRow(pnlC, c, 5, -1, m_chkReceipt = CL_AWT.createCheckBox300(text(336)));
    addRow(pnlC, c, 6, -1, m_chkConfirmRead = CL_AWT.createCheckBox300(text(337)));
    //SMTP
    c.gridx = 0;
    c.gridy = 7;
    // Section heading set straight into column 0 of row 7, with nothing in column 1.
    pnlC.add(CL_AWT.createLabelB(text(338)), c);
    JPanel pnlSMTP = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // The group makes the two radios exclusive; none is selected until restoreParameters picks
    // one.
    ButtonGroup grpSMTP = new ButtonGroup();
    pnlSMTP.add(m_rdbSMTP = createRadio(grpSMTP, "SMTP"));
    pnlSMTP.add(m_rdbSMTPS = createRadio(grpSMTP, "SMTPS"));
    // Both protocol rows use label 351, and the server, port, account and password rows of both
    // sections share labels 339 to 342.
    addRow(pnlC, c, 8, 351, pnlSMTP);
    addRow(pnlC, c, 9, 339, m_txtServerSMTP = CL_AWT.createTextField300());
    addRow(pnlC, c, 10, 340, m_txtPortSMTP = CL_AWT.createTextField100());
    addRow(pnlC, c, 11, 341, m_txtCompteSMTP = CL_AWT.createTextField300());
    addRow(pnlC, c, 12, 342, m_txtPasseSMTP = createPassword());
    addRow(pnlC, c, 13, -1, m_chkSSLSMTP = CL_AWT.createCheckBox300(text(343)));
    // The test button sits in column 1 with no label, placed under the SMTP fields.
    addRow(pnlC, c, 14, -1, m_btnTestSMTP = CL_AWT.createButton200(this, text(345)));
    //POP / IMAP
    c.gridx = 0;
    c.gridy = 15;
    pnlC.add(CL_AWT.createLabelB(text(344)), c);
    JPanel pnlPOP = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // IMAP, IMAPS, POP3 and POP3S form one exclusive group; exactly one is selected after
    // restoreParameters.
    ButtonGroup grpPOP = new ButtonGroup();
    pnlPOP.add(m_rdbIMAP = createRadio(grpPOP, "IMAP"));
    pnlPOP.add(m_rdbIMAPS = createRadio(grpPOP, "IMAPS"));
    pnlPOP.add(m_rdbPOP3 = createRadio(grpPOP, "POP3"));
    pnlPOP.add(m_rdbPOP3S = createRadio(grpPOP, "POP3S"));
    addRow(pnlC, c, 16, 351, pnlPOP);
    addRow(pnlC, c, 17, 339, m_txtServerPOP = CL_AWT.createTextField300());
    addRow(pnlC, c, 18, 340, m_txtPortPOP = CL_AWT.createTextField100());
    addRow(pnlC, c, 19, 341, m_txtComptePOP = CL_AWT.createTextField300());
    addRow(pnlC, c, 20, 342, m_txtPassePOP = createPassword());
    addRow(pnlC, c, 21, -1, m_chkSSLPOP = CL_AWT.createCheckBox300(text(343)));
    addRow(pnlC, c, 22, -1, m_btnTestPOP = CL_AWT.createButton200(this, text(346)));
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons Save & Close
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnSave = CL_AWT.createButton120(this, text(54)));
    // Both buttons report to actionPerformed, which tells them apart by source.
    pnlS.add(m_btnClose = CL_AWT.createButton120(this, text(76)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage
    this.restoreParameters();
    this.pack();
    this.setIconifiable(true);
    // The frame keeps its packed size: it can be iconified but not resized or maximized.
    this.setMaximizable(false);
    this.setResizable(false);
    this.setVisible(false);
  }
  //texte traduit
  private String text(int _iID) {
    return CL_Translations.translateByID(_iID, CL_Application.m_sLang);
  }
  //ligne : libelle (aucun si _iLabelID < 0) puis composant en colonne 1
  private void addRow(JPanel _pnl, GridBagConstraints _c, int _iRow, int _iLabelID, java.awt.Component _comp) {
    // Column 0 gets a label only for a non-negative ID; the component always lands in column 1 of
    // the row. The constraints passed in are changed in place.
    if (_iLabelID >= 0) {
      _c.gridx = 0;
      _c.gridy = _iRow;
      _pnl.add(CL_AWT.createLabel200B(text(_iLabelID)), _c);
    }
    _c.gridx = 1;
    _c.gridy = _iRow;
    _pnl.add(_comp, _c);
  }
  //bouton radio
  private JRadioButton createRadio(ButtonGroup _grp, String _sText) {
    JRadioButton rdb = new JRadioButton(_sText);
    rdb.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    _grp.add(rdb);
    return rdb;
  }
  //mot de passe
  private JPasswordField createPassword() {
    JPasswordField txt = new JPasswordField();
    txt.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    // Sized here because the password fields are built directly rather than through CL_AWT.
    txt.setPreferredSize(new Dimension(200, 25));
    return txt;
  }
  //parametres
  private void restoreParameters() {
    // A missing parameter gives an empty field, an unchecked box, SMTP and POP3.
    m_txtFrom.setText(CL_Parameters.get("FROM"));
    // Runs once, from the constructor, after every field exists; fields are not reloaded later, so
    // edits left unsaved before Close still show at the next showing.
    m_txtReplyTo.setText(CL_Parameters.get("REPLYTO"));
    // parseBoolean is true only for true in any case: TRUE checks the box, while yes, an empty
    // value or null leaves it unchecked.
    m_chkIsReplyTo.setSelected(Boolean.parseBoolean(CL_Parameters.get("ISREPLYTO")));
    m_txtErrors.setText(CL_Parameters.get("ERRORS"));
    m_chkPriority.setSelected(Boolean.parseBoolean(CL_Parameters.get("PRIORITY")));
    m_chkReceipt.setSelected(Boolean.parseBoolean(CL_Parameters.get("RECEIPT")));
    m_chkConfirmRead.setSelected(Boolean.parseBoolean(CL_Parameters.get("CONFIRMREAD")));
    // Only the exact text SMTPS selects SMTPS; any other value, null included, selects SMTP.
    if ("SMTPS".equals(CL_Parameters.get("SMTPTYPE"))) m_rdbSMTPS.setSelected(true);
    else m_rdbSMTP.setSelected(true);
    m_txtServerSMTP.setText(CL_Parameters.get("SMTPSERVER"));
    m_txtPortSMTP.setText(CL_Parameters.get("SMTPPORT"));
    m_chkSSLSMTP.setSelected(Boolean.parseBoolean(CL_Parameters.get("SMTPSSL")));
    m_txtCompteSMTP.setText(CL_Parameters.get("SMTPACCOUNT"));
    // The stored password is put in the masked field as is.
    m_txtPasseSMTP.setText(CL_Parameters.get("SMTPPASSWORD"));
    String sType = CL_Parameters.get("POPTYPE");
    // The comparisons are case-sensitive, so imap falls through to POP3.
    if ("IMAP".equals(sType)) m_rdbIMAP.setSelected(true);
    else if ("IMAPS".equals(sType)) m_rdbIMAPS.setSelected(true);
    else if ("POP3S".equals(sType)) m_rdbPOP3S.setSelected(true);
    else m_rdbPOP3.setSelected(true);
    m_txtServerPOP.setText(CL_Parameters.get("POPSERVER"));
    m_txtPortPOP.setText(CL_Parameters.get("POPPORT"));
    m_chkSSLPOP.setSelected(Boolean.parseBoolean(CL_Parameters.get("POPSSL")));
    m_txtComptePOP.setText(CL_Parameters.get("POPACCOUNT"));
    m_txtPassePOP.setText(CL_Parameters.get("POPPASSWORD"));
  }
  //sauvegarde parametres
  private void saveParameters() {
    // All nineteen keys are written on every Save, each read through its public getter, so what is
    // stored is what the fields show at that moment.
    CL_Parameters.set("FROM", getFrom());
    CL_Parameters.set("REPLYTO", getReplyTo());
    CL_Parameters.set("ISREPLYTO", getIsReplyTo() + "");
    // ERRORS is stored through getErrors, so text that is not a number is saved as 0: abc becomes
    // 0, and 5 with blanks becomes 5.
    CL_Parameters.set("ERRORS", getErrors() + "");
    CL_Parameters.set("PRIORITY", getPriority() + "");
    CL_Parameters.set("RECEIPT", getRECEIPT() + "");
    CL_Parameters.set("CONFIRMREAD", getConfirmRead() + "");
    CL_Parameters.set("SMTPTYPE", isSMTPS() ? "SMTPS" : "SMTP");
    CL_Parameters.set("SMTPSERVER", getServerSMTP());
    CL_Parameters.set("SMTPPORT", getPortSMTP());
    CL_Parameters.set("SMTPSSL", getSMTPSSL() + "");
    CL_Parameters.set("SMTPACCOUNT", getCompteSMTP());
    CL_Parameters.set("SMTPPASSWORD", getPasseSMTP());
    // Checked in the order IMAP, IMAPS, POP3S, with POP3 as the remaining case, mirroring
    // restoreParameters.
    CL_Parameters.set("POPTYPE", isIMAP() ? "IMAP" : isIMAPS() ? "IMAPS" : isPOP3S() ? "POP3S" : "POP3");
    CL_Parameters.set("POPSERVER", getServerPOP());
    CL_Parameters.set("POPPORT", getPortPOP());
    CL_Parameters.set("POPSSL", getSSLPOP() + "");
    CL_Parameters.set("POPACCOUNT", getComptePOP());
    CL_Parameters.set("POPPASSWORD", getPassePOP());
  }
  //resultat d'un test, affiche sur le thread Swing
  private void showResult(boolean _bOK, int _iOK, int _iKO) {
    // Called from the test threads, so the message box is built later on the Swing event thread;
    // true shows text _iOK as information, false shows text _iKO as an error.
    SwingUtilities.invokeLater(() -> CL_OptionPane.showMessageDialog(m_controller, text(_bOK ? _iOK : _iKO), SOFTWARE,
        _bOK ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE));
  }
  /** @return the sender address. */
  public String getFrom() {
    // Text getters trim their value, unlike the password getters, which keep leading and trailing
    // blanks.
    return m_txtFrom.getText().trim();
  }
  /** @return the reply-to address. */
  public String getReplyTo() {
    return m_txtReplyTo.getText().trim();
  }
  /** @return true when the reply-to address is used. */
  public boolean getIsReplyTo() {
    return m_chkIsReplyTo.isSelected();
  }
  /** @return the number of errors that stops the emailing, 0 never (also when not a number). */
  public int getErrors() {
    // Examples: 3 gives 3, an empty field or x gives 0, and -1 is returned as -1, since only a
    // parse failure is mapped to 0.
    try {
      return Integer.parseInt(m_txtErrors.getText().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
  /** @return true for a high priority. */
  public boolean getPriority() {
    return m_chkPriority.isSelected();
  }
  /** @return true when a delivery receipt is asked. */
  public boolean getRECEIPT() {
    return m_chkReceipt.isSelected();
  }
  /** @return true when a read confirmation is asked. */
  public boolean getConfirmRead() {
    return m_chkConfirmRead.isSelected();
  }
  /** @return true when sending through SMTP. */
  public boolean isSMTP() {
    return m_rdbSMTP.isSelected();
  }
  /** @return true when sending through SMTPS. */
  public boolean isSMTPS() {
    return m_rdbSMTPS.isSelected();
  }
  /** @return the SMTP server. */
  public String getServerSMTP() {
    return m_txtServerSMTP.getText().trim();
  }
  /** @return the SMTP port. */
  public String getPortSMTP() {
    return m_txtPortSMTP.getText().trim();
  }
  /** @return true when SMTP uses SSL. */
  public boolean getSMTPSSL() {
    return m_chkSSLSMTP.isSelected();
  }
  /** @return the SMTP account. */
  public String getCompteSMTP() {
    return m_txtCompteSMTP.getText().trim();
  }
  /** @return the SMTP password. */
  public String getPasseSMTP() {
    // getPassword yields a char array, which is turned into a String without trimming.
    return new String(m_txtPasseSMTP.getPassword());
  }
  /** @return true when receiving through IMAP. */
  public boolean isIMAP() {
    return m_rdbIMAP.isSelected();
  }
  /** @return true when receiving through IMAPS. */
  public boolean isIMAPS() {
    return m_rdbIMAPS.isSelected();
  }
  /** @return true when receiving through POP3. */
  public boolean isPOP3() {
    return m_rdbPOP3.isSelected();
  }
  /** @return true when receiving through POP3S. */
  public boolean isPOP3S() {
    return m_rdbPOP3S.isSelected();
  }
  /** @return the POP/IMAP server. */
  public String getServerPOP() {
    return m_txtServerPOP.getText().trim();
  }
  /** @return the POP/IMAP port. */
  public String getPortPOP() {
    return m_txtPortPOP.getText().trim();
  }
  /** @return true when POP/IMAP uses SSL. */
  public boolean getSSLPOP() {
    return m_chkSSLPOP.isSelected();
  }
  /** @return the POP/IMAP account. */
  public String getComptePOP() {
    return m_txtComptePOP.getText().trim();
  }
  /** @return the POP/IMAP password. */
  public String getPassePOP() {
    return new String(m_txtPassePOP.getPassword());
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnSave) {
      // Save leaves the frame open, and Close saves nothing.
      saveParameters();
    } else if (e.getSource() == m_btnClose) {
      this.setVisible(false);
    } else if (e.getSource() == m_btnTestSMTP) {
      // The tests block up to about 30 s, so they run outside the Swing thread.
      new Thread(() -> showResult(CL_SMTP.test(m_controller), 347, 348)).start();
    } else if (e.getSource() == m_btnTestPOP) {
      // Same pattern as the SMTP test, with text 349 for success and 350 for failure.
      new Thread(() -> showResult(CL_POP.test(m_controller), 349, 350)).start();
    }
  }
}
