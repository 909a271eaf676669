/*
 * Sends mail through JavaMail in three ways: test() mails the configured sender address to itself,
 * send() mails a given body plus the attachments stored for an e-mail ID to one receiver, and
 * forward() mails an existing Message to the configured backup receiver. Each public method first
 * checks addresses and server settings. It then builds Properties and a Session from the
 * controller's parameter dialog and registers a TransportListener that writes a shared
 * AtomicInteger. Next it calls connectAndSendWithRetry and then waitForStatus, and it closes the
 * transport in finally. The flag is reset to STATUS_PENDING before sending, so waitForStatus only
 * sees the outcome of the current message.
 */
package RENLEDEX;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_AttachedFiles;
import Application.Model.CL_Translations;

import Bean.CL_BeanAttachedFile;

import Constants.CL_Constants;

import Util.CL_Dateformat;
import Util.CL_MimeType;
import Util.CL_OptionPane;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;

/**
 * <p> This class is public class and it is used to send e-mail supports.</p>
 *
 */
public class CL_SMTP extends Thread implements CL_Constants {

    // ── Configuration de log ─────────────────────────────────────────────────
    private static String LOG_FILE = PATH_LOG + "smtp_XXXXXXXXXX.log";

    // ── Constantes de retry ──────────────────────────────────────────────────
    private static final int  MAX_RETRIES    = 3;
    /**
     * Pauses happen only between attempts, so three failing attempts add two pauses, 4 s in all,
     * on top of each connection's own timeout.
     */
    private static final long RETRY_DELAY_MS = 2000L; // 2 s entre tentatives

    // ── Constantes de timeout ────────────────────────────────────────────────
    private static final int STATUS_WAIT_MS  = 250;   // polling toutes les 250 ms
    /**
     * waitForStatus checks the flag at most 40 times and sleeps 250 ms after each miss, giving a
     * listener event about 10 s to arrive.
     */
    private static final int STATUS_TIMEOUT  = 40;    // 40 × 250 ms = 10 s max

    // ── États partagés (protégés par AtomicInteger) ──────────────────────────
    private static final int STATUS_PENDING   = -1;
    /**
     * STATUS_PENDING means no listener event yet. Of the three outcomes below, callers treat only
     * STATUS_DELIVERED as success, so a partial delivery (2) fails just like 1.
     */
    private static final int STATUS_DELIVERED =  0;
    private static final int STATUS_FAILED    =  1;
    private static final int STATUS_PARTIAL   =  2;

    /**
     * These flags are shared by all calls. okTest serves test(); okForward serves both send() and
     * forward(). Each is set to STATUS_PENDING before its transport is created and is then moved
     * only by the listener.
     */
    private static final AtomicInteger okTest    = new AtomicInteger(STATUS_PENDING);
    private static final AtomicInteger okForward = new AtomicInteger(STATUS_PENDING);

    // =========================================================================
    // PUBLIC API
    // =========================================================================

