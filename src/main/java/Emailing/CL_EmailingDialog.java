/*
 * Builds an internal frame where the user picks a stored email by subject, loads recipients, and
 * sends the email to each recipient on a background thread. The Send button runs controls(), saves
 * the test-email checkbox, asks for confirmation, then starts CL_SendThread. That thread walks
 * m_alDatas in order, fills the subject and body placeholders for each recipient, hands the result
 * to CL_SMTP.send, and records the sent and error flags through CL_Datas. The dialog and the
 * thread share m_isAlive as a stop flag, the m_iErrors count and the widgets, which the thread
 * disables and re-enables around a run. setDatas must supply recipients before controls() will
 * allow a send.
 */
package Emailing;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Datas;
import Application.Model.CL_Emails;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Bean.CL_BeanAttachedFile;
import Bean.CL_BeanData;
import Bean.CL_BeanEmail;

import Constants.CL_Constants;

import EmailsTest.CL_EmailValidator;

import Licence.CL_Registry;
import Licence.CL_RegistryUser;

import RENLEDEX.CL_SMTP;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**Dialogbox for emailings*/
public class CL_EmailingDialog extends JInternalFrame implements ActionListener,CL_Constants 
{
	private static final long serialVersionUID = -7679594664347986420L;
	private CL_Controller m_controller=null;
	/**
	 * Kept in the same order as the combo items, so the combo's selected index is used directly as
	 * an index into this list; refresh() reloads both together.
	 */
	private ArrayList<CL_BeanEmail> m_alEmails=null;
	/**
	 * Null until setDatas is called; controls() treats null and empty alike and marks the
	 * selection label red.
	 */
	private ArrayList<CL_BeanData> m_alDatas=null;
	private JComboBox<String> m_cboSubjects=null;
	private JLabel m_lblSend=null;
	private JLabel m_lblSelect=null;
	private JLabel m_lblEmail=null;
	private JButton m_btnDatas=null;
	private JButton m_btnSend=null;
	private JButton m_btnClose=null;
	private JButton m_btnStopRestart=null;
	private JCheckBox m_chkShutdown=null;
	private JList<String> m_lstErrors=null;
	private DefaultListModel<String> m_lstModelErrors=null;
	/**
	 * Volatile because the Stop button writes it on the event thread while the send loop reads it
	 * on its own thread.
	 */
	private volatile boolean m_isAlive=false;
	/**
	 * Reset only when the data button is pressed, so errors from a previous run on the same data
	 * still count toward the error limit checked in the send loop.
	 */
	private int m_iErrors=0;
	private JCheckBox m_chkTestEmail=null;
	/**
	 * Prefix kept so the thread can rebuild the progress label as prefix plus "n/total".
	 */
	private String m_sSentText=null;
	/**
	 * True only from the moment the licence and connection checks pass until the end message call
	 * returns; other code can read it through isRunning().
	 */
	private boolean m_isRunning=false;  	

