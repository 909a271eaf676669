/*
 * Saves and reads e-mails in EMAILS, each with a subject, a text and an HTML flag. A caller gets
 * an ID from nextID(), stores it in the bean and calls addRecord. Later edits go through
 * updateRecord, which never changes ISHTML. existsObjet lets a caller refuse a subject already
 * used by another e-mail. nextID(String) is package-level and also serves CL_AttachedFiles for
 * ATTACHEDFILES.
 */
package Application.Model;

import Application.CL_Application;

import Bean.CL_BeanEmail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * E-mails enregistrés (table EMAILS : ID, SUBJECT, TEXT, ISHTML).
 */
public class CL_Emails {

    /**
     * @return tous les e-mails, triés par ID.
     */
    public static ArrayList<CL_BeanEmail> selectAll() {
        ArrayList<CL_BeanEmail> al = new ArrayList<CL_BeanEmail>();
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT ID, SUBJECT, TEXT, ISHTML FROM EMAILS ORDER BY ID")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                al.add(new CL_BeanEmail(rs.getInt("ID"), rs.getString("SUBJECT"), rs.getString("TEXT"), rs.getBoolean("ISHTML")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return al;
    }

    /**
     * @return le plus grand ID + 1 (1 si la table est vide).
     */
    public static int nextID() {
        return nextID("EMAILS");
    }

    /**
     * @return le plus grand ID + 1 de la table (EMAILS ou ATTACHEDFILES), 1 si elle est vide.
     */
    static int nextID(String _sTable) {
        // The table name is joined into the SQL text, so only fixed names should be passed. On an
        // empty table MAX(ID) is NULL, and COALESCE makes that 0 + 1 = 1; with a maximum of 7 the
        // result is 8.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT COALESCE(MAX(ID), 0) + 1 FROM " + _sTable)) {
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // After an SQL error 1 is returned, whatever the table holds.
        return 1;
    }

    /**
     * Ajoute l'e-mail avec son ID.
     */
    public static void addRecord(CL_BeanEmail _bean) {
        // The ID is taken from the bean, normally a value from nextID().
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("INSERT INTO EMAILS(ID, SUBJECT, TEXT, ISHTML) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, _bean.getID());
            ps.setString(2, _bean.getSubject());
            ps.setString(3, _bean.getTexte());
            ps.setBoolean(4, _bean.getIsHTML());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Met à jour l'objet et le texte ; le type HTML/texte est conservé.
     */
    public static void updateRecord(CL_BeanEmail _bean) {
        // ISHTML is not in the SET list, so a text e-mail cannot become HTML here, nor the
        // reverse.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("UPDATE EMAILS SET SUBJECT = ?, TEXT = ? WHERE ID = ?")) {
            ps.setString(1, _bean.getSubject());
            ps.setString(2, _bean.getTexte());
            ps.setInt(3, _bean.getID());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true si un autre e-mail que _iID a déjà cet objet.
     */
    public static boolean existsObjet(String _sSubject, int _iID) {
        // "ID <> ?" leaves out the e-mail being edited. With "Offer" stored under ID 3,
        // existsObjet("Offer", 3) is false and existsObjet("Offer", 4) is true, so a new e-mail
        // should be checked with an ID not yet stored.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT COUNT(*) FROM EMAILS WHERE SUBJECT = ? AND ID <> ?")) {
            ps.setString(1, _sSubject);
            ps.setInt(2, _iID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An SQL error counts as "subject free".
        return false;
    }
}
