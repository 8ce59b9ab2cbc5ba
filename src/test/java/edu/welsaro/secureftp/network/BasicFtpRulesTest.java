/*
 * Runs BasicFtp against a scripted FTP server on a daemon thread and checks the outcomes the
 * program can see. It covers how listings become FileEntry items in the applet's local Data, how
 * multi-line replies are read whole, which exception each CWD refusal raises, the address sent in
 * active-mode PORT, disconnect and abort, and the banner lookup for list style. Each test builds a
 * Peer, and then open() writes HostInfo into local Data, connects and logs in. entries() reads
 * back what a listing left. One applet is started for the whole class, and each test's listening
 * socket is closed after it.
 */
package edu.welsaro.secureftp.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.data.HostInfo;
import edu.welsaro.secureftp.gui.GuiTestSupport;
import edu.welsaro.secureftp.gui.SecureFtpApplet;
import edu.welsaro.secureftp.network.exception.FtpConnectionLostException;
import edu.welsaro.secureftp.network.exception.FtpException;
import edu.welsaro.secureftp.network.exception.FtpNoSuchFileException;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** BasicFtp's listing and reply rules against a scripted FTP peer, reporting to the program's Data. */
@Timeout(60)
class BasicFtpRulesTest {

    @TempDir
    static Path home;
    /**
     * Shared by every test, so each open() overwrites the same local Data's host info and file
     * list.
     */
    private static SecureFtpApplet applet;
    private Peer peer;

    @BeforeAll
    static void startProgram() throws Exception {
        applet = GuiTestSupport.start(home.resolve("home")).getApplet();
        // the Server frame that a connection from the Open dialog creates, which listings fill
        Method create = SecureFtpApplet.class.getDeclaredMethod("createServerFrame");
        // getDeclaredMethod finds the method whatever its access, and setAccessible lets invoke
        // call it.
        create.setAccessible(true);
        create.invoke(applet);
    }

    @AfterEach
    void stopPeer() throws IOException {
        // Stays null in tests that never build a Peer, such as listStyleByBanner.
        if (peer != null) {
            peer.socket.close();
        }
    }

    @Test
    void unixAndWindowsListingLines() throws Exception {
        // The Unix lines test that names with spaces stay whole, that the "total" line makes no
        // entry, and that a symlink gets type l with its size.
        open("220 ProFTPD 1.3.8 Server ready.", "LIST", "total 12",
                "drwxr-xr-x   2 owner group     4096 Mar  3 10:15 my dir",
                "-rw-r--r--   1 owner group       42 Dec 24  2023 notes 2023.txt",
                "lrwxrwxrwx   1 owner group        7 Mar  3 10:15 latest").list();
        assertEquals(List.of("d 4096 my dir", "f 42 notes 2023.txt", "l 7 latest"), entries());
        // The second open() replaces peer, so the first listener is closed here, because
        // @AfterEach only sees the last one.
        peer.socket.close();

        // IIS-style lines, where a <DIR> entry has no size and is reported as -1.
        open("220 Microsoft FTP Service", "LIST", "03-03-24  10:15AM       <DIR>          My Documents",
                "12-24-23  09:00PM                 1234 report final.doc").list();
        assertEquals(List.of("d -1 My Documents", "f 1234 report final.doc"), entries());
    }

    @Test
    void unparsableLineFallsBackToNameList() throws Exception {
        // "odd line" cannot be parsed, so list() repeats the listing with NLST, giving names only,
        // with type ? and size -1.
        BasicFtp ftp = open("220 Ready", "LIST", "-rw-r--r-- 1 o g 5 Mar  3 10:15 ok.txt", "odd line");
        peer.listings.put("NLST", List.of("ok.txt", "other"));
        ftp.list();
        assertEquals(List.of("? -1 ok.txt", "? -1 other"), entries());
        assertTrue(peer.commands.contains("NLST"), peer.commands.toString());
        // A second list() must go straight to NLST: the switch lasts for the whole session.
        ftp.list();
        assertEquals("NLST", peer.commands.get(peer.commands.size() - 1), "the session keeps NLST");
    }

    @Test
    void multiLineRepliesAreReadWhole() throws Exception {
        // The greeting must be read to its last line: "230 is not the end" has a different code,
        // and "220-" lines are continuations, so only "220 Ready" ends it.
        peer = new Peer("220-Welcome\r\n230 is not the end\r\n220-still welcome\r\n220 Ready");
        peer.replies.put("PWD", "257-\"/home/user\" is the directory\r\n257 end");
        BasicFtp ftp = open();
        ftp.pwd();
        assertEquals("/home/user", ftp.getDirName());
        // If a line of the earlier reply were left unread, this CWD would pick up the wrong
        // answer.
        ftp.chdir("sub");
        assertTrue(peer.commands.contains("CWD sub"));
        // The session log shows each reply line joined by \n, not \r\n.
        String log = applet.getSessionLoggingFrame().getSessionTA().getText();
        assertTrue(log.contains("220-Welcome\n230 is not the end\n220-still welcome\n220 Ready\n"), log);
    }

