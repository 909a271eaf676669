/*
 * Edits one email's subject, HTML body and attachments in an internal frame, and saves it, prints
 * it, test-sends it or extends it with online AI and translation calls. The body has two views, a
 * styled HTML editor and a raw source area, which are copied into each other on every tab change;
 * getSource() serializes the editor for storage, prompts and mails. A session starts with
 * initialize() for a new email, which reserves an ID, or with setBeanMail() for a stored one, and
 * m_isUpdate then picks which ID owns attached-file records. Embedded images become records when
 * inserted and are matched to their img element by the id "IMG" plus the record ID.
 */
package Emails;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Emails;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Bean.CL_BeanAttachedFile;
import Bean.CL_BeanEmail;

import Constants.CL_Constants;

import Network.CL_Downloads;

import TranslateAI.CL_AI;
import TranslateAI.CL_AIHTMLDialog;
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
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Receives the clicks of every button created with this frame as listener. Constants such as
 * FONT_ARIAL_PLAIN_14, SOFTWARE and PATH_TEMP come from CL_Constants.
 */
public class CL_EmailHTMLAddUpdateDialog extends JInternalFrame implements ActionListener, CL_Constants {

	//________________________________________________________________ VAR
	// Serial Version UID.
	private static final long serialVersionUID = -5684461940656755671L;

	/**
	 * Supplies the parent window, the parameters dialog, the AI and translation option dialog, and
	 * refreshAll() after saves.
	 */
	private CL_Controller   m_controller   = null;           // controller.
	/**
	 * Email being edited while m_isUpdate is true, and its ID owns the attachment records. After
	 * the first save of a new email it is rebuilt from the saved values.
	 */
	private CL_BeanEmail    m_bm           = null;           // bean mail.
	/**
	 * ID reserved by initialize() from CL_Emails.nextID() for a new email. Embedded-image records
	 * are stored under it before the email record exists, and Cancel deletes them.
	 */
	private int             m_iEmailID     = 0;              // Email ID.
	
	/**
	 * Index 0 is the EDIT tab (m_viewer) and index 1 is the HTML tab (m_taaTexte). The listeners
	 * and methods throughout the class rely on these two indices.
	 */
	private JTabbedPane     m_tabPane      = null;           // tab pane.
	/**
	 * The four helper dialogs are built once in the constructor and are only shown afterwards, by
	 * the toolbar buttons and the AI button.
	 */
	private CL_LinkDialog   m_lnkDlg       = null;           // link dialog.
	private CL_TableDialog  m_tableDlg     = null;           // table dialog.
	private CL_ImageDialog  m_ImgDlg       = null;           // image dialog.
	private CL_AIHTMLDialog m_AIHTMLDlg    = null;           // AI HTML dialog.

	/**
	 * Entry 0 is blank and means no colour. Entries 1 to 12 line up with getColor(),
	 * getColorFrom() and getColor(Color), and the selected index is saved as parameter
	 * ADDMAILCOLOR.
	 */
	private JComboBox <String> m_cboEmailColors   = null;    // Email colors font.
	/**
	 * Entry 0 is blank, followed by each font family of the local graphics environment. The blank
	 * entry applies nothing and is also shown when a selection mixes families.
	 */
	private JComboBox <String> m_cboEmailFontNames= null;    // Email font names combo.
	/**
	 * Entry 0 is blank, followed by fixed point sizes. The blank entry applies nothing and marks a
	 * selection with mixed sizes.
	 */
	private JComboBox <String> m_cboEmailFontSizes= null;    // Email font sizes combo.

	private JTextField	    m_txtObjet     = null;           // Object.
	/**
	 * Raw HTML source shown in the HTML tab. It is refreshed from the editor only when that tab is
	 * selected or before an AI insertion, so while EDIT is showing it can lag behind the editor.
	 */
	private JTextArea       m_taaTexte     = null;           // HTML source text.
	
	private JButton         m_btnSaveQuit  = null;           // Save and quit.
	private JButton         m_btnSave      = null;           // Save.
	private JButton         m_btnCancel    = null;           // Cancel button.
	private JButton         m_btnPrintEDIT = null;           // Print EDIT button.
	private JButton         m_btnPrintHTML = null;           // Print HTML button.
	private JButton         m_btnAdd       = null;           // Add button.
	private JButton         m_btnDelete    = null;           // Delete button.
	private JButton         m_btnTest      = null;           // Test button.
	/**
	 * Single selection only, so Delete removes exactly the entry at getSelectedIndex().
	 */
	private JList <String>  m_lstAttachedFiles = null;       // Attached files.
	
	/**
	 * Path of the last file picked with Add. It starts empty and is the file chooser's starting
	 * location.
	 */
	private String          m_sDirectory   = "";             // directory.

	/**
	 * Editable HTML editor in the EDIT tab. Its document is what saving, test mails and the AI
	 * prompt read through getSource().
	 */
	private JEditorPane     m_viewer       = null;           // viewer.
	/**
	 * The kit kept for every insertHTML call into the viewer's HTMLDocument.
	 */
	private HTMLEditorKit   m_kit          = null;           // html editor kit.
	
	/**
	 * Paths of ordinary attachments only. Embedded images are not listed here; they are kept as
	 * attached-file records flagged HTML.
	 */
	private DefaultListModel <String> m_modAttachedFiles = null; // List model for attached files.
	
	/**
	 * Shows the total size and count of listed attachments, for example "1.5 Ko / 2".
	 */
	private JLabel          m_lblLength    = null;           // length.

	/**
	 * Shows the size and count of embedded local images, for example "(+2.5 Mo / 1)".
	 */
	private JLabel          m_lblInLength  = null;           // length in.
	
	private JButton         m_btnAI        = null;           // AI button.
	private JButton         m_btnInsert0   = null;           // Insert button: company.
	private JButton         m_btnInsert1   = null;           // Insert button: firstname.
	private JButton         m_btnInsert2   = null;           // Insert button: lastname.
	private JButton         m_btnInsert3   = null;           // Insert button: adress.
	private JButton         m_btnInsert4   = null;           // Insert button: zipcode.
	private JButton         m_btnInsert5   = null;           // Insert button: city.
	private JButton         m_btnInsert6   = null;           // Insert button: telephone.
	private JButton         m_btnInsert7   = null;           // Insert button: mobile.
	private JButton         m_btnInsert8   = null;           // Insert button: fax.
	private JButton         m_btnInsert9   = null;           // Insert button: Email.
	private JButton         m_btnInsert10  = null;           // Insert button: autre.
	private JButton         m_btnSTOP      = null;           // STOP button.
	
	//-----------------------------------------------------------------------------------------
	public CL_EmailHTMLAddUpdateDialog(CL_Controller _controller) {

		setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
		setTitle(CL_Translations.titleByID(3, CL_Application.m_sLang));
		setFrameIcon(new ImageIcon(CL_Path.getDefault() + "Images/fastemailer_ico.gif"));

		m_controller = _controller;
		
		// Each helper dialog receives only the controller.
		m_lnkDlg     = new CL_LinkDialog(m_controller);
		m_ImgDlg     = new CL_ImageDialog(m_controller);
		m_tableDlg   = new CL_TableDialog(m_controller);
		m_AIHTMLDlg  = new CL_AIHTMLDialog(m_controller);
		
		// Borderless modal "AI ..." banner shown while an AI request runs. Because it is modal,
		// the call that shows it does not return until the banner is hidden.
		m_dlg = new JDialog();
		m_dlg.setUndecorated(true);
		m_dlg.setModal(true);
		m_dlg.getContentPane().add(CL_AWT2.createLabel(FONT_ARIAL_BOLD_48, Color.BLACK, 100, 50, 0, "AI ..."));
		m_dlg.setResizable(false);
		m_dlg.pack();
		
		m_sDirectory = "";
		
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridBagLayout());
		// One GridBagConstraints object is reused for every cell, so each add resets the fields it
		// needs. The toolbar goes in row 0, the subject in row 2, the editor tabs in row 4 and the
		// attachments in row 5, and column 1 takes the extra width.
		GridBagConstraints c = new GridBagConstraints();
		c.fill    = GridBagConstraints.BOTH;
		c.anchor  = GridBagConstraints.WEST;
		c.ipadx   = 10;
		c.ipady   = 10;
		c.insets  = new Insets(5, 5, 5, 5);
		c.gridx   = 0;
		c.gridy   = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill    = GridBagConstraints.NONE;
		pnl.add(CL_AWT.createLabel120(CL_Translations.translateByID(59, CL_Application.m_sLang)), c); // Object.
		c.gridx   = 1;
		c.gridy   = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill    = GridBagConstraints.BOTH;
		m_txtObjet = CL_AWT.createTextField700();
	    pnl.add(m_txtObjet,c);
	    c.gridx   = 2;
	    c.gridy   = 2;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill    = GridBagConstraints.NONE;
	    pnl.add(m_btnAI = CL_AWT.createButton100(this, ""), c); // AI.
	    m_btnAI.setIcon(new ImageIcon(CL_Path.getDefault() + "Images/ai.png"));

		c.gridx   = 0;
		c.gridy   = 4;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill    = GridBagConstraints.NONE;
		JPanel pnlSL = new JPanel();
		pnlSL.setLayout(new GridLayout(2, 1, 3, 3));
		pnlSL.add(CL_AWT.createLabel120(CL_Translations.translateByID(60, CL_Application.m_sLang) + " (%EMAIL%)")); // Text.
		pnlSL.add(m_lblInLength = CL_AWT.createLabelB("(+ 0 Ko / 0)"));
		pnl.add(pnlSL, c);

		 // HTML viewer.
		 m_viewer = new JEditorPane();
		 m_viewer.setContentType("text/html;charset=utf-8");
		 m_viewer.setEditable(true);
		 // A single kit instance is kept in m_kit so that later insertHTML calls work with the
		 // same kit that is installed on the editor.
		 m_kit = new HTMLEditorKit();
		 m_viewer.setText("<html>\n" +
						  "  <head>\n" +
						  "    <meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n" +
						  "  </head>\n" +
					      "  <body>\n" +
						  "  </body>\n" +
					      "</html>\n" );
		 m_viewer.setEditorKit(m_kit);
		 // Keeps the toolbar in step with the text under the caret. With a selection it checks
		 // whether all characters share one style; without one it reads the character just before
		 // the caret.
		 m_viewer.addCaretListener(new CaretListener() {
			
			@Override
			public void caretUpdate(CaretEvent e) {
								
				// Dot and mark differ only when text is selected. The selection can run either
				// way, so the smaller of the two is treated as its start.
				if (e.getDot() != e.getMark()) {
					
					// Is it the same?
					boolean bIdem = true;
					// First element.
					Element firstElem = null;
					if (e.getDot() > e.getMark()) {
						firstElem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getMark());
					}
					if (e.getDot() < e.getMark()) {
						firstElem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getDot());
					}
					// First set of element attributes.
					AttributeSet firstAtts = firstElem.getAttributes();
							
					// Each later character of the selection, up to the one before its end, is
					// compared with the first character's attributes. Any difference in family,
					// size or colour blanks the matching combo (index 0) and clears bIdem.
					// Example: a selection from 10 to 14 checks offsets 11, 12 and 13 against
					// offset 10.
					for (int i = 1; i < Math.abs(e.getDot() - e.getMark()); i++) { // Begin with the second element.
						Element elem = null;
						if (e.getDot() > e.getMark()) {
							elem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getMark() + i);
						}
						if (e.getDot() < e.getMark()) {
							elem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getDot() + i);
						}
						AttributeSet atts = elem.getAttributes();
									
						if (firstAtts != atts) {

							// [MERGE] FONT FAMILY
							if (StyleConstants.getFontFamily(atts) != StyleConstants.getFontFamily(firstAtts)) {
								m_cboEmailFontNames.setSelectedIndex(0);
							}
							
							// [MERGE] FONT SIZE
							if (StyleConstants.getFontSize(atts) != StyleConstants.getFontSize(firstAtts)) {
								m_cboEmailFontSizes.setSelectedIndex(0);
							}
							
							// [MERGE] COLOR
							if (StyleConstants.getForeground(atts) != StyleConstants.getForeground(firstAtts)) {
								m_cboEmailColors.setSelectedIndex(0);
							}
							
							bIdem = false;
						}	
							
						firstElem = elem;
					} // for (int i...
							
