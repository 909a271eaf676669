/*
 * Shows standard message, confirm and input dialogs after setting the option pane fonts to the
 * program's Arial sizes. The input dialog builds its own pane holding the message and a text
 * field, so the field gets a fixed width and the initial focus.
 */
package Util;

import Constants.CL_Constants;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * JOptionPane shown in the font of the program.
 */
public class CL_OptionPane implements CL_Constants
{
// Message and button fonts of every option pane.
private static void setFonts()
{
    // These UIManager keys are global, so every JOptionPane created afterwards uses these fonts,
    // not only those shown through this class.
    UIManager.put("OptionPane.messageFont", CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    UIManager.put("OptionPane.buttonFont", CL_AWT.getFont(FONT_ARIAL_BOLD_11));
}

/**
 * @param _parent parent (may be null)
 * @param _message text or component
 * @param _sTitle title
 * @param _iType JOptionPane message type
 */
public static void showMessageDialog(Component _parent, Object _message, String _sTitle, int _iType)
{
    setFonts();
    JOptionPane.showMessageDialog(_parent, _message, _sTitle, _iType);
}

/**
 * @return the JOptionPane option chosen (OK_OPTION, CANCEL_OPTION...)
 */
public static int showConfirmDialog(Component _parent, Object _message, String _sTitle, int _iOptionType)
{
    setFonts();
    return JOptionPane.showConfirmDialog(_parent, _message, _sTitle, _iOptionType);
}

/**
 * Shows the message above a text field of _iColumns columns holding _sInitial.
 * @return the text typed, null on cancel
 */
public static String showInputDialog(Component _parent, String _sTitle, Object _message, String _sInitial, int _iColumns)
{
    setFonts();
    JTextField txt = new JTextField(_sInitial == null ? "" : _sInitial, _iColumns);
    txt.setFont(CL_AWT.getFont(FONT_ARIAL_PLAIN_14));
    // The text field, not the OK button, takes the focus when the dialog shows.
    JOptionPane pane = new JOptionPane(new Object[] { _message, txt }, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
        private static final long serialVersionUID = 1L;
        @Override
        public void selectInitialValue() { txt.requestFocusInWindow(); }
    };
    JDialog dlg = pane.createDialog(_parent, _sTitle);
    // The dialog from createDialog is modal, so setVisible blocks until the user answers and the
    // value is read only after that.
    dlg.setVisible(true);
    dlg.dispose();
    // getValue holds an Integer for a pressed button, otherwise null or UNINITIALIZED_VALUE;
    // comparing from the OK side turns every answer but OK into null.
    return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? txt.getText() : null;
}
}
