/*
 * Stores contacts in DATAS and tracks, for each one, whether the e-mail was sent, when it was
 * sent, and whether sending failed. addRecord inserts a contact that is always marked as not sent.
 * setSENTByID and setERRORByID later change those fields by ID, and selectAllByGroup reads one
 * group back as beans. The insert leaves the ID column to the database. Every statement runs on
 * CL_Application.m_connection and prints SQL errors instead of throwing them.
 */
package Application.Model;

import Application.CL_Application;

import Bean.CL_BeanData;

import Util.CL_Dateformat;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Contacts (table DATAS) : coordonnées, groupe et état de l'envoi de l'e-mail.
 */
public class CL_Datas {

    /**
     * Ajoute un contact (ID automatique), non encore envoyé.
     */
    public static void addRecord(CL_BeanData _bean) {
        // EMAILISSENT is fixed to FALSE in the SQL whatever the bean says, while the send date and
        // the error flag are copied from the bean.
        String sql = "INSERT INTO DATAS(GROUPNAME, SOCIETY, FIRSTNAME, LASTNAME, ADDRESS, POSTALCODE, TOWN, PHONE, GSM, FAX, EMAIL, OTHER, "
                   + "EMAILISSENT, EMAILSENDDATE, EMAILHASERROR) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, FALSE, ?, ?)";
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement(sql)) {
            ps.setString(1, _bean.getGroup());
            ps.setString(2, _bean.getSociety());
            ps.setString(3, _bean.getFirstName());
            ps.setString(4, _bean.getLastName());
            ps.setString(5, _bean.getAddress());
            ps.setString(6, _bean.getPostalCode());
            ps.setString(7, _bean.getTown());
            ps.setString(8, _bean.getPhone());
            ps.setString(9, _bean.getGsm());
            ps.setString(10, _bean.getFax());
            ps.setString(11, _bean.getEmail());
            ps.setString(12, _bean.getOther());
            ps.setString(13, _bean.getEmailSendDate());
            ps.setBoolean(14, _bean.getEmailHasError());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marque l'e-mail du contact envoyé ou non ; envoyé, la date d'envoi est notée.
     */
    public static void setSENTByID(int _iID, boolean _bSent) {
        // With _bSent false the date column is not touched, so a contact set back to unsent keeps
        // its earlier send date.
        String sql = _bSent ? "UPDATE DATAS SET EMAILISSENT = ?, EMAILSENDDATE = ? WHERE ID = ?"
                            : "UPDATE DATAS SET EMAILISSENT = ? WHERE ID = ?";
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement(sql)) {
            // i follows the parameter positions: with _bSent true the ID lands at position 3,
            // otherwise at 2, matching the two SQL strings.
            int i = 1;
            ps.setBoolean(i++, _bSent);
            if (_bSent) {
                // The date is stored as text, formatted by CL_Dateformat.getddMMyyyyHHmmss from
                // the local clock at the time of the call.
                ps.setString(i++, CL_Dateformat.getddMMyyyyHHmmss().format(new Date()));
            }
            ps.setInt(i, _iID);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marque l'e-mail du contact en erreur ou non.
     */
    public static void setERRORByID(int _iID, boolean _bError) {
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("UPDATE DATAS SET EMAILHASERROR = ? WHERE ID = ?")) {
            ps.setBoolean(1, _bError);
            ps.setInt(2, _iID);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return les contacts du groupe, triés par ID.
     */
    public static ArrayList<CL_BeanData> selectAllByGroup(String _sGroup) {
        ArrayList<CL_BeanData> al = new ArrayList<CL_BeanData>();
        // The group name must match exactly; an unknown group gives an empty list.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT * FROM DATAS WHERE GROUPNAME = ? ORDER BY ID")) {
            ps.setString(1, _sGroup);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // The five false values are constants, not read from DATAS.
                al.add(new CL_BeanData(rs.getInt("ID"), rs.getString("GROUPNAME"), rs.getString("SOCIETY"),
                                       rs.getString("FIRSTNAME"), rs.getString("LASTNAME"), rs.getString("ADDRESS"),
                                       rs.getString("POSTALCODE"), rs.getString("TOWN"), rs.getString("PHONE"),
                                       rs.getString("GSM"), rs.getString("FAX"), rs.getString("EMAIL"), rs.getString("OTHER"),
                                       rs.getBoolean("EMAILISSENT"), rs.getString("EMAILSENDDATE"),
                                       false, false, rs.getBoolean("EMAILHASERROR"), false, false, false));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return al;
    }
}
