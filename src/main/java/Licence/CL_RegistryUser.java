package Licence;

import Application.Model.CL_Licences;
import Application.Model.CL_Parameters;

import Constants.CL_Constants;

import IP.CL_IP;

import Util.CL_CryptoAES;
import Util.CL_Dateformat;
import Util.CL_Mac;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Cette classe permet de stocker/récupérer dans le registre Windows des informations
 * (nom d’utilisateur, licence, adresse MAC, etc.) afin de gérer la validation de
 * la licence de l’utilisateur dans une application Java.
 */
public class CL_RegistryUser implements CL_Constants {

    // Indique si la licence est valide ou non
    public static boolean isLicenceOK = false;

    /**
     * Stocke :
     *  1) la date AAAAMMJJ du jour, encryptée (paramètre BASE)
     *  2) le nom d’utilisateur crypté (puis nom de machine) dans le registre
     *  3) la licence cryptée (puis nom de machine) dans le registre
     * */
    public static void insertKEYS(String _strName, String _strLicence) {
        // Permet d’obtenir (et de manipuler) les préférences Windows
        Preferences prefs = Preferences.userRoot();

        {
            // Enregistre la date actuelle (cryptée) dans le paramètre BASE.
            Calendar calendar = Calendar.getInstance();
            // BASE receives today's date as yyyyMMdd text.
            CL_Parameters.set("BASE", CL_CryptoAES.encrypt(CL_Dateformat.getyyyyMMdd().format(calendar.getTime()) + ""));
        }

        // Crypte le nom saisi de l’utilisateur + ajoute le nom de machine
        String sCryptoA = _strName + "*" + getLocalHostName();
        String sCryptoA_Encrypted = CL_CryptoAES.encrypt(sCryptoA);
        prefs.put("FENAMEKEY", sCryptoA_Encrypted);

        // Crypte la licence saisie par l’utilisateur + ajoute le nom de machine
        String sCryptoC = _strLicence + "*" + getLocalHostName();
        String sCryptoC_Encrypted = CL_CryptoAES.encrypt(sCryptoC);
        prefs.put("FELICENCEKEY", sCryptoC_Encrypted);

        // Stocke les clés dans la base de connaissance avec la licence
        String sCryptoA_Encrypted1 = CL_CryptoAES.encrypt(_strName);
        // Nothing is validated in this method and the flag ends up true regardless, so callers
        // must check the licence first, as verifyKEYS does.
        CL_Licences.set("CRYPTO_A", sCryptoA_Encrypted1);
        String sCryptoB_Encrypted = CL_CryptoAES.encrypt(_strLicence);
        CL_Licences.set("CRYPTO_B", sCryptoB_Encrypted);
        String sCryptoC_Encrypted1 = CL_CryptoAES.encrypt(getLocalHostName());
        CL_Licences.set("CRYPTO_C", sCryptoC_Encrypted1);

        // On considère alors la licence valide
        isLicenceOK = true;
    }

    /**
     * Efface les clés stockées dans le registre Windows (et la base de données).
     */
    public static void resetKEYS() {
        Preferences prefs = Preferences.userRoot();
        String sName       = "";  // Nom d’utilisateur vide
        String sMacAddress = "";  // Licence vide

        // Remplacer le nom et la licence par des chaînes vides dans le registre
        prefs.put("FENAMEKEY", sName);
        // Keys are overwritten with empty strings rather than removed, so getName and getLicence
        // then see no matching machine id.
        prefs.put("FELICENCEKEY", sMacAddress);

        // Effacer aussi les clés dans la base de connaissances
        CL_Licences.set("CRYPTO_A", "");
        CL_Licences.set("CRYPTO_B", "");
        CL_Licences.set("CRYPTO_C", "");

        // On invalide la licence
        isLicenceOK = false;
    }