    @Test
    void changeDirectoryFailuresByReplyText() throws Exception {
        peer = new Peer("220 Ready");
        peer.replies.put("CWD file.txt", "550 file.txt: Not a directory");
        peer.replies.put("CWD report.doc", "550 The directory name is invalid.");
        peer.replies.put("CWD gone", "550 gone: No such file or directory");
        peer.replies.put("CWD missing", "550 Failed to change directory.");
        peer.replies.put("CWD secret", "550 secret: Permission denied");
        peer.replies.put("CWD last", "421 Service not available, closing control connection.");
        BasicFtp ftp = open();
        assertThrows(FtpNotADirectoryException.class, () -> ftp.chdir("file.txt"));
        assertThrows(FtpNotADirectoryException.class, () -> ftp.chdir("report.doc"));
        assertThrows(FtpNoSuchFileException.class, () -> ftp.chdir("gone"));
        assertThrows(FtpNoSuchFileException.class, () -> ftp.chdir("missing"), "vsftpd's reply");
        // Permission denied must give plain FtpException, not one of its subclasses, hence the
        // exact class check.
        assertEquals(FtpException.class, assertThrows(FtpException.class, () -> ftp.chdir("secret")).getClass());
        // A 550 leaves the session open, but the 421 below marks it lost.
        assertTrue(ftp.isConnected());
        assertThrows(FtpConnectionLostException.class, () -> ftp.chdir("last"));
        assertFalse(ftp.isConnected());
    }

    @Test
    void activePortOffersTheControlConnectionAddress() throws Exception {
        // an address of this machine other than the one its name resolves to
        InetAddress named = InetAddress.getLocalHost();
        // An IPv4 address that differs from the one the machine's name resolves to; the test fails
        // here if there is none.
        InetAddress other = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(a -> a instanceof Inet4Address && !a.equals(named)).findFirst().orElseThrow();
        // The peer listens only on that address, so the control connection uses it, and PORT is
        // refused unless it names that same address.
        peer = new Peer("220 Ready", other);
        peer.listings.put("LIST", List.of("-rw-r--r-- 1 o g 5 Mar  3 10:15 ok.txt"));
        open(false).list();
        assertEquals(List.of("f 5 ok.txt"), entries());
    }

    @Test
    void disconnectClosesTheSessionWhenQuitFails() throws Exception {
        peer = new Peer("220 Ready");
        BasicFtp ftp = open();
        ftp.disconnect(); // the peer answers QUIT with 502
        assertEquals("QUIT", peer.commands.get(peer.commands.size() - 1));
        // cmdSocket is reachable because the test shares BasicFtp's package.
        assertTrue(ftp.cmdSocket.isClosed());
    }

    @Test
    void abortTakesALone226AndTheTwoRepliesOfAnEndedTransfer() throws Exception {
        peer = new Peer("220 Ready");
        peer.replies.put("ABOR", "226 ABOR command successful."); // nothing was transferring
        BasicFtp ftp = open();
        // A lone 226 is the whole answer, so abort must not wait for a second reply; the
        // preemptive timeout fails the test instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(10), ftp::abort);
        ftp.pwd();
        // "/" comes from the peer's default PWD reply, which shows the stream is still in step.
        assertEquals("/", ftp.getDirName());

        // Both replies must be consumed, or the next PWD would read the 225 line instead of its
        // own 257.
        peer.replies.put("ABOR", "226 Transfer complete.\r\n225 No transfer to ABOR.");
        peer.replies.put("PWD", "257 \"/after\"");
        ftp.abort();
        ftp.pwd();
        assertEquals("/after", ftp.getDirName());
    }

    @Test
    void listStyleByBanner() {
        // Microsoft maps to 2, vsFTPd to 1, and an unknown banner or null to 0.
        assertEquals(2, FtpServerInfo.lookupListStyleByBanner("220 Microsoft FTP Service"));
        assertEquals(1, FtpServerInfo.lookupListStyleByBanner("220 (vsFTPd 3.0.5)"));
        assertEquals(0, FtpServerInfo.lookupListStyleByBanner("220 Service ready for new user."));
        assertEquals(0, FtpServerInfo.lookupListStyleByBanner(null));
    }

    // ---- helpers ----

    private BasicFtp open(String greeting, String verb, String... lines) throws Exception {
        // One peer per call, serving the given lines for one verb.
        peer = new Peer(greeting);
        peer.listings.put(verb, List.of(lines));
        return open();
    }

    private BasicFtp open() throws Exception {
        return open(true);
    }

