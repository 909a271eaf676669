/*
 * Provides a Swing internal frame for writing a plain-text e-mail template: a subject, a body that
 * can hold placeholder tags, and a list of attachment file paths, all saved through CL_Emails and
 * CL_AttachedFiles. The caller prepares the frame with either initialize(), which starts a new
 * record under a reserved ID, or setBeanMail(), which loads an existing record, and m_isUpdate
 * then decides whether saving adds or updates. Button clicks all arrive in actionPerformed, which
 * inserts tags, edits the attachment list, saves, prints, or sends a test message through
 * testEmail() using the controller's SMTP parameters. aiApply() runs two threads: one shows a
 * modal wait dialog, and the other rewrites the body with the AI or translation service and then
 * hides the dialog. The attachment count and total size shown in m_lblLength are recomputed by
 * setLengths() after every change to the list.
 */
package Emails;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Emails;
import Application.Model.CL_Translations;

import Bean.CL_BeanAttachedFile;
import Bean.CL_BeanEmail;

import Constants.CL_Constants;

import TranslateAI.CL_AI;
import TranslateAI.CL_AITXTDialog;
import TranslateAI.CL_Translate;

import Util.CL_AWT;
import Util.CL_AWT2;
import Util.CL_MimeType;
import Util.CL_OptionOpenPane;
import Util.CL_OptionPane;
import Util.CL_Path;
import Util.CL_Validate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/***
 * <p> Classe 'E-mail'. Ouvre le panneau principal d'ajout / maj d'e-mail </p>
 * 
 */

public class CL_EmailTEXTAddUpdateDialog extends JInternalFrame implements ActionListener, CL_Constants {

	// Var
	private static final long serialVersionUID = -7275238737778549183L;

	/**
	 * Source of the translate/AI options dialog and the SMTP parameters dialog, and the target of
	 * refreshAll() after each save.
	 */
	private CL_Controller m_controller = null;
	/**
	 * Created once and reused; AI() reads its instruction text each time the AI runs.
	 */
	private CL_AITXTDialog m_AITXTDlg = null;
	/**
	 * Record being edited, set by setBeanMail() or by the first Save of a new e-mail; it is null
	 * until then, and its ID is the key for updates.
	 */
	private CL_BeanEmail m_bm = null;

	private JTextField m_txtObjet = null;
	private JTextArea m_taaTexte = null;

	private JButton m_btnSave = null;
	private JButton m_btnSaveQuit = null;
	private JButton m_btnCancel = null;

	private JButton m_btnPrint = null;

	private JButton m_btnAdd = null;
	private JButton m_btnDelete = null;
	private JButton m_btnTest = null;

	/**
	 * Shows the attachment paths held in m_modAttachedFiles, which is the single list used for
	 * size totals, existence checks, MIME parts and database rows.
	 */
	private JList<String> m_lstAttachedFiles = null;
	/**
	 * Path of the last file chosen, used as the start location of the next file chooser; it starts
	 * empty.
	 */
	private String m_sDirectory = "";
	/**
	 * False after initialize() and true after setBeanMail() or a first Save; Save and
	 * Save-and-quit use it to choose between updateRecord and addRecord.
	 */
	private boolean m_isUpdate = false;

	private JLabel m_lblLength = null;

	/**
	 * ID reserved by initialize() through CL_Emails.nextID(); only new records use it.
	 */
	private int m_iEmailID = 0;
	private DefaultListModel<String> m_modAttachedFiles = null;

	private JButton m_btnAI = null;

	/**
	 * Each of the eleven insert buttons puts one fixed !!TAG!! placeholder at the caret;
	 * actionPerformed holds the mapping from button to tag.
	 */
	private JButton m_btnInsert0 = null;
	private JButton m_btnInsert1 = null;
	private JButton m_btnInsert2 = null;
	private JButton m_btnInsert3 = null;
	private JButton m_btnInsert4 = null;
	private JButton m_btnInsert5 = null;
	private JButton m_btnInsert6 = null;
	private JButton m_btnInsert7 = null;
	private JButton m_btnInsert8 = null;
	private JButton m_btnInsert9 = null;
	private JButton m_btnInsert10 = null;

	/**
	 * Inserts a translated unsubscribe line instead of a single tag.
	 */
	private JButton m_btnSTOP = null;

	/**
	 * Recipient of the test message, kept between tests so the input dialog opens with the last
	 * value entered.
	 */
	private String m_sEmail = "@";

	/**
	 * Wait dialog shown while the AI or translation runs; CL_AIThread closes it.
	 */
	private JDialog m_dlg = null;

