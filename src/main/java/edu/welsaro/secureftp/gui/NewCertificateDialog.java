package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.data.FtpKeyStore;
import edu.welsaro.secureftp.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <code>NewCertificateDialog</code> prompts user to accept or reject a new
 * certificate
 *
 * @see     SecurityInfoDialog
 */
public class NewCertificateDialog extends SecurityInfoDialog
    implements Constants {
    private JButton acceptButton;
    private JButton oneTimeButton;
    private JButton rejectButton;
    /**
     * Stays false unless a grant is chosen, so closing the window any other way counts as a
     * denial.
     */
    transient boolean status;

    /**
     * Constructs a new <code>NewCertificateDialog</code> object
     *
     * @param  applet  Container for the SecureFTP components
     * @param  title   Title of the dialog
     * @param  modal   Whether the dialog is modal
     */
    public NewCertificateDialog(SecureFtpApplet applet,
            String title, boolean modal) {
        super(applet, title, modal);
    }

    /**
     * Adds the listeners to the buttons
     */
    @Override
    protected void addButtonListeners() {
        // add certificate to keystore
        acceptButton.addActionListener(
            new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent acceptEvent) {
                debug.println("add certificate to keystore");

                Data d = parent.getLocalData();
                X509Certificate cert = d.getCertificate();
                FtpKeyStore ks = d.getFtpKeyStore();
                // For Grant Always the certificate is written to the keystore before the
                // connection is allowed.
                writeNewCert(cert, ks);
                status = true;
                dispose();
            }
        });

        // don't add certificate to keystore
        oneTimeButton.addActionListener(
            new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent oneTimeEvent) {
                debug.println("allow connection, but don't add to keystore");
                // Grant This Session allows the connection without storing the certificate.
                status = true;
                dispose();
            }
        });

        // stop connection when rejected
        rejectButton.addActionListener(
            new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent rejectEvent) {
                debug.println("stop connection");
                status = false;
                dispose();
            }
        });

        addKeyListener(
            new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter matches the default Grant This Session button and never stores the
                // certificate; Escape matches Deny.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    debug.println("allow connection, but don't add to keystore");
                    status = true;
                    dispose();
                }

                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    debug.println("stop connection");
                    status = false;
                    dispose();
                }
            }
        });
    }

    /**
     * Creates the buttons for the dialog and adds them to the button panel
     */
    @Override
    protected void getButtons() {
        // The null checks keep the same button objects if this method is called more than once.
        if (oneTimeButton == null) {
            oneTimeButton = new JButton(
                new LString("grant_this_session.label",
                    "Grant This Session").getString());
        }

        if (rejectButton == null) {
            rejectButton = new JButton(new LString("deny_session.label",
                    "Deny").getString());
        }

        if (acceptButton == null) {
            acceptButton = new JButton(new LString("grant_always.label",
                    "Grant Always").getString());
        }

        buttonPanel.add(oneTimeButton);
        buttonPanel.add(rejectButton);
        buttonPanel.add(acceptButton);
        SwingUtilities.getRootPane(NewCertificateDialog.this).setDefaultButton(oneTimeButton);
    }

    /**
     * Gets the the accept/reject status of the new certificate
     *
     * @return    The Status value
     */
    protected boolean getStatus() {
        return status;
    }

    /**
     * Brings up the dialog on the screen and processes the certificate
     *
     * @param  applet  Container for the SecureFTP components
     * @return         true if certificate is accepted and false if it is not
     */
    public static boolean processCertificate(SecureFtpApplet applet) {
        String str = new LString("new_cert_found.title",
                "New certificate encountered").getString();
        return processCertificate(applet, str);
    }

    /**
     * Brings up the dialog on the screen and processes the certificate
     *
     * @param  applet  Container for the SecureFTP components
     * @param  title   Title of the dialog
     * @return         true if certificate is accepted and false if it is not
     */
    public static boolean processCertificate(
        SecureFtpApplet applet, String title) {
        NewCertificateDialog dialog = new NewCertificateDialog(applet, title, true);

        // The choice is read as soon as the constructor returns.
        return dialog.getStatus();
    }

    /**
     * Writes a new certificate to the keystore, asking before replacing a
     * certificate having the same name
     *
     * @param  cert  The certificate
     * @param  ks    Keystore where the certificate is stored
     */
    private void writeNewCert(X509Certificate cert, FtpKeyStore ks) {
        LString lstr = new LString("replace_cert.msg",
                "A certificate with the same name exists.\nReplace it?");

        // When the keystore already has an alias for this certificate the user decides; No, or
        // closing the prompt, keeps the old entry and writes nothing, yet the accept handler still
        // allows the connection.
        if (ks.lookupAlias(cert)) {
            int n = JOptionPane.showConfirmDialog(null,
                    lstr.getString(),
                    new LString("replace_cert.title",
                        "Replace certificate").getString(),
                    JOptionPane.YES_NO_OPTION);

            if (n == JOptionPane.YES_OPTION) {
                // The old entry is removed before the add so that the name holds only one
                // certificate.
                ks.removeCertificate(cert);
            } else {
                return;
            }
        }

        ks.addCertificate(cert);
        // The keystore is saved after every addition.
        ks.writeKeyStore();
    }
}
