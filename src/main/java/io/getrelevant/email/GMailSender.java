/*
 * Builds one JavaMail session in the constructor and passes itself as that session's
 * Authenticator, so the session gets the user and password through getPasswordAuthentication when
 * it logs in. sendMail then composes a UTF-8 plain-text message on that session and hands it to
 * Transport.
 */
package io.getrelevant.email;

import android.util.Log;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends mail through an SMTP server with SMTP authentication. The host and port are the settings
 * relevant.smtp.host and relevant.smtp.port (system properties), Gmail's SMTPS server by default; on another
 * port the connection turns to TLS by STARTTLS where the server offers it.
 */
public class GMailSender extends javax.mail.Authenticator {
    private static final String TAG = "GMailSender";

    private String mUser;
    private String mPassword;
    private Session mSession;

    public GMailSender(String user, String password) {
        mUser = user;
        mPassword = password;

        String host = System.getProperty("relevant.smtp.host", "smtp.gmail.com");
        String port = System.getProperty("relevant.smtp.port", "465");
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", port);
        props.setProperty("mail.smtp.auth", "true");
        // Exactly one of SSL-on-connect and STARTTLS is switched on, chosen by exact string match:
        // port "465" gives SSL, while "587" gives STARTTLS.
        props.setProperty("mail.smtp.ssl.enable", String.valueOf(port.equals("465")));
        props.setProperty("mail.smtp.starttls.enable", String.valueOf(!port.equals("465")));
        // The send does not wait for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");
        mSession = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mUser, mPassword);
    }

    /**
     * synchronized, so sends through one instance run one at a time; address, encoding and
     * transport failures propagate to the caller.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(mSession);
        message.setSender(new InternetAddress(sender));
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject);
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(body.getBytes("UTF-8"), "text/plain; charset=UTF-8")));
        if (recipients.indexOf(',') > 0)
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        else
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
        Transport.send(message);
        Log.i(TAG, "sendMail: sent \"" + subject + "\" to " + recipients);
    }
}
