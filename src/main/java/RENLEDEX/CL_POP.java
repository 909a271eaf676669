package RENLEDEX;

import Application.Controller.CL_Controller;

import Constants.CL_Constants;

import Util.CL_OptionPane;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.JOptionPane;

/**
 * 
 * Classe de test de connexion POP / IMAP / IMAPS pour FastEmailer.
 * <p>
 * Cette classe fournit une méthode de test de configuration de réception
 * d'emails via le protocole POP3, POP3S, IMAP ou IMAPS (javax.mail.Store).
 * </p>
 * <p>
 * Elle effectue les tests suivants :
 * <ul>
 *   <li>Connexion au store (POP3, POP3S, IMAP ou IMAPS)</li>
 *   <li>Authentification avec le compte et le mot de passe</li>
 *   <li>Ouverture du dossier INBOX en lecture seule</li>
 *   <li>Comptage des messages présents</li>
 * </ul>
 * </p>
 *
 * <p>
 * Elle est conçue pour :
 * <ul>
 *   <li>Identifier le protocole configuré pour les logs (IMAPS prioritaire, puis IMAP, POP3S, POP3)</li>
 *   <li>Gérer les exceptions spécifiques javax.mail avec des messages clairs</li>
 *   <li>Effectuer jusqu'à 3 tentatives de connexion avec délai entre chaque</li>
 *   <li>Journaliser les résultats dans un fichier de log horodaté</li>
 *   <li>Fermer proprement le dossier et le store même en cas d'erreur</li>
 * </ul>
 * </p>
 *
 * @see javax.mail.Store
 * @see javax.mail.Folder
 * @see javax.mail.Session
 */
public class CL_POP extends Thread implements CL_Constants {

	/** Chemin du fichier de log pour les tests de connexion POP/IMAP */
	private static String LOG_FILE = PATH_LOG + "pop_imap_XXXXXXXXXX.log";

	/** Nombre maximal de tentatives de connexion avant abandon */
	private static final int MAX_RETRIES = 3;

	/** Délai entre chaque tentative de connexion (ms) */
	private static final long RETRY_DELAY_MS = 2000;

	/** Nom du dossier INBOX à ouvrir par défaut */
	private static final String INBOX_FOLDER = "INBOX";

	/** Timeout de connexion au serveur (ms) */
	private static final int CONNECTION_TIMEOUT = 10000;

	/** Timeout de lecture du serveur (ms) */
	private static final int READ_TIMEOUT = 10000;

	/** Contrôleur principal, source des préférences de réception */
	private CL_Controller m_controller = null;

	// -------------------------------------------------------------------------
	// Constructeur
	// -------------------------------------------------------------------------

	/**
	 * Crée le thread de réception.
	 *
	 * @param _controller Le contrôleur principal de l'application
	 */
	public CL_POP(CL_Controller _controller) {
		m_controller = _controller;
	}

	// -------------------------------------------------------------------------
	// Méthode de test
	// -------------------------------------------------------------------------