    /**
     * <p> This function sends e-mail in order to test the SMTP access.</p>
     *
     * @param _controller controller <code>controller CL_Controller</code>.
     * @return true <code>if all is right</code>, false <code>otherwize</code>.
     */
    public static boolean test(CL_Controller _controller) {

        // Mails the sender address to itself and returns true only when the listener reports full
        // delivery within the wait. Any other case returns false: an invalid sender or server
        // setting, a failed send after all retries, or any exception. Failed sender checks, failed
        // retries and JavaMail exceptions also show a dialog, while server-setting failures and
        // other exceptions are only logged.
        log("INFO", "=== Début du test SMTP ===");
        // The placeholder in the log file name is swapped for the current time as yyyyMMddHHmmss;
        // once replaced it no longer occurs, so later calls leave the name as it is.
        LOG_FILE = LOG_FILE.replace("XXXXXXXXXX",
                LocalDateTime.now().format(LOG_FORMATTER));

        // ── Guard ─────────────────────────────────────────────────────────────
        if (_controller == null) {
            log("ERROR", "Contrôleur null — test annulé.");
            return false;
        }

        // ── Validation expéditeur ─────────────────────────────────────────────
        String fromAddress = safeGet(_controller.getParametersDlg().getFrom());
        // validateEmail rejects null, blank and anything InternetAddress refuses; the log gets the
        // masked address while the dialog shows it in full.
        if (!validateEmail(fromAddress)) {
            log("ERROR", "Adresse expéditeur invalide : " + maskEmail(fromAddress));
            showError(_controller, "Adresse expéditeur invalide : " + fromAddress);
            return false;
        }

        // ── Validation serveur ────────────────────────────────────────────────
        if (!validateServerConfig(_controller)) return false;

        // Declared outside the try so that finally can close whatever connection the retry loop
        // left open, including after an exception.
        Transport transport = null;
        try {
            Properties props   = buildProperties(_controller);
            Session    session = buildSession(props, _controller);

            // ── Message de test ───────────────────────────────────────────────
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromAddress));
            // The test message goes back to its own sender, so a single valid address is enough to
            // exercise connection, authentication and delivery.
            message.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(fromAddress));
            message.setSubject("[FASTEMAILER] e-mail test !", "UTF-8");
            message.setContent("OK !\n\n[FASTEMAILER]", "text/plain; charset=UTF-8");
            message.setSentDate(new Date());

            // ── Listener de livraison ─────────────────────────────────────────
            okTest.set(STATUS_PENDING);
            // getTransport() with no argument uses the protocol named by mail.transport.protocol,
            // so the smtp or smtps choice made in buildProperties decides which transport is
            // returned.
            transport = session.getTransport();
            // JavaMail reports delivery through these listener methods asynchronously, on its own
            // event thread, not inside sendMessage. That is why the outcome is read afterwards by
            // polling okTest instead of from the send call.
            transport.addTransportListener(new TransportListener() {

                @Override
                public void messageDelivered(TransportEvent te) {
                    log("INFO", "Test : message livré.");
                    // Any of these three writes ends the polling in waitForStatus at its next
                    // check.
                    okTest.set(STATUS_DELIVERED);
                }

                @Override
                public void messageNotDelivered(TransportEvent te) {
                    log("WARN", "Test : message non livré.");
                    okTest.set(STATUS_FAILED);
                }

                @Override
                public void messagePartiallyDelivered(TransportEvent te) {
                    log("WARN", "Test : message partiellement livré.");
                    okTest.set(STATUS_PARTIAL);
                }
            });

            // ── Connexion + envoi avec retry ──────────────────────────────────
            boolean sent = connectAndSendWithRetry(
                    transport, message, message.getRecipients(Message.RecipientType.TO),
                    okTest, "test");

            // false here means every attempt threw a MessagingException or the pause between
            // attempts was interrupted; no listener outcome is awaited then.
            if (!sent) {
                log("ERROR", "Échec du test SMTP après " + MAX_RETRIES + " tentative(s).");
                showError(_controller, "Connexion SMTP échouée après " + MAX_RETRIES + " tentatives.");
                return false;
            }

            // ── Attente de confirmation ───────────────────────────────────────
            int result = waitForStatus(okTest);
            // A timeout, an interrupted wait, a refused delivery and a partial delivery all end up
            // as false here.
            boolean success = (result == STATUS_DELIVERED);
            log("INFO", "=== Test SMTP terminé — " + (success ? "SUCCÈS" : "ÉCHEC") + " ===");
            return success;

        } catch (AddressException ae) {
            // AddressException is a subclass of MessagingException, so this clause has to stay
            // above the next one or the compiler rejects it as unreachable.
            log("ERROR", "Adresse e-mail malformée : " + ae.getMessage());
            showError(null, "Adresse e-mail malformée : " + ae.getMessage());
            return false;

        } catch (MessagingException me) {
            log("ERROR", "Erreur SMTP (test) : " + me.getMessage());
            showError(null, me.getMessage());
            return false;

        } catch (Exception e) {
            log("ERROR", "Erreur inattendue (test) : "
                    + e.getClass().getSimpleName() + " – " + e.getMessage());
            // Exceptions outside JavaMail get no dialog; they are only logged with their class
            // name and printed as a stack trace.
            e.printStackTrace();
            return false;

        } finally {
            // Runs on every exit from the try, including the early return after failed retries, so
            // a transport that is still connected gets closed.
            closeTransportSafely(transport);
        }
    }

    // -------------------------------------------------------------------------

    /**
     * <p> This function sends one e-mail with its attached files to a receiver.</p>
     *
     * @param _controller controller <code>controller CL_Controller</code>.
     * @param _iID number <code>int</code>.
     * @param _isHTML format html <code>boolean</code>.
     * @param _sTo receiver <code>String</code>.
     * @param _sSubject subject <code>String</code>.
     * @param _sContent content <code>String</code>.
     * @return true <code>if all is right</code>, false <code>otherwize</code>.
     */
    //-------------------------------------------------------------------------
    public static boolean send(
            CL_Controller _controller,
            int _iID,
            boolean _isHTML,
            String _sTo,
            String _sSubject,
            String _sContent) {

        // Builds a multipart message from the given subject and body plus every attachment stored
        // for _iID, adds optional headers chosen in the parameter dialog, and sends it to _sTo. It
        // returns true only on a delivered status. Every other outcome shows translated text 80
        // with the receiver and the reason, except a bad server configuration or an unexpected
        // exception, which are only logged.
        log("INFO", "=== Début du transfert de message ===");

        // ── Guard ─────────────────────────────────────────────────────────────
        if (_controller == null) {
            log("ERROR", "Contrôleur null — transfert annulé.");
            return false;
        }

        // ── Validation destinataire ───────────────────────────────────────────
        if (!validateEmail(_sTo)) {
            log("ERROR", "Adresse de destination invalide : " + maskEmail(_sTo));
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + _sTo
                    + " (adresse invalide)");
            return false;
        }

        // ── Validation expéditeur ─────────────────────────────────────────────
        String fromAddress = safeGet(_controller.getParametersDlg().getFrom());
        if (!validateEmail(fromAddress)) {
            log("ERROR", "Adresse expéditeur invalide : " + maskEmail(fromAddress));
            showError(_controller, "Adresse expéditeur invalide : " + fromAddress);
            return false;
        }

        // ── Validation serveur ────────────────────────────────────────────────
        if (!validateServerConfig(_controller)) return false;

        Transport transport = null;
        try {
            Properties props   = buildProperties(_controller);
            Session    session = buildSession(props, _controller);

            // ── Construction du message ───────────────────────────────────────
            MimeMessage message = new MimeMessage(session);

            // Each header below is added only when its dialog option is on. The receipt and
            // read-confirmation headers carry the untrimmed From value from the dialog, while the
            // From field itself uses the trimmed fromAddress.
            if (_controller.getParametersDlg().getPriority())
                message.addHeader("X-Priority", "1");
            if (_controller.getParametersDlg().getRECEIPT())
                message.addHeader("Return-DeliveryReceipt-To",
                        _controller.getParametersDlg().getFrom());
            if (_controller.getParametersDlg().getConfirmRead())
                message.addHeader("Disposition-Notification-To",
                        _controller.getParametersDlg().getFrom());
            // Reply-To is written as a plain header straight from getReplyTo(), without the
            // address check applied to From and To.
            if (_controller.getParametersDlg().getIsReplyTo())
                message.addHeader("Reply-To",
                        _controller.getParametersDlg().getReplyTo());

            message.setFrom(new InternetAddress(fromAddress));
            message.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(_sTo));
            // Encoding the subject as UTF-8 keeps non-ASCII characters intact in the header.
            message.setSubject(_sSubject, "UTF-8");

            // The body gets its own part so attachments can follow it in the same multipart;
            // _isHTML only switches its type between text/html and text/plain.
            MimeBodyPart textContent = new MimeBodyPart();
            if (_isHTML) {
                textContent.setContent(_sContent, "text/html; charset=UTF-8");
            }
            else
                textContent.setContent(_sContent, "text/plain; charset=UTF-8");

            Multipart mp = new MimeMultipart();
            mp.addBodyPart(textContent);

            // Attachments are looked up by the message ID; an empty list leaves a multipart that
            // holds only the text part.
            ArrayList<CL_BeanAttachedFile> alAttachedFiles = CL_AttachedFiles.selectAllByEmailID(_iID);
            for (int i = 0; i < alAttachedFiles.size(); ++i) {
                MimeBodyPart filePart = new MimeBodyPart();
                // A copy of i is needed because the anonymous class below can only capture
                // effectively final locals.
                int index = i;
                // The anonymous subclass replaces FileDataSource's own type guess with
                // CL_MimeType's answer for the same path, so each part's Content-Type follows that
                // lookup.
                DataSource fds = new FileDataSource(alAttachedFiles.get(i).getAttachedFile()) {
                    @Override
                    public String getContentType() {
                        return CL_MimeType.getMimeType(alAttachedFiles.get(index).getAttachedFile());
                    }
                };
                filePart.setDataHandler(new DataHandler(fds));
                // Only the last path segment is sent as the file name, so the receiver never sees
                // the local folder.
                filePart.setFileName(new File(alAttachedFiles.get(i).getAttachedFile()).getName());
                // An embedded image carries the Content-ID that its "cid:" value in the HTML names.
                if (alAttachedFiles.get(i).getIsHTML())
                    filePart.setContentID("<" + alAttachedFiles.get(i).getHTMLSend().replaceFirst("^cid:", "") + ">");
                // Parts are appended in list order after the text part. For an embedded image
                // whose getHTMLSend() is "cid:logo1", the Content-ID set above is <logo1>; a value
                // without the prefix is wrapped as it is.
                mp.addBodyPart(filePart);
            }

            message.setContent(mp, "application/octet-stream");
            message.setSentDate(new Date());

            // ── Listener de livraison ─────────────────────────────────────────
            okForward.set(STATUS_PENDING);
            transport = session.getTransport();
            transport.addTransportListener(new TransportListener() {

                @Override
                public void messageDelivered(TransportEvent te) {
                    // _sTo appears here only in the log line; the flag write is what send() reads
                    // back through waitForStatus.
                    log("INFO", "Transfert livré vers " + maskEmail(_sTo));
                    okForward.set(STATUS_DELIVERED);
                }

                @Override
                public void messageNotDelivered(TransportEvent te) {
                    log("WARN", "Transfert non livré vers " + maskEmail(_sTo));
                    okForward.set(STATUS_FAILED);
                }

                @Override
                public void messagePartiallyDelivered(TransportEvent te) {
                    log("WARN", "Transfert partiellement livré vers " + maskEmail(_sTo));
                    okForward.set(STATUS_PARTIAL);
                }
            });

            // ── Connexion + envoi avec retry ──────────────────────────────────
            boolean sent = connectAndSendWithRetry(
                    transport, message, message.getRecipients(Message.RecipientType.TO),
                    okForward, "transfert");

            if (!sent) {
                log("ERROR", "Échec du transfert après " + MAX_RETRIES + " tentative(s).");
                showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + _sTo
                        + " (échec après " + MAX_RETRIES + " tentatives)");
                return false;
            }

            int result = waitForStatus(okForward);
            boolean success = (result == STATUS_DELIVERED);
            log("INFO", "=== Transfert terminé — " + (success ? "SUCCÈS" : "ÉCHEC") + " ===");
            // The dialog shows the raw status number: 1 for a refused delivery or a timeout, 2 for
            // a partial delivery.
            if (!success) {
                showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + _sTo
                        + " (statut : " + result + ")");
            }
            return success;

        } catch (AddressException ae) {
            // Same ordering rule as in test(): this clause must stay ahead of the
            // MessagingException clause.
            log("ERROR", "Adresse e-mail malformée (transfert) : " + ae.getMessage());
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + _sTo
                    + " (adresse malformée : " + ae.getMessage() + ")");
            return false;

        } catch (MessagingException me) {
            log("ERROR", "Erreur SMTP (transfert) : " + me.getMessage());
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + _sTo
                    + " (" + me.getMessage() + ")");
            return false;

        } catch (Exception e) {
            log("ERROR", "Erreur inattendue (transfert) : "
                    + e.getClass().getSimpleName() + " – " + e.getMessage());
            e.printStackTrace();
            return false;

        } finally {
            closeTransportSafely(transport);
        }
    }

    //-------------------------------------------------------------------------

    /**
     * <p> This function forward one new email to another receiver.</p>
     *
     * @param _controller controller <code>controller CL_Controller</code>.
     * @param _bm the e-mail to be forwarded <code>Message</code>.
     * @return true <code>if all is right</code>, false <code>otherwize</code>.
     */
