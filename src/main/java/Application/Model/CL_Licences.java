package Application.Model;

import Application.CL_Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Clés de licence chiffrées (table LICENCES : NAME, VALUE).
 */
public class CL_Licences {

    /**
     * @return la valeur, "" si elle n'existe pas.
     */
    public static String get(String _sName) {
        String sValue = "";
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT VALUE FROM LICENCES WHERE NAME = ?")) {
            ps.setString(1, _sName);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                sValue = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sValue;
    }

    /**
     * Crée ou met à jour la valeur.
     */
    public static void set(String _sName, String _sValue) {
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("MERGE INTO LICENCES KEY(NAME) VALUES(?, ?)")) {
            ps.setString(1, _sName);
            ps.setString(2, _sValue);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