	/**
	 * Effectue un test de connexion POP / IMAP / IMAPS basé sur les préférences SMTP/POP.
	 *
	 * <p>
	 * La méthode procède en 5 étapes :
	 * <ol>
	 *   <li>Validation de la configuration (protocole, serveur, port)</li>
	 *   <li>Construction des propriétés javax.mail selon le protocole détecté</li>
	 *   <li>Boucle de retry (max 3 tentatives) : connexion → auth → ouverture INBOX</li>
	 *   <li>Gestion fine des exceptions : authentification, réseau, protocole</li>
	 *   <li>Fermeture propre des ressources (Folder + Store) dans un bloc finally</li>
	 * </ol>
	 * </p>
	 *
	 * @param _controller Le contrôleur principal de l'application
	 * @return true si la connexion a réussi, false sinon
	 */
	public static boolean test(CL_Controller _controller) {

		// After the first call the placeholder is gone, so every later test in the same run
		// appends to the file named with the first call's timestamp.
		LOG_FILE = LOG_FILE.replace("XXXXXXXXXX", LocalDateTime.now().format(LOG_FORMATTER));

		log("INFO", "=== Début du test POP/IMAP ===");

		if (_controller == null) {
			log("ERROR", "Contrôleur null — test annulé.");
			return false;
		}

		// --- Validation de la configuration ---
		if (!validateConfig(_controller)) {
			return false;
		}

		// --- Boucle de retry (3 tentatives) ---
		for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {

			log("INFO", "Tentative " + attempt + "/" + MAX_RETRIES + "...");

			// These are reset on each attempt so that the finally block closes only what this
			// attempt opened.
			Store store = null;
			Folder inbox = null;

			try {
				// --- Construction des propriétés ---
				Properties props = buildProperties(_controller);

				// --- Session javax.mail ---
				Session mailSession = buildSession(props, _controller);

				log("INFO", "Connexion au serveur "
						+ safeGet(_controller.getParametersDlg().getServerPOP()) + ":"
						+ safeGet(_controller.getParametersDlg().getPortPOP())
						+ " [" + detectProtocol(_controller) + "]...");

				// --- Connexion au store ---
				store = mailSession.getStore();
				// Without arguments, connect takes host and port from the mail.<protocol>
				// properties and asks the Authenticator for the account and password.
				store.connect();

				log("INFO", "Connexion établie.");

				// --- Ouverture du dossier INBOX en lecture seule ---
				inbox = store.getFolder(INBOX_FOLDER);

				// A null folder ends the test at once without a retry; the finally block still
				// closes the store.
				if (inbox == null) {
					log("ERROR", "Le dossier '" + INBOX_FOLDER + "' est introuvable.");
					showError(null, "Le dossier '" + INBOX_FOLDER
							+ "' est introuvable sur ce serveur.");
					return false;
				}

				// Read-only, so the test never changes message flags on the server.
				inbox.open(Folder.READ_ONLY);

				int messageCount = inbox.getMessageCount();

				log("INFO", "✔ INBOX ouverte — " + messageCount + " message(s).");
				// The return below still runs the finally block, so folder and store are closed
				// before the caller receives true.
				log("INFO", "=== Test POP/IMAP réussi ===");

				// --- Succès : on fermera dans le finally ---
				return true;

			} catch (AuthenticationFailedException e) {
				// --- Erreur d'authentification : inutile de réessayer ---
				log("ERROR", "Authentification échouée : identifiant ou mot de passe incorrect.");
				// This catch must stay above the MessagingException catch, since that is its
				// superclass; otherwise a bad login would be retried three times.
				showError(null, "Authentification échouée : vérifiez votre identifiant et mot de passe.\n"
						+ "(" + e.getMessage() + ")");
				return false;

			} catch (NoSuchProviderException e) {
				// --- Protocole non supporté ---
				log("ERROR", "Protocole non supporté : " + e.getMessage());
				// NoSuchProviderException is also a MessagingException subclass, so it too must
				// precede that catch to end the test without retry.
				showError(null, "Protocole de messagerie non supporté : " + e.getMessage());
				return false;

			} catch (MessagingException e) {
				// --- Erreur réseau ou serveur : on réessaie ---
				log("WARN", "Erreur tentative " + attempt + " : " + e.getMessage());
				logCause(e);

				// Only MessagingException reaches this retry path. The worst case waits 2 × 2000 =
				// 4000 ms between attempts, plus up to 10 s to connect and 10 s per read on each
				// of the 3 attempts.
				if (attempt < MAX_RETRIES) {
					log("INFO", "Nouvelle tentative dans " + RETRY_DELAY_MS + " ms...");
					// If the thread is interrupted, the flag is restored but the loop still makes
					// the next attempt.
					sleepSafely(RETRY_DELAY_MS);
				} else {
					log("ERROR", "Échec après " + MAX_RETRIES + " tentative(s) : " + e.getMessage());
					showError(null, "Impossible de se connecter au serveur de réception.\n"
							+ "(" + e.getMessage() + ")");
				}

			} catch (Exception e) {
				// --- Exception inattendue : on n'insiste pas ---
				log("ERROR", "Erreur inattendue : " + e.getClass().getSimpleName() + " – " + e.getMessage());
				e.printStackTrace();
				showError(null, "Erreur inattendue : " + e.getMessage());
				return false;

			} finally {
				// --- Fermeture propre des ressources ---
				closeFolderSafely(inbox);
				// The folder is closed before its store, because closing the store first would
				// leave the folder without a connection.
				closeStoreSafely(store);
			}
		}

		// Reached only when all three attempts ended in MessagingException; every other outcome
		// returns inside the loop.
		log("INFO", "=== Test POP/IMAP terminé — ÉCHEC ===");
		return false;
	}

