/*
 * Reads and writes the rows of ATTACHEDFILES, each tied to an e-mail through EMAILID, over the
 * shared CL_Application.m_connection. IDs are not produced by the database: a caller takes one
 * from nextID(), puts it in the bean and then calls addRecord. All selects go through select() and
 * all deletes through update(), each binding one int parameter. SQL errors are printed and become
 * an empty or partial list or a silent no-op, never an exception.
 */
package Application.Model;

import Application.CL_Application;

import Bean.CL_BeanAttachedFile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Fichiers joints des e-mails (table ATTACHEDFILES). ISHTML vrai : image intégrée au HTML,
 * HTMLSEND est alors la valeur "cid:..." mise dans src à l'envoi.
 */
public class CL_AttachedFiles {

    /**
     * @return le plus grand ID + 1 (1 si la table est vide).
     */
    public static int nextID() {
        // The file IDs 1, 2 and 5 give 6. Two calls made before either insert return the same ID,
        // so each new file must be added before the next nextID() call.
        return CL_Emails.nextID("ATTACHEDFILES");
    }

    /**
     * Ajoute le fichier joint avec son ID.
     */
    public static void addRecord(CL_BeanAttachedFile _bean) {
        // The ID comes from the bean as it is, never from the database.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("INSERT INTO ATTACHEDFILES(ID, EMAILID, ATTACHEDFILE, ISHTML, HTMLSEND) VALUES (?, ?, ?, ?, ?)")) {
            ps.setInt(1, _bean.getID());
            ps.setInt(2, _bean.getEmailID());
            ps.setString(3, _bean.getAttachedFile());
            ps.setBoolean(4, _bean.getIsHTML());
            ps.setString(5, _bean.getHTMLSend());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return tous les fichiers de l'e-mail, triés par ID.
     */
    public static ArrayList<CL_BeanAttachedFile> selectAllByEmailID(int _iEmailID) {
        return select("SELECT * FROM ATTACHEDFILES WHERE EMAILID = ? ORDER BY ID", _iEmailID);
    }

    /**
     * @return les images intégrées au HTML de l'e-mail.
     */
    public static ArrayList<CL_BeanAttachedFile> selectAllHTMLByEmailID(int _iEmailID) {
        // ISHTML splits a mail's files into embedded images (TRUE) and ordinary attachments
        // (FALSE); together the two queries cover selectAllByEmailID.
        return select("SELECT * FROM ATTACHEDFILES WHERE EMAILID = ? AND ISHTML = TRUE ORDER BY ID", _iEmailID);
    }

    /**
     * @return les pièces jointes ordinaires de l'e-mail.
     */
    public static ArrayList<CL_BeanAttachedFile> selectAllNoHTMLByEmailID(int _iEmailID) {
        return select("SELECT * FROM ATTACHEDFILES WHERE EMAILID = ? AND ISHTML = FALSE ORDER BY ID", _iEmailID);
    }

    /**
     * Supprime tous les fichiers de l'e-mail.
     */
    public static void deleteRecordsByEmailID(int _iEmailID) {
        // This removes both kinds, embedded images included.
        update("DELETE FROM ATTACHEDFILES WHERE EMAILID = ?", _iEmailID);
    }

    /**
     * Supprime les pièces jointes ordinaires de l'e-mail (les images intégrées restent).
     */
    public static void deleteAllNoHTMLByEmailID(int _iEmailID) {
        update("DELETE FROM ATTACHEDFILES WHERE EMAILID = ? AND ISHTML = FALSE", _iEmailID);
    }

    /**
     * Supprime un fichier par son ID.
     */
    public static void deleteRecordByID(int _iID) {
        update("DELETE FROM ATTACHEDFILES WHERE ID = ?", _iID);
    }

    /**
     * _sSQL must contain exactly one "?" and it must take an int. Every caller sorts by ID, so
     * files come back in insertion order when their IDs come from nextID().
     */
    private static ArrayList<CL_BeanAttachedFile> select(String _sSQL, int _iID) {
        ArrayList<CL_BeanAttachedFile> al = new ArrayList<CL_BeanAttachedFile>();
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement(_sSQL)) {
            ps.setInt(1, _iID);
            // The ResultSet closes together with its statement at the end of the
            // try-with-resources block.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A NULL ATTACHEDFILE or HTMLSEND column arrives in the bean as null.
                al.add(new CL_BeanAttachedFile(rs.getInt("ID"), rs.getInt("EMAILID"), rs.getString("ATTACHEDFILE"),
                                               rs.getBoolean("ISHTML"), rs.getString("HTMLSEND")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return al;
    }

    private static void update(String _sSQL, int _iID) {
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement(_sSQL)) {
            ps.setInt(1, _iID);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
