/*
 * Builds the main window as a desktop pane that holds one instance of each internal frame, and
 * sends every menu choice through actionPerformed to show, reset or reload those frames. Each
 * frame is created once in the constructor, added to the desktop and afterwards only shown again,
 * so its content stays between openings unless an action calls initialize() or refresh() first.
 * Other frames reach each other through the getters, and the database through
 * CL_Application.m_connection. Menu labels are read from CL_Translations in
 * CL_Application.m_sLang, so the database must be open before this class is built.
 */
package Application.Controller;

import Application.CL_Application;
import Application.Model.CL_Emails;
import Application.Model.CL_Translations;

import Bean.CL_BeanEmail;

import Constants.CL_Constants;

import Datas.CL_DataAddDialog;

import Emailing.CL_BatchEmailingDialog;
import Emailing.CL_EmailingDialog;

import Emails.CL_EmailHTMLAddUpdateDialog;
import Emails.CL_EmailTEXTAddUpdateDialog;

import Licence.CL_Licence;
import Licence.CL_RegistryUser;

import Parameters.CL_ParametersDialog;

import Reception.CL_ReceptionDialog;

import TranslateAI.CL_TranslateAIOptionsDialog;

import Util.CL_AWT;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Main window: a desktop holding every internal frame of the program. Each frame is built once,
 * hidden, and shown again from the menu; initialize() clears a frame and refresh() reloads it.
 */