    /**
     * Lis les clés (nom + licence) dans le registre Windows ou dans la BDD, et les vérifie.
     *  - Si la BDD est vide alors que le registre contient un nom et une licence => refus.
     *  - Si le registre est vide => vérifie la licence de la BDD et le nombre de postes installés.
     *  - Sinon => vérifie le nom et la licence du registre.
     *  - Dialog de feedback (vert / rouge) selon le résultat.
     */
    public static boolean verifyKEYS() {
        // Lecture dans la base de connaissance (déchiffrement)
        String sCryptoA = CL_CryptoAES.decrypt(CL_Licences.get("CRYPTO_A"));
        String sCryptoB = CL_CryptoAES.decrypt(CL_Licences.get("CRYPTO_B"));
        String sCryptoC = CL_CryptoAES.decrypt(CL_Licences.get("CRYPTO_C"));

        // Vérif si la BDD est vide
        boolean bDB = sCryptoA.equals("") && sCryptoB.equals("") && sCryptoC.equals("");
        // Vérif si le registre contient un nom et une licence
        boolean bForm = !getName().equals("") && !getLicence().equals("");

        // => Si la BDD est vide alors que le registre contient un nom et une licence, on refuse
        if(bDB && bForm){
            // This refusal returns false without touching isLicenceOK, which keeps its previous
            // value. A registry copied from another machine reads as empty here, so it falls
            // through to the database check instead.
            return false;
        } else if ((getName().equals("") && getLicence().equals(""))) {
            // Registre vide : on vérifie la licence stockée en BDD.
            if (CL_Licence.controlLicence(null, sCryptoA, sCryptoB)) {
                // CRYPTO_C must equal this machine's id, so a database copied from another machine
                // ends in the refusal dialog.
                if (getLocalHostName().equals(sCryptoC)) {
                    // install runs before getCount is read, so the counts below include this
                    // install.
                    CL_IP.install(sCryptoA, sCryptoB);
                    // These three counts end the process after the error dialog, whatever the
                    // licence type.
                    if(CL_IP.getCount() == 9999 || CL_IP.getCount() == 99999 || CL_IP.getCount() == 999999) {
                        // Affiche un dialog d'erreur puis quitte l'application
                        final JDialog f = new JDialog();
                        f.setTitle("LICENCE.XML");
                        f.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                        ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/notok.gif"));
                        JLabel lbl = new JLabel(icon);
                        lbl.setPreferredSize(new Dimension(100,100));
                        f.add(lbl, BorderLayout.CENTER);
                        f.pack();
                        f.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                        f.setResizable(false);
                        f.setVisible(true);
                        try {
                            // The sleep holds the calling thread for 3 seconds while the dialog is
                            // shown. The same holds for every dialog below.
                            Thread.sleep(3000); // Attendre 3 sec (image notok)
                        } catch (InterruptedException ie) {
                            // rien
                        }
                        f.setVisible(false); // Fermer le dialog avec l'image
                        System.exit(0);
                    }
                    // The characters at index 2 and 3 of the name select the licence kind. SI or
                    // EN use the limit from CL_IP.getMax(), and any other name carries its own
                    // limit. A name shorter than 4 characters throws here.
                    if (sCryptoA.substring(2, 4).equals("SI") || sCryptoA.substring(2, 4).equals("EN")) {
                        // Test si le nombre de postes installés ne dépasse pas le maximum autorisé
                        if (CL_IP.getCount() <= CL_IP.getMax()) {
                            // Rewriting the registry with the database values lets later calls
                            // take the final branch and skip this install path.
                            insertKEYS(sCryptoA, sCryptoB);
                            isLicenceOK = true;
                            // Afficher message d'autorisation (dialog)
                            final JDialog f2 = new JDialog();
                            f2.setTitle("LICENCE.XML");
                            f2.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                            ImageIcon icon_1 = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/ok.gif"));
                            JLabel lbl_1 = new JLabel(icon_1);
                            lbl_1.setPreferredSize(new Dimension(100, 100));
                            f2.add(lbl_1, BorderLayout.CENTER);
                            f2.pack();
                            f2.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                            f2.setResizable(false);
                            f2.setVisible(true);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ie) {
                                // Rien
                            }
                            f2.setVisible(false); // Cacher le dialog
                        } else {
                            isLicenceOK = false;
                            // Afficher message d'interdiction
                            final JDialog f3 = new JDialog();
                            f3.setTitle("LICENCE.XML");
                            f3.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                            ImageIcon icon_2 = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/notok.gif"));
                            JLabel lbl_2 = new JLabel(icon_2);
                            lbl_2.setPreferredSize(new Dimension(100, 100));
                            f3.add(lbl_2, BorderLayout.CENTER);
                            f3.pack();
                            f3.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                            f3.setResizable(false);
                            f3.setVisible(true);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ie) {
                                // Rien
                            }
                            f3.setVisible(false); // Cacher le dialog
                        }
                    } else {
                        // Other names must hold digits from index 2 up to their first "-". For
                        // example "AB12-X" allows counts 0 to 12.
                        if (CL_IP.getCount() >= 0 && CL_IP.getCount() <= Integer.parseInt(sCryptoA.substring(2, sCryptoA.indexOf("-")))) {
                            insertKEYS(sCryptoA, sCryptoB);
                            isLicenceOK = true;
                            // Afficher message d'autorisation (dialog)
                            final JDialog f2 = new JDialog();
                            f2.setTitle("LICENCE.XML");
                            f2.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                            ImageIcon icon_1 = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/ok.gif"));
                            JLabel lbl_1 = new JLabel(icon_1);
                            lbl_1.setPreferredSize(new Dimension(100, 100));
                            f2.add(lbl_1, BorderLayout.CENTER);
                            f2.pack();
                            f2.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                            f2.setResizable(false);
                            f2.setVisible(true);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ie) {
                                // Rien
                            }
                            f2.setVisible(false); // Cacher le dialog
                        } else {
                            isLicenceOK = false;
                            // Afficher message d'interdiction (dialog)
                            final JDialog f3 = new JDialog();
                            f3.setTitle("LICENCE.XML");
                            f3.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                            ImageIcon icon_2 = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/notok.gif"));
                            JLabel lbl_2 = new JLabel(icon_2);
                            lbl_2.setPreferredSize(new Dimension(100, 100));
                            f3.add(lbl_2, BorderLayout.CENTER);
                            f3.pack();
                            f3.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                            f3.setResizable(false);
                            f3.setVisible(true);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ie) {
                                // Rien
                            }
                            f3.setVisible(false); // Cacher le dialog
                        }
                    }
                } else {
                    // Reached when the stored machine id differs from this machine's id.
                    isLicenceOK = false;
                    // Afficher message d'interdiction (dialog)
                    final JDialog f5 = new JDialog();
                    f5.setTitle("LICENCE.XML");
                    f5.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                    ImageIcon icon_3 = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/notok.gif"));
                    JLabel lbl_3 = new JLabel(icon_3);
                    lbl_3.setPreferredSize(new Dimension(100, 100));
                    f5.add(lbl_3, BorderLayout.CENTER);
                    f5.pack();
                    f5.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                    f5.setResizable(false);
                    f5.setVisible(true);
                    try {
                        // Temporiser 3 sec
                        Thread.sleep(3000);
                    } catch (InterruptedException ie) {
                        // Rien
                    }
                    f5.setVisible(false); // Cacher le dialog
                }
            } else {
                // Reached when controlLicence rejects the database name and licence.
                isLicenceOK = false;
                // Afficher message d'interdiction (dialog)
                final JDialog f1 = new JDialog();
                f1.setTitle("LICENCE.XML");
                f1.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Ne pas fermer automatiquement la fenêtre lors du clic sur le bouton de fermeture
                ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/notok.gif"));
                JLabel lbl = new JLabel(icon);
                lbl.setPreferredSize(new Dimension(100, 100));
                f1.add(lbl, BorderLayout.CENTER);
                f1.pack();
                f1.setLocationRelativeTo(null); // Positionner le dialog au centre de l'écran
                f1.setResizable(false);
                f1.setVisible(true);
                try {
                    // Temporiser 3 sec
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    // Rien
                }
                f1.setVisible(false); // Cacher le dialog
            }
        }else{
            // Vérifier le nom et la licence stockés dans le registre
            isLicenceOK = CL_Licence.controlLicence(null, getName(), getLicence()) ;
        }
        // In the last branch the registry values are checked directly, and one of them may be ""
        // if only the other matched this machine.
        return isLicenceOK;
    }

    /**
     * Récupère le nom de l’utilisateur dans le registre, puis on vérifie qu’il correspond
     * bien à la machine (en enlevant le nom de machine en fin).
     * @return le nom d'utilisateur stocké ou "" si l'identifiant de la machine ne correspond pas.
     */
    public static String getName(){
        Preferences prefs = Preferences.userRoot();
        String sCrypto = prefs.get("FENAMEKEY", "");
        // The text after the last "*" is the machine id. Splitting on the last "*" keeps any "*"
        // inside the name, as long as the id itself has none. With no "*" at all, the whole string
        // is compared to the id.
        String sCryptoA = CL_CryptoAES.decrypt(sCrypto);
        // On déchiffre et enlève le local host
        String sHostNameMem = sCryptoA.substring(sCryptoA.lastIndexOf("*") + 1, sCryptoA.length());
        if (!sHostNameMem.equals(getLocalHostName())) {
            return "";
        }
        return sCryptoA.substring(0, sCryptoA.lastIndexOf("*"));
    }

    /**
     * Récupère la licence dans le registre, vérifie qu’elle correspond à l’identifiant machine
     * @return la licence (string) ou "" si le hostname n'est pas le même
     */
    public static String getLicence(){
        Preferences prefs = Preferences.userRoot();
        String sCrypto = prefs.get("FELICENCEKEY", "");
        // Same rule as getName, applied to FELICENCEKEY.
        String sCryptoB = CL_CryptoAES.decrypt(sCrypto);
        // On déchiffre et enlève le local host
        String sHostNameMem = sCryptoB.substring(sCryptoB.lastIndexOf("*") + 1, sCryptoB.length());
        if (!sHostNameMem.equals(getLocalHostName())) {
            return "";
        }
        return sCryptoB.substring(0, sCryptoB.lastIndexOf("*"));
    }

    /**
     * On récupère l’adresse MAC de la machine, on la "modifie" en remplaçant certains caractères,
     * puis retourne le hostname modifié.
     *
     * @return un identifiant “machine” (string) “unique” basé sur l’adresse MAC.
     */
    public static String getLocalHostName(){
        // The id depends only on CL_Mac.getMacAddress. Changing the MAC or any replacement below
        // changes the id, and every stored name, licence and CRYPTO_C then stops matching.
        String sMac = CL_Mac.getMacAddress();
        StringBuilder sOut = new StringBuilder();
        // Each replace works on the untouched MAC, not on the previous result, so the id is ten
        // variants of the full address joined by nine "-".
        sOut.append(sMac.replace("0", "9"));
        sOut.append("-");
        sOut.append(sMac.replace("2", "3"));
        sOut.append("-");
        sOut.append(sMac.replace("0", "5"));
        sOut.append("-");
        sOut.append(sMac.replace("7", "1"));
        sOut.append("-");
        sOut.append(sMac.replace("6", "7"));
        sOut.append("-");
        sOut.append(sMac.replace("E", "F"));
        sOut.append("-");
        sOut.append(sMac.replace("2", "8"));
        sOut.append("-");
        sOut.append(sMac.replace("3", "6"));
        sOut.append("-");
        sOut.append(sMac.replace("F", "E"));
        sOut.append("-");
        sOut.append(sMac.replace("1", "2"));
       return sOut.toString();
    }

}
