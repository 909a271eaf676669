/*
 * Internal frame holding the settings both e-mail editors read for the AI and the translation:
 * on/off boxes, model name, AI type, service index, language codes and the user's reference. The
 * constructor builds a grid of rows and then loads every widget from CL_Parameters through
 * restoreParameters. Save writes the values back through saveParameters, which reuses the public
 * getters, so stored values are trimmed the same way as returned ones. setCount lets a caller show
 * the usage numbers answered by the service.
 */
package TranslateAI;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Util.CL_AWT;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Options of the AI writing and of the translation used by both e-mail editors. The values are
 * kept in CL_Parameters: Save stores them, Close hides the frame. The getters read the
 * fields as they stand, so an edit is used at once even before Save.
 */
public class CL_TranslateAIOptionsDialog extends JInternalFrame implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 3815274906127734581L;

  private JCheckBox           m_chkAI          = null;
  private JTextField          m_txtLLM         = null;
  private JComboBox<String>   m_cboTypeIA      = null;
  private JCheckBox           m_chkTranslate   = null;
  private JComboBox<String>   m_cboTranslate   = null;
  private JTextField          m_txtCodeSource  = null;
  private JTextField          m_txtCodeTarget  = null;
  private JTextField          m_txtESRef       = null;
  private JLabel              m_lblCount       = null;
  private JButton             m_btnSave        = null;
  private JButton             m_btnClose       = null;

  //constructeur
  public CL_TranslateAIOptionsDialog(CL_Controller _controller) {
    //parametres
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    this.setTitle(CL_Translations.titleByID(380, CL_Application.m_sLang));
    this.setFrameIcon(new ImageIcon(CL_Path.getDefault() + "Images/fasteEmailer_ico.gif"));
    //composants
    JPanel pnlC = new JPanel();
    pnlC.setLayout(new GridBagLayout());
    // One constraints object is reused for every cell; GridBagLayout keeps its own copy on each
    // add, so changing the object afterwards only affects later cells. This is why gridwidth is
    // set back to 1 after each full-width check box.
    GridBagConstraints c = new GridBagConstraints();
    c.fill    = GridBagConstraints.NONE;
    c.anchor  = GridBagConstraints.WEST;
    // Each component is enlarged by 10 pixels of internal padding in width and height.
    c.ipadx   = 10;
    c.ipady   = 10;
    //IA
    c.gridx   = 0;
    c.gridy   = 0;
    // The check box spans both columns; the rows below put a label at gridx 0 and an input at
    // gridx 1.
    c.gridwidth = 2;
    pnlC.add(m_chkAI = CL_AWT.createCheckBox300(CL_Translations.translateByID(381, CL_Application.m_sLang)), c);
    c.gridwidth = 1;
    c.gridx   = 0;
    c.gridy   = 1;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(382, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    pnlC.add(m_txtLLM = CL_AWT.createTextField300(), c);
    c.gridx   = 0;
    c.gridy   = 2;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(383, CL_Application.m_sLang)), c);
    // The items are the values the editors compare with, so they are not translated.
    m_cboTypeIA = CL_AWT.createCombo200();
    // restoreParameters selects by item text and getTypeIA returns that text, so these strings are
    // what gets stored and compared.
    m_cboTypeIA.addItem("TEXT");
    m_cboTypeIA.addItem("IMAGE");
    c.gridx   = 1;
    pnlC.add(m_cboTypeIA, c);
    //traduction
    c.gridx   = 0;
    c.gridy   = 3;
    c.gridwidth = 2;
    pnlC.add(m_chkTranslate = CL_AWT.createCheckBox300(CL_Translations.translateByID(384, CL_Application.m_sLang)), c);
    c.gridwidth = 1;
    c.gridx   = 0;
    c.gridy   = 4;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(385, CL_Application.m_sLang)), c);
    // The combo index is the service: 0 none, 1 Google, 2 Microsoft.
    m_cboTranslate = CL_AWT.createCombo200();
    // Index 0 is a translated "none" text and 1 and 2 are fixed names; the index is stored, not
    // the shown text.
    m_cboTranslate.addItem(CL_Translations.translateByID(386, CL_Application.m_sLang));
    m_cboTranslate.addItem("Google");
    m_cboTranslate.addItem("Microsoft");
    c.gridx   = 1;
    pnlC.add(m_cboTranslate, c);
    c.gridx   = 0;
    c.gridy   = 5;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(387, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    pnlC.add(m_txtCodeSource = CL_AWT.createTextField100(), c);
    c.gridx   = 0;
    c.gridy   = 6;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(388, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    pnlC.add(m_txtCodeTarget = CL_AWT.createTextField100(), c);
    //reference du service
    c.gridx   = 0;
    c.gridy   = 7;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(389, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    pnlC.add(m_txtESRef = CL_AWT.createTextField300(), c);
    //compteur
    c.gridx   = 0;
    c.gridy   = 8;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(390, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    pnlC.add(m_lblCount = CL_AWT.createLabel200B(""), c);
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons Save & Close
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(54, CL_Application.m_sLang)));
    pnlS.add(m_btnClose = CL_AWT.createButton120(this, CL_Translations.translateByID(76, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage
    this.restoreParameters();
    this.pack();
    this.setIconifiable(true);
    this.setMaximizable(false);
    this.setResizable(false);
    this.setVisible(false);
  }
  //parametres
  private void restoreParameters() {
    // A missing parameter gives an unchecked box, an empty field or the first combo item.
    m_chkAI.setSelected(Boolean.parseBoolean(CL_Parameters.get("AIISAI")));
    m_txtLLM.setText(param("AILLM"));
    // Any stored value other than "IMAGE", including "", selects TEXT.
    m_cboTypeIA.setSelectedItem(param("AITYPE").equals("IMAGE") ? "IMAGE" : "TEXT");
    m_chkTranslate.setSelected(Boolean.parseBoolean(CL_Parameters.get("AIISTRANSLATE")));
    // Only a single digit from 0 to 2 is accepted: "2" selects index 2, while "3", "12" or ""
    // select 0, so setSelectedIndex never gets an index out of range.
    m_cboTranslate.setSelectedIndex(param("AITRANSLATE").matches("[0-2]") ? Integer.parseInt(param("AITRANSLATE")) : 0);
    m_txtCodeSource.setText(param("AICODESOURCE"));
    m_txtCodeTarget.setText(param("AICODETARGET"));
    m_txtESRef.setText(param("AIESREF"));
  }
  //valeur d'un parametre, "" si absent
  private String param(String _sName) {
    // Missing parameters become "", so the equals and matches calls above cannot meet null.
    String sValue = CL_Parameters.get(_sName);
    return sValue == null ? "" : sValue;
  }
  //sauvegarde parametres
  private void saveParameters() {
    // Booleans are stored as "true" or "false", which parseBoolean reads back.
    CL_Parameters.set("AIISAI", m_chkAI.isSelected() + "");
    CL_Parameters.set("AILLM", m_txtLLM.getText().trim());
    CL_Parameters.set("AITYPE", getTypeIA());
    CL_Parameters.set("AIISTRANSLATE", m_chkTranslate.isSelected() + "");
    // The service is stored as its index digit, which matches the [0-2] check used when reading.
    CL_Parameters.set("AITRANSLATE", getTranslate() + "");
    CL_Parameters.set("AICODESOURCE", getCodeSource());
    CL_Parameters.set("AICODETARGET", getCodeTarget());
    CL_Parameters.set("AIESREF", getESREf());
  }
  /** @return true when the AI writing is on. */
  public boolean isAI() {
    return m_chkAI.isSelected();
  }
  /** @return the model name sent to the service. */
  public String getLLMIA() {
    return m_txtLLM.getText().trim();
  }
  /** @return "TEXT" or "IMAGE". */
  public String getTypeIA() {
    // The combo always holds its two items and one is selected in restoreParameters, so
    // getSelectedItem is not null here.
    return m_cboTypeIA.getSelectedItem().toString();
  }
  /** @return true when the translation is on. */
  public boolean isTranslate() {
    return m_chkTranslate.isSelected();
  }
  /** @return the translation service: 0 none, 1 Google, 2 Microsoft. */
  public int getTranslate() {
    // The index follows the item order set in the constructor.
    return m_cboTranslate.getSelectedIndex();
  }
  /** @return the language code of the text, e.g. "fr". */
  public String getCodeSource() {
    return m_txtCodeSource.getText().trim();
  }
  /** @return the language code wanted, e.g. "en". */
  public String getCodeTarget() {
    return m_txtCodeTarget.getText().trim();
  }
  /** @return the user's reference at the vendor's service. */
  public String getESREf() {
    // Trimmed, so surrounding blanks are never sent or saved.
    return m_txtESRef.getText().trim();
  }
  /** Shows the usage answered by the service, e.g. "12 (300/365)". */
  public void setCount(String _sCount) {
    // The text is shown as given; nothing here formats it.
    m_lblCount.setText(_sCount);
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnSave) {
      // Save keeps the frame open; only Close hides it.
      saveParameters();
    } else if (e.getSource() == m_btnClose) {
      this.setVisible(false);
    }
  }
}
