/*
 * Static factories that give Swing components a program font and, for most, a fixed preferred size
 * of the width in the method name by one row. Every factory goes through size, which swaps the
 * font through getFont and sets the size; buttons also go through button, which forces a bold
 * size-11 font and adds the listener. getFont builds the set of installed font families once, on
 * first use, and falls back to the Dialog family when the wanted one is missing.
 */
package Util;

import Constants.CL_Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Factories of Swing components in the fonts of the program. The number in a name is the
 * preferred width (the height is one row), B means a bold font, M16 a size-16 font, R a red
 * background and FT a combo filled from the array given.
 */
public class CL_AWT implements CL_Constants
{
    /**
     * Height used for every fixed preferred size; for example, createTextField300 gives 300 by 25
     * pixels.
     */
    private static final int ROW_HEIGHT = 25;
    /**
     * Filled on the first getFont call and kept for the rest of the run.
     */
    private static HashSet<String> m_hsFamilies = null;

/**
 * @param _font a font of the program
 * @return the font when its family is installed, else the "Dialog" family at the same style and size
 */
public static Font getFont(Font _font)
{
    // Only the first call queries the graphics environment; later calls only look up the set.
    if (m_hsFamilies == null)
        m_hsFamilies = new HashSet<String>(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    // When the font's name is an installed family, the same Font object is returned as is.
    if (m_hsFamilies.contains(_font.getName()))
        return _font;
    // Style and size are kept, so a bold 14 font whose family is missing becomes Dialog bold 14.
    return new Font("Dialog", _font.getStyle(), _font.getSize());
}

// Font and preferred width (0 keeps the natural size).
private static <T extends JComponent> T size(T _comp, Font _font, int _iWidth)
{
    _comp.setFont(getFont(_font));
    // A width of 0 leaves the preferred size to the component, as in createLabel and createLabelB.
    if (_iWidth > 0)
        _comp.setPreferredSize(new Dimension(_iWidth, ROW_HEIGHT));
    return _comp;
}

/**
 * Labels.
 */
public static JLabel createLabel(String _sText)      { return size(new JLabel(_sText), FONT_ARIAL_PLAIN_14, 0); }
public static JLabel createLabelB(String _sText)     { return size(new JLabel(_sText), FONT_ARIAL_BOLD_14, 0); }
public static JLabel createLabel120(String _sText)   { return size(new JLabel(_sText), FONT_ARIAL_PLAIN_14, 120); }
public static JLabel createLabel200B(String _sText)  { return size(new JLabel(_sText), FONT_ARIAL_BOLD_14, 200); }
public static JLabel createLabel200M16(String _sText){ return size(new JLabel(_sText), FONT_ARIAL_PLAIN_16, 200); }
public static JLabel createLabel600(String _sText)   { return size(new JLabel(_sText), FONT_ARIAL_PLAIN_14, 600); }
public static JLabel createLabel600B(String _sText)  { return size(new JLabel(_sText), FONT_ARIAL_BOLD_14, 600); }

/**
 * Text fields.
 */
public static JTextField createTextField100() { return size(new JTextField(), FONT_ARIAL_PLAIN_14, 100); }
public static JTextField createTextField200() { return size(new JTextField(), FONT_ARIAL_PLAIN_14, 200); }
public static JTextField createTextField300() { return size(new JTextField(), FONT_ARIAL_PLAIN_14, 300); }
public static JTextField createTextField400() { return size(new JTextField(), FONT_ARIAL_PLAIN_14, 400); }
public static JTextField createTextField700() { return size(new JTextField(), FONT_ARIAL_PLAIN_14, 700); }

/**
 * Check boxes.
 */
public static JCheckBox createCheckBox300(String _sText) { return size(new JCheckBox(_sText), FONT_ARIAL_PLAIN_14, 300); }
public static JCheckBox createCheckBox600(String _sText) { return size(new JCheckBox(_sText), FONT_ARIAL_PLAIN_14, 600); }

/**
 * Buttons, with the listener added.
 */
public static JButton createButton100(ActionListener _listener, String _sText) { return button(_listener, _sText, 100); }
public static JButton createButton120(ActionListener _listener, String _sText) { return button(_listener, _sText, 120); }
public static JButton createButton200(ActionListener _listener, String _sText) { return button(_listener, _sText, 200); }
public static JButton createButton600(ActionListener _listener, String _sText) { return button(_listener, _sText, 600); }
public static JButton createButton100R(ActionListener _listener, String _sText)
{
    // Same as createButton100, with a red background set after the listener is added.
    JButton btn = button(_listener, _sText, 100);
    btn.setBackground(Color.RED);
    return btn;
}

private static JButton button(ActionListener _listener, String _sText, int _iWidth)
{
    // Every button uses the bold 11 font, whatever its width.
    JButton btn = size(new JButton(_sText), FONT_ARIAL_BOLD_11, _iWidth);
    btn.addActionListener(_listener);
    return btn;
}

/**
 * Empty combos.
 */
public static JComboBox<String> createCombo200() { return size(new JComboBox<String>(), FONT_ARIAL_PLAIN_14, 200); }
public static JComboBox<String> createCombo600() { return size(new JComboBox<String>(), FONT_ARIAL_PLAIN_14, 600); }

/**
 * Combos filled from the array.
 */
public static JComboBox<String> createCombo40FT(String[] _sItems)  { return size(new JComboBox<String>(_sItems), FONT_ARIAL_PLAIN_11, 40); }
public static JComboBox<String> createCombo90FT(String[] _sItems)  { return size(new JComboBox<String>(_sItems), FONT_ARIAL_PLAIN_11, 90); }
public static JComboBox<String> createCombo250FT(String[] _sItems) { return size(new JComboBox<String>(_sItems), FONT_ARIAL_PLAIN_11, 250); }
}
