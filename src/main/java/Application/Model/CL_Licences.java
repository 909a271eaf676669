/*
 * Reads and writes name/value pairs in LICENCES through CL_Parameters.read and write, turning a
 * missing name into "".
 */
package Application.Model;

/**
 * Clés de licence chiffrées (table LICENCES : NAME, VALUE).
 */
public class CL_Licences {

    /**
     * @return la valeur, "" si elle n'existe pas.
     */
    public static String get(String _sName) {
        String sValue = CL_Parameters.read("LICENCES", _sName);
        return sValue == null ? "" : sValue;
    }

    /**
     * Crée ou met à jour la valeur.
     */
    public static void set(String _sName, String _sValue) {
        CL_Parameters.write("LICENCES", _sName, _sValue);
    }
}
