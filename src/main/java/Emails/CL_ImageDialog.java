/*
 * Validates the image field, hides itself, then passes the trimmed image value to the controller's
 * HTML editor dialog, through addImage alone or through addLinkImage when a link was typed, and
 * finally empties both fields. Browse fills the image field from a file chooser that starts in
 * m_sDirectory and writes the picked file's folder back into it; that folder is the only state
 * carried from one image to the next. The editor dialog is looked up through the controller when
 * OK is pressed, so it must exist by then.
 */
package Emails;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Util.CL_AWT;
import Util.CL_OptionOpenPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog of the HTML editor for inserting an image: a local image file (typed or picked with
 * Browse) or an http address in the same field, and an optional link around it. It is built once
 * by the editor and shown again for every image; OK and Cancel clear the fields, the folder of
 * the last picked file is kept for the next Browse.
 */
public class CL_ImageDialog extends JDialog implements CL_Constants, ActionListener {
  private static final long serialVersionUID = 7725031849927146305L;

  private CL_Controller m_controller = null;
  private JTextField    m_txtImage   = null;
  private JTextField    m_txtLink    = null;
  private JButton       m_btnBrowse  = null;
  private JButton       m_btnOK      = null;
  private JButton       m_btnCancel  = null;
  /**
   * Empty until the first Browse that returns a file; neither Cancel nor clear resets it.
   */
  private String        m_sDirectory = "";

  //constructeur
  public CL_ImageDialog(CL_Controller _controller) {
    //parametres
    super(_controller, CL_Translations.titleByID(423, CL_Application.m_sLang), true);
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
    //image: fichier ou adresse http
    c.gridx   = 0;
    c.gridy   = 0;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(424, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    c.gridy   = 0;
    pnlC.add(m_txtImage = CL_AWT.createTextField400(), c);
    c.gridx   = 2;
    c.gridy   = 0;
    pnlC.add(m_btnBrowse = CL_AWT.createButton120(this, CL_Translations.translateByID(425, CL_Application.m_sLang)), c);
    //lien facultatif
    c.gridx   = 0;
    c.gridy   = 1;
    pnlC.add(CL_AWT.createLabel200B(CL_Translations.translateByID(426, CL_Application.m_sLang)), c);
    c.gridx   = 1;
    c.gridy   = 1;
    pnlC.add(m_txtLink = CL_AWT.createTextField400(), c);
    this.getContentPane().add(pnlC, BorderLayout.CENTER);
    //buttons OK & Cancel
    JPanel pnlS = new JPanel();
    pnlS.add(m_btnOK = CL_AWT.createButton120(this, CL_Translations.translateByID(422, CL_Application.m_sLang)));
    pnlS.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(29, CL_Application.m_sLang)));
    this.getContentPane().add(pnlS, BorderLayout.SOUTH);
    // Enter in either text field then acts as OK and goes through the same check.
    this.getRootPane().setDefaultButton(m_btnOK);
    //affichage
    this.pack();
    this.setResizable(false);
    this.setLocationRelativeTo(_controller);
    this.setVisible(false);
  }
  //controles
  private boolean controls() {
    // The editor treats a value starting with "http" as a remote image and anything else as a
    // local file it embeds, so a local value must name an existing file. A wrong value turns red.
    boolean ok = true;
    String sImage = m_txtImage.getText().trim();
    // Reset to white before checking, so a value corrected since the last refusal loses its red.
    m_txtImage.setBackground(Color.WHITE);
    if (sImage.equals("")) {
      ok = false;
    } else if (!sImage.startsWith("http") && !new File(sImage).isFile()) {
      // Reached when the value neither starts with http nor names an existing regular file: for
      // example, logo.png resolved against the working folder fails when absent, and a folder
      // fails because isFile is false for it.
      ok = false;
    }
    if (!ok) m_txtImage.setBackground(Color.RED);
    return ok;
  }
  //vide les champs pour la prochaine image
  private void clear() {
    m_txtImage.setText("");
    m_txtLink.setText("");
    m_txtImage.setBackground(Color.WHITE);
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_btnBrowse) {
      File file = CL_OptionOpenPane.showOpenDialogFile(
          this,
          new JFileChooser(),
          CL_Translations.translateByID(427, CL_Application.m_sLang), // Choose an image.
          CL_Translations.translateByID(57, CL_Application.m_sLang),  // Open.
          new File(m_sDirectory));
      if (file != null) {
        m_sDirectory = file.getParent();
        m_txtImage.setText(file.getAbsolutePath());
        // A file returned by the chooser clears any red left from an earlier refusal before OK
        // checks it again.
        m_txtImage.setBackground(Color.WHITE);
      }
    } else if (e.getSource() == m_btnOK) {
      if (controls()) {
        this.setVisible(false);
        // Without a link the image is inserted alone, otherwise wrapped in the link.
        if (m_txtLink.getText().trim().equals("")) {
          // Both branches pass the image value trimmed again, which equals the text controls()
          // just accepted.
          m_controller.getEmailHTMLAddUpdateDlg().addImage(m_txtImage.getText().trim());
        } else {
          m_controller.getEmailHTMLAddUpdateDlg().addLinkImage(m_txtLink.getText().trim(), m_txtImage.getText().trim());
        }
        // Cleared only after the editor call, because the arguments are read from the fields; the
        // next image starts with empty fields.
        clear();
      }
    } else if (e.getSource() == m_btnCancel) {
      this.setVisible(false);
      clear();
    }
  }
}
