/*
 * Starts an embedded Apache FtpServer in the constructor and stops it in close, so tests can hold
 * it in try-with-resources. The constructor picks a port, binds the listener and passive data
 * address to loopback, and with ssl adds implicit SSL from a keystore that keytool generates. It
 * then saves two users who share one temporary root and starts the server. Tests read root, port
 * and keystore to place files and to connect.
 */
package edu.welsaro.secureftp;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A real FTP server (Apache FtpServer) on 127.0.0.1 and a free port, for the tests: user "user"
 * with password "secret" and anonymous login, both with write access to {@link #root}. With ssl it
 * listens with implicit SSL on a self-signed certificate made by keytool, its data channels
 * encrypted unless sslData is false.
 */
public class FtpTestServer implements AutoCloseable {

    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    public final Path root;
    public final int port;
    public final File keystore;
    private final FtpServer server;

    public FtpTestServer(boolean ssl) throws Exception {
        // The default certificate CN is localhost, and data channels are encrypted.
        this(ssl, "localhost");
    }

    public FtpTestServer(boolean ssl, String certificateName) throws Exception {
        this(ssl, certificateName, true);
    }

    public FtpTestServer(boolean ssl, String certificateName, boolean sslData) throws Exception {
        root = Files.createTempDirectory("ftproot");
        // Binding port 0 lets the OS choose a free port. The socket is closed at once so the
        // server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // The passive address is set to loopback so PASV replies point the client at 127.0.0.1.
        data.setPassiveAddress("127.0.0.1");
        if (ssl) {
            keystore = makeKeystore(certificateName);
            SslConfigurationFactory sslFactory = new SslConfigurationFactory();
            sslFactory.setKeystoreFile(keystore);
            sslFactory.setKeystorePassword("password");
            listener.setSslConfiguration(sslFactory.createSslConfiguration());
            listener.setImplicitSsl(true);
            // With sslData false, control stays SSL while data connections are plain.
            data.setImplicitSsl(sslData);
        } else {
            // keystore is final, so it must also be assigned when SSL is off.
            keystore = null;
        }
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // A fresh temporary users file means each server knows only the two users saved below.
        users.setFile(Files.createTempFile("users", ".properties").toFile());
        UserManager userManager = users.createUserManager();
        userManager.save(user(USER, PASSWORD));
        // The anonymous user is saved with no password.
        userManager.save(user("anonymous", null));
        serverFactory.setUserManager(userManager);
        server = serverFactory.createServer();
        server.start();
    }

    private BaseUser user(String name, String password) {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(root.toString());
        // WritePermission lets both users change files under root.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        return user;
    }

    private static File makeKeystore(String certificateName) throws Exception {
        File file = Files.createTempDirectory("ftpcert").resolve("server.jks").toFile();
        // Runs keytool from the running Java home. The store and key passwords match the
        // setKeystorePassword value, and inheritIO sends keytool's output to the test log.
        Process p = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + certificateName + ", OU=Testing, O=Test Lab, L=Springfield, ST=Oregon, C=US",
                "-validity", "30", "-storetype", "JKS", "-keystore", file.getPath(),
                "-storepass", "password", "-keypass", "password")
                .inheritIO().start();
        // A failed keytool run makes the constructor throw before any server starts.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }

    @Override
    public void close() {
        server.stop();
    }
}
