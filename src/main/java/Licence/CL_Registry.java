package Licence;

import Constants.CL_Constants;

import Util.CL_CryptoAES;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

/**
 * Utilitaires permettant de stocker des informations (clé d’activation, compteur, statut “pirate”,…) dans les préférences Java de l’utilisateur.
 */
public class CL_Registry implements CL_Constants {

    /**
     * -1 means not loaded yet. getLimit caches the first in-range value here and
     * setLimit/initLimit overwrite it, so later changes to FELIMITKEY made outside these methods
     * are not seen.
     */
    private static int ILIMIT = -1;

    /**
     * Accès au nœud “Licence.CL_Registry” du registre user-root.
     */
    private static Preferences prefs() {
        // This node is separate from the user root used by CL_RegistryUser, so keys with the same
        // name there do not collide.
        return Preferences.userRoot().node(CL_Registry.class.getName());
    }

    /**
     * Initialise explicitement certaines clés si elles n'existent pas encore :
     *  - FEKEY (jour d’activation)
     *  - FEYEARKEY (année d’activation)
     *  - Si FELIMITKEY vide, initialise la limite à 100
     */
    public static void insertKEYS() {
        try {
            GregorianCalendar cal = new GregorianCalendar();
            Preferences p = prefs();

            // FEKEY = jour de l’année actuel (si vide)
            String jourStr = p.get("FEKEY", "");
            // Day and year are written only when absent, so the 30-day window counts from the
            // first call and later calls never restart it.
            if (jourStr.isEmpty()) {
                p.put("FEKEY", String.valueOf(cal.get(Calendar.DAY_OF_YEAR)));
            }

            // FEYEARKEY = année actuelle (si vide)
            String yearStr = p.get("FEYEARKEY", "");
            if (yearStr.isEmpty()) {
                p.put("FEYEARKEY", String.valueOf(cal.get(Calendar.YEAR)));
            }

            // FELIMITKEY : si vide, on initialise à 100
            String lim = p.get("FELIMITKEY", "");
            // An empty limit gets 100, the top of the range setLimit accepts.
            if (lim.isEmpty()) {
                setLimit(100);
            }

        } catch (Exception e) {
            System.err.println("Erreur lors de l’initialisation des clés : " + e.getMessage());
        }
    }

    /**
     * Vérifie si l’utilisateur a encore des jours valides basés sur son année/jour stocké.
     * Au-delà de 30 jours, la clé FEOKKEY est bloquée.
     *
     * @return nombre de jours restants (0 = il faut réactiver).
     */
    public static int verifyKEYS() {
        try {
            GregorianCalendar cal = new GregorianCalendar();
            Preferences p = prefs();

            int jourActuel   = cal.get(Calendar.DAY_OF_YEAR);
            // Missing keys read as 0. Year 0 falls into the later-year branch with a negative
            // result and blocks, so insertKEYS must run first. Non-numeric values throw, and the
            // catch returns 0 without writing BLOCK.
            int jourStocke   = Integer.parseInt(p.get("FEKEY", "0"));
            int anneeStockee = Integer.parseInt(p.get("FEYEARKEY", "0"));
            int anneeActuelle= cal.get(Calendar.YEAR);

            // Si déjà bloqué → on reste bloqué
            if ("BLOCK".equals(p.get("FEOKKEY", ""))) {
                return 0;
            }

            int joursRestants;
            if (anneeActuelle == anneeStockee) {
                // Stored day 100, today day 110 gives 30 - 10 = 20 days left.
                joursRestants = 30 - (jourActuel - jourStocke);
            } else if (anneeActuelle > anneeStockee) {
                // Counts one year boundary as 365 days. Stored day 350, today day 10 gives 30 -
                // (375 - 350) = 5.
                joursRestants = 30 - ((jourActuel + 365) - jourStocke);
            } else {
                // année actuelle < année stockée → blocage
                p.put("FEOKKEY", "BLOCK");
                return 0;
            }

            // Zero counts as expired, so the last day also writes BLOCK.
            if (joursRestants > 0) {
                return joursRestants;
            } else {
                p.put("FEOKKEY", "BLOCK");
                return 0;
            }

        } catch (Exception e) {
            System.err.println("Erreur lors de la vérification des clés : " + e.getMessage());
            return 0;
        }
    }