	// -------------------------------------------------------------------------
	// Réception
	// -------------------------------------------------------------------------

	/**
	 * Reçoit les messages de INBOX et transfère chaque message non lu.
	 *
	 * <p>
	 * Chaque message sans le flag SEEN est transmis à {@link CL_SMTP#forward} ; s'il est
	 * transféré, il est marqué SEEN. En POP3 le serveur ne garde pas ce flag : le message
	 * transféré est marqué DELETED et supprimé du serveur à la fermeture de INBOX.
	 * Une erreur de réception est affichée à l'utilisateur.
	 * </p>
	 */
	@Override
	public void run() {

		LOG_FILE = LOG_FILE.replace("XXXXXXXXXX", LocalDateTime.now().format(LOG_FORMATTER));

		log("INFO", "=== Début de la réception ===");

		if (!validateConfig(m_controller)) {
			return;
		}

		Store store = null;
		Folder inbox = null;
		int forwarded = 0;

		try {
			Properties props = buildProperties(m_controller);
			// Lecture sans poser SEEN : un message dont le transfert échoue reste non lu.
			props.setProperty("mail.imap.peek", "true");
			props.setProperty("mail.imaps.peek", "true");

			Session mailSession = buildSession(props, m_controller);

			log("INFO", "Connexion au serveur "
					+ safeGet(m_controller.getParametersDlg().getServerPOP()) + ":"
					+ safeGet(m_controller.getParametersDlg().getPortPOP())
					+ " [" + detectProtocol(m_controller) + "]...");

			store = mailSession.getStore();
			store.connect();

			inbox = store.getFolder(INBOX_FOLDER);
			inbox.open(Folder.READ_WRITE);

			Message[] messages = inbox.getMessages();
			log("INFO", "INBOX ouverte — " + messages.length + " message(s).");

			// Le transfert se fait dossier ouvert, car il lit le contenu du message original.
			boolean isPOP = props.getProperty("mail.store.protocol").startsWith("pop3");
			for (Message message : messages) {
				if (!message.isSet(Flags.Flag.SEEN)) {
					if (CL_SMTP.forward(m_controller, message)) {
						message.setFlag(isPOP ? Flags.Flag.DELETED : Flags.Flag.SEEN, true);
						forwarded++;
					}
				}
			}
			// true = le serveur POP3 supprime les messages transférés.
			if (isPOP)
				inbox.close(true);

			log("INFO", "=== Réception terminée — " + forwarded + " message(s) transféré(s) ===");

		} catch (MessagingException e) {
			log("ERROR", "Erreur de réception : " + e.getMessage());
			logCause(e);
			showError(null, "Erreur de réception : " + e.getMessage());

		} catch (Exception e) {
			log("ERROR", "Erreur inattendue (réception) : " + e.getClass().getSimpleName() + " – " + e.getMessage());
			e.printStackTrace();
			showError(null, "Erreur inattendue : " + e.getMessage());

		} finally {
			closeFolderSafely(inbox);
			closeStoreSafely(store);
		}
	}

	// -------------------------------------------------------------------------
	// Méthodes privées
	// -------------------------------------------------------------------------