					// When the whole selection shares one style, the buttons and combos show the
					// style of the last selected character, the one just before the far end.
					if (bIdem) {

						// [SAME] Select
						Element elem = null;
						if (e.getDot() > e.getMark()) {
							elem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getDot() - 1);
						}
						if (e.getMark() > e.getDot()) {
							elem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getMark() - 1);
						}
						AttributeSet atts = elem.getAttributes();

						// Toggle buttons mirror the style through setSelected. The combos are set
						// by value, so a family or size missing from their lists leaves the
						// current selection as it is.
						leftButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_LEFT);
						centerButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_CENTER);
						rightButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_RIGHT);
						justifiedButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_JUSTIFIED);
						boldButton.setSelected(StyleConstants.isBold(atts));
						italicButton.setSelected(StyleConstants.isItalic(atts));
        				underlineButton.setSelected(StyleConstants.isUnderline(atts));
        				strikeButton.setSelected(StyleConstants.isStrikeThrough(atts));
        				// Setting these combos fires their action listeners. For non-blank entries
        				// those listeners re-apply the shown family, size or colour to the
        				// selection and give the editor focus again.
        				m_cboEmailFontNames.setSelectedItem(StyleConstants.getFontFamily(atts) + "");
        				m_cboEmailFontSizes.setSelectedItem(StyleConstants.getFontSize(atts) + "");
        				m_cboEmailColors.setSelectedIndex(getColor(StyleConstants.getForeground(atts)));

					} // if (bIdem) {

				} else { // if (e.getDot() != e.getMark()) {

					// With no selection, the style comes from the character before the caret,
					// which is the one new typing continues.
					Element elem = ((HTMLDocument)m_viewer.getDocument()).getCharacterElement(e.getDot() - 1);
					AttributeSet atts = elem.getAttributes();

					leftButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_LEFT);
					centerButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_CENTER);
					rightButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_RIGHT);
					justifiedButton.setSelected(StyleConstants.getAlignment(atts) == StyleConstants.ALIGN_JUSTIFIED);
					boldButton.setSelected(StyleConstants.isBold(atts));
					italicButton.setSelected(StyleConstants.isItalic(atts));
	  				underlineButton.setSelected(StyleConstants.isUnderline(atts));
	  				strikeButton.setSelected(StyleConstants.isStrikeThrough(atts));
	  				m_cboEmailFontNames.setSelectedItem(StyleConstants.getFontFamily(atts) + "");
	  				m_cboEmailFontSizes.setSelectedItem(StyleConstants.getFontSize(atts) + "");
	  				m_cboEmailColors.setSelectedIndex(getColor(StyleConstants.getForeground(atts)));
					
				} // if (e.getDot() != e.getMark()) {
			}
		});

		 JScrollPane scrTexte = new JScrollPane(m_viewer);
         scrTexte.setPreferredSize(new Dimension(700, 275));
         
		 // source (divers).
		 m_taaTexte = new JTextArea("");
		 m_taaTexte.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
	     
		 // It is necessary to handle right to left for Arabic.
		 if (CL_Application.m_sLang.equals("ARA")) {
			m_taaTexte.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		 }
		 
		 JScrollPane scrHTML = new JScrollPane(m_taaTexte);
		 scrHTML.setPreferredSize(new Dimension(700, 275));

		 // font names.
		 GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
         // Entry 0 stays blank, so family i of the environment lands at index i + 1.
         String [] s = new String[e.getAvailableFontFamilyNames().length + 1];
         s[0] = "";
         for (int i = 0; i < e.getAvailableFontFamilyNames().length; i++) {
            s[i + 1] = e.getAvailableFontFamilyNames()[i];
         }
         m_cboEmailFontNames = CL_AWT.createCombo250FT(s);
         m_cboEmailFontNames.addActionListener(new ActionListener() {
			
         	@Override
			public void actionPerformed(ActionEvent e) {
         		// The blank entry applies nothing. Any other family goes through a StyledEditorKit
         		// action, which changes the selected text or, with no selection, the input
         		// attributes for new typing.
         		if (m_cboEmailFontNames.getSelectedIndex() > 0) {
	         		StyledEditorKit.FontFamilyAction newFontFamilyAction =
	         				new StyledEditorKit.FontFamilyAction("fontFamilyAction",
	         						m_cboEmailFontNames.getSelectedItem().toString());   
	         		newFontFamilyAction.actionPerformed(e);
         		}
         		// The editor gets focus back after each change, so typing continues in the body.
         		m_viewer.requestFocus();
			}
         });
         // Restoring the saved family fires the listener above. A saved value that is not one of
         // the list's strings leaves the combo unchanged.
         m_cboEmailFontNames.setSelectedItem(CL_Parameters.get("ADDMAILFONT"));

		 // font sizes.
		 String [] listSizes = {
				 "",
				 "8",
				 "9",
				 "10",
				 "11",
				 "12",
				 "14",
				 "16",
				 "18",
				 "20",
				 "22",
				 "24",
				 "26",
				 "28",
				 "36",
				 "48",
				 "72"
		 };
    	 m_cboEmailFontSizes = CL_AWT.createCombo40FT(listSizes);
    	 m_cboEmailFontSizes.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The size is parsed from the combo text, so choosing "14" applies 14 points.
				if (m_cboEmailFontSizes.getSelectedIndex() > 0) {
					StyledEditorKit.FontSizeAction newFontSizeAction = 
	        				new StyledEditorKit.FontSizeAction("fontSizeAction",
	        						Integer.parseInt(m_cboEmailFontSizes.getSelectedItem().toString()));
	        		newFontSizeAction.actionPerformed(e);
				}
        		m_viewer.requestFocus();
			}
		 });
		 // Restores the saved size. The constructor parses it just below, so the saved value must
		 // be one of the numeric entries.
		 m_cboEmailFontSizes.setSelectedItem(CL_Parameters.get("ADDMAILSIZE"));
		 
		 // Font colors.
		 String [] listColors = {
				 "",
				 CL_Translations.translateByID(185, CL_Application.m_sLang),
				 CL_Translations.translateByID(186, CL_Application.m_sLang),
				 CL_Translations.translateByID(187, CL_Application.m_sLang),
				 CL_Translations.translateByID(188, CL_Application.m_sLang),
				 CL_Translations.translateByID(189, CL_Application.m_sLang),
				 CL_Translations.translateByID(190, CL_Application.m_sLang),
				 CL_Translations.translateByID(191, CL_Application.m_sLang),
				 CL_Translations.translateByID(192, CL_Application.m_sLang),
				 CL_Translations.translateByID(193, CL_Application.m_sLang),
				 CL_Translations.translateByID(194, CL_Application.m_sLang),
				 CL_Translations.translateByID(195, CL_Application.m_sLang),
				 CL_Translations.translateByID(196, CL_Application.m_sLang)
		 };
		 m_cboEmailColors = CL_AWT.createCombo90FT(listColors);
		 m_cboEmailColors.addActionListener(new ActionListener() {
			 
			@Override
			public void actionPerformed(ActionEvent e) {
				// getColor() returns null for the blank entry, so index 0 leaves the text colour
				// unchanged.
				if (getColor() != null) {
					StyledEditorKit.ForegroundAction newForegroundAction = 
	        				new StyledEditorKit.ForegroundAction("foregroundAction",
	        						getColor());
	        		newForegroundAction.actionPerformed(e);
				}
        		m_viewer.requestFocus();
			}
		 });
		 // ADDMAILCOLOR holds a combo index, not a colour, and must parse as an integer, otherwise
		 // the constructor throws NumberFormatException.
		 m_cboEmailColors.setSelectedIndex(Integer.parseInt(CL_Parameters.get("ADDMAILCOLOR")));

		 // The editor's default font and colour come from the restored combo values.
		 m_viewer.setFont(new Font(m_cboEmailFontNames.getSelectedItem().toString(),
							 	   Font.PLAIN,
				 				   Integer.parseInt(m_cboEmailFontSizes.getSelectedItem().toString())));
		 m_viewer.setForeground(getColor());

		 // The text is cleared so that buttons built from actions show only their icons.
		 undoButton.setText(""); redoButton.setText(""); boldButton.setText("");
		 italicButton.setText(""); underlineButton.setText(""); strikeButton.setText(""); cutButton.setText("");
		 copyButton.setText(""); pasteButton.setText(""); leftButton.setText("");
		 centerButton.setText(""); rightButton.setText("");	justifiedButton.setText("");

		 undoButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/undo.png"));
		 redoButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/redo.png"));
		 boldButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/bold.png"));
		 italicButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/italic.png"));
		 underlineButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/underline.png"));
		 strikeButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/strike.png"));
		 cutButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/cut.png"));
		 copyButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/copy.png"));
		 pasteButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/paste.png"));
		 leftButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/alignleft.png"));
		 centerButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/aligncenter.png"));
		 rightButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/alignright.png"));
		 justifiedButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/alignjustified.png"));
		 linkButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/anchor.png"));
		 imageButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/img.png"));
		 returnButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/return.png"));
		 spaceButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/space.png"));
		 lineButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/line.png"));
		 tableButton.setIcon(new ImageIcon(CL_Path.getDefault() + "images/table.png"));

		 undoButton.setPreferredSize(new Dimension(25, 25));
		 redoButton.setPreferredSize(new Dimension(25, 25));
		 boldButton.setPreferredSize(new Dimension(25, 25));
		 italicButton.setPreferredSize(new Dimension(25, 25));
		 underlineButton.setPreferredSize(new Dimension(25, 25));
		 strikeButton.setPreferredSize(new Dimension(25, 25));
		 cutButton.setPreferredSize(new Dimension(25, 25));
		 copyButton.setPreferredSize(new Dimension(25, 25));
		 pasteButton.setPreferredSize(new Dimension(25, 25));
		 leftButton.setPreferredSize(new Dimension(25, 25));
		 centerButton.setPreferredSize(new Dimension(25, 25));
		 rightButton.setPreferredSize(new Dimension(25, 25));
		 justifiedButton.setPreferredSize(new Dimension(25, 25));
		 linkButton.setPreferredSize(new Dimension(25, 25));
		 imageButton.setPreferredSize(new Dimension(25, 25));
		 returnButton.setPreferredSize(new Dimension(25, 25));
		 spaceButton.setPreferredSize(new Dimension(25, 25));
		 lineButton.setPreferredSize(new Dimension(25, 25));
		 tableButton.setPreferredSize(new Dimension(25, 25));

		 // Ctrl+Z and Ctrl+Y are entered in the viewer's input map, with the undo and redo action
		 // objects as their keys.
		 m_viewer.getInputMap().put(KeyStroke.getKeyStroke("control Z"), undoAction);
		 m_viewer.getInputMap().put(KeyStroke.getKeyStroke("control Y"), redoAction);

		 // Fresh manager and handler objects replace those made by the field initializers, which
		 // ran before this body. The handler is attached to the viewer's current document.
		 undo = new UndoManager(); // manager undo.
		 undoHandler = new UndoHandler();
		 m_viewer.getDocument().addUndoableEditListener(undoHandler);
		 // Starting from an empty history means the initial page cannot be undone.
		 resetUndoManager();
		 
		 // font toolbar
		 JToolBar bar = new JToolBar();
		 bar.setFloatable(false);
		 bar.add(m_cboEmailFontNames);
		 bar.add(m_cboEmailFontSizes);
	 	 bar.add(m_cboEmailColors);
		 
		 // undo and redo.
		 bar.add(undoButton);
		 bar.add(redoButton);
		 bar.addSeparator();
		 
		 bar.add(boldButton);
		 bar.add(italicButton);
		 bar.add(underlineButton);
		 bar.add(strikeButton);
		 bar.addSeparator();
		 
		 bar.add(cutButton);
		 bar.add(copyButton);
		 bar.add(pasteButton);
		 bar.addSeparator();
		 
		 bar.add(leftButton);
		 bar.add(centerButton);
		 bar.add(rightButton);
		 bar.add(justifiedButton);
		 bar.addSeparator();
		 
		 bar.add(imageButton);
		 bar.add(linkButton);
		 bar.addSeparator();
		 
		 bar.add(returnButton);
		 bar.add(spaceButton);
		 bar.addSeparator();
		 
		 bar.add(lineButton);
		 bar.addSeparator();
		 
		 bar.add(tableButton);

		 // The image, link and table buttons only show their dialogs; these listeners insert
		 // nothing themselves.
		 imageButton.addActionListener(new ActionListener() {
				
			public void actionPerformed(ActionEvent e) {

				// image dialog.
				m_ImgDlg.setVisible(true);
			}
		 });		

		 linkButton.addActionListener(new ActionListener() {
				
			public void actionPerformed(ActionEvent e) {

				// link dialog.
				m_lnkDlg.setVisible(true);
			}
		 });		
		
		 returnButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Inserts at the caret with no tags popped or pushed (0, 0), naming BR as the tag
				// to insert. BadLocationException and IOException are ignored.
				try {
					m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
							m_viewer.getCaretPosition(),
				            "<BR>",
							0,
							0,
							HTML.Tag.BR);
					m_viewer.requestFocus();
					m_viewer.setCaretPosition(m_viewer.getCaretPosition());
									
				} catch (BadLocationException | IOException e1) {
				}
			}
		 });
				
		 spaceButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {
					// The non-breaking space is wrapped in a FONT tag so that it goes in as inline
					// content at the caret.
					m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
							m_viewer.getCaretPosition(),
				            "<Font>&nbsp;</Font>",
							0,
							0,
							HTML.Tag.FONT);
					m_viewer.requestFocus();
									
				} catch (BadLocationException | IOException e1) {
				}
			}
		 });
				
		 lineButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {
					m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
							m_viewer.getCaretPosition(),
							"<HR>",
							0,
							0,
							HTML.Tag.HR);
					m_viewer.requestFocus();
					m_viewer.setCaretPosition(m_viewer.getCaretPosition());
										
				} catch (BadLocationException | IOException e1) {
				}
			}
		 });
				
		 tableButton.addActionListener(new ActionListener() {
				
			public void actionPerformed(ActionEvent e) {

				// table dialog.
				m_tableDlg.setVisible(true);
			}
		 });
		 
		 // The toolbar spans all three columns of row 0, and gridwidth is set back to 1 straight
		 // afterwards.
		 c.gridx     = 0;
		 c.gridy     = 0;
		 c.gridwidth = 3;
		 pnl.add(bar, c);

		 c.gridx     = 1;
		 c.gridy     = 4;
		 c.gridwidth = 1;
		 c.weightx   = 1;
		 c.weighty   = 1;
		 c.fill      = GridBagConstraints.BOTH;

		 // Tab Pane.
		 m_tabPane = new JTabbedPane();
		 // Tab Pane: EDIT.
		 m_tabPane.addTab("EDIT", scrTexte);
		 // Tab Pane: HTML.
		 m_tabPane.addTab("HTML", scrHTML);
		 // Keeps the two views in step. Opening EDIT parses the raw source into the editor, and
		 // opening HTML serializes the editor into the text area, so edits made in the hidden view
		 // are carried over only by this switch.
		 m_tabPane.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
				if (m_tabPane.getSelectedIndex() == 0) {
					
					m_viewer.setText(m_taaTexte.getText());
					m_viewer.repaint();
			    	
				} else if (m_tabPane.getSelectedIndex() == 1) {
			    	
					m_taaTexte.setText(new String(getSource()));
			    	
				}
			}
		});
		 pnl.add(m_tabPane, c);
				    
		 JPanel pnlInserts = new JPanel();
		 // Thirteen rows: eleven placeholder buttons, a spacer label and the STOP button.
		 pnlInserts.setLayout(new GridLayout(13, 1, 3, 3));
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
		 pnlInserts.add(m_btnSTOP = CL_AWT.createButton100(this, ""));
		 m_btnSTOP.setIcon(new ImageIcon(CL_Path.getDefault() + "Images/stop2.png"));
	    c.gridx   = 2;
		 c.gridy   = 4;
		 c.weightx = 0.0;
		 c.weighty = 0.0;
		 c.fill    = GridBagConstraints.NONE;
		 pnl.add(pnlInserts, c);
				
	    c.gridx     = 0;
		 c.gridy     = 5;
		 // Length.
		 JPanel pnlSL2 = new JPanel();
		 pnlSL2.setLayout(new GridLayout(2, 1, 3, 3));
		 pnlSL2.add(CL_AWT.createLabel120(CL_Translations.translateByID(61, CL_Application.m_sLang))); // Length.
		 pnlSL2.add(m_lblLength = CL_AWT.createLabelB("0 Ko / 0"));
		 pnl.add(pnlSL2, c);
		
		 // Attached files.
		 m_modAttachedFiles = new DefaultListModel<String>();
		 m_lstAttachedFiles = new JList<String>(m_modAttachedFiles);
		 m_lstAttachedFiles.setFont(CL_AWT.getFont(FONT_ARIAL_BOLD_14));
		 m_lstAttachedFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		 JScrollPane scrPJ = new JScrollPane(m_lstAttachedFiles);
		 scrPJ.setPreferredSize(new Dimension(700, 80));
		 c.gridx   = 1;
	    c.gridy   = 5;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.fill    = GridBagConstraints.BOTH;
	    pnl.add(scrPJ, c);		

		 // Add & Delete files.
		 JPanel pnlBtnPJ = new JPanel();
		 pnlBtnPJ.setLayout(new GridLayout(2, 1, 3, 3));
		 pnlBtnPJ.add(m_btnAdd = CL_AWT.createButton120(this, CL_Translations.translateByID(62, CL_Application.m_sLang))); // Add. 
		 pnlBtnPJ.add(m_btnDelete = CL_AWT.createButton120(this, CL_Translations.translateByID(63, CL_Application.m_sLang))); // Delete. 
		 c.gridx   = 2;
	    c.gridy   = 5;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill    = GridBagConstraints.NONE;
	    pnl.add(pnlBtnPJ, c);
	    
	    getContentPane().add(pnl, BorderLayout.CENTER);

	    // Save and Cancel button.
	    JPanel pnlSouth = new JPanel();
	    pnlSouth.add(m_btnPrintEDIT = CL_AWT.createButton200(this, CL_Translations.translateByID(177, CL_Application.m_sLang) + " (EDIT)")); // Print.
	    pnlSouth.add(m_btnPrintHTML = CL_AWT.createButton200(this, CL_Translations.translateByID(177, CL_Application.m_sLang) + " (HTML)")); // Print.
	    pnlSouth.add(m_btnTest      = CL_AWT.createButton120(this, CL_Translations.translateByID(116, CL_Application.m_sLang))); // Test.
	    pnlSouth.add(m_btnSave      = CL_AWT.createButton120(this, CL_Translations.translateByID(54, CL_Application.m_sLang)));  // Save.
	    pnlSouth.add(m_btnSaveQuit  = CL_AWT.createButton200(this, CL_Translations.translateByID(46, CL_Application.m_sLang)));  // Save and Quit.
	    pnlSouth.add(m_btnCancel    = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));  // Quit.
	    getContentPane().add(pnlSouth, BorderLayout.SOUTH);

	    // Whenever the controller window gains focus, the tabs flip to HTML and back to EDIT. If
	    // EDIT was showing, the editor is serialized into the source and parsed back; if HTML was
	    // showing, only the second switch fires and the raw source is loaded into the editor.
	    m_controller.addWindowFocusListener(new WindowAdapter() {

	        public void windowGainedFocus(WindowEvent e) {
	        	m_tabPane.setSelectedIndex(1);
	        	m_tabPane.setSelectedIndex(0);
	        	m_txtObjet.requestFocus();
	        }
	    });
	    
	    pack();
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setVisible(false);
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Save parameters.
	 */
	private void saveParameters() {

		// The font family and size are stored as text and the colour as its combo index. The
		// constructor and initialize() read all three back.
		CL_Parameters.set("ADDMAILFONT", m_cboEmailFontNames.getSelectedItem().toString());
		CL_Parameters.set("ADDMAILSIZE", m_cboEmailFontSizes.getSelectedItem().toString());
		CL_Parameters.set("ADDMAILCOLOR", m_cboEmailColors.getSelectedIndex() + "");

	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * AI ^ apply.
	 */
	public void aiApply() {
		
		// Two threads are started. The first has the modal "AI ..." panel shown on the Swing
		// thread, where the second hides it at the end of its run.
		new CL_AIThreadRunning().start();
		new CL_AIThread().start();

	}
	
	//-----------------------------------------------------------------------------------------
	private JDialog 	m_dlg = null; // thread running.

	//-----------------------------------------------------------------------------------------
	/**
	 * AI thread running.
	 */
	class CL_AIThreadRunning extends Thread {
		
		//-----------------------------------------------------------------------------------------
		public void run() {
			
			// Shown through invokeLater because Swing components belong to the event thread.
			// setVisible(true) on the modal banner returns only once CL_AIThread hides it.
			SwingUtilities.invokeLater(() -> {
				m_dlg.setLocationRelativeTo(CL_Application.m_controller);
				m_dlg.setVisible(true);
			});

		}

	} // class CL_AIThreadRunning extends Thread

	
	//-----------------------------------------------------------------------------------------
	/**
	 * AI thread.
	 */
	class CL_AIThread extends Thread {
		
		//-----------------------------------------------------------------------------------------
		public void run() {
			
			// The else-if below binds to the inner if, so both the TEXT and the IMAGE branch run
			// only when AI is enabled. Translation further down is checked on its own.
			if (m_controller.getTranslateAIOptionsDialog().isAI())
			if (m_controller.getTranslateAIOptionsDialog().getTypeIA().equals("TEXT")) {
				
				String sAI = AI(m_controller.getTranslateAIOptionsDialog().getLLMIA());
				// An empty reply, which is what AI() returns when no text came back, or the reply
				// "#ERR" leaves the email untouched.
				if (!sAI.equals("") && !sAI.equals("#ERR")) {
				
					if (sAI.contains("<body>")) {
					
						
						// Refresh viewer.
						if (m_tabPane.getSelectedIndex() == 0) {
							
							// While EDIT is showing, the raw source may lag behind the editor, so
							// it is rebuilt from the editor before the reply is spliced into it.
							m_taaTexte.setText(new String(getSource()));
							
						} //if (m_tabPane.getSelectedIndex() == 0) {

						// Only the part of the reply between "<body>" and "</body>" (or its end,
						// when "</body>" is missing) is kept, and it is placed before the email's
						// own closing body tag. Example: the reply
						// "<html><body><p>Hi</p></body></html>" appends "<p>Hi</p>".
						m_taaTexte.setText(m_taaTexte.getText().replace("</body>",
								sAI.substring(sAI.indexOf("<body>") + 6,
										sAI.contains("</body>") ? sAI.indexOf("</body>") : sAI.length()) + "</body>"));
						
						m_viewer.setText(m_taaTexte.getText());
						
					} else { // if (sAI.contains("<body>")) {
						
						// A reply without a body tag is appended whole in front of the closing
						// body tag, and the editor is then reparsed from the result.
						m_taaTexte.setText(m_taaTexte.getText().replace("</body>",
								sAI + "</body>"));
						
						m_viewer.setText(m_taaTexte.getText());
						
					}
		
				}
				
			} else if (m_controller.getTranslateAIOptionsDialog().getTypeIA().equals("IMAGE")) {
				
				String sURL = AI(m_controller.getTranslateAIOptionsDialog().getLLMIA());
				if (!sURL.equals("") && !sURL.equals("#ERR")) {
				
					String sFilename = "";
					// The file name is the last path segment before any query string, or the part
					// starting at "img-" when the path has such a segment. Example:
					// ".../img-7.png?k=1" gives "img-7.png", "a/b/pic.png?s=2" gives "pic.png",
					// and "a/b/pic.png" gives "pic.png".
					if (sURL.indexOf("?") > 0) {
						
						if (sURL.indexOf("/img-") > 0) {
							
							sFilename = sURL.substring(sURL.lastIndexOf("/img-") + 1,
									                   sURL.lastIndexOf("?"));
							
						} else {
						
							sFilename = sURL.substring(sURL.lastIndexOf("/") + 1,
				                                           sURL.lastIndexOf("?"));
						}

					} else {
						sFilename = sURL.substring(sURL.lastIndexOf("/") + 1);
					}
					
					// The image is saved in the temporary folder and inserted through a file URL
					// at a fixed 1024 by 1024 size. The file name also serves as its alt and title
					// text.
					CL_Downloads.downloadFile(sURL, PATH_TEMP + sFilename);
					
					sURL = "<img src=\"file:///" + PATH_TEMP + sFilename + "\" width=\"1024\" height=\"1024\" alt=\"" + sFilename + "\" title=\"" + sFilename + "\" /><br/>";
				
					// Refresh viewer.
					if (m_tabPane.getSelectedIndex() == 0) {
					
						m_taaTexte.setText(new String(getSource()));
					
					} 
				
					m_taaTexte.setText(m_taaTexte.getText().replace("</body>",
							sURL + "</body>"));

					m_viewer.setText(m_taaTexte.getText());

				}
				
			} // } else if (m_controller.getTranslateAIOptionsDialog().getTypeIA().equals("IMAGE")) {
			
			// Translate.
			if (m_controller.getTranslateAIOptionsDialog().isTranslate()) {
				
				// The source is reparsed with Jsoup and rebuilt from its head plus the translated
				// body. The result replaces the editor content; the raw source area is not touched
				// here.
				Document doc = Jsoup.parse(new String(getSource()),"UTF-8");
				m_viewer.setText("<html>"+ doc.head() + translateHtmlContent(doc.body()) + "</html>");
				
			}

			// Dialog box (wait), once shown: hidden before it shows, it would stay up. Hidden on
			// the Swing thread, where it is shown, so the hiding ends its modal wait.
			while (!m_dlg.isShowing()) Thread.onSpinWait();
			SwingUtilities.invokeLater(() -> m_dlg.setVisible(false));
		}
		
		//-----------------------------------------------------------------------------------------
		private String translateHtmlContent(org.jsoup.nodes.Element element) {
				
			StringBuilder translatedContent = new StringBuilder();
			
			NodeTraversor.traverse(new NodeVisitor() {
				@Override
				public void head(Node node, int depth) {
					// alt and title are translated in place before the tag is written, so the
					// written attributes carry the translations. The substring test on the
					// attribute string is followed by a non-empty check of the real attribute.
					// Nodes that are neither elements nor text, such as comments, are not written.
					if (node instanceof org.jsoup.nodes.Element) {
						org.jsoup.nodes.Element element = (org.jsoup.nodes.Element) node;

						if (node.attributes().toString().toLowerCase().contains("alt")
								&& !node.attr("alt").equals("")) {
							node.attr("alt", translate(node.attr("alt")));
						}

						if (node.attributes().toString().toLowerCase().contains("title")
								&& !node.attr("title").equals("")) {
							node.attr("title", translate(node.attr("title")));
						}

						translatedContent.append("<").append(element.tagName());
						translatedContent.append(node.attributes().toString());
						translatedContent.append(">");
						
					} else if (node instanceof TextNode) {
						
						TextNode textNode = (TextNode) node;
						// Whitespace-only text is kept as it is and needs no service call. Other
						// text is translated and then entity-escaped, so a character such as < in
						// a translation cannot open a tag.
						if (textNode.text().trim().equals("")) {

							translatedContent.append(textNode.text());
							
						} else {
						
							String translatedText = translate(textNode.text());
							translatedContent.append(org.jsoup.nodes.Entities.escape(translatedText));
							
						}
					}
				}

				@Override
				public void tail(Node node, int depth) {
					// Images have no closing tag.
					if (node instanceof org.jsoup.nodes.Element
							&& !((org.jsoup.nodes.Element) node).tagName().equals("img")) {
						org.jsoup.nodes.Element element = (org.jsoup.nodes.Element) node;
						translatedContent.append("</").append(element.tagName()).append(">");
					}
				}
			}, element);
			
			return translatedContent.toString();
		}

		
	} // class CL_AIThread extends Thread

	//-----------------------------------------------------------------------------------------
	/**
	 * Translate the source text.
	 * 
	 * @param _sTextToTranslate - source text to translate.
	 * @return target text.
	 */
	private String translate(String _sTextToTranslate) {

		// Provider 1 or 2 sends the text for online translation between the option dialog's source
		// and target codes. Any other setting, or an empty result, returns the text unchanged.
		if (m_controller.getTranslateAIOptionsDialog().getTranslate() == 1) { // google.
			
			CL_Translate tr = new CL_Translate();
			tr.translateOnLine("POST", 
					           "TRANSLATE_GOOGLE", 
	           		           m_controller.getTranslateAIOptionsDialog().getESREf(),
	               		       _sTextToTranslate,
	               		       m_controller.getTranslateAIOptionsDialog().getCodeSource(),
	               		       m_controller.getTranslateAIOptionsDialog().getCodeTarget());
				
			if (!tr.getTranslatedText().equals("")) {
					
					// The option dialog's counter shows the usage count and the days left, for
					// example "12 (300/365)".
					m_controller.getTranslateAIOptionsDialog().setCount(tr.getCount() + " (" + tr.getDaysLeft() + "/365)");
					return tr.getTranslatedText();
					
			}
			
			tr = null; 
			
		} else if (m_controller.getTranslateAIOptionsDialog().getTranslate() == 2) { // microsoft.
			
			CL_Translate tr = new CL_Translate();
			tr.translateOnLine("POST", 
					           "TRANSLATE_MICROSOFT", 
	           		    	   m_controller.getTranslateAIOptionsDialog().getESREf(),
	               		       _sTextToTranslate,
	               		       m_controller.getTranslateAIOptionsDialog().getCodeSource(),
	               		       m_controller.getTranslateAIOptionsDialog().getCodeTarget());
			
			if (!tr.getTranslatedText().equals("")) {
					
				m_controller.getTranslateAIOptionsDialog().setCount(tr.getCount() + " (" + tr.getDaysLeft() + "/365)");
				return tr.getTranslatedText();
					
			}
			
			tr = null; 
			
		}
		
		return _sTextToTranslate; // by default.
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Launch a new AI.
	 * 
	 * @param _sAI - AI.
	 */
	private String AI(String _sAI) {

		// The prompt is the AI dialog's instruction with %EMAIL% replaced by the current HTML
		// source, followed by a request for an HTML answer between body tags. Example: "Shorten
		// %EMAIL%" becomes "Shorten <html>...</html> (ANSWER IN HTML ...)".
		CL_AI ai = new CL_AI();
		ai.AIonLine("POST", 
				    _sAI, 
				    m_controller.getTranslateAIOptionsDialog().getESREf(),
				    m_AIHTMLDlg.getInstructionAI().replace("%EMAIL%", new String(getSource()))
				    + " (ANSWER IN HTML BETWEEN THE BODY TAG WITH NO FOOTER)");
			
		// An empty response gives ""; a non-empty one is returned after the usage counter is
		// updated.
		if (!ai.getResponseText().equals("")) {
			
			m_controller.getTranslateAIOptionsDialog().setCount(ai.getCount() + " (" + ai.getDaysLeft() + "/365)");
			return ai.getResponseText();
			
		}

		ai = null;
		
		return "";
	}

	
	//-----------------------------------------------------------------------------------------
	/**
	 * Set the lengths.
	 */
	private void setLengths() {

		// Total length of attached files.
		long lLength = 0;
		// File.length() gives 0 for a path that no longer exists, so a missing attachment adds
		// nothing to the total; controls() reports such files instead.
		for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {

			lLength += new File(m_modAttachedFiles.getElementAt(i)).length();

		}
		
		// in line attached files.
		ArrayList <CL_BeanAttachedFile> arl = null;
		
		// Embedded images are read from storage under whichever ID owns this session's records:
		// the bean's ID when updating, the reserved ID otherwise.
		if (m_isUpdate) {
			arl = CL_AttachedFiles.selectAllByEmailID(m_bm.getID());
		} else {
			arl = CL_AttachedFiles.selectAllByEmailID(m_iEmailID);
		}
		
		long lLength2 = 0;
		int iSize = 0;
		for (int i = 0; i < arl.size(); i++) {
			
			// Only local embedded images are counted, meaning records flagged HTML whose path does
			// not start with "http".
			if (arl.get(i).getIsHTML() && !arl.get(i).getAttachedFile().startsWith("http")) {
			
				lLength2 += new File(arl.get(i).getAttachedFile()).length();
				iSize++;
			
			}
		}
				
		// Example: two files of 1000 and 500 bytes give "1.5 Ko / 2", and one 2500000-byte
		// embedded image gives "(+2.5 Mo / 1)".
		m_lblLength.setText(giga(lLength + "") + " / " + m_modAttachedFiles.getSize());
		m_lblInLength.setText("(+" + giga(lLength2 + "") + " / " + iSize  + ")");
		
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Give the length of the file in Ko, Mo, Go.
	 *
	 * @param _sValue - string value.
	 * @return string value.
	 */
	private String giga(String _sValue) {
		
		// Units are decimal, and a value moves to the next unit only above each bound. 1500 gives
		// "1.5 Ko", 2500000 gives "2.5 Mo", 1001 gives "1001.0 o" (a float prints with .0), and 0
		// gives "0 o". A string that is not a decimal integer throws NumberFormatException.
		float f = Long.parseLong(_sValue);
		if (f > 1000000000) {
			return dec(f/1000000000) + " Go";
		} else if (f > 1000001) { // bytes to Mo.
			return dec(f/1000000) + " Mo";
		} else if (f > 1001) {
			return dec(f/1000) + " Ko";
		} else if (f > 0) {
			return f + " o";
		}

		return "0 o";
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Keeps one decimal place of a float.
	 *
	 * @param _f - float value.
	 * @return string float value with one decimal place.
	 */
	private String dec(float _f) {
		
		// Cuts to one digit after the point without rounding: 1.56 gives "1.5", while "2.0" is
		// returned unchanged.
		String s = _f + "";
		if (s.indexOf(".") > 0) {
			if (s.substring(s.indexOf(".")).length() > 2) {
				return s.substring(0, s.indexOf(".") + 2);
			} else {
				return s;
			}
		} else {
			return s;
		}
		
	}
	
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Set a bean mail.  
	 * 
	 * @param _bm - bean mail.
	 */
	public void setBeanMail(CL_BeanEmail _bm) {
		
		// Update mode makes the bean's ID the owner of attachment records in setLengths,
		// saveOperation, addImage, addLinkImage and testEmail.
		m_isUpdate = true;
		
		// EDIT is selected first. If HTML was showing, the switch copies the old raw source into
		// the editor, and the new text set below then replaces it.
		m_tabPane.setSelectedIndex(0);

	    m_bm = _bm;
	    // A bean whose subject is null leaves the previous subject and body on screen.
	    if (m_bm.getSubject() != null) {
	    	
			m_txtObjet.setText(m_bm.getSubject());
			m_viewer.setText(m_bm.getTexte());
			m_taaTexte.setText(m_bm.getTexte());
			
	    }
	
		// Removing the handler before adding it keeps one registration on the viewer's document.
		// The reset then throws away the edits recorded while the text was loaded.
		if (m_viewer.getDocument() != null) {
			m_viewer.getDocument().removeUndoableEditListener(undoHandler);
		}
		m_viewer.getDocument().addUndoableEditListener(undoHandler); // manager undo.
		resetUndoManager();

	    m_modAttachedFiles.removeAllElements();
	    // Only ordinary attachments are listed. Embedded images stay as records tied to their img
	    // elements.
	    ArrayList <CL_BeanAttachedFile> al = CL_AttachedFiles.selectAllNoHTMLByEmailID(m_bm.getID());
		for (int i = 0; i < al.size(); i++) {
			m_modAttachedFiles.addElement(al.get(i).getAttachedFile());
		}
		
		setLengths();
		
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Insert a table.  
	 * 
	 * @param _sRow - row number.
	 * @param _sColumn - column number.
	 */
	public void insertTable(String _sRow,
			                String _sColumn) {

		// Builds one header row in the combo color plus _sRow blank rows, each with _sColumn
		// cells holding a non-breaking space (the HTML reader drops an empty cell that ends the
		// document). Example: "2" and "3" give 3 rows of 3 cells. Non-numeric input throws
		// NumberFormatException before anything is inserted.
		String s = "<TABLE bordercolor='" + getColorFrom() + "' border='1'>" ;
		s += "<TR>";
		for (int column = 0; column < Integer.parseInt(_sColumn); column++) {
			// The header cells take the colour chosen in the colour combo; with the blank entry,
			// the colour attributes are empty strings.
			s += "<TD bgcolor='" + getColorFrom() + "'>&nbsp;</TD>";
		}
		s += "</TR>";
		for (int row = 0; row < Integer.parseInt(_sRow); row++) {
			s += "<TR>";
			for (int column = 0; column < Integer.parseInt(_sColumn); column++) {
				s += "<TD>&nbsp;</TD>";
			}
			s += "</TR>";
		}
		s += "</TABLE>" ;

		try {
			m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
					m_viewer.getCaretPosition(),
		            s,
					0,
					0,
					HTML.Tag.TABLE);
			m_viewer.requestFocus();
			m_viewer.setCaretPosition(m_viewer.getCaretPosition());
		
		} catch (BadLocationException | IOException e1) {
		}
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Insert tag.
	 * 
	 * @param _sTag - tag to insert.
	 */
	private void insertTag(String _sTag) {
		
		try {
			// The placeholder is wrapped in a FONT tag so it goes in as inline text at the caret.
			// Errors are printed, and the editor still gets focus back.
			m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
					m_viewer.getCaretPosition(),
					"<Font>" + _sTag + "</Font>",
					0,
					0,
					HTML.Tag.FONT);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		m_viewer.requestFocus();
	}

	/**
	 * Address that testEmail sends to. It starts as "@" and keeps the last value entered, which is
	 * offered as the default at the next test.
	 */
	private String m_sEmail = "@";
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Action performed.
	 * 
	 * @param e - ActionEvent.
	 */
	public void actionPerformed(ActionEvent e) {

		// Dispatches by comparing the event source with the button fields. The editor toolbar
		// buttons have their own listeners or actions and never reach this method.
		if (e.getSource() == m_btnTest) { // Test.
			
			// Email addresse.
			m_sEmail = CL_OptionPane.showInputDialog(m_controller,
					 						         SOFTWARE,
					 						         CL_AWT.createLabel(CL_Translations.translateByID(165, CL_Application.m_sLang)), // Email addresse.
					 						         m_sEmail,
					 						         50);
			
			// A test runs only for a non-null address that CL_Validate accepts; otherwise nothing
			// is shown.
			if (m_sEmail != null && CL_Validate.isEmailValid(m_sEmail)) {
				
				if (testEmail()) {
					CL_OptionPane.showMessageDialog(m_controller,
												    CL_AWT.createLabel(CL_Translations.translateByID(161, CL_Application.m_sLang)), // Test OK.
												    SOFTWARE,JOptionPane.INFORMATION_MESSAGE);
				} else {
					CL_OptionPane.showMessageDialog(m_controller,
							CL_AWT.createLabel(CL_Translations.translateByID(162, CL_Application.m_sLang)), // Test Failed.
							SOFTWARE,JOptionPane.ERROR_MESSAGE);
				}
				
			}
			
		} else if (e.getSource() == m_btnAI) { // AI.

			// Selecting EDIT first copies any raw-source edits into the editor, whose content the
			// AI prompt later reads through getSource().
			m_tabPane.setSelectedIndex(0);
			
			m_AIHTMLDlg.setLocationRelativeTo(m_controller);
			m_AIHTMLDlg.setVisible(true);
				
		}  else if (e.getSource() == m_btnInsert0) { // Insert company.
			
			// Each placeholder button inserts its marker at the caret in the same way, for example
			// !!SOCIETE!! for Insert0.
			insertTag("!!SOCIETE!!");
			
		}	 else if (e.getSource() == m_btnInsert1) { // Insert firstname.
			
			insertTag("!!PRENOM!!");
			
		} else if (e.getSource() == m_btnInsert2) { // Insert Lastname.
			
			insertTag("!!NOM!!");
			
		} else if (e.getSource() == m_btnInsert3) { // Insert Adress.
			
			insertTag("!!ADRESSE!!");
			
		} else if (e.getSource() == m_btnInsert4) { // Insert Zipcode..
			
			insertTag("!!CP!!");
			
		} else if (e.getSource() == m_btnInsert5) { // Insert City.
			
			insertTag("!!VILLE!!");
			
		} else if (e.getSource() == m_btnInsert6) { // Insert Telephone.
			
			insertTag("!!TEL!!");
			
		} else if (e.getSource() == m_btnInsert7) { // Insert Mobile.
			
			insertTag("!!GSM!!");
			
		} else if (e.getSource() == m_btnInsert8) { // Insert Fax.
			
			insertTag("!!FAX!!");
			
		} else if (e.getSource() == m_btnInsert9) { // Insert Email.
			
			insertTag("!!EMAIL!!");
			
		} else if (e.getSource() == m_btnInsert10) { // Insert Autre.
			
			insertTag("!!AUTRE!!");
			
		} else if (e.getSource() == m_btnSTOP) { // STOP.

			try {
				// Inserts a mailto link whose address, subject and text are built from the
				// placeholders !!FROM_OR_REPLYTO!! and !!EMAIL!!, left in the body exactly as
				// written.
				m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
						        m_viewer.getCaretPosition(),
						        "<a href='mailto:!!FROM_OR_REPLYTO!!?subject=STOP%20!!EMAIL!!'>STOP !!EMAIL!!</a>",
						        0,
						        0,
						        HTML.Tag.A);
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			
			m_viewer.requestFocus();
			
		} else if (e.getSource() == m_btnAdd) { // Add files.
			
			File file = CL_OptionOpenPane.showOpenDialogFile(
					m_controller, 
					new JFileChooser(),
					CL_Translations.translateByID(64, CL_Application.m_sLang), // Add attached file.
					CL_Translations.translateByID(57, CL_Application.m_sLang), // Open
					new File(m_sDirectory));
			// A chooser that returns null, or a file that does not exist, changes nothing.
			if (file != null && file.exists()) {

				// The chosen file's full path is kept as the next starting location and is also
				// the value added to the list.
				m_sDirectory = file.getPath();
				
				// A path already in the list is not added again, but the lengths are refreshed
				// either way.
				if (!isFound(file.getPath())) {
					
					m_modAttachedFiles.addElement(m_sDirectory);

				}
				
				setLengths();

			}
			
		} else if (e.getSource() == m_btnDelete) { // Delete files.

			int index = m_lstAttachedFiles.getSelectedIndex();
			
			// An index of -1 means nothing is selected, so nothing is removed.
			if (index >= 0) {
				m_modAttachedFiles.remove(index);
				m_lstAttachedFiles.setModel(m_modAttachedFiles);
				setLengths();
			}


		} else if (e.getSource() == m_btnSave) { // save.
			
			// Save runs in this order: validate, store the style parameters, write the email and
			// its attachments, refresh the controller's views, then confirm.
			if (controls()) {
				
				saveParameters();
				saveOperation();
				m_controller.refreshAll();
				
				CL_OptionPane.showMessageDialog(m_controller,
						                        CL_AWT.createLabel(CL_Translations.translateByID(107, CL_Application.m_sLang)), // Validated!
						                        SOFTWARE, JOptionPane.INFORMATION_MESSAGE);
				
			}
			
		} else if (e.getSource() == m_btnSaveQuit) { // save and quit.

			// Same steps as Save, but the frame is hidden before the refresh and no confirmation
			// is shown.
			if (controls()) {
		
				saveParameters();
				saveOperation();
				setVisible(false);
				m_controller.refreshAll();
			}
			
		} else if (e.getSource() == m_btnCancel) { // Cancel.
			
			// For a new email, the records that embedded images created under the reserved ID are
			// deleted. A stored email's records are left as they are.
			if (!m_isUpdate) {
				CL_AttachedFiles.deleteRecordsByEmailID(m_iEmailID);
			}
			setVisible(false);
		
		} else if (e.getSource() == m_btnPrintEDIT) { // print.

			// Printing is skipped when the text is empty. A PrinterException is printed and
			// reported in an error dialog.
			if (!m_viewer.getText().equals("")) {
					
				try {
					m_viewer.print();
				} catch (PrinterException e1) {
					e1.printStackTrace();
						
					CL_OptionPane.showMessageDialog(
								CL_Application.m_controller,
								CL_AWT.createLabel(CL_Translations.translateByID(180, CL_Application.m_sLang)), // Print.
								SOFTWARE,
								JOptionPane.ERROR_MESSAGE);
						
				}
			}
				
		} else if (e.getSource() == m_btnPrintHTML) { // print.

			// Prints the raw source text area as plain text, under the same empty check and error
			// handling as the EDIT print.
			if (!m_taaTexte.getText().equals("")) {
					
				try {
					m_taaTexte.print();
				} catch (PrinterException e1) {
					e1.printStackTrace();
						
					CL_OptionPane.showMessageDialog(
								CL_Application.m_controller,
								CL_AWT.createLabel(CL_Translations.translateByID(180, CL_Application.m_sLang)), // Print.
								SOFTWARE,
								JOptionPane.ERROR_MESSAGE);
						
				}
			}
				
		}
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Attached file found.
	 * 
	 * @return true : found ; else false.
	 */
	private boolean isFound(String _s) {
		
		// Paths are compared as exact strings.
		for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {
			
			if (m_modAttachedFiles.get(i).equals(_s)) {
				
				return true;
			}
			
		}
		
		return false;
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Save operation.
	 */
	private void saveOperation() {
		
		// Both branches take the same steps under different IDs: prune embedded-image records
		// whose IMG element is gone, write the email with the serialized editor content, then
		// rewrite the ordinary attachment records.
		if (m_isUpdate) {
			
			// delete all embedded unused images.
			ArrayList <CL_BeanAttachedFile> al = CL_AttachedFiles.selectAllHTMLByEmailID(m_bm.getID());
			for (int i = 0; i < al.size(); i++) {
				// getElement looks up an element by its id attribute, so an image deleted from the
				// editor returns null and its record is removed.
				Element element = ((HTMLDocument)m_viewer.getDocument()).getElement("IMG" + al.get(i).getID());
				if (element == null) {
					// delete unused embedded images.
					CL_AttachedFiles.deleteRecordByID(al.get(i).getID());
				}
			}
			
			CL_Emails.updateRecord(new CL_BeanEmail(m_bm.getID(),
					                                m_txtObjet.getText(),
				                                    new String(getSource())));
			// Files.
			CL_AttachedFiles.deleteAllNoHTMLByEmailID(m_bm.getID());
			// The old non-HTML records are deleted just above, and each list entry gets a fresh
			// record with a new ID, flag false and an empty send value.
			for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {
				CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(),
						                                           m_bm.getID(),  
						                                           m_modAttachedFiles.getElementAt(i), 
						                                           false,
						                                           ""));
			}
			
		} else {
			
			// delete all embedded unused images.
			ArrayList <CL_BeanAttachedFile> al = CL_AttachedFiles.selectAllHTMLByEmailID(m_iEmailID);
			for (int i = 0; i < al.size(); i++) {
				Element element = ((HTMLDocument)m_viewer.getDocument()).getElement("IMG" + al.get(i).getID());
				if (element == null) {
					// delete unused embedded images.
					CL_AttachedFiles.deleteRecordByID(al.get(i).getID());
				}
			}
	
			// The reserved ID becomes the stored email's ID, so the records already written under
			// it stay attached to the email.
			CL_Emails.addRecord(new CL_BeanEmail(m_iEmailID,
					                             m_txtObjet.getText(),
					                             new String(getSource()),
					                             true));
			// Files.
			CL_AttachedFiles.deleteAllNoHTMLByEmailID(m_iEmailID);
			for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {
				CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(CL_AttachedFiles.nextID(), 
						                                           m_iEmailID, 
						                                           m_modAttachedFiles.getElementAt(i), 
						                                           false,
						                                           ""));
			}
			// From now on the dialog edits the saved record, so later saves update it.
			m_isUpdate = true;
			// Keeping this bean means addImage, setLengths and testEmail go on using the same ID
			// after the first save.
			m_bm = new CL_BeanEmail(m_iEmailID, m_txtObjet.getText(), new String(getSource()), true);
		}
		
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Controls.
	 * 
	 * @return true if the subject and the attached files are valid.
	 */
	private boolean controls() {
		
		// All checks run, so several fields can be marked red at once. Both backgrounds are first
		// reset to white, which clears the marks of an earlier failed attempt.
		boolean ok = true;
		
		// object.
		m_txtObjet.setBackground(Color.WHITE);
		// files.
		m_lstAttachedFiles.setBackground(Color.WHITE);
		
		if (m_txtObjet.getText().equals("")) {
			
			m_txtObjet.setBackground(Color.RED);
			ok = false;
			
		} else if (m_isUpdate) {
			
			// existsObjet receives the subject together with the current email's ID; a true result
			// marks the subject red and blocks the save.
			if (CL_Emails.existsObjet(m_txtObjet.getText(), m_bm.getID())) {
			
				// object.
				m_txtObjet.setBackground(Color.RED);
				ok = false;

			}
			
		} else {
		
			if (CL_Emails.existsObjet(m_txtObjet.getText(), m_iEmailID)) {
				
				// object.
				m_txtObjet.setBackground(Color.RED);
				ok = false;
			}
		}
		
		// Each missing attachment shows its own error dialog naming the path, and the list turns
		// red.
		for (int i = 0; i < m_modAttachedFiles.getSize(); i++) {
			
			if (!new File(m_modAttachedFiles.getElementAt(i)).exists()) {

				// file.
				m_lstAttachedFiles.setBackground(Color.RED);
				ok = false;
				
				CL_OptionPane.showMessageDialog(CL_Application.m_controller,
	            	              		           CL_AWT.createLabel(CL_Translations.translateByID(159, CL_Application.m_sLang)
	            	              		            + " (" + m_modAttachedFiles.getElementAt(i) + ")"), // File missing.
	            	              		           SOFTWARE,
	            	              		           JOptionPane.ERROR_MESSAGE);
			}

		}
		
		return ok;
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Initialize the dialog for a new email.
	 */
	public void initialize() {
		
		// Order matters: update mode is cleared and the new ID reserved before setLengths, which
		// picks the owning ID through m_isUpdate.
		m_isUpdate = false;

		m_txtObjet.setText("");

		m_modAttachedFiles.removeAllElements();

		m_viewer.setText("<html>\n" +
	   			         "  <head>\n" +
		                 "    <meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n" +
		                 "  </head>\n" +
	                     "  <body>\n" +
	                     "  </body>\n" +
                         "</html>\n" );

		// font sizes.
		m_cboEmailFontSizes.setSelectedItem(CL_Parameters.get("ADDMAILSIZE"));
		
		// font names.
		m_cboEmailFontNames.setSelectedItem(CL_Parameters.get("ADDMAILFONT"));

		// Font colors.
		m_cboEmailColors.setSelectedIndex(Integer.parseInt(CL_Parameters.get("ADDMAILCOLOR")));

		// font.
		m_viewer.setFont(new Font(m_cboEmailFontNames.getSelectedItem().toString(),
					              Font.PLAIN,
					              Integer.parseInt(m_cboEmailFontSizes.getSelectedItem().toString())));

		// With the blank colour entry getColor() returns null, and that null is passed on as the
		// editor's foreground.
		m_viewer.setForeground(getColor());

		// As in setBeanMail, the handler is registered once and the history is emptied, so the
		// reset page cannot be undone.
		if (m_viewer.getDocument() != null) {
			m_viewer.getDocument().removeUndoableEditListener(undoHandler);
		}
		m_viewer.getDocument().addUndoableEditListener(undoHandler); // manager undo.
		resetUndoManager();
		
		// The next email ID is reserved now because embedded images record their attachments
		// before the email exists. Records already stored under that ID are then deleted, so the
		// new email starts with none.
		m_iEmailID = CL_Emails.nextID();
		CL_AttachedFiles.deleteRecordsByEmailID(m_iEmailID);

		setLengths();
		
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Add a link.
	 * 
	 * @param _sText - text of the link to be displayed.
	 * @param _sLink - link.
	 */
	public void addLink(String _sText, String _sLink) {
		
		try {
			// The link text is wrapped in a blue FONT tag with the current family and HTML size 3,
			// and goes in at the caret. A blank family gives an empty face, and errors are
			// ignored.
			m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
					m_viewer.getCaretPosition(),
		            "<a href='" + _sLink + "'><font color='#0000ff' face='" +
		            		m_cboEmailFontNames.getSelectedItem().toString() + "' size='3'>" +
		            		_sText +
		            		"</font></a>",
					0,
					0,
					HTML.Tag.A);
			
		} catch (BadLocationException | IOException e) {
		}
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Add an image by its path.
	 * 
	 * @param _sURL - image url.
	 */
	public void addImage(String _sURL) {

		// Remote images are referenced by URL and create no record. Local images become
		// embedded-image records.
		if (_sURL.startsWith("http")) { // http.
			
			int width  = 0;
			int height = 0;
			
			try {
				// The image is loaded only to read its size. A malformed URL falls back to 100 by
				// 100.
				width  = new ImageIcon(new URL(_sURL)).getIconWidth();
				height = new ImageIcon(new URL(_sURL)).getIconHeight();
			} catch (MalformedURLException e1) {
				width  = 100;
				height = 100;
			}
			
			try {
				m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
							     m_viewer.getCaretPosition(),
							     "<img border=0 width=\"" + width + "\" height=\"" + height + "\" src=\"" + _sURL + "\">",
							     0,
							     0,
							     HTML.Tag.IMG);
				m_viewer.requestFocus();
				m_viewer.setCaretPosition(m_viewer.getCaretPosition());
			} catch (BadLocationException | IOException e) {
			}
			
		} else { // embedded images.
		
			// Backslashes become forward slashes before the path is measured, stored and turned
			// into a URI.
			_sURL = _sURL.replace("\\", "/");
			
			int width  = new ImageIcon(_sURL).getIconWidth();
			int height = new ImageIcon(_sURL).getIconHeight();
			
			// The record is written before the insertion. Its ID names the element ("IMG" plus the
			// ID) that saveOperation checks and testEmail rewrites, and its send value is "cid:"
			// plus the file name, for example "cid:logo.png" for C:/img/logo.png.
			int iAttachedFileID = CL_AttachedFiles.nextID();
			if (m_isUpdate) {
				CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(iAttachedFileID,
																   m_bm.getID(),
																   _sURL,
																   true,
																   "cid:" + new File(_sURL).getName()));
			} else {
				CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(iAttachedFileID,
																   m_iEmailID,
																   _sURL,
																   true,
																   "cid:" + new File(_sURL).getName()));
			}
			
			try {
				// The editor shows the file through its file URI; only the sent mail uses the cid
				// reference.
				m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
							     m_viewer.getCaretPosition(),
							     "<img width=\"" + width + "\" height=\"" + height + "\" id=\"IMG" + iAttachedFileID + "\" src=\"" + new File(_sURL).toURI() + "\">",
							     0,
							     0,
							     HTML.Tag.IMG);
				m_viewer.requestFocus();
				m_viewer.setCaretPosition(m_viewer.getCaretPosition());
			} catch (BadLocationException | IOException e) {
			}

			// Refreshes the embedded-image total, which now includes the record just added.
			setLengths();
			
	    } // } else { // embedded images.
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Add a link Image.
	 * 
	 * @param _sLink - link.
	 * @param _sURL  - image url.
	 */
	public void addLinkImage(String _sLink, String _sURL) {
		
		// Works like addImage, but the image is wrapped in a link to _sLink and the editor does
		// not get focus back.
		if (_sURL.startsWith("http")) { // http.
		
			int width  = 0;
			int height = 0;
			
			try {
				width  = new ImageIcon(new URL(_sURL)).getIconWidth();
				height = new ImageIcon(new URL(_sURL)).getIconHeight();
			} catch (MalformedURLException e1) {
				width  = 100;
				height = 100;
			}
			
			try {
				m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
					     m_viewer.getCaretPosition(),
					     "<a href='" + _sLink + "'><img width=\"" + width + "\" height=\"" + height + "\" border=0 src=\"" + _sURL + "\">" +
		        		 "</a>",
				         0,
				         0,
				         HTML.Tag.A);
			} catch (BadLocationException | IOException e) {
			}
			
		} else { // embedded images.
			
			_sURL = _sURL.replace("\\", "/");
			
			int width  = new ImageIcon(_sURL).getIconWidth();
			int height = new ImageIcon(_sURL).getIconHeight();
			
			// The record and id pairing here matches addImage, so saving and test mails treat
			// linked images like plain embedded ones.
			int iAttachedFileID = CL_AttachedFiles.nextID();
			if (m_isUpdate) {
				CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(iAttachedFileID,
																   m_bm.getID(),
																   _sURL,
																   true,
																   "cid:" + new File(_sURL).getName()));
			} else {
				CL_AttachedFiles.addRecord(new CL_BeanAttachedFile(iAttachedFileID,
																   m_iEmailID,
																   _sURL,
																   true,
																   "cid:" + new File(_sURL).getName()));
			}
			
			try {
			
				// The anchor is the tag to insert; the img inside it carries the IMG id used by
				// saveOperation and testEmail.
				m_kit.insertHTML((HTMLDocument)m_viewer.getDocument(),
					         m_viewer.getCaretPosition(),
					         "<a href='" + _sLink + "'><img width=\"" + width + "\" height=\"" + height + "\" border=0 id=\"IMG" + iAttachedFileID + "\" src=\"" + new File(_sURL).toURI() + "\">" +
		        			 "</a>",
					         0,
					         0,
					         HTML.Tag.A);
				
			} catch (BadLocationException | IOException e) {
			}

			setLengths();

		}
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Get color code.
	 * 
	 * @return code color.
	 */
	private Color getColor() {
		
		// Maps the combo index to a Color. Index 0, the blank entry, gives null, which the colour
		// listener skips. An index outside 0 to 12, such as -1 when nothing is selected, gives
		// black.
		switch(m_cboEmailColors.getSelectedIndex()) {
			case 0: return null;
			case 1: return Color.BLACK;
			case 2: return Color.BLUE;
			case 3: return Color.RED;
			case 4: return Color.GREEN;
			case 5: return Color.CYAN;
			case 6: return Color.GRAY;
			case 7: return Color.LIGHT_GRAY;
			case 8: return Color.DARK_GRAY;
			case 9: return Color.ORANGE;
			case 10: return Color.MAGENTA;
			case 11: return Color.PINK;
			case 12: return Color.WHITE;
		}
		return Color.BLACK;
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Get color code.
	 * 
	 * @return code color.
	 */
	private String getColorFrom() {
		
		// Hex forms of the same colours, for HTML attributes. Index 0 gives "", so a table built
		// with the blank entry gets empty colour attributes.
		switch(m_cboEmailColors.getSelectedIndex()) {
			case 0: return "";
			case 1: return "#000000";
			case 2: return "#0000FF";
			case 3: return "#FF0000";
			case 4: return "#00FF00";
			case 5: return "#00FFFF";
			case 6: return "#808080";
			case 7: return "#C0C0C0";
			case 8: return "#404040";
			case 9: return "#FFC800";
			case 10: return "#FF00FF";
			case 11: return "#FFAFAF";
			case 12: return "#FFFFFF";
		}
		return "#000000";
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Get color code from tag color.
	 * 
	 * @param _color - Color.
	 * @return code color.
	 */
	private int getColor(Color _color) {
		
		// Inverse of getColor(): each RGB triple is that of the java.awt.Color constant at the
		// same index (Color.ORANGE is 255,200,0 and Color.PINK is 255,175,175). A colour applied
		// from the combo therefore maps back to its index, and any other colour gives 0.
		if (_color.getRed() == 0 &&  _color.getGreen() == 0 &&  _color.getBlue() == 0) return 1; // #000000 - Black.
		if (_color.getRed() == 0 &&  _color.getGreen() == 0 &&  _color.getBlue() == 255) return 2; // #0000FF - Blue.
		if (_color.getRed() == 255 &&  _color.getGreen() == 0 &&  _color.getBlue() == 0) return 3; // #FF0000 - Red.
		if (_color.getRed() == 0 &&  _color.getGreen() == 255 &&  _color.getBlue() == 0) return 4; // #00FF00 - Green.
		if (_color.getRed() == 0 &&  _color.getGreen() == 255 &&  _color.getBlue() == 255) return 5; // #00FFFF - Cyan.
		if (_color.getRed() == 128 &&  _color.getGreen() == 128 &&  _color.getBlue() == 128) return 6; // #808080 - Gray.
		if (_color.getRed() == 192 &&  _color.getGreen() == 192 &&  _color.getBlue() == 192) return 7; // #C0C0C0 - LightGray.
		if (_color.getRed() == 64 &&  _color.getGreen() == 64 &&  _color.getBlue() == 64) return 8; // #404040 - DarkGray.
		if (_color.getRed() == 255 &&  _color.getGreen() == 200 &&  _color.getBlue() == 0) return 9; // #FFC800 - Orange.
		if (_color.getRed() == 255 &&  _color.getGreen() == 0 &&  _color.getBlue() == 255) return 10; // #FF00FF - Magenta.
		if (_color.getRed() == 255 &&  _color.getGreen() == 175 &&  _color.getBlue() == 175) return 11; // #FFAFAF - Pink.
		if (_color.getRed() == 255 &&  _color.getGreen() == 255 &&  _color.getBlue() == 255) return 12; // #FFFFFF - White.
		
		return 0; // empty.
	}
	
	//________________________________________________________________ VAR
	protected UndoableEditListener undoHandler = new UndoHandler(); // undo handler
	protected UndoManager 		   undo        = new UndoManager(); // undo manager

	/**
	 * Field initializers run in textual order before the constructor body, so these actions exist
	 * by the time the buttons below are built from them.
	 */
	private   UndoAction undoAction            = new UndoAction(); // undo action
	private   RedoAction redoAction            = new RedoAction(); // redo action

	private   Action cutAction                 = new DefaultEditorKit.CutAction(); // cut action
	private   Action copyAction                = new DefaultEditorKit.CopyAction(); // copy action
	private   Action pasteAction               = new DefaultEditorKit.PasteAction(); // paste action
	private   Action boldAction                = new StyledEditorKit.BoldAction(); // bold action
	private   Action underlineAction           = new StyledEditorKit.UnderlineAction(); // underline action
	private   Action italicAction              = new StyledEditorKit.ItalicAction(); // italic action
	private   Action strikeAction              = new StrikeThroughAction(); // strike-through action
    private   Action leftAlign                 = new StyledEditorKit.AlignmentAction("Left Align",
    		                                                                          StyleConstants.ALIGN_LEFT); // left align action
    private   Action centerAlign               = new StyledEditorKit.AlignmentAction("Center Align",
    		                                                                          StyleConstants.ALIGN_CENTER); // center align action
    private   Action rightAlign                = new StyledEditorKit.AlignmentAction("Right Align",
    		                                                                          StyleConstants.ALIGN_RIGHT); // right align action
    private   Action justifiedAlign            = new StyledEditorKit.AlignmentAction("Justified Align",
    		                                                                          StyleConstants.ALIGN_JUSTIFIED); // justified align action
    
    /**
     * A button built from an action follows the action's enabled state, so update() on an action
     * enables or disables its button.
     */
    private   JButton undoButton               = new JButton(undoAction); // undo button
    private   JButton redoButton               = new JButton(redoAction); // redo button
    private   JButton cutButton                = new JButton(cutAction); // cut button
    private   JButton copyButton               = new JButton(copyAction); // copy button
    private   JButton pasteButton              = new JButton(pasteAction); // paste button
    private   JButton boldButton               = new JButton(boldAction); // bold button
    private   JButton underlineButton          = new JButton(underlineAction); // underline button
    private   JButton italicButton             = new JButton(italicAction); // italic button
    private   JButton strikeButton             = new JButton(strikeAction); // strike-through button
    private   JButton leftButton               = new JButton(leftAlign); // left align button
    private   JButton centerButton             = new JButton(centerAlign); // center align button
    private   JButton rightButton              = new JButton(rightAlign); // right align button
    private   JButton justifiedButton          = new JButton(justifiedAlign); // justified align button

    /**
     * Plain buttons without actions; the constructor gives them icons and listeners.
     */
    private   JButton linkButton               = new JButton(); // link button
    private   JButton imageButton              = new JButton(); // image button
    private   JButton returnButton             = new JButton(); // return button
    private   JButton spaceButton              = new JButton(); // space button
    private   JButton lineButton               = new JButton(); // line button
    private   JButton tableButton              = new JButton(); // table button
    
    // Is it a user update or add?
	private   boolean m_isUpdate               = false;
    
	//-----------------------------------------------------------------------------------------
	/**
	 * Undo action performed.
	 * 
	 */
	class UndoAction extends AbstractAction {

		// Serialized.
		private static final long serialVersionUID = 8576250558147098370L;

		//-----------------------------------------------------------------------------------------
		/**
		 * UndoAction.
		 */
		public UndoAction() {
			// Starts disabled; update() enables it once the manager holds an edit to undo.
			super("Undo");
			setEnabled(false);
		}

		//-----------------------------------------------------------------------------------------
		/**
		 * Action performed.
		 * 
		 * @param e => ActionEvent.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				// After an undo the edit can be redone, so both actions refresh their enabled
				// state.
				undo.undo();
			} catch (CannotUndoException ex) {
				ex.printStackTrace();
			}
			update();
			redoAction.update();
		}

		//------------------------------------------------------------------------------------
		/**
		 * Mmethod to change the status of the Undo button.
		 */
		protected void update() {
			
			if (undo.canUndo()) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	} // class UndoAction extends AbstractAction
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Redo action performed.
	 * 
	 */
	class RedoAction extends AbstractAction {

		// Serialized.
		private static final long serialVersionUID = -1198759698218256858L;

		//-----------------------------------------------------------------------------------------
		/**
		 * RedoAction.
		 */
		public RedoAction() {
			super("Redo");
			setEnabled(false);
		}

		//-----------------------------------------------------------------------------------------
		/**
		 * Action performed.
		 * 
		 * @param e => ActionEvent.
		 */
		public void actionPerformed(ActionEvent e) {
			
			try {
				// After a redo the edit can be undone again, so both actions refresh their enabled
				// state.
				undo.redo();
			} catch (CannotRedoException ex) {
				ex.printStackTrace();
			}
			update();
			undoAction.update();
		}

		//-----------------------------------------------------------------------------------------
		/**
		 * Method to change the status of the Redo button.
		 */
		protected void update() {
			
			if (undo.canRedo()) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	} // class RedoAction extends AbstractAction

	//-----------------------------------------------------------------------------------------
	/**
	 * Handles an UndoableEditEvent (something undoable was done).
	 */
	class UndoHandler implements UndoableEditListener {

		//-----------------------------------------------------------------------------------------
		/**
		 * Messaged when the Document has created an edit.
		 */
		public void undoableEditHappened(UndoableEditEvent e) {

			// Each document edit joins the history. UndoManager.addEdit also discards any undone
			// edits, so redo is refreshed along with undo.
			undo.addEdit(e.getEdit());
			undoAction.update();
			redoAction.update();
			
		}
	} // class UndoHandler implements UndoableEditListener

	//-----------------------------------------------------------------------------------------
	/**
	 * Handles strike-through style
	 */
	class StrikeThroughAction extends StyledEditorKit.StyledTextAction {

		// Serialized.
		private static final long serialVersionUID = 5313067579929765446L;

		//-----------------------------------------------------------------------------------------
		/**
		 * StrikeThroughAction.
		 */
		public StrikeThroughAction() {
			super(StyleConstants.StrikeThrough.toString());
		}

		//-----------------------------------------------------------------------------------------
		/**
		 * Action performed.
		 * 
		 * @param ae => ActionEvent.
		 */
		public void actionPerformed(ActionEvent ae) {
			
			// Works like the kit's bold and italic actions: the new state is the opposite of the
			// input attributes at the caret, and replace=false merges it into the selected text's
			// attributes.
			JEditorPane editor = getEditor(ae);
			
			if (editor != null) {

				StyledEditorKit kit = getStyledEditorKit(editor);
				MutableAttributeSet attr = kit.getInputAttributes();
				boolean strikeThrough = !StyleConstants.isStrikeThrough(attr);
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setStrikeThrough(sas, strikeThrough);
				setCharacterAttributes(editor, sas, false);
			}
		}
	} // class StrikeThroughAction extends StyledEditorKit.StyledTextAction	

	//-----------------------------------------------------------------------------------------
	/**
	 * Method to resets Undo Manager.
	 */
    private void resetUndoManager() {

		// Called after new content is loaded, so neither the load nor earlier edits can be undone;
		// both buttons end up disabled.
		undo.discardAllEdits();
		undoAction.update();
		redoAction.update();
		
	}

	//-----------------------------------------------------------------------------------------
    /**
     * Mail test.
     */
	public boolean testEmail() {

	    try {

	    	// Builds a mail session from the parameters dialog, composes a multipart copy of the
	    	// current email, and sends it to m_sEmail. Returns true only when the transport
	    	// reports full delivery within 30 seconds; any exception gives false.
	    	Properties props = new Properties();
	    	
	    	props.setProperty("mail.mime.charset", "UTF-8");
	    	
	    	// The protocol is smtp or smtps. With neither flag set it stays null, and the first
	    	// setProperty below throws on the null value, which the outer catch turns into false.
	    	String protocol = null;
	    	if (m_controller.getParametersDlg().isSMTP()) {
				protocol = "smtp";
	    	} else if (m_controller.getParametersDlg().isSMTPS()) {
				protocol = "smtps";
	    	}

	    	props.setProperty("mail.transport.protocol", protocol);
			// Property names are built from the protocol; for smtps the host goes into
			// mail.smtps.host.
			props.setProperty("mail." + protocol + ".auth", "true");
			props.setProperty("mail." + protocol + ".host", m_controller.getParametersDlg().getServerSMTP());
			props.setProperty("mail." + protocol + ".port", m_controller.getParametersDlg().getPortSMTP());

			// With the SSL flag set, STARTTLS and direct SSL are both enabled, and connections go
			// through an SSLSocketFactory on the same port with no plain fallback.
			if (m_controller.getParametersDlg().getSMTPSSL()) {
				// SSL
				props.setProperty("mail." + protocol + ".starttls.enable", "true");
				props.setProperty("mail." + protocol + ".ssl.enable", "true");
				props.setProperty("mail." + protocol + ".socketFactory.port", m_controller.getParametersDlg().getPortSMTP());
				props.setProperty("mail." + protocol + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");

			}
			
			// The account and password are read when the session asks for them, not when the
			// session is created.
			class MessageAuthenticator extends Authenticator {

	             public PasswordAuthentication getPasswordAuthentication() {

	                 return (new PasswordAuthentication(m_controller.getParametersDlg().getCompteSMTP(),
	 				                                    m_controller.getParametersDlg().getPasseSMTP()));
	             }
	         }

	         Session mailSession = Session.getInstance(props, new MessageAuthenticator());

	         MimeMessage message = new MimeMessage(mailSession);

	         // Priority
	         if (m_controller.getParametersDlg().getPriority()) {

	        	 // Optional headers follow the parameters dialog: priority, delivery receipt, read
	        	 // confirmation and reply-to. Both receipt headers point to the From address.
	        	 message.addHeader("X-Priority", "1");
	        	 
	         }

	         // Confim receipt
	         if (m_controller.getParametersDlg().getRECEIPT()) {

			  	 message.addHeader("Return-DeliveryReceipt-To", m_controller.getParametersDlg().getFrom());
			  	 
	         }
	         
	      // Confirm when read
	         if (m_controller.getParametersDlg().getConfirmRead()) {

			  	 message.addHeader("Disposition-Notification-To", m_controller.getParametersDlg().getFrom());
	         }
				  	 
	         // reply to.
	         if (m_controller.getParametersDlg().getIsReplyTo()) {
			  	 
				 message.addHeader("Reply-To", m_controller.getParametersDlg().getReplyTo());
	         }
			  	 
	         // From.
	         message.setFrom(new InternetAddress(m_controller.getParametersDlg().getFrom()));

	         // Recipient
	         message.addRecipient(Message.RecipientType.TO, new InternetAddress(m_sEmail));

	         message.setSubject(m_txtObjet.getText(), "UTF-8");
	         message.setSentDate(new Date());

	         // The owner ID is chosen the same way as in setLengths and saveOperation, so the
	         // embedded-image records found are those of this session.
	         int emailID = m_isUpdate ? m_bm.getID() : m_iEmailID;

	         // A separate editor parses the serialized body, so the image sources can change
	         // without touching the editor on screen.
	         JEditorPane aViewer = new JEditorPane();
	         aViewer.setContentType("text/html;charset=utf-8");
	         aViewer.setEditorKit(new HTMLEditorKit());
	         aViewer.setText(new String(getSource()));

	         HTMLDocument htmlDoc = (HTMLDocument) aViewer.getDocument();
	  		 ArrayList <CL_BeanAttachedFile> attachedImages = CL_AttachedFiles.selectAllHTMLByEmailID(emailID);
	  		 for (int i = 0; i < attachedImages.size(); i++) {
	  			
	         	// Each embedded image still in the body has its src replaced by the record's send
	         	// value, so a file URI becomes, for example, "cid:logo.png". Records whose element
	         	// is gone are skipped here.
	         	Element element = htmlDoc.getElement("IMG" + attachedImages.get(i).getID());
	         	if (element != null) {
 
	         		// Get a mutable set of attributes corresponding to the element's existing attributes
	         		MutableAttributeSet attrs = new SimpleAttributeSet(element.getAttributes());

	         		attrs.removeAttribute(HTML.Attribute.SRC);
	         		attrs.addAttribute(HTML.Attribute.SRC, attachedImages.get(i).getHTMLSend());

	         		htmlDoc.setCharacterAttributes(element.getStartOffset(), 
	         				                       element.getEndOffset() - element.getStartOffset(), 
	         				                       attrs, 
	         				                       true);
	         	}
	         }
	         
	         String htmlContent = null;
	         // The rewritten document is serialized into the HTML part; if writing fails,
	         // htmlContent stays null.
	         try (CharArrayWriter writer = new CharArrayWriter()) {
	              aViewer.getEditorKit().write(writer, htmlDoc, 0, htmlDoc.getLength());
	              htmlContent = writer.toString();

	         } catch (BadLocationException | IOException ignored) {
	         }

	         Multipart mp = new MimeMultipart();
	         MimeBodyPart mbp1 = new MimeBodyPart();
	         mbp1.setContent(htmlContent, "text/html; charset=UTF-8");
	         mp.addBodyPart(mbp1);

	         // Every embedded image record is attached as its own part named after the file, with
	         // the Content-ID its "cid:" send value names, followed by the ordinary attachments.
	         ArrayList <CL_BeanAttachedFile> arlAttachedFiles = CL_AttachedFiles.selectAllHTMLByEmailID(emailID);
	  		 for (int i = 0; i < arlAttachedFiles.size(); i++) {

				final int ll = i;
	    		 MimeBodyPart mbp2 = new MimeBodyPart();
				// The content type comes from CL_MimeType by path, not from FileDataSource's own
				// lookup. ll is a final copy of i for the anonymous class.
				DataSource fds = new FileDataSource(arlAttachedFiles.get(i).getAttachedFile()) {
					@Override
					public String getContentType() {
						return CL_MimeType.getMimeType(arlAttachedFiles.get(ll).getAttachedFile());
					}
				};
				mbp2.setDataHandler(new DataHandler(fds));
				mbp2.setFileName(new File(arlAttachedFiles.get(i).getAttachedFile()).getName());
				// The Content-ID drops the "cid:" prefix and adds angle brackets, so
				// "cid:logo.png" becomes "<logo.png>", the part that the rewritten src refers to.
				mbp2.setContentID("<" + arlAttachedFiles.get(i).getHTMLSend().replaceFirst("^cid:", "") + ">");
				mp.addBodyPart(mbp2);

			}
	  		 
	         // Ordinary attachments follow, each named after its file and without a Content-ID.
	         for (int i = 0; i < m_lstAttachedFiles.getModel().getSize(); i++) {

				final int ll = i;
	    		MimeBodyPart mbp2 = new MimeBodyPart();
				  DataSource fds = new FileDataSource(m_lstAttachedFiles.getModel().getElementAt(i)) {
					@Override
					public String getContentType() {
						return CL_MimeType.getMimeType(m_lstAttachedFiles.getModel().getElementAt(ll));
					}
				};
				mbp2.setDataHandler(new DataHandler(fds));
				mbp2.setFileName(new File(m_lstAttachedFiles.getModel().getElementAt(i)).getName());
				mp.addBodyPart(mbp2);
					 
			}

	        message.setContent(mp, "application/octet-stream");
	        
	        // Delivery results arrive through listener callbacks, so a latch of one and a shared
	        // status wait for the first event: 0 delivered, 1 not delivered, 2 partly delivered,
	        // -1 none yet.
	        CountDownLatch latch = new CountDownLatch(1);
	        AtomicInteger deliveryStatus = new AtomicInteger(-1);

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

	        transport.connect();
	        try {
	        	transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));

	        	// wait for confirmation for 30 seconds.
	        	if (!latch.await(30, TimeUnit.SECONDS)) {

	        		// No delivery event within 30 seconds counts as a failure.
	        		return false;

	        	}

	        	// return the result of the delivery status
	        	return deliveryStatus.get() == 0;
	        } finally {
	        	// The connection ends with the test, whatever its outcome.
	        	transport.close();
	        }

	     } catch (Exception ex) {

	    	return false;
	     }
	}
	
	//-----------------------------------------------------------------------------------------
	/**
	 * Return the html contents of the JEditorPane converted into chars.
	 * 
	 * @return char[] - the chars.
	 */
	public char[] getSource() {

		// Serializes the whole editor document into HTML characters through its kit. On failure
		// the stack trace is printed and whatever was written so far, possibly nothing, is
		// returned. Saving, test mails, the AI prompt, translation and the HTML tab all read the
		// body through this method.
		CharArrayWriter writer = new CharArrayWriter();
		
		try {
			m_viewer.getEditorKit().write(writer, m_viewer.getDocument(), 0, m_viewer.getDocument().getLength());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return writer.toCharArray();
	}

}