public class CL_Controller extends JFrame implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 3022873641582094183L;

  /**
   * Content pane of the window; every frame except the batch one is added to it.
   */
  private JDesktopPane                 m_desktop          = null;
  private CL_ParametersDialog          m_parametersDlg    = null;
  private CL_TranslateAIOptionsDialog  m_translateAIDlg   = null;
  private CL_ReceptionDialog           m_receptionDlg     = null;
  /**
   * This is not a JInternalFrame: it is never added to the desktop and is reached only through
   * getBatchEmailingDlg().
   */
  private CL_BatchEmailingDialog       m_batchEmailingDlg = null;
  private CL_EmailingDialog            m_emailingDlg      = null;
  private CL_DataAddDialog             m_dataAddDlg       = null;
  private CL_EmailTEXTAddUpdateDialog  m_emailTEXTDlg     = null;
  private CL_EmailHTMLAddUpdateDialog  m_emailHTMLDlg     = null;
  /**
   * The menu items are kept as fields so that actionPerformed can tell which one fired by
   * comparing identities.
   */
  private JMenuItem                    m_mniAddData       = null;
  private JMenuItem                    m_mniNewTEXT       = null;
  private JMenuItem                    m_mniNewHTML       = null;
  private JMenuItem                    m_mniOpenEmail     = null;
  private JMenuItem                    m_mniEmailing      = null;
  private JMenuItem                    m_mniReception     = null;
  private JMenuItem                    m_mniParameters    = null;
  private JMenuItem                    m_mniTranslateAI   = null;
  private JMenuItem                    m_mniRegister      = null;
  private JMenuItem                    m_mniUnregister    = null;
  private JMenuItem                    m_mniQuit          = null;

  //constructeur
  public CL_Controller() {
    //parametres
    this.setTitle(SOFTWARE + " " + VERSION);
    this.setIconImage(new ImageIcon(CL_Path.getDefault() + "Images/" + SOFTWARE.toLowerCase() + "_ico.gif").getImage());
    m_desktop = new JDesktopPane();
    this.setContentPane(m_desktop);
    // Order matters: the e-mail editors and the emailing frame call getParametersDlg() and
    // getTranslateAIOptionsDialog(), and the contact frame calls isConnected(), so the frames
    // they depend on are built first.
    m_parametersDlg    = new CL_ParametersDialog(this);
    m_translateAIDlg   = new CL_TranslateAIOptionsDialog(this);
    m_receptionDlg     = new CL_ReceptionDialog(this);
    m_batchEmailingDlg = new CL_BatchEmailingDialog();
    m_emailingDlg      = new CL_EmailingDialog(this);
    m_dataAddDlg       = new CL_DataAddDialog(this);
    m_emailTEXTDlg     = new CL_EmailTEXTAddUpdateDialog(this);
    m_emailHTMLDlg     = new CL_EmailHTMLAddUpdateDialog(this);
    // The batch object is left out of these adds because it is not a component.
    m_desktop.add(m_parametersDlg);
    m_desktop.add(m_translateAIDlg);
    m_desktop.add(m_receptionDlg);
    m_desktop.add(m_emailingDlg);
    m_desktop.add(m_dataAddDlg);
    m_desktop.add(m_emailTEXTDlg);
    m_desktop.add(m_emailHTMLDlg);
    //menu
    JMenuBar mnb = new JMenuBar();
    // Each number is an ID in TRANSLATIONS, read in the current language with an English fallback;
    // an ID with no row at all gives an empty label.
    JMenu mnuFile = createMenu(300);
    m_mniQuit = createMenuItem(mnuFile, 315);
    mnb.add(mnuFile);
    JMenu mnuDatas = createMenu(323);
    m_mniAddData = createMenuItem(mnuDatas, 301);
    mnb.add(mnuDatas);
    JMenu mnuEmails = createMenu(302);
    m_mniNewTEXT   = createMenuItem(mnuEmails, 303);
    m_mniNewHTML   = createMenuItem(mnuEmails, 304);
    m_mniOpenEmail = createMenuItem(mnuEmails, 305);
    mnb.add(mnuEmails);
    JMenu mnuSend = createMenu(306);
    m_mniEmailing  = createMenuItem(mnuSend, 307);
    m_mniReception = createMenuItem(mnuSend, 308);
    mnb.add(mnuSend);
    JMenu mnuOptions = createMenu(309);
    m_mniParameters  = createMenuItem(mnuOptions, 310);
    m_mniTranslateAI = createMenuItem(mnuOptions, 311);
    mnb.add(mnuOptions);
    JMenu mnuLicence = createMenu(312);
    m_mniRegister   = createMenuItem(mnuLicence, 313);
    m_mniUnregister = createMenuItem(mnuLicence, 314);
    mnb.add(mnuLicence);
    this.setJMenuBar(mnb);
    //affichage
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    this.setSize(1280, 900);
    this.setLocationRelativeTo(null);
  }
  //menu
  private JMenu createMenu(int _iID) {
    JMenu mnu = new JMenu(CL_Translations.translateByID(_iID, CL_Application.m_sLang));
    mnu.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    return mnu;
  }
  //element de menu
  private JMenuItem createMenuItem(JMenu _mnu, int _iID) {
    JMenuItem mni = new JMenuItem(CL_Translations.translateByID(_iID, CL_Application.m_sLang));
    mni.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    // All items share this one listener, so any new item needs its own branch in actionPerformed,
    // or it does nothing.
    mni.addActionListener(this);
    _mnu.add(mni);
    return mni;
  }
  //affichage d'une fenetre interne
  private void showFrame(JInternalFrame _frame) {
    // The frame is moved back to (10, 10) every time it is shown, so any position the user chose
    // is lost.
    _frame.setLocation(10, 10);
    _frame.setVisible(true);
    _frame.toFront();
    try {
      // The frame may veto selection; it stays visible anyway.
      _frame.setSelected(true);
    } catch (PropertyVetoException e) {
      // the frame stays shown, only not selected
    }
  }
  //message
  private void showMessage(int _iID, int _iType) {
    CL_OptionPane.showMessageDialog(this, CL_AWT.createLabel(CL_Translations.translateByID(_iID, CL_Application.m_sLang)), SOFTWARE, _iType);
  }
  //ouverture d'un e-mail
  private void openEmail() {
    // selectAll also returns an empty list after an SQL error, so a database failure looks the
    // same as "no e-mail" here.
    ArrayList<CL_BeanEmail> alEmails = CL_Emails.selectAll();
    if (alEmails.size() == 0) {
      showMessage(322, JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    JComboBox<String> cboSubjects = CL_AWT.createCombo600();
    // The combo is filled in list order, so the selected index points straight into alEmails, even
    // when two subjects are the same.
    for (int i = 0; i < alEmails.size(); i ++) {
      cboSubjects.addItem(alEmails.get(i).getSubject());
    }
    JPanel pnl = new JPanel();
    pnl.add(CL_AWT.createLabel(CL_Translations.translateByID(321, CL_Application.m_sLang)));
    pnl.add(cboSubjects);
    // Cancel, or closing the dialog, leaves every frame as it was.
    if (CL_OptionPane.showConfirmDialog(this, pnl, SOFTWARE, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
      CL_BeanEmail bm = alEmails.get(cboSubjects.getSelectedIndex());
      // initialize() runs before setBeanMail so that the chosen e-mail is loaded into a cleared
      // editor.
      if (bm.getIsHTML()) {
        m_emailHTMLDlg.initialize();
        m_emailHTMLDlg.setBeanMail(bm);
        showFrame(m_emailHTMLDlg);
      } else {
        m_emailTEXTDlg.initialize();
        m_emailTEXTDlg.setBeanMail(bm);
        showFrame(m_emailTEXTDlg);
      }
    }
  }
  //enregistrement de la licence
  private void register() {
    // null (Cancel) stops here; an empty name goes on to the licence prompt.
    String sName = CL_OptionPane.showInputDialog(this, SOFTWARE, CL_AWT.createLabel(CL_Translations.translateByID(316, CL_Application.m_sLang)), "", 30);
    if (sName == null) {
      return;
    }
    String sLicence = CL_OptionPane.showInputDialog(this, SOFTWARE, CL_AWT.createLabel(CL_Translations.translateByID(317, CL_Application.m_sLang)), "", 30);
    // Cancelling the second prompt shows the same error as a rejected licence. The keys are stored
    // only when controlLicence accepts the pair.
    if (sLicence != null && CL_Licence.controlLicence(this, sName, sLicence)) {
      CL_RegistryUser.insertKEYS(sName, sLicence);
      showMessage(318, JOptionPane.INFORMATION_MESSAGE);
    } else {
      showMessage(319, JOptionPane.ERROR_MESSAGE);
    }
  }
  //quitter
  private void quit() {
    // Closing is best effort: a failure is ignored and the program still exits.
    try {
      if (CL_Application.m_connection != null) {
        CL_Application.m_connection.close();
      }
    } catch (SQLException e) {
      // the program ends anyway
    }
    System.exit(0);
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_mniAddData) {
      // The contact frame is cleared and then reloaded, so it opens empty but with current data.
      m_dataAddDlg.initialize();
      m_dataAddDlg.refresh();
      showFrame(m_dataAddDlg);
    } else if (e.getSource() == m_mniNewTEXT) {
      m_emailTEXTDlg.initialize();
      showFrame(m_emailTEXTDlg);
    } else if (e.getSource() == m_mniNewHTML) {
      m_emailHTMLDlg.initialize();
      showFrame(m_emailHTMLDlg);
    } else if (e.getSource() == m_mniOpenEmail) {
      openEmail();
    } else if (e.getSource() == m_mniEmailing) {
      // The emailing frame is reloaded to pick up e-mails saved since it was last shown. The
      // reception, parameters and AI frames come back exactly as they were left.
      m_emailingDlg.refresh();
      showFrame(m_emailingDlg);
    } else if (e.getSource() == m_mniReception) {
      showFrame(m_receptionDlg);
    } else if (e.getSource() == m_mniParameters) {
      showFrame(m_parametersDlg);
    } else if (e.getSource() == m_mniTranslateAI) {
      showFrame(m_translateAIDlg);
    } else if (e.getSource() == m_mniRegister) {
      register();
    } else if (e.getSource() == m_mniUnregister) {
      // The keys are reset at once, with no confirmation.
      CL_RegistryUser.resetKEYS();
      showMessage(320, JOptionPane.INFORMATION_MESSAGE);
    } else if (e.getSource() == m_mniQuit) {
      quit();
    }
  }
  /** @return true when the database connection is open. */
  public boolean isConnected() {
    try {
      // An exception from isClosed is treated as "not connected".
      return CL_Application.m_connection != null && !CL_Application.m_connection.isClosed();
    } catch (SQLException e) {
      return false;
    }
  }
  /** Reloads the subjects of the emailing frame and the groups of the contact frame. */
  public void refreshAll() {
    // Only these two frames are reloaded; the editors keep what they hold.
    m_emailingDlg.refresh();
    m_dataAddDlg.refresh();
  }
  /**
   * The getters return the single instances built in the constructor. A getter called by a frame
   * that is built before the asked frame gets null.
   */
  public CL_ParametersDialog getParametersDlg() {
    return m_parametersDlg;
  }
  public CL_ReceptionDialog getReceptionDlg() {
    return m_receptionDlg;
  }
  public CL_BatchEmailingDialog getBatchEmailingDlg() {
    return m_batchEmailingDlg;
  }
  public CL_TranslateAIOptionsDialog getTranslateAIOptionsDialog() {
    return m_translateAIDlg;
  }
  public CL_EmailingDialog getEmailingDlg() {
    return m_emailingDlg;
  }
  public CL_EmailTEXTAddUpdateDialog getEmailTEXTAddUpdateDlg() {
    return m_emailTEXTDlg;
  }
  public CL_EmailHTMLAddUpdateDialog getEmailHTMLAddUpdateDlg() {
    return m_emailHTMLDlg;
  }
}