	/**
	 * Construit les propriétés javax.mail selon le protocole détecté dans les préférences.
	 *
	 * <p>
	 * Supporte les protocoles suivants :
	 * <ul>
	 *   <li>IMAP</li>
	 *   <li>IMAPS</li>
	 *   <li>POP3</li>
	 *   <li>POP3S</li>
	 * </ul>
	 * Si plusieurs sont actifs, le dernier traité fixe mail.store.protocol.
	 * </p>
	 *
	 * @param _controller Le contrôleur donnant accès aux préférences de réception
	 * @return Les propriétés javax.mail configurées pour le protocole actif
	 */
	private static Properties buildProperties(CL_Controller _controller) {

		// A new Properties and Session are built on every attempt, so each retry reads the current
		// preferences.
		Properties props = new Properties();

		props.setProperty("mail.mime.charset", "UTF-8");

		// --- IMAP (non chiffré) ---
		if (_controller.getParametersDlg().isIMAP()) {
			// A later block overwrites mail.store.protocol, so with several flags set the store
			// actually used follows the order POP3S, POP3, IMAPS, IMAP.
			props.setProperty("mail.store.protocol", "imap");
			props.setProperty("mail.imap.auth", "true");
			props.setProperty("mail.imap.host", safeGet(_controller.getParametersDlg().getServerPOP()));
			props.setProperty("mail.imap.port", safeGet(_controller.getParametersDlg().getPortPOP()));
			props.setProperty("mail.imap.connectiontimeout", String.valueOf(CONNECTION_TIMEOUT));
			props.setProperty("mail.imap.timeout", String.valueOf(READ_TIMEOUT));

			// When SSL is on, the socket factory uses the same port as the connection. Fallback
			// false forbids a plain socket if the SSL one fails.
			if (_controller.getParametersDlg().getSSLPOP()) {
				props.setProperty("mail.imap.starttls.enable", "true");
				props.setProperty("mail.imap.ssl.enable", "true");
				props.setProperty("mail.imap.socketFactory.port",
						safeGet(_controller.getParametersDlg().getPortPOP()));
				props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail.imap.socketFactory.fallback", "false");
			}
		}

		// --- IMAPS (chiffré TLS/SSL) ---
		if (_controller.getParametersDlg().isIMAPS()) {
			props.setProperty("mail.store.protocol", "imaps");
			props.setProperty("mail.imaps.auth", "true");
			props.setProperty("mail.imaps.host", safeGet(_controller.getParametersDlg().getServerPOP()));
			props.setProperty("mail.imaps.port", safeGet(_controller.getParametersDlg().getPortPOP()));
			props.setProperty("mail.imaps.connectiontimeout", String.valueOf(CONNECTION_TIMEOUT));
			props.setProperty("mail.imaps.timeout", String.valueOf(READ_TIMEOUT));

			if (_controller.getParametersDlg().getSSLPOP()) {
				props.setProperty("mail.imaps.starttls.enable", "true");
				props.setProperty("mail.imaps.ssl.enable", "true");
				props.setProperty("mail.imaps.socketFactory.port",
						safeGet(_controller.getParametersDlg().getPortPOP()));
				props.setProperty("mail.imaps.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail.imaps.socketFactory.fallback", "false");
			}
		}

		// --- POP3 (non chiffré) ---
		if (_controller.getParametersDlg().isPOP3()) {
			props.setProperty("mail.store.protocol", "pop3");
			props.setProperty("mail.pop3.auth", "true");
			props.setProperty("mail.pop3.host", safeGet(_controller.getParametersDlg().getServerPOP()));
			props.setProperty("mail.pop3.port", safeGet(_controller.getParametersDlg().getPortPOP()));
			props.setProperty("mail.pop3.connectiontimeout", String.valueOf(CONNECTION_TIMEOUT));
			props.setProperty("mail.pop3.timeout", String.valueOf(READ_TIMEOUT));

			if (_controller.getParametersDlg().getSSLPOP()) {
				props.setProperty("mail.pop3.starttls.enable", "true");
				props.setProperty("mail.pop3.ssl.enable", "true");
				props.setProperty("mail.pop3.socketFactory.port",
						safeGet(_controller.getParametersDlg().getPortPOP()));
				props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail.pop3.socketFactory.fallback", "false");
			}
		}

		// --- POP3S (chiffré TLS/SSL) ---
		if (_controller.getParametersDlg().isPOP3S()) {
			props.setProperty("mail.store.protocol", "pop3s");
			props.setProperty("mail.pop3s.auth", "true");
			props.setProperty("mail.pop3s.host", safeGet(_controller.getParametersDlg().getServerPOP()));
			props.setProperty("mail.pop3s.port", safeGet(_controller.getParametersDlg().getPortPOP()));
			props.setProperty("mail.pop3s.connectiontimeout", String.valueOf(CONNECTION_TIMEOUT));
			props.setProperty("mail.pop3s.timeout", String.valueOf(READ_TIMEOUT));

			if (_controller.getParametersDlg().getSSLPOP()) {
				props.setProperty("mail.pop3s.starttls.enable", "true");
				props.setProperty("mail.pop3s.ssl.enable", "true");
				props.setProperty("mail.pop3s.socketFactory.port",
						safeGet(_controller.getParametersDlg().getPortPOP()));
				props.setProperty("mail.pop3s.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail.pop3s.socketFactory.fallback", "false");
			}
		}

		return props;
	}

