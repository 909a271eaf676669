/*
 * Drives the Add a contact frame through the menu, with a test DNS server started for the class,
 * and checks what reaches the DATAS table. The save helper fills group, name, phone and address,
 * sets the address-test tick and presses Save. The rows helper reads back every row of a last
 * name. The test covers a domain with MX, one without, an untested address and invalid ones, and
 * checks that the tick is stored in the parameters and shown in a newly built frame.
 */
package Datas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Parameters;


import Support.CL_TestSupport;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Menu "Add a contact": the contact is stored in its group, the address test flags it. */
class CL_DataAddDialogTest {

  /**
   * Domain expected to resolve to an MX record; nomx.example is the one without.
   */
  private static final String DOMAIN = "mxtest.example";

  @BeforeAll
  static void startDns() throws Exception {
    // Started once for the class, so the frame's address check has a DNS server to ask.
    CL_TestSupport.startDns();
  }

  @AfterAll
  static void stopDns() throws Exception {
    CL_TestSupport.stopDns();
  }

  /** Opens the frame from the menu, fills it, sets the tick and presses Save. */
  private static CL_DataAddDialog save(CL_Controller _controller, String _sLastName, String _sGSM, String _sEmail, boolean _bTest) throws Exception {
    CL_DataAddDialog dlg = CL_TestSupport.field(_controller, "m_dataAddDlg");
    // The frame is the controller's own instance, shown again by each menu click.
    CL_TestSupport.edt(((JMenuItem) CL_TestSupport.field(_controller, "m_mniAddData"))::doClick);
    assertTrue(dlg.isVisible());
    JComboBox<String> cbo = CL_TestSupport.field(dlg, "m_cboGroups");
    JTextField txtLastName = CL_TestSupport.field(dlg, "m_txtLastName");
    JTextField txtGSM = CL_TestSupport.field(dlg, "m_txtGSM");
    JTextField txtEmail = CL_TestSupport.field(dlg, "m_txtEmail");
    JCheckBox chk = CL_TestSupport.field(dlg, "m_chkTestEmail");
    // All Swing changes are made on the event thread, as Swing requires.
    CL_TestSupport.edt(() -> {
      cbo.setSelectedItem("Default");
      txtLastName.setText(_sLastName);
      txtGSM.setText(_sGSM);
      txtEmail.setText(_sEmail);
      chk.setSelected(_bTest);
    });
    // the group combo, filled from the database, holds the seeded group
    assertEquals("Default", cbo.getSelectedItem());
    CL_TestSupport.edt(((JButton) CL_TestSupport.field(dlg, "m_btnSave"))::doClick);
    return dlg;
  }

  /** @return "group|gsm|error flag" of each row of that last name. */
  private static String rows(String _sLastName) throws Exception {
    StringBuilder sb = new StringBuilder();
    // ORDER BY ID keeps the string stable when a name has several rows; each row ends with ';', so
    // no row gives "".
    try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT GROUPNAME, GSM, EMAILHASERROR FROM DATAS WHERE LASTNAME = ? ORDER BY ID")) {
      ps.setString(1, _sLastName);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        sb.append(rs.getString(1)).append('|').append(rs.getString(2)).append('|').append(rs.getBoolean(3)).append(';');
    }
    return sb.toString();
  }

  @Test
  void addContactsWithAndWithoutTheAddressTest() throws Exception {
    CL_Controller controller = CL_TestSupport.start();
    // The nanoTime suffix keeps last names unique, so rows from earlier runs are never counted.
    String sId = "Add" + System.nanoTime();

    // At the test domain (MX found): stored in the group, GSM without separators, no error flag.
    CL_DataAddDialog dlg = save(controller, sId + "mx", "06 12.34-56_78/9", "anne@" + DOMAIN, true);
    assertFalse(dlg.isVisible());
    // The phone "06 12.34-56_78/9" must be stored as "06123456789", without spaces, dots, dashes,
    // underscores or slashes.
    assertEquals("Default|06123456789|false;", rows(sId + "mx"));
    // The tick is remembered: a frame built as at the next start comes up ticked.
    assertEquals("true", CL_Parameters.get("CHKADDTESTEMAIL"));
    CL_DataAddDialog[] fresh = new CL_DataAddDialog[1];
    // Built on the event thread as at a fresh start, to see the tick read back from the stored
    // parameter.
    CL_TestSupport.edt(() -> fresh[0] = new CL_DataAddDialog(controller));
    assertTrue(((JCheckBox) CL_TestSupport.field(fresh[0], "m_chkTestEmail")).isSelected());

    // A domain without MX, tested: stored with the error flag.
    save(controller, sId + "nomx", "", "bob@nomx.example", true);
    assertEquals("Default||true;", rows(sId + "nomx"));

    // Not tested: no flag whatever the domain, and the untick is remembered.
    save(controller, sId + "untested", "", "carl@nomx.example", false);
    assertEquals("Default||false;", rows(sId + "untested"));
    assertEquals("false", CL_Parameters.get("CHKADDTESTEMAIL"));

    // Empty and invalid e-mails: the field turns red, nothing is stored, the frame stays open.
    for (String sEmail : new String[] {"", "@"}) {
      // Both "" and "@" fail the check, so Save leaves the same frame open with the address field
      // red.
      save(controller, sId + "bad", "", sEmail, true);
      assertTrue(dlg.isVisible(), sEmail);
      assertEquals(Color.RED, ((JTextField) CL_TestSupport.field(dlg, "m_txtEmail")).getBackground(), sEmail);
    }
    // No bad attempt stored a row, and though they were ticked the stored value stays false.
    assertEquals("", rows(sId + "bad"));
    assertEquals("false", CL_Parameters.get("CHKADDTESTEMAIL"));
    CL_TestSupport.edt(() -> dlg.setVisible(false));
  }
}
