/*
 * Starts the program: it takes the translation language from the default locale and opens the one
 * H2 connection that every Model class reads through m_connection. It then creates the working
 * folders, runs the licence checks and builds the main window on the event thread. openDatabase
 * must run before anything that translates text or reads a table, because CL_Translations and the
 * other Model classes use m_connection directly. runSchema is called only from openDatabase, and
 * only when the PARAMETERS table is missing, so the schema script runs once, against a new
 * database.
 */
package Application;

import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Licence.CL_Registry;
import Licence.CL_RegistryUser;

import Util.CL_OptionPane;
import Util.CL_Path;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Point d'entrée du programme : langue, base de données H2, contrôles de licence,
 * puis fenêtre principale.
 */
public class CL_Application implements CL_Constants {

    // Langue des traductions (code ISO-3 en majuscules : ENG, FRA...)
    public static String m_sLang = "ENG";
    // Fenêtre principale, parent des messages
    public static CL_Controller m_controller = null;
    // L'unique connexion H2, utilisée par les classes Model
    public static Connection m_connection = null;

    /**
     * Ouvre (ou crée) la base H2 "database" dans le dossier donné. La première fois,
     * le script /schema.sql du classpath crée les tables et leurs lignes initiales.
     * @return true si la base est ouverte, false sinon (l'erreur est affichée).
     */
    public static boolean openDatabase(String _sFolder) {
        try {
            // Any earlier connection is closed before m_connection is replaced, so calling
            // openDatabase again for another folder never leaves two connections open.
            if (m_connection != null) {
                m_connection.close();
            }
            File folder = new File(_sFolder);
            folder.mkdirs();
            // VALUE est un mot-clé de H2 2.x : on le rend utilisable comme nom de colonne
            m_connection = DriverManager.getConnection("jdbc:h2:" + new File(folder, "database").getAbsolutePath() + ";NON_KEYWORDS=VALUE");
            // The presence of PARAMETERS is taken as proof that the schema was already applied. A
            // database with other tables but without this one gets the whole script run again.
            ResultSet rs = m_connection.getMetaData().getTables(null, "PUBLIC", "PARAMETERS", null);
            boolean bExists = rs.next();
            rs.close();
            if (!bExists) {
                runSchema();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exécute /schema.sql : une instruction se termine par ";" en fin de ligne,
     * les lignes vides et les commentaires "--" sont ignorés.
     */
    private static void runSchema() throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(CL_Application.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
        Statement st = m_connection.createStatement();
        StringBuilder sb = new StringBuilder();
        String sLine;
        // Lines are gathered until one ends with ";". For example "CREATE TABLE T(" followed by
        // "ID INT);" becomes the single statement "CREATE TABLE T(\nID INT)", executed without its
        // trailing semicolon. A ";" in the middle of a line does not split a statement, and text
        // left after the last ";" is never executed.
        while ((sLine = br.readLine()) != null) {
            String s = sLine.trim();
            // Only lines that start with "--" are skipped; a comment after code on the same line
            // stays in the SQL.
            if (s.isEmpty() || s.startsWith("--")) {
                continue;
            }
            sb.append(sLine).append("\n");
            if (s.endsWith(";")) {
                String sql = sb.toString().trim();
                st.execute(sql.substring(0, sql.length() - 1));
                sb.setLength(0);
            }
        }
        st.close();
        br.close();
    }

    /**
     * Démarrage : base, dossiers Logs/ et Temp/, licence et période d'essai, fenêtre principale.
     */
    public static void main(String[] args) {
        // A French locale gives "FRA", for example; CL_Translations falls back to ENG when the
        // code has no rows.
        m_sLang = Locale.getDefault().getISO3Language().toUpperCase();
        openDatabase(CL_Path.getDefault() + "Database/");
        new File(PATH_LOG).mkdirs();
        new File(PATH_TEMP).mkdirs();

        // Licence et période d'essai de 30 jours
        CL_Registry.insertKEYS();
        boolean isOK = CL_RegistryUser.verifyKEYS();
        // The program stops only when the user keys fail and, in addition, isPirate() is true or
        // CL_Registry.verifyKEYS() returns 0. A failed user check with a non-zero registry result
        // still lets it start.
        if (!isOK && (CL_Registry.isPirate() || CL_Registry.verifyKEYS() == 0)) {
            // The parent is null because the main window does not exist yet, and m_controller is
            // still null here.
            CL_OptionPane.showMessageDialog(null, CL_Translations.translateByID(460, m_sLang), SOFTWARE, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        try {
            // invokeAndWait builds the window on the event thread and blocks main until it is
            // done. An exception thrown by the constructor is wrapped and only printed here.
            SwingUtilities.invokeAndWait(() -> {
                m_controller = new CL_Controller();
                m_controller.setVisible(true);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
