/*
 * Gives name/value access to PARAMETERS. Its package-level read and write also serve LICENCES,
 * which has the same NAME and VALUE columns. get returns null for a missing name, while
 * CL_Licences turns that into "".
 */
package Application.Model;

import Application.CL_Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Paramètres du programme (table PARAMETERS : NAME, VALUE).
 */
public class CL_Parameters {

    /**
     * @return la valeur du paramètre, null s'il n'existe pas.
     */
    public static String get(String _sName) {
        return read("PARAMETERS", _sName);
    }

    /**
     * Crée ou met à jour le paramètre.
     */
    public static void set(String _sName, String _sValue) {
        write("PARAMETERS", _sName, _sValue);
    }

    /**
     * Lit VALUE d'une table NAME/VALUE (PARAMETERS ou LICENCES).
     * @return la valeur, null si le nom n'existe pas.
     */
    static String read(String _sTable, String _sName) {
        String sValue = null;
        // The table name is joined into the SQL text; the callers shown pass only PARAMETERS or
        // LICENCES.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT VALUE FROM " + _sTable + " WHERE NAME = ?")) {
            ps.setString(1, _sName);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read.
            if (rs.next()) {
                sValue = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sValue;
    }

    /**
     * Crée ou met à jour une ligne d'une table NAME/VALUE (PARAMETERS ou LICENCES).
     */
    static void write(String _sTable, String _sName, String _sValue) {
        // MERGE with KEY(NAME) updates the row whose NAME matches or inserts a new one, so writing
        // one name twice leaves a single row. The values bind in column order, NAME then VALUE.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("MERGE INTO " + _sTable + " KEY(NAME) VALUES(?, ?)")) {
            ps.setString(1, _sName);
            ps.setString(2, _sValue);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
