/*
 * Looks up interface texts and titles by numeric ID and ISO-3 language code, the code main takes
 * from the default locale. Both public methods go through select, which tries the requested
 * language, then ENG, then gives "", so callers never receive null.
 */
package Application.Model;

import Application.CL_Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Textes traduits (table TRANSLATIONS : ID, LANG, TITLE, TEXT).
 * Sans traduction dans la langue demandée, le texte anglais (ENG) est rendu.
 */
public class CL_Translations {

    /**
     * @return le texte de l'id dans la langue, sinon en anglais, sinon "".
     */
    public static String translateByID(int _iID, String _sLang) {
        return select("TEXT", _iID, _sLang);
    }

    /**
     * @return le titre de l'id dans la langue, sinon en anglais, sinon "".
     */
    public static String titleByID(int _iID, String _sLang) {
        return select("TITLE", _iID, _sLang);
    }

    private static String select(String _sColumn, int _iID, String _sLang) {
        // With no DEU row, translateByID(321, "DEU") returns the ENG text; with no ENG row either,
        // it returns "". A row whose column is NULL counts as missing too.
        String sText = selectLang(_sColumn, _iID, _sLang);
        if (sText == null) {
            sText = selectLang(_sColumn, _iID, "ENG");
        }
        return sText == null ? "" : sText;
    }

    private static String selectLang(String _sColumn, int _iID, String _sLang) {
        // The column name is joined into the SQL text; only TEXT and TITLE are passed.
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT " + _sColumn + " FROM TRANSLATIONS WHERE ID = ? AND LANG = ?")) {
            ps.setInt(1, _iID);
            ps.setString(2, _sLang);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
