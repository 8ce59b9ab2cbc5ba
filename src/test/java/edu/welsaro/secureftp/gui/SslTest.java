/*
 * Checks secure connections end to end against local FtpTestServer instances, and checks the trust
 * rules and certificate display on their own. The connection tests start the program in a fresh
 * settings directory, point its local side at tmp/local, and connect through the Open dialog with
 * security index 1. They answer the certificate dialogs by title and button from background
 * threads, then list, download and upload through the panels. trustManagerRules drives
 * SecureFtpTrustManager directly with a TestData that supplies the user's answer, while the last
 * two tests read fixed certificates into SSLSecurityPanel and CertificateInfo. The class timeout
 * runs each test on a separate thread, so a dialog nobody answers fails the test instead of
 * hanging it.
 */
package edu.welsaro.secureftp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.FtpTestServer;
import edu.welsaro.secureftp.data.CertificateInfo;
import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.data.FtpKeyStore;
import edu.welsaro.secureftp.data.HostInfo;
import edu.welsaro.secureftp.data.SecureFtpTrustManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Implicit SSL connections, the trust of server certificates and their display. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SslTest {

    /**
     * Titles of the dialogs the trust manager opens; answer and waitForWindow match these exact
     * strings.
     */
    private static final String NEW_CERT = "New certificate encountered";
    private static final String MISMATCH = "Common Name Does Not Match";

    /** Signed by "Test Root CA", serial 4660, with every subject field the panel shows. */
    private static final String KNOWN_CERT = "MIIBvDCCAWICAhI0MAoGCCqGSM49BAMCMEsxCzAJBgNVBAYTAkRFMREwDwYDVQQK"
            + "DAhSb290IE9yZzESMBAGA1UECwwJUm9vdCBVbml0MRUwEwYDVQQDDAxUZXN0IFJv"
            + "b3QgQ0EwHhcNMjYxMjEyMTUzNjQyWhcNMzYxMjA5MTUzNjQyWjCBhzELMAkGA1UE"
            + "BhMCVVMxDzANBgNVBAgMBk9yZWdvbjEUMBIGA1UEBwwLU3ByaW5nZmllbGQxDDAK"
            + "BgNVBAoMA09yZzENMAsGA1UECwwEVW5pdDESMBAGA1UEAwwJbG9jYWxob3N0MSAw"
            + "HgYJKoZIhvcNAQkBFhFhZG1pbkBleGFtcGxlLm9yZzBZMBMGByqGSM49AgEGCCqG"
            + "SM49AwEHA0IABAd+Jla5ojY4ePZtgD6hmEGfIOS4MbEMN8Xa5BP6m9Lbkgv0AQ1F"
            + "+0AI3DN8Tnvel/u3u36ASJ3ia3dOrWhe0zowCgYIKoZIzj0EAwIDSAAwRQIhAKQD"
            + "BPPMrw96x+jcoT4E03V5/knVIKiB6hbFJigv9lUOAiAeLHEq9WpdRWbV6l/567RM"
            + "E9MeVBHE+ymcoWhze8jqGg==";

    /** Subject only CN, L and C; signed by "Test Root CA", whose name has four parts. */
    private static final String SPARSE_CERT = "MIIBaTCCARACAQcwCgYIKoZIzj0EAwIwSzELMAkGA1UEBhMCREUxETAPBgNVBAoM"
            + "CFJvb3QgT3JnMRIwEAYDVQQLDAlSb290IFVuaXQxFTATBgNVBAMMDFRlc3QgUm9v"
            + "dCBDQTAeFw0yNjEyMTIxNTQyMjBaFw0zNjEyMDkxNTQyMjBaMDcxCzAJBgNVBAYT"
            + "AkRFMQ8wDQYDVQQHDAZCZXJsaW4xFzAVBgNVBAMMDnNwYXJzZS5leGFtcGxlMFkw"
            + "EwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEB34mVrmiNjh49m2APqGYQZ8g5LgxsQw3"
            + "xdrkE/qb0tuSC/QBDUX7QAjcM3xOe96X+7e7foBIneJrd06taF7TOjAKBggqhkjO"
            + "PQQDAgNHADBEAiBwk4S8HfZJCSFwDuVMcKnvI5ZYMB0R7ihVLvW3YVGISgIgKH6s"
            + "Ddv5mbwu3i6yCH0UpDUndatpIOpSi4xoJyJMqCM=";

    /** CN=localhost, valid in January 2001 only. */
    private static final String EXPIRED_CERT = "MIIBPjCB5qADAgECAgkAjFt5IK6o9fAwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJ"
            + "bG9jYWxob3N0MB4XDTAxMDEwMTE1MTgyM1oXDTAxMDEzMTE1MTgyM1owFDESMBAG"
            + "A1UEAxMJbG9jYWxob3N0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEmQE4Osqq"
            + "UPCBHF6AzgOjBh32L7YNh1/N3OllN/iDJtrXEPG3j+ESfQLsdaaP1tYaDAjnYNy6"
            + "Ft5AKupSZHwX5qMhMB8wHQYDVR0OBBYEFAxgZconxjf7Pxj2f9B4Sied5WUfMAoG"
            + "CCqGSM49BAMCA0cAMEQCIGG9D+HauipQzaFOgwOcxFtJ4p8EPc6ZGZ3yBolhun67"
            + "AiAKemNdHFnzBQpD3+2uS6EjSinIlbJ5pldbBZtBi6DmQg==";

    @Test
    void passiveSslWithEncryptedDataListsAndTransfers(@TempDir Path tmp) throws Exception {
        try (FtpTestServer server = new FtpTestServer(true)) {
            SecureFtpApplet applet = startIn(tmp);
            fixtures(tmp, server);
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            // No answer thread is started for this dialog, so it stays open while its labels are
            // read, and the test then clicks it directly.
            Window dialog = GuiTestSupport.waitForWindow(NEW_CERT);
            String details = labels(dialog);
            // The labels must include localhost and Test Lab, as carried by the server's
            // certificate.
            assertTrue(details.contains("localhost") && details.contains("Test Lab"), details);
            // The serial is read from the server's own keystore, so the check does not depend on a
            // fixed number.
            assertTrue(details.contains("Serial Number: " + serverCert(server).getSerialNumber()), details);
            GuiTestSupport.click(dialog, "Grant This Session");
            GuiTestSupport.waitConnected(applet);
            // getFileType gives f for a file and d for a directory, so the listing must have
            // arrived over the encrypted passive data channel.
            assertEquals("f", applet.getServerPanel().getFileType("down.bin"));
            assertEquals("d", applet.getServerPanel().getFileType("rdir"));
            // A session-only grant must leave the keystore file unwritten.
            assertFalse(Files.exists(tmp.resolve("home/keystore")), "Grant This Session stores nothing");
            transfer(applet, tmp, server);
        }
    }

    @Test
    void dataChannelInBothModesWithAndWithoutEncryption(@TempDir Path tmp) throws Exception {
        // the first server encrypts every data connection, the second only after PROT P
        try (FtpTestServer implicitData = new FtpTestServer(true);
                FtpTestServer protData = new FtpTestServer(true, "127.0.0.1", false)) {
            SecureFtpApplet applet = startIn(tmp);
            // Each row is server, passive mode and data encryption, so each server is run once in
            // active and once in passive mode, once with and once without encryption.
            Object[][] runs = {{implicitData, false, true}, {implicitData, true, false},
                {protData, true, true}, {protData, false, false}};
            for (Object[] run : runs) {
                FtpTestServer server = (FtpTestServer) run[0];
                boolean pasv = (Boolean) run[1];
                boolean encrypted = (Boolean) run[2];
                fixtures(tmp, server);
                // The certificate dialog is answered on the first run against each server; after
                // Grant Always, the second run against that server is not asked.
                if (run == runs[0] || run == runs[2]) {
                    GuiTestSupport.answer(NEW_CERT, "Grant Always");
                }
                // Only log text written from here on is checked, so PROT lines from earlier runs
                // cannot satisfy the assertion.
                int logStart = applet.getSessionLoggingFrame().getSessionTA().getText().length();
                GuiTestSupport.connect(applet, server, 1, pasv, encrypted, FtpTestServer.USER, FtpTestServer.PASSWORD);
                GuiTestSupport.waitConnected(applet);
                transfer(applet, tmp, server);
                String log = applet.getSessionLoggingFrame().getSessionTA().getText().substring(logStart);
                // PROT P must appear when data encryption was chosen and PROT C otherwise.
                assertTrue(log.contains(encrypted ? "PROT P" : "PROT C"), log);
                // Closed on the event thread before the next run opens a new connection through
                // the same applet.
                GuiTestSupport.onEdt(() -> applet.getServerUtil().closeConnection());
            }
        }
    }

    @Test
    void grantAlwaysStoresTheCertificateSoNoLaterStartAsks(@TempDir Path tmp) throws Exception {
        try (FtpTestServer server = new FtpTestServer(true)) {
            SecureFtpApplet applet = startIn(tmp);
            GuiTestSupport.answer(NEW_CERT, "Grant Always");
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.waitConnected(applet);
            // Reads the keystore file back as JKS with the program's password, so the test checks
            // what was written to disk and not the program's memory.
            KeyStore stored = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(tmp.resolve("home/keystore").toFile())) {
                stored.load(in, Constants.KEYSTORE_PASSWORD);
            }
            assertNotNull(stored.getCertificateAlias(serverCert(server)));

            // a restart with the same settings reads the keystore and connects without a question
            SecureFtpApplet again = GuiTestSupport.start(tmp.resolve("home")).getApplet();
            // No answer thread is set up, so a New certificate dialog would stay open; the
            // findWindow check below proves none appeared.
            GuiTestSupport.connect(again, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.waitConnected(again);
            assertNull(GuiTestSupport.findWindow(NEW_CERT));
        }
    }

    @Test
    void denyRefusesTheConnection(@TempDir Path tmp) throws Exception {
        try (FtpTestServer server = new FtpTestServer(true)) {
            SecureFtpApplet applet = startIn(tmp);
            // Deny makes the connect fail with an Error dialog, which the test must dismiss before
            // it checks the state.
            GuiTestSupport.answer(NEW_CERT, "Deny");
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.click(GuiTestSupport.waitForWindow("Error"), "OK");
            GuiTestSupport.waitUntil("error closed", () -> GuiTestSupport.findWindow("Error") == null);
            assertFalse(applet.getFtpNet().isConnected());
            // A denial must store nothing.
            assertFalse(Files.exists(tmp.resolve("home/keystore")));
        }
    }

    @Test
    void hostNameNotMatchingTheCommonNameAsksWhetherToGoOn(@TempDir Path tmp) throws Exception {
        try (FtpTestServer server = new FtpTestServer(true, "127.0.0.2")) {
            SecureFtpApplet applet = startIn(tmp);
            // Cancel on the name mismatch also ends the attempt with an Error dialog.
            GuiTestSupport.answer(MISMATCH, "Cancel");
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.click(GuiTestSupport.waitForWindow("Error"), "OK");
            GuiTestSupport.waitUntil("error closed", () -> GuiTestSupport.findWindow("Error") == null);
            assertFalse(applet.getFtpNet().isConnected());

            // The second attempt needs both dialogs answered: Continue past the mismatch and a
            // session grant for the certificate. Both threads run at once, and each waits for its
            // own title.
            GuiTestSupport.answer(MISMATCH, "Continue");
            GuiTestSupport.answer(NEW_CERT, "Grant This Session");
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.waitConnected(applet);
        }
    }

    @Test
    void lockButtonShowsTheCertificate(@TempDir Path tmp) throws Exception {
        try (FtpTestServer server = new FtpTestServer(true)) {
            SecureFtpApplet applet = startIn(tmp);
            GuiTestSupport.answer(NEW_CERT, "Grant This Session");
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.waitConnected(applet);
            // Searches the whole Server frame for the button with the Security tooltip.
            JButton lock = lockButton(applet.getServerFrame());
            // Queued without waiting, so the test thread is free to go on and find the dialog the
            // click opens.
            SwingUtilities.invokeLater(lock::doClick);
            Window dialog = GuiTestSupport.waitForWindow("Security information");
            String text = labels(dialog);
            X509Certificate cert = serverCert(server);
            // Validity dates are compared in the default locale's medium format, so the panel must
            // format them the same way.
            DateFormat date = DateFormat.getDateInstance(DateFormat.MEDIUM);
            for (String shown : new String[] {"localhost", "Testing", "Test Lab", "Springfield, Oregon, US",
                    "Serial Number: " + cert.getSerialNumber(), date.format(cert.getNotBefore()),
                    date.format(cert.getNotAfter()), new CertificateInfo(cert).getFingerprint()}) {
                assertTrue(text.contains(shown), shown + " in " + text);
            }
            GuiTestSupport.click(dialog, "OK");
        }
    }

    @Test
    void lockButtonShowsTheCertificateOfAResumedSession(@TempDir Path tmp) throws Exception {
        // The plain server in between lets the program make one connection without TLS before it
        // returns to the TLS server.
        try (FtpTestServer server = new FtpTestServer(true); FtpTestServer plain = new FtpTestServer(false)) {
            SecureFtpApplet applet = startIn(tmp);
            GuiTestSupport.answer(NEW_CERT, "Grant This Session");
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.waitConnected(applet);
            GuiTestSupport.onEdt(() -> applet.getServerUtil().closeConnection());
            GuiTestSupport.connectPlain(applet, plain);
            GuiTestSupport.onEdt(() -> applet.getServerUtil().closeConnection());
            // the TLS session is resumed, so the trust manager is not asked this time
            GuiTestSupport.connect(applet, server, 1, true, true, FtpTestServer.USER, FtpTestServer.PASSWORD);
            GuiTestSupport.waitConnected(applet);
            // The fingerprint shown must still be the server's, so the dialog gets the certificate
            // even though no new trust check ran.
            SwingUtilities.invokeLater(lockButton(applet.getServerFrame())::doClick);
            Window dialog = GuiTestSupport.waitForWindow("Security information");
            String text = labels(dialog);
            assertTrue(text.contains(new CertificateInfo(serverCert(server)).getFingerprint()), text);
            GuiTestSupport.click(dialog, "OK");
        }
    }

    @Test
    void trustManagerRules(@TempDir Path tmp) throws Exception {
        X509Certificate known = cert(KNOWN_CERT);
        X509Certificate[] chain = {known};
        // Starts with host localhost, answer false and a question count of zero.
        TestData data = new TestData(tmp, "localhost");
        SecureFtpTrustManager trust = new SecureFtpTrustManager(data);

        // With the check off, the chain passes and the question is not counted.
        data.setCertificateCheck(false);
        assertTrue(trust.isServerTrusted(chain), "no check once connected");
        data.setCertificateCheck(true);
        // The certificate is not in the fresh keystore, so this call and the next both ask, and
        // each returns the answer given (false, then true), which brings asked to 2.
        assertFalse(trust.isServerTrusted(chain), "a new certificate is denied");
        data.answer = true;
        assertTrue(trust.isServerTrusted(chain), "a new certificate is granted");
        assertEquals(2, data.asked);
        assertEquals(known, data.getCertificate(), "shown in the dialog");

        // Once the certificate is stored, the answer no longer matters: asked stays at 2 and the
        // false answer is never consulted.
        data.getFtpKeyStore().addCertificate(known);
        data.answer = false;
        data.host("127.0.0.1");
        assertTrue(trust.isServerTrusted(chain), "stored, and CN localhost is the address 127.0.0.1");
        assertEquals(2, data.asked, "a stored certificate is not asked about");

        data.host("127.0.0.2");
        // Each answer thread starts just before the call that opens its dialog, because the call
        // does not return until the dialog is answered.
        GuiTestSupport.answer(MISMATCH, "Cancel");
        assertFalse(trust.isServerTrusted(chain));
        GuiTestSupport.answer(MISMATCH, "Continue");
        assertTrue(trust.isServerTrusted(chain));

        data.host("localhost");
        // The expired certificate names localhost, so only the expiry dialog appears; Cancel
        // refuses without asking, and Continue leads to the new-certificate question, the third
        // ask.
        GuiTestSupport.answer("Certificate Expired", "Cancel");
        assertFalse(trust.isServerTrusted(new X509Certificate[] {cert(EXPIRED_CERT)}));
        GuiTestSupport.answer("Certificate Expired", "Continue");
        data.answer = true;
        assertTrue(trust.isServerTrusted(new X509Certificate[] {cert(EXPIRED_CERT)}));
        assertEquals(3, data.asked);

        // a host that does not resolve: going on still leaves an unknown certificate to the user
        data.host("nosuchhost.invalid");
        // With the certificate removed and the answer set to false, the chain is unknown again
        // after Continue, so the question is asked a fourth time and its false answer decides.
        data.getFtpKeyStore().removeCertificate(known);
        data.answer = false;
        GuiTestSupport.answer(MISMATCH, "Continue");
        assertFalse(trust.isServerTrusted(chain), "an unknown certificate after Continue");
        assertEquals(4, data.asked);
    }

    @Test
    void securityPanelOfASparseSubject() throws Exception {
        X509Certificate cert = cert(SPARSE_CERT);
        GuiTestSupport.onEdt(() -> {
            SSLSecurityPanel panel = new SSLSecurityPanel(cert);
            String text = labels(panel);
            assertTrue(text.contains("Berlin, DE"), text);
            // serialRow stays -1 until the Serial Number label is reached in component order;
            // until then, each non-blank label's row raises lastColumnRow.
            int serialRow = -1;
            int lastColumnRow = 0;
            for (JLabel label : allLabels(panel)) {
                // Reads the row from the label's own parent, so every label must sit in a panel
                // laid out with GridBagLayout.
                int row = ((GridBagLayout) label.getParent().getLayout()).getConstraints(label).gridy;
                if (label.getText().contains("Serial Number")) {
                    serialRow = row;
                } else if (serialRow < 0 && !label.getText().isBlank()) {
                    lastColumnRow = Math.max(lastColumnRow, row);
                }
            }
            assertTrue(serialRow > lastColumnRow, "the serial number's row comes below both columns");
        });
    }

    @Test
    void certificateInfoOfAKnownCertificate() throws Exception {
        CertificateInfo info = new CertificateInfo(cert(KNOWN_CERT));
        assertEquals("localhost", info.getCN());
        assertEquals("admin@example.org", info.getEmail());
        assertEquals("Unit", info.getOU());
        assertEquals("Org", info.getOrg());
        assertEquals("Springfield", info.getLocality());
        assertEquals("Oregon", info.getState());
        assertEquals("US", info.getCountry());
        assertEquals("Test Root CA", info.getIssuerCN());
        assertEquals("Root Unit", info.getIssuerOU());
        assertEquals("Root Org", info.getIssuerOrg());
        assertEquals("DE", info.getIssuerCountry());
        // The serial number comes back as decimal text.
        assertEquals("4660", info.getSerialNumber());
        assertEquals(Date.from(Instant.parse("2026-12-12T15:36:42Z")), info.getStartDate());
        assertEquals(Date.from(Instant.parse("2036-12-09T15:36:42Z")), info.getEndDate());
        // Sixteen hex bytes separated by colons.
        assertEquals("FF:EF:FB:79:14:A2:2E:05:30:A6:7E:60:30:69:B3:B5", info.getFingerprint());

        // For a certificate that names only a CN, the absent fields checked here come back as
        // null, not as empty text.
        CertificateInfo bare = new CertificateInfo(cert(EXPIRED_CERT));
        assertEquals("localhost", bare.getIssuerCN());
        assertNull(bare.getEmail());
        assertNull(bare.getOrg());
        assertNull(bare.getIssuerCountry());
    }

    /** The program's Data with its own keystore and host, recording the New certificate question. */
    private static class TestData extends Data {
        private final FtpKeyStore keyStore;
        boolean answer;
        int asked;

        TestData(Path dir, String host) throws Exception {
            // Data is built with null; only the keystore, the host and the certificate answer are
            // supplied here.
            super(null);
            // Each TestData gets its own keystore file under the test directory, opened with the
            // program's password.
            keyStore = new FtpKeyStore(dir.resolve("keystore").toString(), Constants.KEYSTORE_PASSWORD);
            host(host);
        }

        void host(String host) {
            // A fresh HostInfo carrying only hostname, the name that trustManagerRules compares
            // against the certificate's common name.
            HostInfo info = new HostInfo();
            info.put("hostname", host);
            setHostInfo(info);
        }

        @Override
        public FtpKeyStore getFtpKeyStore() {
            return keyStore;
        }

        @Override
        public boolean trustNewCertificate(X509Certificate cert) {
            asked++;
            return answer;
        }
    }

    private static SecureFtpApplet startIn(Path tmp) throws Exception {
        // The local panel moves to tmp/local on the event thread, so downloads land there and
        // uploads are read from there.
        SecureFtpApplet applet = GuiTestSupport.start(tmp.resolve("home")).getApplet();
        Path local = Files.createDirectories(tmp.resolve("local"));
        GuiTestSupport.onEdt(() -> applet.getLocalUtil().changeDir(local.toString()));
        return applet;
    }

    /** Files to download on the server, files to upload in the local directory, no earlier copies. */
    private static void fixtures(Path tmp, FtpTestServer server) throws Exception {
        // Removes the results of an earlier run first, so a later waitContent cannot be satisfied
        // by old copies.
        for (Path p : new Path[] {tmp.resolve("local/down.bin"), tmp.resolve("local/rdir"),
                server.root.resolve("up.bin"), server.root.resolve("ldir")}) {
            delete(p);
        }
        Files.writeString(server.root.resolve("down.bin"), "from server");
        Files.writeString(Files.createDirectories(server.root.resolve("rdir")).resolve("inner.bin"), "inner down");
        Files.writeString(tmp.resolve("local/up.bin"), "from client");
        Files.writeString(Files.createDirectories(tmp.resolve("local/ldir")).resolve("f.bin"), "inner up");
    }

    /** Downloads down.bin and rdir, uploads up.bin and ldir, as the Download and Upload buttons do. */
    private static void transfer(SecureFtpApplet applet, Path tmp, FtpTestServer server) throws Exception {
        // Size 11 matches the 11 characters written to each file; directory entries carry -1 or 0
        // as their size.
        GuiTestSupport.onEdt(() -> applet.getServerPanel().download(new FileEntry[] {
            new FileEntry('f', 11, "down.bin"), new FileEntry('d', -1, "rdir")}));
        // Waits for the nested file first; waitIdle then confirms the transfer has ended before
        // the top-level file is read.
        waitContent(tmp.resolve("local/rdir/inner.bin"), "inner down");
        GuiTestSupport.waitIdle(applet);
        assertEquals("from server", Files.readString(tmp.resolve("local/down.bin")));

        GuiTestSupport.onEdt(() -> applet.getLocalPanel().upload(new FileEntry[] {
            new FileEntry('f', 11, "up.bin"), new FileEntry('d', 0, "ldir")}));
        waitContent(server.root.resolve("ldir/f.bin"), "inner up");
        GuiTestSupport.waitIdle(applet);
        assertEquals("from client", Files.readString(server.root.resolve("up.bin")));
    }

    private static void waitContent(Path file, String content) {
        // A read error while the file is still being written counts as not there yet, so polling
        // goes on.
        GuiTestSupport.waitUntil(file.toString(), () -> {
            try {
                return Files.exists(file) && Files.readString(file).equals(content);
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static void delete(Path p) throws Exception {
        // Depth-first: a directory's entries are deleted before the directory itself, since
        // deleteIfExists refuses a non-empty directory.
        if (Files.isDirectory(p)) {
            try (var list = Files.list(p)) {
                // try-with-resources closes the stream from Files.list; the cast lets the for loop
                // iterate it.
                for (Path q : (Iterable<Path>) list::iterator) {
                    delete(q);
                }
            }
        }
        Files.deleteIfExists(p);
    }

    private static X509Certificate serverCert(FtpTestServer server) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(server.keystore)) {
            // Opens the server's keystore with its fixed password and takes the certificate stored
            // under the alias server.
            ks.load(in, "password".toCharArray());
        }
        return (X509Certificate) ks.getCertificate("server");
    }

    private static X509Certificate cert(String base64) throws Exception {
        // Decodes the Base64 constant to DER bytes and parses them as an X.509 certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(java.util.Base64.getDecoder().decode(base64)));
    }

    /**
     * A JLabel is collected but not searched further; every other container is searched
     * recursively.
     */
    private static java.util.List<JLabel> allLabels(Container root) {
        java.util.List<JLabel> found = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                found.add((JLabel) c);
            } else if (c instanceof Container) {
                found.addAll(allLabels((Container) c));
            }
        }
        return found;
    }

    private static String labels(Container root) {
        // One label text per line, in the order allLabels finds them.
        StringBuilder text = new StringBuilder();
        for (JLabel label : allLabels(root)) {
            text.append(label.getText()).append('\n');
        }
        return text.toString();
    }

    private static JButton lockButton(Container root) {
        // Depth-first search by the Security tooltip; the first match wins, and null means none
        // was found.
        for (Component c : root.getComponents()) {
            if (c instanceof JButton && "Security".equals(((JButton) c).getToolTipText())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton b = lockButton((Container) c);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
