/*
 * One static call builds an authenticated SMTP session from the constants, then a multipart
 * message with a UTF-8 text part followed by one part per attachment, and sends it. The call
 * blocks on the network, so on Android it must run off the main thread.
 */
package com.alritor.piletester.mail;

import com.alritor.piletester.util.Const;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP at Const.MAIL_SMTP_HOST:MAIL_SMTP_PORT, signed in as Const.FROM_MAIL.
 */
public class Mail {

    /**
     * Each attachment is a file path and goes under its file name. Throws when the message cannot
     * be built or sent.
     */
    public static boolean sendEmail(String to, String from, String subject, String body, String[] attachments) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", Const.MAIL_SMTP_HOST);
        props.put("mail.smtp.port", String.valueOf(Const.MAIL_SMTP_PORT));
        props.put("mail.smtp.auth", "true");
        // STARTTLS is used when the server offers it, before the authenticator's credentials are
        // sent.
        props.put("mail.smtp.starttls.enable", "true");

        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(Const.FROM_MAIL, Const.MAIL_PWD);
            }
        });

        MimeMessage message = new MimeMessage(session);
        // The From header comes from the argument, while the login always uses Const.FROM_MAIL.
        message.setFrom(new InternetAddress(from));
        // to may hold several addresses separated by commas.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");

        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8");
        multipart.addBodyPart(text);
        // attachments must not be null; an empty array sends the text alone.
        for (String path : attachments) {
            MimeBodyPart attachment = new MimeBodyPart();
            // The file is read when the message is sent, so it must still exist when
            // Transport.send runs, or the send fails.
            attachment.setDataHandler(new DataHandler(new FileDataSource(path)));
            attachment.setFileName(new File(path).getName());
            multipart.addBodyPart(attachment);
        }
        message.setContent(multipart);

        Transport.send(message);
        // Never false: every failure is thrown instead.
        return true;
    }
}