	/**
	 * Construit une Session javax.mail avec authentification simple.
	 *
	 * @param props       Les propriétés javax.mail (protocole + serveur + port)
	 * @param _controller Le contrôleur donnant accès aux credentials
	 * @return La session prête à l'emploi
	 */
	private static Session buildSession(Properties props, CL_Controller _controller) {
		// Session.getInstance returns a new session tied to these properties. The credentials are
		// read from the dialog only when the server asks for them.
		return Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(
						safeGet(_controller.getParametersDlg().getComptePOP()),
						safeGet(_controller.getParametersDlg().getPassePOP()));
			}
		});
	}

	/**
	 * Valide la configuration POP/IMAP depuis les préférences.
	 *
	 * <p>
	 * Vérifie :
	 * <ul>
	 *   <li>Au moins un protocole défini (IMAP, IMAPS, POP3 ou POP3S)</li>
	 *   <li>Serveur non vide</li>
	 *   <li>Port valide et dans la plage [1–65535]</li>
	 *   <li>Compte POP renseigné (avertissement si absent)</li>
	 * </ul>
	 * </p>
	 *
	 * @param _controller Le contrôleur donnant accès aux préférences
	 * @return true si la configuration est valide, false sinon
	 */
	private static boolean validateConfig(CL_Controller _controller) {

		// --- Vérification qu'au moins un protocole est défini ---
		boolean protocolSet = _controller.getParametersDlg().isIMAP()
				|| _controller.getParametersDlg().isIMAPS()
				|| _controller.getParametersDlg().isPOP3()
				|| _controller.getParametersDlg().isPOP3S();

		if (!protocolSet) {
			log("ERROR", "Aucun protocole de réception configuré (IMAP/IMAPS/POP3/POP3S).");
			showError(null, "Aucun protocole de réception sélectionné.");
			return false;
		}

		// safeGet trims the value, so a server made only of spaces counts as empty.
		String host = safeGet(_controller.getParametersDlg().getServerPOP());

		if (host.isEmpty()) {
			log("ERROR", "Serveur de réception non renseigné.");
			showError(null, "Le serveur de réception (POP/IMAP) n'est pas renseigné.");
			return false;
		}

		String port = safeGet(_controller.getParametersDlg().getPortPOP());

		if (port.isEmpty()) {
			log("ERROR", "Port de réception non renseigné.");
			showError(null, "Le port de réception n'est pas renseigné.");
			return false;
		}

		try {
			// Parsing and range both fail through NumberFormatException, so "abc", "0" and "70000"
			// all get the same message.
			int p = Integer.parseInt(port);
			if (p < 1 || p > 65535) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			log("ERROR", "Port invalide : " + port);
			showError(null, "Port de réception invalide : " + port
					+ " (doit être entre 1 et 65535).");
			return false;
		}

		String compte = safeGet(_controller.getParametersDlg().getComptePOP());

		// An empty account is only a warning. The Authenticator will then send an empty user name.
		if (compte.isEmpty()) {
			log("WARN", "Compte de réception vide — la connexion pourrait échouer.");
			// On n'arrête pas le test
		}

		log("INFO", "Configuration validée : " + detectProtocol(_controller)
				+ " → " + host + ":" + port);
		return true;
	}

	/**
	 * Détecte et retourne le nom du protocole configuré pour les logs.
	 *
	 * <p>Ordre de priorité : IMAPS > IMAP > POP3S > POP3</p>
	 *
	 * @param _controller Le contrôleur donnant accès aux préférences
	 * @return Le nom du protocole actif, ou "INCONNU" si aucun n'est défini
	 */
	private static String detectProtocol(CL_Controller _controller) {
		// This order only labels the logs; buildProperties picks the store in the reverse
		// sequence, so with several flags set the label and the real protocol can differ.
		if (_controller.getParametersDlg().isIMAPS()) {
			return "IMAPS";
		} else if (_controller.getParametersDlg().isIMAP()) {
			return "IMAP";
		} else if (_controller.getParametersDlg().isPOP3S()) {
			return "POP3S";
		} else if (_controller.getParametersDlg().isPOP3()) {
			return "POP3";
		} else {
			return "INCONNU";
		}
	}

	/**
	 * Ferme un dossier de messagerie de façon sécurisée.
	 *
	 * @param folder Le dossier à fermer (peut être null)
	 */
	private static void closeFolderSafely(Folder folder) {
		if (folder == null) return;
		try {
			if (folder.isOpen()) {
				// false means messages flagged deleted are not expunged; in READ_ONLY mode there
				// are none.
				folder.close(false); // false = ne pas supprimer les messages marqués deleted
				log("INFO", "Dossier '" + INBOX_FOLDER + "' fermé.");
			}
		} catch (MessagingException e) {
			log("WARN", "Problème à la fermeture du dossier : " + e.getMessage());
		}
	}

	/**
	 * Ferme un store de messagerie de façon sécurisée.
	 *
	 * @param store Le store à fermer (peut être null)
	 */
	private static void closeStoreSafely(Store store) {
		if (store == null) return;
		try {
			// The store may be unconnected if connect threw, so this check skips close in that
			// case.
			if (store.isConnected()) {
				store.close();
				log("INFO", "Connexion au store fermée.");
			}
		} catch (MessagingException e) {
			log("WARN", "Problème à la fermeture du store : " + e.getMessage());
		}
	}

	/**
	 * Enregistre la cause racine d'une MessagingException dans les logs.
	 *
	 * @param e L'exception dont on veut la cause
	 */
	private static void logCause(MessagingException e) {
		Throwable cause = e.getCause();
		if (cause != null) {
			log("WARN", "  Cause : " + cause.getClass().getSimpleName()
					+ " – " + cause.getMessage());
		}
		// MessagingException can chain a second exception apart from getCause, so both are logged.
		if (e.getNextException() != null) {
			log("WARN", "  Exception suivante : " + e.getNextException().getMessage());
		}
	}

	/**
	 * Dort pendant la durée spécifiée, sans propager l'{@link InterruptedException}.
	 *
	 * @param ms Durée de pause en millisecondes
	 */
	private static void sleepSafely(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ie) {
			// Restoring the flag lets the calling thread still see that it was interrupted.
			Thread.currentThread().interrupt(); // restaurer le flag
			log("WARN", "Thread interrompu pendant l'attente du retry.");
		}
	}

	/**
	 * Affiche un message d'erreur via CL_OptionPane.
	 *
	 * @param _controller Le contrôleur principal (peut être null)
	 * @param msg         Le message à afficher
	 */
	private static void showError(CL_Controller _controller, String msg) {
		// Every call in this class passes null, so dialogs always open without a parent frame.
		if (_controller != null) {
			CL_OptionPane.showMessageDialog(_controller, msg, SOFTWARE, JOptionPane.ERROR_MESSAGE);
		} else {
			CL_OptionPane.showMessageDialog(null, msg, SOFTWARE, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Retourne une chaîne vide si la valeur est null, sinon retourne une version trimée.
	 *
	 * @param s La chaîne à sécuriser (peut être null)
	 * @return Une chaîne non-null, non-blanche en bordures
	 */
	private static String safeGet(String s) {
		return s == null ? "" : s.trim();
	}

	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * yyyyMMddHHmmss gives a 14-digit stamp with no separators, so it fits in a file name.
	 */
	private static final DateTimeFormatter LOG_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private static void log(String level, String message) {
		String timestamp = LocalDateTime.now().format(FORMATTER);
		String line = "[" + timestamp + "] [" + level + "] " + message;
		// ERROR and WARN go to stderr; every level is also written to the file.
		if ("ERROR".equals(level) || "WARN".equals(level)) {
			System.err.println(line);
		} else {
			System.out.println(line);
		}
		// The file is opened in append mode for each line and closed at once. Write errors are
		// ignored, so logging never stops the test.
		try (PrintWriter pw = new PrintWriter(new FileWriter(LOG_FILE, true))) {
			pw.println(line);
		} catch (IOException e) {
			// Ignore silencieusement les erreurs d'écriture de log
		}
	}
}