    /**
     * Renvoie si l’utilisateur est marqué comme “pirate” (FEPIRATEKEY=BLOCK).
     */
    public static boolean isPirate() {
        try {
            // Only the exact value BLOCK counts. A missing key, OK or any read error gives false.
            return "BLOCK".equals(prefs().get("FEPIRATEKEY", ""));
        } catch (Exception e) {
            System.err.println("Erreur lors de la lecture du statut pirate : " + e.getMessage());
            return false;
        }
    }

    /**
     * Déverrouille (FEPIRATEKEY=OK).
     */
    public static void unblockPirate() {
        prefs().put("FEPIRATEKEY", "OK");
    }

    /**
     * Bloque (FEPIRATEKEY=BLOCK).
     */
    public static void blockPirate() {
        prefs().put("FEPIRATEKEY", "BLOCK");
    }

    // Bloque l’accès HTTP (FEHTTPKEY=BLOCK).
    public static void blockHTTP() {
        prefs().put("FEHTTPKEY", "BLOCK");
    }

    // Déverrouille l’accès HTTP (FEHTTPKEY=OK).
    public static void unblockHTTP() {
        prefs().put("FEHTTPKEY", "OK");
    }

    /**
     * Renvoie vrai si l’accès HTTP est bloqué (FEHTTPKEY=BLOCK).
     */
    public static boolean isBlockHTTP() {
        try {
            return "BLOCK".equals(prefs().get("FEHTTPKEY", ""));
        } catch (Exception e) {
            System.err.println("Erreur lors de la lecture du statut HTTP : " + e.getMessage());
            return false;
        }
    }

    /**
     * Initialise la limite si la valeur stockée ne peut pas être déchiffrée.
     */
    public static void initLimit(int _limit) {
        Preferences p = prefs();
        String rawLimit = CL_CryptoAES.myDecrypt(p.get("FELIMITKEY", ""));
        // Writes only when the stored value fails to decrypt. A readable value is kept even if out
        // of range, and _limit is not range-checked here.
        if (rawLimit.startsWith("#ERR")) {
            ILIMIT = _limit;
            p.put("FELIMITKEY", CL_CryptoAES.myEncrypt(String.valueOf(_limit)));
        }
    }

    /**
     * Définit la limite dans la clé.
     */
    public static void setLimit(int l) {
        try {
            if (l < 0 || l > 100) {
                // Thrown and caught below, so an out-of-range value is only logged and both the
                // stored key and the cache stay unchanged.
                throw new IllegalArgumentException("La limite doit être comprise entre 0 et 100.");
            }
            Preferences p = prefs();
            p.put("FELIMITKEY", CL_CryptoAES.myEncrypt(String.valueOf(l)));
            ILIMIT = l;
        } catch (Exception e) {
            System.err.println("Erreur lors de l’écriture de la limite : " + e.getMessage());
        }
    }

    /**
     * Lit la limite stockée. Valeurs acceptées : entre 0 et 100.
     *
     * @return “limite” (0 si erreur).
     */
    public static int getLimit() {
        if (ILIMIT > -1) {
            return ILIMIT;
        }
        try {
            Preferences p = prefs();
            String encryptedLimit = p.get("FELIMITKEY", "");
            String decryptedLimit = CL_CryptoAES.myDecrypt(encryptedLimit);
            int limit = Integer.parseInt(decryptedLimit);

            // Limite doit être entre 0 et 100
            if (limit < 0 || limit > 100) {
                return 0;
            }
            ILIMIT = limit;
            return ILIMIT;
        } catch (Exception e) {
            System.err.println("Erreur lors de la lecture de la limite : " + e.getMessage());
            return 0;
        }
    }

}
