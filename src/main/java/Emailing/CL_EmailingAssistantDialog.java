/*
 * Fills a combo box with the names from CL_Groups.selectAllForImport. On OK it takes the records
 * that CL_Datas.selectAllByGroup returns for the chosen name, hands them to the controller's
 * emailing dialog through setDatas, and disposes itself; Cancel only disposes. The controller is
 * both the modal owner and the path to that emailing dialog, which must already exist when OK is
 * pressed.
 */
package Emailing;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Datas;
import Application.Model.CL_Groups;
import Application.Model.CL_Translations;

import Bean.CL_BeanGroup;

import Constants.CL_Constants;

import Util.CL_AWT;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal assistant of the emailing: the user picks a group and its contacts become the recipients
 * of CL_EmailingDialog. Built anew each time it is opened.
 */
public class CL_EmailingAssistantDialog extends JDialog implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 5273091466101829327L;

  private CL_Controller     m_controller = null;
  private JComboBox<String> m_cboGroups  = null;
  private JButton           m_btnOK      = null;
  private JButton           m_btnCancel  = null;

  /** constructor */
  public CL_EmailingAssistantDialog(CL_Controller _controller) {
    super(_controller, true);
    this.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    this.setTitle(CL_Translations.titleByID(324, CL_Application.m_sLang));
    m_controller = _controller;
    //groupes
    JPanel pnlC = new JPanel();
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(325, CL_Application.m_sLang)));
    m_cboGroups = CL_AWT.createCombo200();
    // The combo keeps only names, in list order, and the chosen name is the key handed back to
    // selectAllByGroup, so two groups sharing a name lead to the same records.
    ArrayList<CL_BeanGroup> alGroups = CL_Groups.selectAllForImport();
    for (int i = 0; i < alGroups.size(); i ++) {
      m_cboGroups.addItem(alGroups.get(i).getName());
    }
    pnlC.add(m_cboGroups);
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //boutons OK & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnOK = CL_AWT.createButton120(this, CL_Translations.translateByID(326, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    //affichage (the caller places and shows it)
    this.pack();
    this.setResizable(false);
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnOK) {
      // With no group, OK does nothing and the dialog stays open.
      if (m_cboGroups.getItemCount() > 0) {
        // With at least one item, the default combo model has already selected the first one
        // added, so getSelectedItem is not null here.
        m_controller.getEmailingDlg().setDatas(CL_Datas.selectAllByGroup(m_cboGroups.getSelectedItem().toString()));
        this.dispose();
      }
    } else if (e.getSource() == m_btnCancel) {
      this.dispose();
    }
  }
}
