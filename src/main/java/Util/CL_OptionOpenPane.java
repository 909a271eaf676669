/*
 * Opens the caller's file chooser with a title, approve text and folder, returning the chosen file
 * or null.
 */
package Util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser opened with a title, an approve text and a starting folder.
 */
public class CL_OptionOpenPane
{
/**
 * @return the chosen file, null on cancel
 */
public static File showOpenDialogFile(Component _parent, JFileChooser _chooser, String _sTitle, String _sApprove, File _dir)
{
    // These settings stay on the passed chooser after the call.
    _chooser.setDialogTitle(_sTitle);
    _chooser.setCurrentDirectory(_dir);
    if (_chooser.showDialog(_parent, _sApprove) == JFileChooser.APPROVE_OPTION)
        return _chooser.getSelectedFile();
    return null;
}
}
