/*
 * Builds a JLabel in one call from text, alignment, colour, preferred size and a font passed
 * through CL_AWT.getFont.
 */
package Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Label built from every setting at once.
 */
public class CL_AWT2
{
/**
 * @param _font font (through CL_AWT.getFont)
 * @param _color text colour
 * @param _iWidth preferred width
 * @param _iHeight preferred height
 * @param _iAlignment horizontal alignment (SwingConstants, 0 = CENTER)
 * @param _sText text
 */
public static JLabel createLabel(Font _font, Color _color, int _iWidth, int _iHeight, int _iAlignment, String _sText)
{
    JLabel lbl = new JLabel(_sText, _iAlignment);
    lbl.setFont(CL_AWT.getFont(_font));
    lbl.setForeground(_color);
    // Only the preferred size is set, so a layout manager may still stretch or shrink the label.
    lbl.setPreferredSize(new Dimension(_iWidth, _iHeight));
    return lbl;
}
}