    /**
     * pasv false makes BasicFtp use PORT, so the peer connects back for data.
     */
    private BasicFtp open(boolean pasv) throws Exception {
        HostInfo host = new HostInfo();
        // Hostname and port come from the peer's listener, so the client reaches whichever address
        // it was bound to.
        host.put("hostname", peer.socket.getInetAddress().getHostAddress());
        host.put("port", Integer.toString(peer.socket.getLocalPort()));
        host.put("pasv", Boolean.valueOf(pasv));
        host.put("username", "user");
        host.put("password", "secret");
        applet.getLocalData().setHostInfo(host);
        // Listings land in local Data, which entries() reads.
        BasicFtp ftp = new BasicFtp(applet.getLocalData(), applet.getServerData());
        // connect() reads the greeting and must come before login() sends USER and PASS.
        ftp.connect();
        ftp.login();
        return ftp;
    }

    /**
     * Each entry is written as "type size name", for example "f 42 notes 2023.txt".
     */
    private static List<String> entries() {
        List<String> found = new ArrayList<>();
        for (Object o : applet.getLocalData().getFileList()) {
            FileEntry e = (FileEntry) o;
            found.add(e.getType() + " " + e.getSize() + " " + e.getName());
        }
        return found;
    }

    /**
     * One scripted session, on 127.0.0.1 unless told: replies by whole command, else by verb;
     * listings over PASV, or over PORT to the control connection's address only.
     */
    private static final class Peer {
        /**
         * Backlog 1 and a single accept(), so each Peer serves one session.
         */
        final ServerSocket socket;
        /**
         * A mutable copy of fixed defaults, so tests can add or replace replies.
         */
        final Map<String, String> replies = new HashMap<>(Map.of("USER", "331 Password required",
                "PASS", "230 Logged in", "PWD", "257 \"/\"", "CWD", "250 OK", "TYPE", "200 OK"));
        final Map<String, List<String>> listings = new HashMap<>();
        /**
         * A Vector because the server thread appends while the test thread reads.
         */
        final List<String> commands = new Vector<>();

        Peer(String greeting) throws IOException {
            this(greeting, InetAddress.getByName("127.0.0.1"));
        }

        Peer(String greeting, InetAddress address) throws IOException {
            // Port 0 lets the system pick a free port, read back later with getLocalPort().
            socket = new ServerSocket(0, 1, address);
            Thread t = new Thread(() -> serve(greeting));
            // A daemon thread, so one blocked in accept() does not keep the JVM running.
            t.setDaemon(true);
            t.start();
        }

        private void serve(String greeting) {
            ServerSocket data = null;
            InetSocketAddress port = null;
            try (Socket s = socket.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                // Sent as given, so a multi-line greeting keeps its own \r\n breaks.
                out.print(greeting + "\r\n");
                out.flush();
                // The loop's update step flushes each reply before the next command is read.
                for (String line; (line = in.readLine()) != null; out.flush()) {
                    commands.add(line);
                    String verb = line.split(" ")[0];
                    if (verb.equals("PASV")) {
                        data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        int p = data.getLocalPort();
                        // The port is split into high and low bytes: 50000 gives 195 and 80,
                        // because 195*256+80 = 50000.
                        out.print("227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")\r\n");
                    } else if (verb.equals("PORT")) {
                        // Skips "PORT "; the first four numbers are the address, and the last two
                        // give the port as n[4]*256+n[5].
                        String[] n = line.substring(5).split(",");
                        if (String.join(".", n[0], n[1], n[2], n[3]).equals(s.getInetAddress().getHostAddress())) {
                            port = new InetSocketAddress(s.getInetAddress(), Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
                            out.print("200 PORT command successful.\r\n");
                        } else {
                            out.print("500 Illegal PORT command.\r\n"); // as vsftpd answers
                        }
                    } else if (listings.containsKey(verb)) {
                        // The 150 is flushed before the data connection opens, so the client sees
                        // it first.
                        out.print("150 Here it comes\r\n");
                        out.flush();
                        // Closing the data socket marks the end of the listing, and only then is
                        // 226 sent.
                        try (Socket d = connect(data, port); PrintWriter o = new PrintWriter(d.getOutputStream())) {
                            listings.get(verb).forEach(l -> o.print(l + "\r\n"));
                        }
                        out.print("226 Done\r\n");
                    } else {
                        // A whole-line match such as "CWD gone" wins over a match on the verb; any
                        // other command gets 502.
                        out.print(replies.getOrDefault(line, replies.getOrDefault(verb, "502 No")) + "\r\n");
                    }
                }
            } catch (IOException e) {
                // session ended
            }
        }

        private static Socket connect(ServerSocket pasv, InetSocketAddress port) throws IOException {
            if (pasv == null) {
                return new Socket(port.getAddress(), port.getPort());
            }
            // In passive mode the listener takes one connection and is then closed by
            // try-with-resources.
            try (pasv) {
                return pasv.accept();
            }
        }
    }
}