	// Cstor
	public CL_EmailTEXTAddUpdateDialog(CL_Controller _controller) {
		super();

		this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
		this.setTitle(CL_Translations.titleByID(3, CL_Application.m_sLang));
		this.setFrameIcon(new ImageIcon(CL_Path.getDefault() + "Images/fastemailer_ico.gif"));

		m_controller = _controller;

		// Built once here so that the AI instruction the user typed survives between openings.
		m_AITXTDlg = new CL_AITXTDialog(m_controller);
		
		// JDialog pour patienter pendant l'IA...
		m_dlg = new JDialog();
		m_dlg.setUndecorated(true);
		// Being modal, its setVisible(true) does not return until the dialog is hidden, which is
		// why aiApply() shows it on the Swing thread while the work runs on another thread.
		m_dlg.setModal(true);
		m_dlg.getContentPane().add(CL_AWT2.createLabel(FONT_ARIAL_BOLD_48, Color.BLACK, 100, 50, 0, "AI ..."));
		m_dlg.setResizable(false);
		m_dlg.pack();

		// The grid has three columns: labels in column 0, editors in column 1, and buttons in
		// column 2; only column 1 has weightx 1, so it alone takes extra width.
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 10;
		c.ipady = 10;
		// The single constraints object c is changed before each add; GridBagLayout copies the
		// constraints when a component is added, so reusing c does not affect components already
		// placed.
		c.insets = new Insets(5, 5, 5, 5);

		// Objet
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		pnl.add(CL_AWT.createLabel120(CL_Translations.translateByID(59, CL_Application.m_sLang)), c);

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		m_txtObjet = CL_AWT.createTextField700();
		pnl.add(m_txtObjet, c);

		c.gridx = 2;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		pnl.add(m_btnAI = CL_AWT.createButton100(this, ""), c);
		m_btnAI.setIcon(new ImageIcon(CL_Path.getDefault() + "Images/ai.png"));

		// Texte
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// The %EMAIL% hint matches the marker that AI() replaces with the current body text.
		pnl.add(CL_AWT.createLabel120(CL_Translations.translateByID(60, CL_Application.m_sLang) + " (%EMAIL%)"), c);

		m_taaTexte = new JTextArea("");
		m_taaTexte.setLineWrap(true);
		// For Arabic the text area is laid out right to left.
		if (CL_Application.m_sLang.equals("ARA"))
			m_taaTexte.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		m_taaTexte.setFont(CL_AWT.getFont(FONT_ARIAL_BOLD_14));
		// With line wrap on, a horizontal scrollbar is never needed; the vertical one is always
		// shown.
		JScrollPane scrTexte = new JScrollPane(m_taaTexte,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrTexte.setPreferredSize(new Dimension(700, 350));
		c.gridx = 1;
		c.gridy = 3;
		c.weightx = 1;
		// weighty 1 gives this row all the extra height when the frame is resized.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		pnl.add(scrTexte, c);

		// Tags
		JPanel pnlInserts = new JPanel();
		// Thirteen rows: eleven tag buttons, one blank spacer label and the STOP button.
		pnlInserts.setLayout(new GridLayout(13, 1, 3, 3));

		// Captions come from translation IDs that do not follow button order, e.g. button 1
		// (!!PRENOM!!) uses ID 36 and button 2 (!!NOM!!) uses ID 35.
		pnlInserts.add(m_btnInsert0 = CL_AWT.createButton100(this, CL_Translations.translateByID(34, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert1 = CL_AWT.createButton100(this, CL_Translations.translateByID(36, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert2 = CL_AWT.createButton100(this, CL_Translations.translateByID(35, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert3 = CL_AWT.createButton100(this, CL_Translations.translateByID(37, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert4 = CL_AWT.createButton100(this, CL_Translations.translateByID(38, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert5 = CL_AWT.createButton100(this, CL_Translations.translateByID(39, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert6 = CL_AWT.createButton100(this, CL_Translations.translateByID(41, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert7 = CL_AWT.createButton100(this, CL_Translations.translateByID(55, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert8 = CL_AWT.createButton100(this, CL_Translations.translateByID(42, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert9 = CL_AWT.createButton100(this, CL_Translations.translateByID(40, CL_Application.m_sLang)));
		pnlInserts.add(m_btnInsert10 = CL_AWT.createButton100(this, CL_Translations.translateByID(43, CL_Application.m_sLang)));

		pnlInserts.add(new JLabel(" "));
		pnlInserts.add(m_btnSTOP = CL_AWT.createButton100R(this, ""));
		m_btnSTOP.setIcon(new ImageIcon(CL_Path.getDefault() + "Images/stop2.png"));

		c.gridx = 2;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		pnl.add(pnlInserts, c);

		// Taille E-mail
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;

		JPanel pnlSL2 = new JPanel();
		pnlSL2.setLayout(new GridLayout(2, 1, 3, 3));
		pnlSL2.add(CL_AWT.createLabel120(CL_Translations.translateByID(61, CL_Application.m_sLang)));
		// Placeholder text; setLengths() replaces it with "<size> / <count>".
		pnlSL2.add(m_lblLength = CL_AWT.createLabelB("0 Ko / 0"));
		pnl.add(pnlSL2, c);

		m_modAttachedFiles = new DefaultListModel<String>();
		m_lstAttachedFiles = new JList<String>(m_modAttachedFiles);
		m_lstAttachedFiles.setFont(CL_AWT.getFont(FONT_ARIAL_BOLD_14));
		// With single selection, Delete removes exactly the one selected path.
		m_lstAttachedFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrPJ = new JScrollPane(m_lstAttachedFiles);
		scrPJ.setPreferredSize(new Dimension(700, 80));
		c.gridx = 1;
		c.gridy = 4;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		pnl.add(scrPJ, c);

		// Buttons PJ
		JPanel pnlBtnPJ = new JPanel();
		pnlBtnPJ.setLayout(new GridLayout(2, 1, 3, 3));
		pnlBtnPJ.add(m_btnAdd = CL_AWT.createButton120(this, CL_Translations.translateByID(62, CL_Application.m_sLang)));
		pnlBtnPJ.add(m_btnDelete = CL_AWT.createButton120(this, CL_Translations.translateByID(63, CL_Application.m_sLang)));
		c.gridx = 2;
		c.gridy = 4;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		pnl.add(pnlBtnPJ, c);

		// Centre
		getContentPane().add(pnl, BorderLayout.CENTER);

		// South
		JPanel pnlSouth = new JPanel();
		pnlSouth.add(m_btnPrint = CL_AWT.createButton200(this, CL_Translations.translateByID(177, CL_Application.m_sLang)));
		pnlSouth.add(m_btnTest = CL_AWT.createButton120(this, CL_Translations.translateByID(116, CL_Application.m_sLang)));
		pnlSouth.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(54, CL_Application.m_sLang)));
		pnlSouth.add(m_btnSaveQuit = CL_AWT.createButton200(this, CL_Translations.translateByID(46, CL_Application.m_sLang)));
		pnlSouth.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
		getContentPane().add(pnlSouth, BorderLayout.SOUTH);

		// Packed and left hidden; setBeanMail() makes it visible.
		this.pack();
		this.setIconifiable(true);
		this.setMaximizable(true);
		this.setResizable(true);
		this.setVisible(false);
	}

	// Methods
	/***
	 * Fixe l'enregistrement e-mail
	 * 
	 * @param _bm
	 * 
	 */
	public void setBeanMail(CL_BeanEmail _bm) {

		// Switches to update mode before the fields are filled, so the next Save updates this
		// record's ID.
		m_isUpdate = true;
		m_bm = _bm;
		m_txtObjet.setText(m_bm.getSubject());
		m_taaTexte.setText(m_bm.getTexte());

		// Stored attachments are added to whatever the model already holds; only initialize()
		// empties it.
		ArrayList<CL_BeanAttachedFile> alAttachedFiles = CL_AttachedFiles.selectAllByEmailID(m_bm.getID());

		for (int i = 0; i < alAttachedFiles.size(); i++)
			m_modAttachedFiles.addElement(alAttachedFiles.get(i).getAttachedFile());

		// Recomputes the size label once the list is filled.
		setLengths();

		this.setVisible(true);
	}

	/***
	 * Lance le thread d'IA
	 * 
	 */
	public void aiApply() {
		// The two threads start with no ordering between them; CL_AIThread itself waits until the
		// dialog is showing before it hides it.
		new CL_AIThreadRunning().start();
		// The waiting dialog is modal; it is shown and hidden on the Swing thread, so that
		// CL_AIThread can run alongside it and close it when done.
		new CL_AIThread().start();
	}
	
	/**
	 * Only posts the dialog display to the Swing thread and then ends at once.
	 */
	class CL_AIThreadRunning extends Thread {
		@Override
		public void run() {
			SwingUtilities.invokeLater(() -> {
				// Centres the wait dialog over the main application controller.
				m_dlg.setLocationRelativeTo(CL_Application.m_controller);
				m_dlg.setVisible(true);
			});
		}
	}
	
	/**
	 * The AI step runs before the translation step, so when both options are on the translation
	 * also covers the text the AI appended.
	 */
	class CL_AIThread extends Thread {
		@Override
		public void run() {
			
			if(m_controller.getTranslateAIOptionsDialog().isAI()) {
				String sAI = AI(m_controller.getTranslateAIOptionsDialog().getLLMIA());
				// An empty response or the "#ERR" marker leaves the body unchanged; otherwise the
				// response is appended to the existing text.
				if (!sAI.equals("") && !sAI.equals("#ERR")) {
					m_taaTexte.setText(m_taaTexte.getText() + sAI);
				}
			}
			
			// Translation replaces the whole body, not only the AI output.
			if(m_controller.getTranslateAIOptionsDialog().isTranslate())
				m_taaTexte.setText(translate(m_taaTexte.getText()));
			
			// Hiding the modal dialog on the Swing thread ends its setVisible(true) there, once
			// shown: hidden before it shows, it would stay up.
			while (!m_dlg.isShowing()) Thread.onSpinWait();
			SwingUtilities.invokeLater(() -> m_dlg.setVisible(false));
		}
	}
	
	/*
	 * Traduction
	 */
	private String translate(String _sTextToTranslate) {
		
		// GOOGLE
		if (m_controller.getTranslateAIOptionsDialog().getTranslate() == 1) {

			// getTranslate() 1 sends the text to the TRANSLATE_GOOGLE service and 2 to
			// TRANSLATE_MICROSOFT, with the same key and source and target codes; any other value,
			// or an empty result, returns the input unchanged.
			CL_Translate tr = new CL_Translate();
			tr.translateOnLine("POST", "TRANSLATE_GOOGLE", m_controller.getTranslateAIOptionsDialog().getESREf(), _sTextToTranslate, m_controller.getTranslateAIOptionsDialog().getCodeSource(),
					m_controller.getTranslateAIOptionsDialog().getCodeTarget());

			if (!tr.getTranslatedText().equals("")) {
				// Shows usage in the options dialog, e.g. count 120 and 200 days left gives "120
				// (200/365)".
				m_controller.getTranslateAIOptionsDialog().setCount(tr.getCount() + " (" + tr.getDaysLeft() + "/365)");
				return tr.getTranslatedText();
			}

			tr = null;
		}
		// MICROSOFT
		else if (m_controller.getTranslateAIOptionsDialog().getTranslate() == 2) {

			CL_Translate tr = new CL_Translate();
			tr.translateOnLine("POST", "TRANSLATE_MICROSOFT", m_controller.getTranslateAIOptionsDialog().getESREf(), _sTextToTranslate, m_controller.getTranslateAIOptionsDialog().getCodeSource(),
					m_controller.getTranslateAIOptionsDialog().getCodeTarget());

			if (!tr.getTranslatedText().equals("")) {
				m_controller.getTranslateAIOptionsDialog().setCount(tr.getCount() + " (" + tr.getDaysLeft() + "/365)");
				return tr.getTranslatedText();
			}

			tr = null;
		}

		// Reached when the option is neither 1 nor 2, or when the service returned an empty
		// translation.
		return _sTextToTranslate;
	}
	
	/*
	 * Intelligence artificielle
	 */
	private String AI(String _sAI) {

		// _sAI is the value from getLLMIA() and is passed as the second argument to AIonLine.
		CL_AI ai = new CL_AI();
		// The prompt is the AI dialog's instruction with %EMAIL% replaced by the current body and
		// " (TEXT BRUT)" appended, e.g. "Shorten %EMAIL%" with body "Hi" becomes "Shorten Hi (TEXT
		// BRUT)".
		ai.AIonLine("POST", _sAI, m_controller.getTranslateAIOptionsDialog().getESREf(), m_AITXTDlg.getInstructionAI().replace("%EMAIL%", m_taaTexte.getText()) + " (TEXT BRUT)");

		// An empty response returns "" and leaves the usage counter untouched.
		if (!ai.getResponseText().equals("")) {
			m_controller.getTranslateAIOptionsDialog().setCount(ai.getCount() + " (" + ai.getDaysLeft() + "/365)");
			return ai.getResponseText();
		}

		ai = null;

		return "";
	}

	/***
	 * Met à jour les tailles
	 * 
	 */
	private void setLengths() {

		// File.length() returns 0 for a path that no longer exists, so missing attachments add
		// nothing to the total.
		long lLength = 0;
		for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {
			lLength += new File(m_modAttachedFiles.getElementAt(i)).length();
		}

		// Example: two files of 1500 and 2500 bytes total 4000, which giga() turns into "4.0 Ko",
		// so the label reads "4.0 Ko / 2".
		m_lblLength.setText(giga(lLength + "") + " / " + m_modAttachedFiles.getSize());
	}

	/***
	 * Conversion Go, Mo, Ko, o..
	 * 
	 * @param _sValue
	 * @return String
	 */
	private String giga(String _sValue) {
		// The byte count arrives as a string and is parsed back to a long, then held as a float
		// for division.
		float f = Long.parseLong(_sValue);
		// Thresholds use strict greater-than: 2,500,000 gives "2.5 Mo", 1,000,000 falls to the Ko
		// branch as "1000.0 Ko", 500 gives "500.0 o", and 0 gives "0 o".
		if (f > 1000000000)
			return dec(f / 1000000000) + " Go";
		else if (f > 1000001)
			return dec(f / 1000000) + " Mo";
		else if (f > 1001)
			return dec(f / 1000) + " Ko";
		else if (f > 0)
			return f + " o";
		else
			return "0 o";
	}

	/***
	 * Décimalise champ
	 * 
	 * @param float _f
	 * @return String
	 */
	private String dec(float _f) {
		// Truncates rather than rounds to one decimal, e.g. 2.57 becomes "2.5" while 4.0 stays
		// "4.0".
		String s = _f + "";
		if (s.indexOf(".") > 0) {
			// The substring starts at the dot, so a length above 2 means more than one digit
			// follows it.
			if (s.substring(s.indexOf(".")).length() > 2)
				return s.substring(0, s.indexOf(".") + 2);
			else
				return s;
		} else
			return s;
	}

	/***
	 * INSERT pour template E-mail
	 * 
	 * @param String _sTag
	 */
	private void insertTag(String _sTag) {
		String sText = m_taaTexte.getText();
		// Splits the text at the caret and puts the tag between the halves, e.g. "Dear ," with the
		// caret at 5 and tag "!!NOM!!" becomes "Dear !!NOM!!,".
		m_taaTexte.setText(sText.substring(0, m_taaTexte.getCaretPosition()) + _sTag + sText.substring(m_taaTexte.getCaretPosition(), sText.length()));
	}

	/*
	 * TEST E-mail
	 */
	public boolean testEmail() {

		try {
			
			// A new session is built on each test from the current parameter values, so changed
			// settings apply without reopening the frame.
			Properties props = new Properties();

			props.setProperty("mail.mime.charset", "UTF-8");

			String protocol = null;

			// The chosen protocol name is the property prefix below, e.g. "smtps" gives
			// "mail.smtps.host".
			if (m_controller.getParametersDlg().isSMTP()) {
				protocol = "smtp";
			} else if (m_controller.getParametersDlg().isSMTPS()) {
				protocol = "smtps";
			}

			props.setProperty("mail.transport.protocol", protocol);
			props.setProperty("mail." + protocol + ".auth", "true");
			props.setProperty("mail." + protocol + ".host", m_controller.getParametersDlg().getServerSMTP());
			props.setProperty("mail." + protocol + ".port", m_controller.getParametersDlg().getPortSMTP());
			
			// With the SSL option on, STARTTLS and direct SSL are both enabled and the SSL socket
			// factory uses the SMTP port, with no fallback to a plain socket.
			if (m_controller.getParametersDlg().getSMTPSSL()) {
				props.setProperty("mail." + protocol + ".starttls.enable", "true");
				props.setProperty("mail." + protocol + ".ssl.enable", "true");
				props.setProperty("mail." + protocol + ".socketFactory.port", m_controller.getParametersDlg().getPortSMTP());
				props.setProperty("mail." + protocol + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
			}			

			// Credentials are read from the parameters dialog when the session asks for them, not
			// when the session is created.
			class MessageAuthenticator extends Authenticator {

				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(m_controller.getParametersDlg().getCompteSMTP(), m_controller.getParametersDlg().getPasseSMTP());
				}
			}
			Session mailSession =  Session.getInstance(props, new MessageAuthenticator());

			MimeMessage message = new MimeMessage(mailSession);
			
			// Optional headers follow the parameter flags; the delivery and read receipt headers
			// both point to the From address.
			if (m_controller.getParametersDlg().getPriority()) {
                		message.addHeader("X-Priority", "1");
		        }

		        if (m_controller.getParametersDlg().getRECEIPT()) {
		            	message.addHeader("Return-DeliveryReceipt-To", m_controller.getParametersDlg().getFrom());
		        }

		        if (m_controller.getParametersDlg().getConfirmRead()) {
		            	message.addHeader("Disposition-Notification-To", m_controller.getParametersDlg().getFrom());
		        }
		        
		        if (m_controller.getParametersDlg().getIsReplyTo())
		        	message.addHeader("Reply-To", m_controller.getParametersDlg().getReplyTo());

			message.setFrom(new InternetAddress(m_controller.getParametersDlg().getFrom()));
			// Only m_sEmail is addressed, the single test recipient entered in actionPerformed.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(m_sEmail));

			message.setSubject(m_txtObjet.getText(), "UTF-8");
			message.setSentDate(new Date());

			MimeBodyPart mbp1 = new MimeBodyPart();

			// The body is the first part, plain text in UTF-8; attachments follow in list order.
			mbp1.setContent(m_taaTexte.getText(), "text/plain; charset=UTF-8");

			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);

			for (int l = 0; l < m_lstAttachedFiles.getModel().getSize(); l++) {

				// The inner class needs a final copy of the loop index to look up the same path in
				// getContentType().
				final int ll = l;
	
				MimeBodyPart mbp2 = new MimeBodyPart();
	
				// getContentType is overridden so that each part's MIME type comes from
				// CL_MimeType on the file path rather than from the default lookup.
				DataSource fds = new FileDataSource(m_lstAttachedFiles.getModel().getElementAt(l)) {
					@Override
					public String getContentType() {
						return CL_MimeType.getMimeType(m_lstAttachedFiles.getModel().getElementAt(ll));
					}
				};
				mbp2.setDataHandler(new DataHandler(fds));
				// Only the file's name, without its directory, is sent as the attachment name.
				mbp2.setFileName(new File(m_lstAttachedFiles.getModel().getElementAt(l)).getName());
	
				mp.addBodyPart(mbp2);
			}

			message.setContent(mp, "application/octet-stream");
			
			// The latch counts one, so the first delivery event releases the wait below, and
			// deliveryStatus records which event it was.
			final CountDownLatch latch = new CountDownLatch(1);
		    final AtomicInteger deliveryStatus = new AtomicInteger(-1); // -1 = inconnu, 0 = livré, 1 = non livré, 2 = partiellement livré

		    Transport transport = mailSession.getTransport();
		    transport.addTransportListener(new TransportListener() {
		    	
		        @Override
		        public void messageDelivered(TransportEvent e) {
		            deliveryStatus.set(0);
		            latch.countDown();
		        }

		        @Override
		        public void messageNotDelivered(TransportEvent e) {
		            deliveryStatus.set(1);
		            latch.countDown();
		        }

		        @Override
		        public void messagePartiallyDelivered(TransportEvent e) {
		            deliveryStatus.set(2);
		            latch.countDown();
		        }
		    });
		    
		    // Connection uses the host, port and authenticator set in the session above.
		    transport.connect();
		    try {
		        transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));

		        // Attendre la réponse max 30 secondes
		        if (latch.await(30, TimeUnit.SECONDS)) {
		            // Only a delivered event returns true; not delivered (1) or partly delivered
		            // (2) returns false, and so does a 30-second wait with no event.
		            if (deliveryStatus.get() == 0) {
		                return true; // E-mail livré
		            } else {
		                return false; // E-mail non livré
		            }
		        } else {
		            return false; // Temps dépassé
		        }
		    } finally {
		        // La connexion se ferme à la fin du test, quel qu'en soit le résultat.
		        transport.close();
		    }

		} catch (Exception e) {
			// Any failure, from a malformed address to a refused connection, ends as false with no
			// detail kept.
			return false;
		}
	}


	// Overrides
	@Override
	public void actionPerformed(ActionEvent e) {

		// Handlers are chosen by comparing the event source with each button field.
		if (e.getSource() == m_btnTest) {// Test

			// The dialog opens with the last address entered; a null result skips the test.
			m_sEmail = CL_OptionPane.showInputDialog(m_controller, SOFTWARE, CL_AWT.createLabel(CL_Translations.translateByID(165, CL_Application.m_sLang)),
					m_sEmail, 50);
			if (m_sEmail != null) {

				// An invalid address and a failed send both show message 162.
				if (CL_Validate.isEmailValid(m_sEmail)) {
					if (testEmail())
						CL_OptionPane.showMessageDialog(m_controller,
							CL_AWT.createLabel(CL_Translations.translateByID(161, CL_Application.m_sLang)), SOFTWARE, JOptionPane.INFORMATION_MESSAGE);
					else
						CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(162, CL_Application.m_sLang)), SOFTWARE,
								JOptionPane.ERROR_MESSAGE);
				} else
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(162, CL_Application.m_sLang)), SOFTWARE,
							JOptionPane.ERROR_MESSAGE);
			}

		} else if (e.getSource() == m_btnAI) {// Open
			
			// Ouvre la fenêtre de saisie IA
			m_AITXTDlg.setLocationRelativeTo(m_controller);
			// Opening the dialog does not run anything; aiApply() does the AI work.
			m_AITXTDlg.setVisible(true);

		} else if (e.getSource() == m_btnInsert0) { // Insert

			insertTag("!!SOCIETE!!");

		} else if (e.getSource() == m_btnInsert1) { // Insert

			insertTag("!!PRENOM!!");

		} else if (e.getSource() == m_btnInsert2) { // Insert

			insertTag("!!NOM!!");

		} else if (e.getSource() == m_btnInsert3) { // Insert

			insertTag("!!ADRESSE!!");

		} else if (e.getSource() == m_btnInsert4) { // Insert

			insertTag("!!CP!!");

		} else if (e.getSource() == m_btnInsert5) { // Insert

			insertTag("!!VILLE!!");

		} else if (e.getSource() == m_btnInsert6) { // Insert

			insertTag("!!TEL!!");

		} else if (e.getSource() == m_btnInsert7) { // Insert

			insertTag("!!GSM!!");

		} else if (e.getSource() == m_btnInsert8) { // Insert

			insertTag("!!FAX!!");

		} else if (e.getSource() == m_btnInsert9) { // Insert

			insertTag("!!EMAIL!!");

		} else if (e.getSource() == m_btnInsert10) { // Insert

			insertTag("!!AUTRE!!");

		} else if (e.getSource() == m_btnSTOP) { // Insert

			// With captions A for ID 165 and B for ID 59 this inserts "A : !!FROM_OR_REPLYTO!!, B
			// : STOP !!EMAIL!!" at the caret.
			insertTag(CL_Translations.translateByID(165, CL_Application.m_sLang) + " : !!FROM_OR_REPLYTO!!, " + CL_Translations.translateByID(59, CL_Application.m_sLang) + " : STOP !!EMAIL!!"); // Gestion de la liste noire et de la désinscription (anti-spam)

		} else if (e.getSource() == m_btnAdd) {// Add PJ

			// The chooser starts from m_sDirectory, the path of the last file added.
			File file = CL_OptionOpenPane.showOpenDialogFile(m_controller, 
					new JFileChooser(),
					CL_Translations.translateByID(64, CL_Application.m_sLang), 
					CL_Translations.translateByID(57, CL_Application.m_sLang),
					new File(m_sDirectory));
			if (file != null) {
				if (file.exists()) {
					// The full path of the file itself is remembered, and it is also the string
					// added to the list.
					m_sDirectory = file.getPath();

					// An exact path string already in the list is not added again; the size label
					// is refreshed either way.
					if (!isFound(file.getPath()))
						m_modAttachedFiles.addElement(m_sDirectory);

					setLengths();
				}
			}

		} else if (e.getSource() == m_btnDelete) {// Delete PJ

			// getSelectedIndex() is -1 when nothing is selected, so nothing happens then.
			int index = m_lstAttachedFiles.getSelectedIndex();
			if (index >= 0) {
				m_modAttachedFiles.remove(index);
				m_lstAttachedFiles.setModel(m_modAttachedFiles);

				setLengths();
			}

		} else if (e.getSource() == m_btnSave) {// Save

			// The update path rewrites the e-mail, then deletes all its attachment rows and adds
			// one row per list entry, each with a fresh nextID(), so the stored set matches the
			// list.
			if (m_isUpdate) {
				if (controls()) {
					CL_Emails.updateRecord(new CL_BeanEmail(m_bm.getID(), m_txtObjet.getText(), m_taaTexte.getText()));
					CL_AttachedFiles.deleteRecordsByEmailID(m_bm.getID());

					for (int i = 0; i < m_modAttachedFiles.getSize(); i++)
						CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(), m_bm.getID(), m_modAttachedFiles.getElementAt(i), false, ""));

					m_controller.refreshAll();
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(107, CL_Application.m_sLang)), SOFTWARE,
							JOptionPane.INFORMATION_MESSAGE);
				}

			} else {
				if (controls()) {
					// The new e-mail is saved under the ID reserved in initialize().
					int iEmailID = m_iEmailID;
					CL_Emails.addRecord(new CL_BeanEmail(iEmailID, m_txtObjet.getText(), m_taaTexte.getText(), false));
					// Clearing rows under the reserved ID before adding keeps the stored
					// attachments equal to the list, as in the update path.
					CL_AttachedFiles.deleteRecordsByEmailID(iEmailID);

					for (int i = 0; i < m_modAttachedFiles.getSize(); i++)
						CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(), iEmailID, m_modAttachedFiles.getElementAt(i), false, ""));

					// From now on the frame edits the saved record, so later saves update it.
					m_isUpdate = true;
					m_bm = new CL_BeanEmail(iEmailID, m_txtObjet.getText(), m_taaTexte.getText(), false);

					m_controller.refreshAll();
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(107, CL_Application.m_sLang)), SOFTWARE,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} else if (e.getSource() == m_btnSaveQuit) {// Save and quit

			// Same saving as Save but hides the frame and shows no confirmation; the new-record
			// branch does not switch m_isUpdate.
			if (m_isUpdate) {

				if (controls()) {
					CL_Emails.updateRecord(new CL_BeanEmail(m_bm.getID(), m_txtObjet.getText(), m_taaTexte.getText()));
					CL_AttachedFiles.deleteRecordsByEmailID(m_bm.getID());

					for (int i = 0; i < m_modAttachedFiles.getSize(); i++)
						CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(), m_bm.getID(), m_modAttachedFiles.getElementAt(i), false, ""));

					this.setVisible(false);
					m_controller.refreshAll();
				}

			} else {

				if (controls()) {
					// Saves under the ID reserved by initialize().
					CL_Emails.addRecord(new CL_BeanEmail(m_iEmailID, m_txtObjet.getText(), m_taaTexte.getText(), false));
					CL_AttachedFiles.deleteRecordsByEmailID(m_iEmailID);

					for (int i = 0; i < m_modAttachedFiles.getSize(); i++)
						CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(), m_iEmailID, m_modAttachedFiles.getElementAt(i), false, ""));

					this.setVisible(false);
					m_controller.refreshAll();
				}

			}

		} else if (e.getSource() == m_btnCancel) {// Cancel

			// Hides without saving; the fields keep their content until initialize() or
			// setBeanMail() runs.
			this.setVisible(false);

		} else if (e.getSource() == m_btnPrint) {// Print

			// An empty body is not printed; JTextArea.print() opens the print dialog before
			// printing.
			if (!m_taaTexte.getText().equals(""))
				try {
					m_taaTexte.print();
				} catch (PrinterException e1) {
					e1.printStackTrace();
					CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(180, CL_Application.m_sLang)), SOFTWARE,
							JOptionPane.ERROR_MESSAGE);
				}
		}
	}

	/*
	 * Controls
	 */
	private boolean controls() {

		boolean ok = true;
		// Backgrounds are reset first so that red marks from an earlier failed check disappear
		// once fixed.
		m_txtObjet.setBackground(Color.WHITE);
		m_lstAttachedFiles.setBackground(Color.WHITE);

		// An empty subject blocks saving.
		if (m_txtObjet.getText().equals("")) {
			m_txtObjet.setBackground(Color.RED);
			ok = false;
		}

		// Every path is checked and each missing one shows its own error, so two missing files
		// give two dialogs.
		for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {

			if (!new File(m_modAttachedFiles.getElementAt(i)).exists()) {
				m_lstAttachedFiles.setBackground(Color.RED);
				ok = false;

				CL_OptionPane.showMessageDialog(CL_Application.m_controller,
						CL_AWT.createLabel(CL_Translations.translateByID(159, CL_Application.m_sLang) + " (" + m_modAttachedFiles.getElementAt(i) + ")"), SOFTWARE,
						JOptionPane.ERROR_MESSAGE);

			}
		}

		return ok;
	}

	/***
	 * Initialisation
	 * 
	 */
	public void initialize() {

		// Puts the frame back in new-record mode with empty fields and no attachments.
		m_isUpdate = false;
		m_txtObjet.setText("");
		m_taaTexte.setText("");
		m_modAttachedFiles.removeAllElements();

		// Reserves the ID under which both Save buttons will add the e-mail and its attachment
		// rows.
		m_iEmailID = CL_Emails.nextID();
		// With the list empty the label reads "0 o / 0".
		setLengths();
	}

	/***
	 * Déjà présent dans la liste ?
	 * 
	 * @param String _s
	 * @return boolean
	 */
	private boolean isFound(String _s) {

		// Compares exact, case-sensitive path strings one by one.
		for (int i = 0; i < m_modAttachedFiles.getSize(); i++)
			if (m_modAttachedFiles.get(i).equals(_s))
				return true;

		return false;
	}
}