//-------------------------------------------------------------------------
    public static boolean forward(
            CL_Controller _controller,
            Message _bm) {

        // Sends the backup receiver a new message with two parts. The first is a translated header
        // line (text 157) with the original's sent date and sender; the second is the original
        // Message itself as message/rfc822. Returns true only on a delivered status, and shows
        // translated text 80 on the other outcomes that have a dialog.
        log("INFO", "=== Début du transfert de message ===");

        // ── Guards ────────────────────────────────────────────────────────────
        if (_controller == null) {
            log("ERROR", "Contrôleur null — transfert annulé.");
            return false;
        }
        // A null source is refused up front because its subject, date and sender are read further
        // down.
        if (_bm == null) {
            log("ERROR", "Message source null — transfert annulé.");
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " : message source null.");
            return false;
        }

        // ── Validation destinataire de secours ───────────────────────────────
        String backupReceiver = safeGet(_controller.getReceptionDlg().getEmailDlg().getBackupReceiver());
        // The receiver comes from the reception dialog's e-mail settings, not from the message, so
        // every forward goes to the same configured address.
        if (!validateEmail(backupReceiver)) {
            log("ERROR", "Adresse de transfert invalide : " + maskEmail(backupReceiver));
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + backupReceiver
                    + " (adresse invalide)");
            return false;
        }

        // ── Validation expéditeur ─────────────────────────────────────────────
        String fromAddress = safeGet(_controller.getParametersDlg().getFrom());
        if (!validateEmail(fromAddress)) {
            log("ERROR", "Adresse expéditeur invalide : " + maskEmail(fromAddress));
            showError(_controller, "Adresse expéditeur invalide : " + fromAddress);
            return false;
        }

        // ── Validation serveur ────────────────────────────────────────────────
        if (!validateServerConfig(_controller)) return false;

        Transport transport = null;
        try {
            Properties props   = buildProperties(_controller);
            Session    session = buildSession(props, _controller);

            // ── Construction du message ───────────────────────────────────────
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromAddress));
            message.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(backupReceiver));

            // A missing subject becomes empty, so the new subject is just the prefix; a subject
            // "Hello" gives "[FASTEMAILER]Hello" with no space.
            String subject = nullToEmpty(_bm.getSubject());
            message.setSubject("[FASTEMAILER]" + subject, "UTF-8");

            Multipart mp = new MimeMultipart();

            BodyPart textContent   = new MimeBodyPart();
            // formatSentDate turns a missing or unreadable date into "date inconnue", and a null
            // sender array becomes "(aucune adresse)" through addresstoString.
            String   sentDateStr   = formatSentDate(_bm);
            String   fromStr       = safeAddressToString(_bm.getFrom());

            // The text reads: translated label, the date in parentheses, a dashed rule, one line
            // per sender address, then the application tag.
            textContent.setContent(
                    CL_Translations.translateByID(157, CL_Application.m_sLang) + " (" + sentDateStr + ")\n"
                            + "------------------------\n"
                            + fromStr + "\n[FastEmailer]\n\n",
                    "text/plain; charset=UTF-8");
            mp.addBodyPart(textContent);

            BodyPart originalMsg = new MimeBodyPart();
            // Wrapping the Message as MESSAGE/RFC822 attaches it whole, with its headers and body,
            // instead of copying its text into the new message.
            originalMsg.setContent(_bm, "MESSAGE/RFC822");
            mp.addBodyPart(originalMsg);

            // With no type given, the message takes the multipart's own type, multipart/mixed for
            // a default MimeMultipart.
            message.setContent(mp);
            message.setSentDate(new Date());

            // ── Listener de livraison ─────────────────────────────────────────
            okForward.set(STATUS_PENDING);
            transport = session.getTransport();
            transport.addTransportListener(new TransportListener() {

                @Override
                public void messageDelivered(TransportEvent te) {
                    log("INFO", "Transfert livré vers " + maskEmail(backupReceiver));
                    okForward.set(STATUS_DELIVERED);
                }

                @Override
                public void messageNotDelivered(TransportEvent te) {
                    log("WARN", "Transfert non livré vers " + maskEmail(backupReceiver));
                    okForward.set(STATUS_FAILED);
                }

                @Override
                public void messagePartiallyDelivered(TransportEvent te) {
                    log("WARN", "Transfert partiellement livré vers " + maskEmail(backupReceiver));
                    okForward.set(STATUS_PARTIAL);
                }
            });

            // ── Connexion + envoi avec retry ──────────────────────────────────
            boolean sent = connectAndSendWithRetry(
                    transport, message, message.getRecipients(Message.RecipientType.TO),
                    okForward, "transfert");

            if (!sent) {
                log("ERROR", "Échec du transfert après " + MAX_RETRIES + " tentative(s).");
                showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + backupReceiver
                        + " (échec après " + MAX_RETRIES + " tentatives)");
                return false;
            }

            int result = waitForStatus(okForward);
            boolean success = (result == STATUS_DELIVERED);
            log("INFO", "=== Transfert terminé — " + (success ? "SUCCÈS" : "ÉCHEC") + " ===");
            if (!success) {
                showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + backupReceiver
                        + " (statut : " + result + ")");
            }
            return success;

        } catch (AddressException ae) {
            log("ERROR", "Adresse e-mail malformée (transfert) : " + ae.getMessage());
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + backupReceiver
                    + " (adresse malformée : " + ae.getMessage() + ")");
            return false;

        } catch (MessagingException me) {
            log("ERROR", "Erreur SMTP (transfert) : " + me.getMessage());
            showError(_controller, CL_Translations.translateByID(80, CL_Application.m_sLang) + " " + backupReceiver
                    + " (" + me.getMessage() + ")");
            return false;

        } catch (Exception e) {
            log("ERROR", "Erreur inattendue (transfert) : "
                    + e.getClass().getSimpleName() + " – " + e.getMessage());
            e.printStackTrace();
            return false;

        } finally {
            closeTransportSafely(transport);
        }
    }

    // =========================================================================
    // HELPERS PRIVÉS
    // =========================================================================

    /** Construit les propriétés Java Mail selon la configuration du contrôleur. */
    private static Properties buildProperties(CL_Controller _controller) {
        // Starts from an empty Properties rather than the system properties, so only the keys set
        // here reach the Session.
        Properties props = new Properties();
        props.setProperty("mail.mime.charset", "UTF-8");

        // The SMTP and SMTPS blocks are independent; when both flags are on, the SMTPS block runs
        // second and its smtps protocol wins. With neither flag on only the charset is set, but
        // every caller here has already been stopped by validateServerConfig in that case.
        if (_controller.getParametersDlg().isSMTP()) {
            props.setProperty("mail.transport.protocol",         "smtp");
            props.setProperty("mail.smtp.auth",                  "true");
            props.setProperty("mail.smtp.host",                  safeGet(_controller.getParametersDlg().getServerSMTP()));
            props.setProperty("mail.smtp.port",                  safeGet(_controller.getParametersDlg().getPortSMTP()));
            // Timeouts
            props.setProperty("mail.smtp.connectiontimeout",     "10000");
            // These values are in milliseconds, so connecting, reading and writing each give up
            // after 10 s instead of holding the retry loop indefinitely.
            props.setProperty("mail.smtp.timeout",               "10000");
            props.setProperty("mail.smtp.writetimeout",          "10000");

            // With the SSL option the connection is wrapped in SSL from the start on the
            // configured port, falling back to a plain socket is turned off, and STARTTLS is
            // enabled as well.
            if (_controller.getParametersDlg().getSMTPSSL()) {
                props.setProperty("mail.smtp.starttls.enable",         "true");
                props.setProperty("mail.smtp.ssl.enable",              "true");
                props.setProperty("mail.smtp.socketFactory.port",      safeGet(_controller.getParametersDlg().getPortSMTP()));
                props.setProperty("mail.smtp.socketFactory.class",     "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.smtp.socketFactory.fallback",  "false");
            }
        }

        // The same settings under the smtps prefix, which the smtps transport reads instead of the
        // smtp keys.
        if (_controller.getParametersDlg().isSMTPS()) {
            props.setProperty("mail.transport.protocol",         "smtps");
            props.setProperty("mail.smtps.auth",                 "true");
            props.setProperty("mail.smtps.host",                 safeGet(_controller.getParametersDlg().getServerSMTP()));
            props.setProperty("mail.smtps.port",                 safeGet(_controller.getParametersDlg().getPortSMTP()));
            // Timeouts
            props.setProperty("mail.smtps.connectiontimeout",    "10000");
            props.setProperty("mail.smtps.timeout",              "10000");
            props.setProperty("mail.smtps.writetimeout",         "10000");

            if (_controller.getParametersDlg().getSMTPSSL()) {
                props.setProperty("mail.smtps.starttls.enable",        "true");
                props.setProperty("mail.smtps.ssl.enable",             "true");
                props.setProperty("mail.smtps.socketFactory.port",     safeGet(_controller.getParametersDlg().getPortSMTP()));
                props.setProperty("mail.smtps.socketFactory.class",    "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.smtps.socketFactory.fallback", "false");
            }
        }

        return props;
    }

    /** Crée la Session JavaMail. */
    private static Session buildSession(Properties props, CL_Controller _controller) {
        // Session.getInstance creates a new Session on each call instead of sharing the default
        // one. The Authenticator reads the account and password from the dialog only when JavaMail
        // asks for them while connecting, so values changed before connect are used.
        return Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(
                        safeGet(_controller.getParametersDlg().getCompteSMTP()),
                        safeGet(_controller.getParametersDlg().getPasseSMTP()));
            }
        });
    }

    // -------------------------------------------------------------------------

    /**
     * Tente de se connecter et d'envoyer le message.
     * Réessaie jusqu'à MAX_RETRIES fois en cas d'échec.
     *
     * @param statusFlag le AtomicInteger positionné par le listener.
     * @param context    libellé pour les logs ("test" | "transfert").
     * @return true si le message a bien été soumis pour envoi, false sinon.
     */
    private static boolean connectAndSendWithRetry(
            Transport             transport,
            MimeMessage           message,
            Address[]             recipients,
            AtomicInteger         statusFlag,
            String                context) {

        // Returns true as soon as one sendMessage call returns, which means the server accepted
        // the message; the delivery outcome arrives later through the listener. With three
        // attempts the sequence is: fail, sleep 2 s, fail, sleep 2 s, fail, then false.
        for (int attempt = 1; attempt <= MAX_RETRIES; ++attempt) {
            log("INFO", "[" + context + "] Tentative " + attempt + "/" + MAX_RETRIES);
            try {
                // After a failed attempt the transport was closed below, so this reconnects; on
                // the first attempt it opens the initial connection.
                if (!transport.isConnected())
                    transport.connect();           // peut lever MessagingException

                statusFlag.set(STATUS_PENDING);    // reset avant chaque envoi
                transport.sendMessage(message, recipients);
                log("INFO", "[" + context + "] Message soumis au serveur.");
                return true;

            } catch (MessagingException me) {
                log("WARN", "[" + context + "] Échec tentative " + attempt
                        + " : " + me.getMessage());
                // Fermer proprement avant de retenter
                closeTransportSafely(transport);

                // No pause follows the last attempt, because the loop ends right after it.
                if (attempt < MAX_RETRIES) {
                    log("INFO", "[" + context + "] Nouvelle tentative dans "
                            + RETRY_DELAY_MS + " ms...");
                    try { Thread.sleep(RETRY_DELAY_MS); }
                    catch (InterruptedException ie) {
                        // Restoring the interrupt flag lets callers further up still see the
                        // interruption; the method gives up instead of trying again.
                        Thread.currentThread().interrupt();
                        log("WARN", "[" + context + "] Thread interrompu pendant le retry.");
                        return false;
                    }
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------

    /**
     * Attend que le AtomicInteger quitte STATUS_PENDING,
     * avec un timeout de STATUS_TIMEOUT × STATUS_WAIT_MS (10 s).
     *
     * @param statusFlag le AtomicInteger à surveiller.
     * @return l'une des constantes STATUS_*, ou STATUS_FAILED sur timeout.
     */
    private static int waitForStatus(AtomicInteger statusFlag) {
        // The flag is checked before each sleep, so an outcome that is already set costs no wait.
        // For example, a listener that fires 600 ms after the send is seen on tick 3, about 750 ms
        // in.
        for (int tick = 0; tick < STATUS_TIMEOUT; ++tick) {
            if (statusFlag.get() != STATUS_PENDING)
                return statusFlag.get();
            try { Thread.sleep(STATUS_WAIT_MS); }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log("WARN", "Attente du statut interrompue.");
                return STATUS_FAILED;
            }
        }
        // Timeout
        log("WARN", "Timeout : aucune confirmation de livraison reçue après "
                + (STATUS_TIMEOUT * STATUS_WAIT_MS / 1000) + " s.");
        // A timeout is reported as STATUS_FAILED, so callers can tell it apart from a refused
        // delivery only through the log.
        return STATUS_FAILED;
    }

    // -------------------------------------------------------------------------

    /**
     * Ferme le Transport s'il est connecté, sans lever de MessagingException.
     */
    private static void closeTransportSafely(Transport transport) {
        // Accepts null because finally runs even when the exception came before getTransport
        // assigned the variable.
        if (transport == null) return;
        try {
            // Closing only when connected makes a second call harmless, as when the retry loop
            // already closed the transport and finally runs again.
            if (transport.isConnected()) {
                transport.close();
                log("INFO", "Transport SMTP fermé.");
            }
        } catch (MessagingException e) {
            // On ne plante pas l'appelant — juste un avertissement
            log("WARN", "Problème à la fermeture du transport : " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Vérifie que la configuration SMTP est plausible avant de se connecter.
     *
     * @return true si la config est acceptable, false sinon.
     */
    private static boolean validateServerConfig(CL_Controller _controller) {
        // Checks run in order and stop at the first problem: a protocol must be chosen, then host
        // and port must be non-blank after trimming. Failures are only logged here; no dialog is
        // shown.
        if (!_controller.getParametersDlg().isSMTP() && !_controller.getParametersDlg().isSMTPS()) {
            log("ERROR", "Aucun protocole SMTP/SMTPS configuré.");
            return false;
        }
        String host = safeGet(_controller.getParametersDlg().getServerSMTP());
        if (host.isEmpty()) {
            log("ERROR", "Serveur SMTP non renseigné.");
            return false;
        }
        String port = safeGet(_controller.getParametersDlg().getPortSMTP());
        if (port.isEmpty()) {
            log("ERROR", "Port SMTP non renseigné.");
            return false;
        }
        try {
            // Out-of-range values reuse the NumberFormatException path: "587" passes, while "0",
            // "70000" and "abc" all fail.
            int p = Integer.parseInt(port);
            if (p < 1 || p > 65535) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            log("ERROR", "Port SMTP invalide : " + port);
            return false;
        }
        String compte = safeGet(_controller.getParametersDlg().getCompteSMTP());
        // An empty account only adds a warning to the log; the configuration is still accepted.
        if (compte.isEmpty()) {
            // On prévient mais on laisse passer
            log("WARN", "Compte SMTP vide — authentification risquée.");
        }
        return true;
    }

    // -------------------------------------------------------------------------

    /**
     * Valide une adresse e-mail en utilisant InternetAddress.
     *
     * @param email adresse à valider.
     * @return true si l'adresse est syntaxiquement correcte.
     */
    private static boolean validateEmail(String email) {
        // Null or blank input is rejected before parsing; any AddressException from parsing or
        // from validate() becomes false instead of propagating.
        if (email == null || email.trim().isEmpty()) return false;
        try {
            new InternetAddress(email).validate();
            return true;
        } catch (AddressException e) {
            return false;
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Formate getSentDate() d'un Message en toute sécurité.
     *
     * @return date formatée ou "date inconnue".
     */
    private static String formatSentDate(Message _bm) {
        // A null date and a MessagingException both fall back to the same text, so forward() never
        // fails on the date alone.
        try {
            Date d = _bm.getSentDate();
            return (d != null) ? CL_Dateformat.getddMMyyyyHHmmss().format(d)
                    : "date inconnue";
        } catch (MessagingException e) {
            log("WARN", "Impossible de lire la date du message : " + e.getMessage());
            return "date inconnue";
        }
    }

    // -------------------------------------------------------------------------

    /** Affiche une boîte de dialogue d'erreur de façon sécurisée. */
    private static void showError(CL_Controller _controller, String msg) {
        // Without a controller the dialog has no parent frame.
        if (_controller != null)
            CL_OptionPane.showMessageDialog(_controller,  msg, SOFTWARE, JOptionPane.ERROR_MESSAGE);
        else
            CL_OptionPane.showMessageDialog(null,  msg, SOFTWARE, JOptionPane.ERROR_MESSAGE);
    }

    // -------------------------------------------------------------------------

    /**
     * Converts a tab of addresses to a String.
     *
     * @param _a list of addresses <code>Address[]</code>.
     * @return the addresses in a String.
     */
    public static String addresstoString(Address[] _a) {
        // Null or empty arrays give a fixed placeholder. Otherwise each non-null address is
        // followed by a newline, so two addresses give "a\nb\n" with a trailing newline, and null
        // entries are skipped.
        if (_a == null || _a.length == 0) return "(aucune adresse)";
        StringBuilder sb = new StringBuilder();
        for (Address a : _a) {
            if (a != null) sb.append(a).append("\n");
        }
        return sb.toString();
    }

    /** Convertit les adresses d'un message en String sans jamais planter. */
    private static String safeAddressToString(Address[] _a) {
        // Any runtime exception raised while turning the addresses into text is logged and
        // replaced by a placeholder.
        try { return addresstoString(_a); }
        catch (Exception e) {
            log("WARN", "Impossible de lire les adresses : " + e.getMessage());
            return "(adresses illisibles)";
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Masque partiellement une adresse e-mail pour les logs.
     */
    private static String maskEmail(String email) {
        if (email == null || !email.contains("@")) return "****";
        String[] parts  = email.split("@", 2);
        String   local  = parts[0];
        String   domain = parts[1];
        if (local.length() <= 2) return "**@" + domain;
        return local.charAt(0) + "***" + local.charAt(local.length() - 1) + "@" + domain;
    }

    /** Retourne la valeur sans espaces autour, ou une chaîne vide si null. */
    private static String safeGet(String s) { return s == null ? "" : s.trim(); }

    // =========================================================================
    // LOG
    // =========================================================================

    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * A compact fourteen-digit stamp from year to second that test() puts into the log file name;
     * FORMATTER above stamps each line instead.
     */
    private static final DateTimeFormatter LOG_FORMATTER =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * Writes one line carrying a timestamp and the level. ERROR and WARN go to standard error,
     * other levels to standard output, and every line is appended to LOG_FILE. The file is opened
     * and closed on each call, and a write failure is ignored so logging never interrupts sending.
     */
    private static void log(String level, String message) {
        String date = LocalDateTime.now().format(FORMATTER);
        String line = "[" + date + "] [" + level + "] " + message;

        if ("ERROR".equals(level) || "WARN".equals(level)) {
            System.err.println(line);
        } else {
            System.out.println(line);
        }

        try (PrintWriter pw = new PrintWriter(new FileWriter(LOG_FILE, true))) {
            pw.println(line);
        } catch (IOException e) {
            // Impossible d'écrire dans le fichier — on ignore l'erreur
        }
    }

    /**
     * Used on the forwarded subject so that a message without one does not put the text "null"
     * into the new subject.
     */
    private static String nullToEmpty(String _s) {
        return (_s == null) ? "" : _s;
    }
}