	/**constructor*/
	public CL_EmailingDialog(CL_Controller _controller)
	{
		super();
		this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
		this.setTitle(CL_Translations.titleByID(33, CL_Application.m_sLang));
		
		/**
		//[icon] set the icon of the dialogbox
		 */
		this.setFrameIcon(new ImageIcon(CL_Path.getDefault()+"Images/fastemailer_ico.gif"));
		
		/**
		//[controller] recover controller 
		 */
		 m_controller=_controller;

		/**
		//[display] display dialogbox
		 */
		 JPanel pnl=new JPanel();
		 pnl.setLayout(new GridBagLayout());
		 // Every widget sits in column 0 on its own row, and empty JLabels act as vertical
		 // spacers.
		 GridBagConstraints c=new GridBagConstraints();
		 c.fill=GridBagConstraints.NONE;
		 c.anchor=GridBagConstraints.WEST;
		 c.ipadx=3;
		 c.ipady=3;

		 c.gridx=0;
		 c.gridy=0;
		 pnl.add(m_lblEmail=CL_AWT.createLabel600(CL_Translations.translateByID(65, CL_Application.m_sLang)),c);
		 m_alEmails=CL_Emails.selectAll();
		 m_cboSubjects=CL_AWT.createCombo600();
		 // The concatenation turns a null subject into the text "null" in the combo.
		 for (int i=0;i<m_alEmails.size();i++)
			 m_cboSubjects.addItem(""+m_alEmails.get(i).getSubject());
		 c.gridx=0;
		 c.gridy=1;
		 pnl.add(m_cboSubjects,c);
		 c.gridx=0;
		 c.gridy=2;
		 pnl.add(new JLabel(" "),c);
		 c.gridx=0;
		 c.gridy=3;
		 pnl.add(m_lblSelect=CL_AWT.createLabel600(CL_Translations.translateByID(78, CL_Application.m_sLang)),c);
		 c.gridx=0;
		 c.gridy=4;
		 pnl.add(m_btnDatas=CL_AWT.createButton600(this, CL_Translations.translateByID(57, CL_Application.m_sLang)),c);
		 c.gridx=0;
		 c.gridy=5;
		 pnl.add(new JLabel(" "),c);
		 c.gridx=0;
		 c.gridy=6;
		 m_sSentText=CL_Translations.translateByID(79, CL_Application.m_sLang);
		 pnl.add(m_lblSend=CL_AWT.createLabel600(m_sSentText),c);
		 c.gridx=0;
		 c.gridy=8;
		 pnl.add(m_btnSend=CL_AWT.createButton600(this, CL_Translations.translateByID(77, CL_Application.m_sLang)),c);
		 // Added with the same constraints as Send (row 8), so both buttons share one cell and
		 // their visibility is switched instead.
		 pnl.add(m_btnStopRestart=CL_AWT.createButton600(this, CL_Translations.translateByID(98, CL_Application.m_sLang)),c);
		 m_btnSend.setBackground(Color.GREEN);
		 m_btnStopRestart.setVisible(false);
		 m_btnStopRestart.setBackground(Color.RED);
		 
		 m_lstModelErrors=new DefaultListModel<>();
		 m_lstErrors=new JList<>(m_lstModelErrors);
		 m_lstErrors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		 m_lstErrors.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
		 JScrollPane scrList = new JScrollPane(m_lstErrors);
		 scrList.setPreferredSize(new Dimension(600,250));
		 c.gridx=0;
		 c.gridy=10;
		 pnl.add(CL_AWT.createLabel600B(CL_Translations.translateByID(80, CL_Application.m_sLang)),c);
		 c.gridx=0;
		 c.gridy=11;
		 pnl.add(scrList,c);
		 c.gridx=0;
		 c.gridy=12;
		 pnl.add(new JLabel(" "),c);
		 c.gridx=0;
		 c.gridy=13;
		 pnl.add(CL_AWT.createLabel200M16(CL_Translations.translateByID(6, CL_Application.m_sLang)),c);
		 c.gridx=0;
		 c.gridy=14;
		 pnl.add(m_chkTestEmail=CL_AWT.createCheckBox600(CL_Translations.translateByID(252, CL_Application.m_sLang)),c);
		 c.gridx=0;
		 c.gridy=15;
		 pnl.add(m_chkShutdown=CL_AWT.createCheckBox600(CL_Translations.translateByID(126, CL_Application.m_sLang)),c);
		 c.gridx=0;
		 c.gridy=16;
		 pnl.add(new JLabel(" "),c);
		 c.gridx=0;
		 c.gridy=17;
		 pnl.add(m_btnClose=CL_AWT.createButton600(this, CL_Translations.translateByID(76, CL_Application.m_sLang)),c);
	
		 /**
		//[display] display dialog box
		 */
		 this.getContentPane().add(pnl);
		 // Runs before pack() so the test checkbox already shows its saved state.
		 restoreParameters();

		 this.pack();
		 this.setIconifiable(true);
		 this.setMaximizable(false);	
		 this.setResizable(false);
		 this.setVisible(false);		 
	}
	/**Restore in the dialogbox the parameters recorded in the registry*/
	private void restoreParameters()
	{
		// Boolean.parseBoolean gives false for a missing value or any text other than "true" (any
		// case), so the box starts unchecked when nothing was saved.
		m_chkTestEmail.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKMAILINGTESTEMAIL")));
	}
	/**Save in the registry the parameters of the dialogbox*/
	private void saveParameters()
	{
		CL_Parameters.set("CHKMAILINGTESTEMAIL", m_chkTestEmail.isSelected()+"");
	}
	/**Realize some controls before a emailing*/
	private boolean controls()
	{
		// All checks run even after one fails, so every problem is marked at once; both labels are
		// reset to blue first so a mark from an earlier attempt disappears once fixed.
		boolean ok=true;
		//[subject] test of the subject
		m_lblEmail.setForeground(Color.BLUE);
		m_lblSelect.setForeground(Color.BLUE);
		if (m_cboSubjects.getItemCount()==0)
		{
			m_lblEmail.setForeground(Color.RED);
			ok=false;
		}
		//[datas] data file without data array
		if (m_alDatas!=null)
		{
			if (m_alDatas.size()==0)
			{
				m_lblSelect.setForeground(Color.RED);
				ok=false;
			}
		}else
		{
			//[datas] no data file 
			m_lblSelect.setForeground(Color.RED);
			ok=false;
		}
		//[attached files]
		if (m_cboSubjects.getSelectedIndex()>=0)
		{
			ArrayList<CL_BeanAttachedFile> alAttachedFiles=CL_AttachedFiles.selectAllByEmailID(m_alEmails.get(m_cboSubjects.getSelectedIndex()).getID());
			for (int l=0;l<alAttachedFiles.size();l++)
			{
				File f=new File(alAttachedFiles.get(l).getAttachedFile()); 
				if (!f.exists())
				{
					ok=false;
					// One error dialog per missing file, so two missing attachments give two
					// dialogs in a row.
					CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(159, CL_Application.m_sLang)+" ("+alAttachedFiles.get(l).getAttachedFile()+")"), SOFTWARE, JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		return ok;
	}
	/**Management of the actions on the dialogbox*/
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource()==m_btnSend)
		{
			//[controls] Realization of some controls
			if (controls())
			{
				//[save] saving configuration values
				saveParameters();

				//[confirmation] confirmation of the send
				int ret=CL_OptionPane.showConfirmDialog(CL_Application.m_controller,CL_AWT.createLabel(CL_Translations.translateByID(88, CL_Application.m_sLang)), SOFTWARE, JOptionPane.OK_CANCEL_OPTION);		    
				// Cancel leaves the buttons and state untouched.
				if (ret==JOptionPane.OK_OPTION)
				{
					//[process] The process is realized in a thread
					m_isAlive=true;
					// m_isAlive is set before the thread starts, and only here, so a stop pressed
					// straight away is not lost.
					new CL_SendThread().start();
					m_btnStopRestart.setVisible(true);
					m_btnSend.setVisible(false);
				}
			}
		}else if (e.getSource()==m_btnStopRestart)
		{
			if (m_isAlive)
			{
				// Only the flag is cleared and Stop hidden here; the thread finishes its current
				// recipient, then gives Send back and shows the end message itself.
				m_isAlive=false;
				m_btnStopRestart.setVisible(false);
				// Unchecking shutdown keeps a run stopped by hand from powering off the machine
				// when the thread ends.
				m_chkShutdown.setSelected(false);
			}
		}else if (e.getSource()==m_btnDatas)
		{
			//On nettoie la liste des erreurs
			m_lstModelErrors.removeAllElements();
			// A new data selection starts a fresh error count and an empty error list.
			m_iErrors=0;
			//On affiche le dialogBox d'assistant pour la sélection de la base de données
			CL_EmailingAssistantDialog assistantDlg=new CL_EmailingAssistantDialog(m_controller);
			assistantDlg.setLocationRelativeTo(m_controller);
			assistantDlg.setVisible(true);
		}else if (e.getSource()==m_btnClose)
		{
			// Hiding does not stop a running send thread; the frame is only made invisible, not
			// disposed.
			saveParameters();
			this.setVisible(false);
		}
	}
	/**Thread of sending of emails*/
	class CL_SendThread extends Thread
	{
		/**Maximum number of emails*/
		private int m_iLimit=0;
		/**Execution of the thread*/
		public void run() 
		{
			//[connection] no sending without connection
			if (!m_controller.isConnected())
			{
				// Restores the idle button state and clears the flag itself, because the Send
				// handler already swapped the buttons before starting the thread.
				CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(253, CL_Application.m_sLang)+" ("+m_iLimit+")"), SOFTWARE, JOptionPane.ERROR_MESSAGE);
				m_isAlive=false;
				m_btnStopRestart.setVisible(false);
				m_btnSend.setVisible(true);
				return;
			}
			//[registry] Retrieves number of remaining emails if not registered
			if (!CL_RegistryUser.isLicenceOK)
				m_iLimit=CL_Registry.getLimit();
			// An unlicensed user with a limit of zero or less gets the message and no email is
			// sent.
			if (!CL_RegistryUser.isLicenceOK && m_iLimit<=0)
			{
				CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(225, CL_Application.m_sLang)+" ("+m_iLimit+")"), "FastEmailer", JOptionPane.INFORMATION_MESSAGE);
				m_isAlive=false;
				m_btnStopRestart.setVisible(false);
				m_btnSend.setVisible(true);
				return;
			}
			
			//[process]
			m_isRunning=true;
			m_btnDatas.setEnabled(false);
			m_cboSubjects.setEnabled(false);
			m_btnStopRestart.setVisible(true);
			m_btnSend.setVisible(false);
			int iData=0;
			String sSubject=null;
			String sText=null;
			// The flag is tested before each recipient, so Stop or a limit takes effect between
			// recipients, never in the middle of one.
			while (m_isAlive && m_alDatas.size()>iData)
			{
				boolean hasError=false;
				
				//[email] valid check
				if (m_chkTestEmail.isSelected())
					if (CL_EmailValidator.checkBasicSyntax(m_alDatas.get(iData).getEmail()) && CL_EmailValidator.checkRegex(m_alDatas.get(iData).getEmail()) && CL_EmailValidator.checkMxRecord(m_alDatas.get(iData).getEmail()))
						hasError=false;
					else
					{
						hasError=true;
						m_iErrors++;
						CL_Datas.setSENTByID(m_alDatas.get(iData).getID(), false);
						CL_Datas.setERRORByID(m_alDatas.get(iData).getID(), true);
						m_lstModelErrors.addElement(CL_Dateformat.getHHmmss().format(new Date())+" ["+m_iErrors+"]ID="+m_alDatas.get(iData).getID()+" - "+m_alDatas.get(iData).getEmail());
					}
				
				//[send]
				if (!hasError)
				{
					// The attachments are checked on disk again for each recipient, so a file
					// removed mid-run makes every later recipient fail without a send.
					if (isAttachedFileMissing(m_alEmails.get(m_cboSubjects.getSelectedIndex()).getID()))
					{
						m_iErrors++;
						CL_Datas.setSENTByID(m_alDatas.get(iData).getID(), false);
						CL_Datas.setERRORByID(m_alDatas.get(iData).getID(), true);
						m_lstModelErrors.addElement(CL_Dateformat.getHHmmss().format(new Date())+" ["+m_iErrors+"]ID="+m_alDatas.get(iData).getID()+" - "+m_alDatas.get(iData).getEmail());
					}else
					{
						//[send] subject
						if (m_controller.getParametersDlg().getIsReplyTo())
							sSubject=fillTextWithDatas(m_alDatas.get(iData),m_controller.getParametersDlg().getReplyTo(),m_alEmails.get(m_cboSubjects.getSelectedIndex()).getSubject());
						else
							sSubject=fillTextWithDatas(m_alDatas.get(iData),m_controller.getParametersDlg().getFrom(),m_alEmails.get(m_cboSubjects.getSelectedIndex()).getSubject());
						//[send] body
						if (m_alEmails.get(m_cboSubjects.getSelectedIndex()).getIsHTML())
						{
							// The stored HTML is parsed into an editor pane so that img elements
							// can be found by the id "IMG" plus the attachment ID.
							JEditorPane aViewer = new JEditorPane();
							aViewer.setContentType("text/html;charset=utf-8");
							HTMLEditorKit  aEditorKit = new HTMLEditorKit();
			                aViewer.setEditorKit(aEditorKit);
							aViewer.setText(m_alEmails.get(m_cboSubjects.getSelectedIndex()).getTexte());
						    HTMLDocument  htmlDoc = (HTMLDocument)  aViewer.getDocument();
						    ArrayList<CL_BeanAttachedFile> al=CL_AttachedFiles.selectAllHTMLByEmailID(m_alEmails.get(m_cboSubjects.getSelectedIndex()).getID());
						    //[images] replace the source of each embedded image by its sending reference
						    for (CL_BeanAttachedFile attachedFile : al)
						    {
								// Only images whose element is found get their src replaced by the
								// attachment's send reference; the others keep their original
								// source.
								Element  element= htmlDoc.getElement("IMG"+attachedFile.getID());
								if (element != null)
								{
								      MutableAttributeSet  attrs = new SimpleAttributeSet(element.getAttributes());
								      attrs.removeAttribute(HTML.Attribute.SRC);
								      attrs.addAttribute(HTML.Attribute.SRC,attachedFile.getHTMLSend());
								      // With replace set to true, the copied attribute set, with
								      // its new SRC, replaces the element's attributes over its
								      // whole span.
								      htmlDoc.setCharacterAttributes(element.getStartOffset(),element.getEndOffset()-element.getStartOffset(),attrs, true);
								}
						    }

						    String sHtmlContent=null;
							try (CharArrayWriter writer = new CharArrayWriter())
							{
							     // The kit writes the modified document back out as HTML text,
							     // which then goes through placeholder filling and the advert
							     // step.
							     aViewer.getEditorKit().write(writer,htmlDoc,0,htmlDoc.getLength());
							     sHtmlContent=writer.toString(); 
						     }catch (Exception e)  {}
							if (m_controller.getParametersDlg().getIsReplyTo())
								sText=addPubHTML(fillTextWithDatas(m_alDatas.get(iData),m_controller.getParametersDlg().getReplyTo(),sHtmlContent));
							else
								sText=addPubHTML(fillTextWithDatas(m_alDatas.get(iData),m_controller.getParametersDlg().getFrom(),sHtmlContent));	
						}else
						{
							if (m_controller.getParametersDlg().getIsReplyTo())
								sText=addPubText(fillTextWithDatas(m_alDatas.get(iData),m_controller.getParametersDlg().getReplyTo(),m_alEmails.get(m_cboSubjects.getSelectedIndex()).getTexte()));
							else
								sText=addPubText(fillTextWithDatas(m_alDatas.get(iData),m_controller.getParametersDlg().getFrom(),m_alEmails.get(m_cboSubjects.getSelectedIndex()).getTexte()));						
						}
						// A true result marks the row sent and clears its error; false counts an
						// error and logs a line such as "14:03:07 [3]ID=42 - <email>".
						if (CL_SMTP.send(m_controller, m_alEmails.get(m_cboSubjects.getSelectedIndex()).getID(), m_alEmails.get(m_cboSubjects.getSelectedIndex()).getIsHTML(), m_alDatas.get(iData).getEmail(), sSubject, sText))
						{
							//[result] updating of the base of data
							CL_Datas.setSENTByID(m_alDatas.get(iData).getID(), true);
							CL_Datas.setERRORByID(m_alDatas.get(iData).getID(), false);
						}else
						{
							m_iErrors++;
							CL_Datas.setSENTByID(m_alDatas.get(iData).getID(), false);
							CL_Datas.setERRORByID(m_alDatas.get(iData).getID(), true);
							m_lstModelErrors.addElement(CL_Dateformat.getHHmmss().format(new Date())+" ["+m_iErrors+"]ID="+m_alDatas.get(iData).getID()+" - "+m_alDatas.get(iData).getEmail());
						}
					}
				}
				//[counter] displays the counter
				m_lblSend.setText(m_sSentText+" "+(iData+1)+"/"+m_alDatas.size());
				
				//[errors] default
				if (m_iErrors>=m_controller.getParametersDlg().getErrors() && m_controller.getParametersDlg().getErrors()!=0)
					m_isAlive=false;
				
				//[licence] decrement of mailings
				if (!CL_RegistryUser.isLicenceOK)
				{
					// Each processed recipient uses one unit, failed or not; with a limit of 3 and
					// 10 recipients the loop ends after the third, and the value is held at 0.
					m_iLimit--;
					if (m_iLimit<=0)
					{
						m_isAlive=false;
						m_iLimit=0;
					}
				}
				
				//[pause]
				iData++;
				try
				{
					// A 250 ms pause between recipients; an interrupt only shortens the pause.
					sleep(250);
				}catch (Exception e) {}
				Thread.yield();
			}//[while]
			
			//[registry] updating the number of remaining emails
			if (!CL_RegistryUser.isLicenceOK)
				CL_Registry.setLimit(m_iLimit);

			m_btnDatas.setEnabled(true);
			m_cboSubjects.setEnabled(true);
			m_btnStopRestart.setVisible(false);
			m_btnSend.setVisible(true);
			
			//[shutdown]
			if (m_chkShutdown.isSelected())
			{
				// Before shutting down, it polls once a second until neither the reception dialog
				// nor the batch dialog reports a run in progress.
				while (m_controller.getReceptionDlg().isRunning() || m_controller.getBatchEmailingDlg().isBatchRunning())
				{
					try 
					{
						sleep(1000);
					} catch (InterruptedException e) {}
					Thread.yield();
				}
				CL_OS.shutdown();
			}
			CL_OptionPane.showMessageDialog(m_controller, CL_Translations.translateByID(107, CL_Application.m_sLang), SOFTWARE, JOptionPane.INFORMATION_MESSAGE);
			m_isRunning=false;
		}//[run]
	}//[classe SendThread]
	/**Definition of the data of the database*/
	public void setDatas(ArrayList<CL_BeanData> _value)
	{
		m_alDatas=_value;
		// The argument must not be null, since its size feeds the label; the counter restarts at
		// "0/total".
		m_lblSend.setText(CL_Translations.translateByID(79, CL_Application.m_sLang)+" 0/"+_value.size());
	}
	/**refresh of the dialog box*/
	public void refresh() 
	{
		String sSelectedSubject=null;
		if (m_cboSubjects.getItemCount()>0)
		{
			// The selected subject is remembered by its text, because the list is rebuilt and the
			// old indexes may no longer match.
			sSelectedSubject=m_cboSubjects.getSelectedItem().toString();
			m_cboSubjects.removeAllItems();
		}
		m_alEmails=CL_Emails.selectAll();
		for (int i=0;i<m_alEmails.size();i++)
			m_cboSubjects.addItem(m_alEmails.get(i).getSubject());	
		if (sSelectedSubject!=null)
			m_cboSubjects.setSelectedItem(sSelectedSubject);
	}
	/**Replacement of labels in the message*/
	private String fillTextWithDatas(CL_BeanData _bd,String _sFrom,String _sText)
	{
		// Each !!TAG!! is replaced literally, at every occurrence, only when its field is
		// non-null; a null field leaves its tag in the text. For example, "Dear !!PRENOM!!" with
		// first name Anna becomes "Dear Anna".
		if (_bd.getSociety()!=null)
			_sText=_sText.replace("!!SOCIETE!!", _bd.getSociety());
		if (_bd.getFirstName()!=null)
			_sText=_sText.replace("!!PRENOM!!", _bd.getFirstName());
		if (_bd.getLastName()!=null)
			_sText=_sText.replace("!!NOM!!", _bd.getLastName());
		if (_bd.getAddress()!=null)
			_sText=_sText.replace("!!ADRESSE!!", _bd.getAddress());
		if (_bd.getPostalCode()!=null)
			_sText=_sText.replace("!!CP!!", _bd.getPostalCode());
		if (_bd.getTown()!=null)
			_sText=_sText.replace("!!VILLE!!", _bd.getTown());
		if (_bd.getPhone()!=null)
			_sText=_sText.replace("!!TEL!!", _bd.getPhone());
		if (_bd.getGsm()!=null)
			_sText=_sText.replace("!!GSM!!", _bd.getGsm());
		if (_bd.getFax()!=null)
			_sText=_sText.replace("!!FAX!!", _bd.getFax());
		if (_bd.getEmail()!=null)
			_sText=_sText.replace("!!EMAIL!!", _bd.getEmail());
		if (_bd.getOther()!=null)
			_sText=_sText.replace("!!AUTRE!!",_bd.getOther());
		// This tag is replaced without a null test, unlike the recipient fields above.
		_sText=_sText.replace("!!FROM_OR_REPLYTO!!",_sFrom);
		return _sText;
	}
	/***Add of the free share advertisement*/
	private String addPubText(String _sText)
	{
		// A licensed user gets the text back unchanged; otherwise a fixed advertisement line is
		// appended after a blank line.
		if (CL_RegistryUser.isLicenceOK)
			return _sText;
		else
		    return _sText+"\n\nSharware FastEmailer : https://www.vendor.example/";
	}
	/**Add of the free share advertisement*/
	private String addPubHTML(String _sText)
	{
		// The HTML counterpart of addPubText, using two <BR/> tags as the separator.
		if (CL_RegistryUser.isLicenceOK)
			return _sText;
		else
		    return _sText+"<BR/><BR/>Shareware FastEmailer : http:///www.vendor.example";
	}
	/**Is an emailing running*/
	public boolean isRunning() 
	{
		return m_isRunning;
	}	
	/***Check if at least one attached file is missing */
	private boolean isAttachedFileMissing(int _iEmailID)
	{
		// Returns true at the first attachment not found on disk; an email with no attachments
		// gives false.
		ArrayList<CL_BeanAttachedFile> alAttachedFiles=CL_AttachedFiles.selectAllByEmailID(_iEmailID);
		for (int l=0;l<alAttachedFiles.size();l++)
		{
			File f=new File(alAttachedFiles.get(l).getAttachedFile()); 
			if (!f.exists())
				return true;
		}
		return false;
	}
}
