/*
 * Drives the applet's Bookmarks menu through its dialogs and checks that the menu items, the
 * applet's bookmark list and the file home/bookmarks stay in step. Each test starts a fresh applet
 * on a temporary home directory. Dialog fields are filled on the event thread with onEdt, buttons
 * are pressed with click, and outcomes are polled with waitUntil, because dialogs close and
 * connections finish after the handler returns. Connection tests run an FtpTestServer on loopback
 * and answer the password prompt the bookmark raises; a port from deadPort stands in wherever a
 * connect attempt must fail. The last test writes and reads BookmarkVector directly, without the
 * GUI.
 */
package edu.welsaro.secureftp.gui;

import static edu.welsaro.secureftp.gui.GuiTestSupport.chooseMenu;
import static edu.welsaro.secureftp.gui.GuiTestSupport.click;
import static edu.welsaro.secureftp.gui.GuiTestSupport.find;
import static edu.welsaro.secureftp.gui.GuiTestSupport.onEdt;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitConnected;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitForWindow;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.welsaro.secureftp.FtpTestServer;
import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.data.BookmarkVector;
import edu.welsaro.secureftp.network.SSLFtp;

import java.awt.Component;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookmarkTest {

    /**
     * A new directory is created for every test, so home/bookmarks starts absent and no test sees
     * another's bookmarks.
     */
    @TempDir
    Path tmp;

    /**
     * Add refuses to close while the profile name is empty, then stores the typed fields without
     * any password element; the Edit item is enabled only while at least one bookmark exists.
     */
    @Test
    void addBookmarkDialogSavesConnectionAndEditIsOnlyEnabledWithBookmarks() throws Exception {
        SecureFtpApplet applet = GuiTestSupport.start(tmp.resolve("home")).getApplet();
        // Menu 2 is Bookmarks and item 1 is its Edit entry; it must be disabled with an empty
        // list.
        assertFalse(editItem(applet).isEnabled());

        chooseMenu(applet, "Add Bookmark ...");
        AddBookmarkDialog d = (AddBookmarkDialog) waitForWindow("Add Bookmark");
        onEdt(() -> d.getHostNameTextField().setText("127.0.0.1"));
        click(d, "Add"); // no name: only a beep
        // An empty task on the event thread runs only after the queued Add handler, so the
        // isShowing check below sees that handler's outcome.
        onEdt(() -> { });
        assertTrue(d.isShowing());
        onEdt(() -> {
            d.getProfileNameTextField().setText("Work");
            d.getUserNameTextField().setText("user");
            d.getSecurityChoice().setSelectedIndex(0);
            d.getPortTextField().setText("2121");
            d.getPasvCheckBox().setSelected(false);
        });
        click(d, "Add");
        // The dialog closes on the event thread, so the test polls for it instead of asserting at
        // once.
        waitUntil("dialog closed", () -> !d.isShowing());

        assertEquals(List.of("Work"), names(applet));
        // The tool tip joins host and user with " - ".
        assertEquals("127.0.0.1 - user", items(applet).get(0).getToolTipText());
        assertTrue(editItem(applet).isEnabled());
        // Anon and proxy are never touched here and are expected false; pasv was unchecked, and
        // security index 0 reads back as 0.
        assertFields((Bookmark) applet.getBookmarks().get(0), "Work", "127.0.0.1", "2121", "user", 0,
                false, false, false);
        // The file must already hold the bookmark once the dialog has closed, with name and port
        // as elements and no password element, since none was typed.
        String file = Files.readString(tmp.resolve("home/bookmarks"));
        assertTrue(file.contains("<name>Work</name>") && file.contains("<port>2121</port>"), file);
        assertFalse(file.contains("password"), file);

        EditBookmarksDialog edit = openEditBookmarks(applet);
        select(edit, 0);
        click(edit, "Delete Bookmark");
        // Delete empties the applet's list while the dialog stays open; the menu is checked only
        // after Close.
        waitUntil("deleted", () -> applet.getBookmarks().isEmpty());
        click(edit, "Close");
        waitUntil("edit dialog closed", () -> !edit.isShowing());
        assertEquals(List.of(), names(applet));
        assertFalse(editItem(applet).isEnabled());
    }

    /**
     * With the bookmark box checked, Connect also stores a bookmark named by the host field's raw
     * text, and the stored port still connects.
     */
    @Test
    void openDialogSaveToBookmarksStoresTheConnectionUnderTheHostName() throws Exception {
        try (FtpTestServer server = new FtpTestServer(false)) {
            SecureFtpApplet applet = GuiTestSupport.start(tmp.resolve("home")).getApplet();
            chooseMenu(applet, "Open ...");
            OpenConnectionDialog d = (OpenConnectionDialog) waitForWindow("Open connection");
            onEdt(() -> {
                d.getSecurityChoice().setSelectedIndex(0);
                d.getHostNameTextField().setText("127.0.0.1 "); // stray blanks, as pasted
                d.getPortTextField().setText(" " + server.port);
                d.getUserNameTextField().setText(FtpTestServer.USER);
                d.getPasswordField().setText(FtpTestServer.PASSWORD);
                d.getBookmarkCheckBox().setSelected(true);
            });
            click(d, "Connect");
            waitConnected(applet);

            assertEquals(List.of("127.0.0.1 "), names(applet)); // named as the host field reads
            // Two blanks appear: the trailing one kept in the host text, then the " - " separator.
            assertEquals("127.0.0.1  - user", items(applet).get(0).getToolTipText());
            Bookmark b = (Bookmark) applet.getBookmarks().get(0);
            // Pasv is expected true even though this test never touches that box; the password
            // typed in the dialog is not kept in the file.
            assertEquals(List.of("user", 0, true, false), List.of(b.getUsername(), b.getSecurity(),
                    b.getPasv(), b.getAnon()));
            assertFalse(Files.readString(tmp.resolve("home/bookmarks")).contains("password"));

            chooseMenu(applet, "Close"); // the saved bookmark connects as the dialog did
            waitUntil("closed", () -> !applet.getFtpNet().isConnected());
            chooseMenu(applet, "127.0.0.1 ");
            // The bookmark holds no password, so choosing it raises the prompt.
            answerPassword("user@127.0.0.1");
            waitConnected(applet);
            // The leading blank typed before the port is gone in the port recorded for the
            // session.
            assertEquals(Integer.toString(server.port), applet.getLocalData().getHostInfo().get("port"));
        }
    }

    /**
     * Three bookmarks differ only in pasv, anon and proxy, and each choice must carry those
     * settings into the connection.
     */
    @Test
    void choosingABookmarkConnectsWithItsSettingsAndAsksForThePassword() throws Exception {
        try (FtpTestServer server = new FtpTestServer(false)) {
            Files.writeString(server.root.resolve("hello.txt"), "hello");
            SecureFtpApplet applet = GuiTestSupport.start(tmp.resolve("home")).getApplet();
            String port = Integer.toString(server.port);
            // A proxy on a closed port makes every connection routed through it fail, so success
            // or failure shows whether a bookmark used the proxy.
            applet.getServerUtil().setSocksProxyHost("127.0.0.1"); // as the Proxy dialog does
            applet.getServerUtil().setSocksProxyPort(deadPort());
            // Argument order is name, port, user, security, pasv, anon, proxy, sslData.
            addBookmark(applet, "Plain", port, "user", 0, false, false, false, false);
            addBookmark(applet, "Proxied", port, "user", 0, true, false, true, false);
            addBookmark(applet, "Anon", port, "user", 0, true, true, false, false);

            chooseMenu(applet, "Plain");
            answerPassword("user@127.0.0.1");
            waitConnected(applet);
            // A listed file of type "f" proves the login and the directory listing both reached
            // the server.
            assertEquals("f", applet.getServerPanel().getFileType("hello.txt"));
            assertEquals(port, applet.getLocalData().getHostInfo().get("port"));
            assertEquals(Boolean.FALSE, applet.getLocalData().getHostInfo().get("pasv"));
            assertEquals("user", applet.getLocalData().getHostInfo().get("username"));
            assertEquals("127.0.0.1:" + port, applet.getServerFrame().getTitle());
            // The Bookmarks menu is disabled while connected, so no second bookmark can be chosen
            // on top of the open connection.
            assertFalse(applet.getMenuBar().getMenu(2).isEnabled());
            chooseMenu(applet, "Close");
            waitUntil("closed", () -> !applet.getFtpNet().isConnected());

            chooseMenu(applet, "Proxied"); // goes through the SOCKS proxy, here a closed port
            click(waitForWindow("Error"), "OK");
            // Once the failed connect is reported, the Bookmarks menu is enabled again.
            waitUntil("open items back", () -> applet.getMenuBar().getMenu(2).isEnabled());
            // The proxied bookmark leaves the JVM-wide SOCKS host property set.
            assertEquals("127.0.0.1", System.getProperty("socksProxyHost"));

            chooseMenu(applet, "Anon"); // anonymous: no question at all, and no proxy
            waitConnected(applet);
            // A bookmark without proxy clears the property the previous bookmark left, which is
            // why this connection succeeds.
            assertNull(System.getProperty("socksProxyHost"));
            // Anon replaces the stored user name "user" with "anonymous".
            assertEquals("anonymous", applet.getLocalData().getHostInfo().get("username"));
            assertEquals(Boolean.TRUE, applet.getLocalData().getHostInfo().get("pasv"));
            assertEquals("f", applet.getServerPanel().getFileType("hello.txt"));
        } finally {
            // These system properties are JVM-wide; clearing them in finally keeps a failed
            // assertion from routing later tests through the dead proxy.
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
            System.clearProperty("socksNonProxyHosts");
        }
    }

    /**
     * Security index 1 with data encryption on must yield an SSLFtp connection that encrypts data
     * as well as commands.
     */
    @Test
    void choosingAnSslBookmarkConnectsSecurelyWithEncryptedData() throws Exception {
        try (FtpTestServer server = new FtpTestServer(true)) {
            Files.writeString(server.root.resolve("hello.txt"), "hello");
            SecureFtpApplet applet = GuiTestSupport.start(tmp.resolve("home")).getApplet();
            addBookmark(applet, "Secure", Integer.toString(server.port), "user", 1, true, false, false,
                    true);

            chooseMenu(applet, "Secure");
            // The fresh home has never seen the test server's certificate, so the certificate
            // prompt comes before the password prompt.
            click(waitForWindow("New certificate encountered"), "Grant This Session");
            answerPassword("user@127.0.0.1");
            waitConnected(applet);
            assertTrue(applet.getFtpNet() instanceof SSLFtp);
            assertEquals(Boolean.TRUE, applet.getLocalData().getHostInfo().get("ssldata"));
            assertEquals("f", applet.getServerPanel().getFileType("hello.txt"));
        }
    }

    /**
     * Moving, editing and deleting in Edit Bookmarks reorder the menu and the file together, and a
     * restarted applet reads back the same order and fields.
     */
    @Test
    void editBookmarksEditsDeletesAndMovesAndTheMenuAndFileFollow() throws Exception {
        Path home = tmp.resolve("home");
        SecureFtpApplet applet = GuiTestSupport.start(home).getApplet();
        // Any connect attempt to this port fails, which is all the final menu check needs.
        String port = deadPort();
        for (String name : List.of("A", "B", "C")) {
            addBookmark(applet, name, port, "u" + name, 0, true, false, false, false);
        }

        EditBookmarksDialog d = openEditBookmarks(applet);
        JTable table = find(d, JTable.class, null);
        select(d, 0);
        click(d, "Down");
        // Start A B C; row 0 moved down gives B A C, then row 2, which is C, moved up gives B C A.
        waitUntil("A moved down", () -> names(applet).equals(List.of("B", "A", "C")));
        select(d, 2);
        click(d, "Up");
        waitUntil("C moved up", () -> names(applet).equals(List.of("B", "C", "A")));
        select(d, 0);
        click(d, "Up"); // already first: nothing moves
        // Flushes the Up handler before asserting the order is unchanged.
        onEdt(() -> { });
        assertEquals(List.of("B", "C", "A"), names(applet));
        // Inside onEdt, doClick runs its handler synchronously, so the assertion right after needs
        // no polling.
        onEdt(table::clearSelection);
        onEdt(find(d, AbstractButton.class, "Down")::doClick); // nothing selected: nothing moves
        assertEquals(List.of("B", "C", "A"), names(applet));

        // After the moves, row 1 holds C.
        select(d, 1);
        click(d, "Edit Bookmark");
        EditBookmarkDialog e = (EditBookmarkDialog) waitForWindow("Edit Bookmark");
        onEdt(() -> {
            assertEquals("C", e.getProfileNameTextField().getText());
            assertEquals("uC", e.getUserNameTextField().getText());
            assertEquals(0, e.getSecurityChoice().getSelectedIndex());
            assertEquals(port, e.getPortTextField().getText());
            e.getProfileNameTextField().setText("C2");
            e.getHostNameTextField().setText("localhost");
            e.getUserNameTextField().setText("other");
            e.getPasvCheckBox().setSelected(false);
        });
        click(e, "OK");
        // Column 0 of the table shows the name and column 1 the host.
        waitUntil("edited", () -> "C2".equals(table.getValueAt(1, 0)));
        assertEquals("localhost", table.getValueAt(1, 1));
        assertEquals("C2", items(applet).get(1).getText());
        assertEquals("localhost - other", items(applet).get(1).getToolTipText());

        select(d, 0);
        click(d, "Delete Bookmark");
        // B C2 A with row 0 deleted leaves C2 A.
        waitUntil("B deleted", () -> names(applet).equals(List.of("C2", "A")));
        assertEquals(2, table.getRowCount());
        click(d, "Close");
        waitUntil("dialog closed", () -> !d.isShowing());

        // the menu item that moved still opens its own bookmark's settings
        chooseMenu(applet, "A"); // nothing listens on its port
        dismissError();
        // The failed attempt used uA, so the item labelled A, which moved from first to last,
        // still opens A's bookmark and not the one now at its old position.
        assertEquals("uA", applet.getLocalData().getHostInfo().get("username"));

        // A second applet on the same home can only read the file, so these checks prove the file
        // carries the edits and the order.
        SecureFtpApplet again = GuiTestSupport.start(home).getApplet();
        assertEquals(List.of("C2", "A"), names(again));
        assertEquals("localhost - other", items(again).get(0).getToolTipText());
        assertFields((Bookmark) again.getBookmarks().get(0), "C2", "localhost", port, "other", 0,
                false, false, false);
        // A keeps its original host and pasv true, showing that editing C changed no other
        // bookmark.
        assertFields((Bookmark) again.getBookmarks().get(1), "A", "127.0.0.1", port, "uA", 0,
                true, false, false);
    }

    /**
     * Reading an absent file leaves the vector empty; a write then read keeps the order, every
     * field, the markup characters in a name, and nulls as nulls.
     */
    @Test
    void bookmarksFileKeepsEveryFieldAndTheOrderButNoMissingPassword() throws Exception {
        String file = tmp.resolve("bookmarks").toString();
        // Nothing has been written at this path yet.
        BookmarkVector missing = new BookmarkVector(file);
        missing.readFromDisk();
        assertTrue(missing.isEmpty());

        BookmarkVector out = new BookmarkVector(file);
        // As the reads below show, the arguments are name, host, port, user, password, security,
        // pasv, anon, proxy, sslData, local dir and remote dir; the name holds <, > and & to test
        // escaping.
        out.addBookmark(new Bookmark("Second <b> & co", "ftp.example.org", "990", "bob", "pw 1",
                1, false, true, true, true, "/tmp/l d", "/pub/r"));
        out.addBookmark(new Bookmark("First", "host", "21", "", null, 0, true, false, false, false,
                null, null));
        out.writeToDisk();
        String text = Files.readString(tmp.resolve("bookmarks"));
        // The number of pieces minus one counts the occurrences, and limit -1 keeps trailing empty
        // pieces so a match at the very end still counts; exactly one is expected, because only
        // the first bookmark has a password.
        assertEquals(1, text.split("<password>", -1).length - 1, text);
        // Null password and dirs must be left out of the file, not written as the text "null".
        assertFalse(text.contains("null"), text);

        BookmarkVector in = new BookmarkVector(file);
        in.readFromDisk();
        assertEquals(2, in.size());
        Bookmark a = (Bookmark) in.get(0);
        assertFields(a, "Second <b> & co", "ftp.example.org", "990", "bob", 1, false, true, true);
        assertTrue(a.getSSLData());
        assertEquals("pw 1", a.getPassword());
        assertEquals("/tmp/l d", a.getLocalDir());
        assertEquals("/pub/r", a.getRemoteDir());
        Bookmark b = (Bookmark) in.get(1);
        assertFields(b, "First", "host", "21", "", 0, true, false, false);
        assertFalse(b.getSSLData());
        // Absent fields read back as null rather than as empty strings.
        assertNull(b.getPassword());
        assertNull(b.getLocalDir());
        assertNull(b.getRemoteDir());
    }

    // --- helpers ---

    private static void assertFields(Bookmark b, String name, String host, String port, String user,
            int security, boolean pasv, boolean anon, boolean proxy) {
        // Comparing two lists reports every field side by side in one failure; the int and
        // booleans autobox to match the getters.
        assertEquals(List.of(name, host, port, user, security, pasv, anon, proxy),
                List.of(b.getName(), b.getHostname(), b.getPort(), b.getUsername(), b.getSecurity(),
                        b.getPasv(), b.getAnon(), b.getProxy()));
    }

    /** Bookmarks > Add Bookmark ... for host 127.0.0.1, filled in as a user would. */
    private static void addBookmark(SecureFtpApplet applet, String name, String port, String user,
            int security, boolean pasv, boolean anon, boolean proxy, boolean sslData) {
        // The size before the add lets the wait recognise this exact bookmark's arrival.
        int before = applet.getBookmarks().size();
        chooseMenu(applet, "Add Bookmark ...");
        AddBookmarkDialog d = (AddBookmarkDialog) waitForWindow("Add Bookmark");
        onEdt(() -> {
            d.getProfileNameTextField().setText(name);
            d.getHostNameTextField().setText("127.0.0.1");
            d.getUserNameTextField().setText(user);
            d.getSecurityChoice().setSelectedIndex(security);
            d.getAnonCheckBox().setSelected(anon);
            d.getEncryptionCheckBox().setSelected(sslData);
            d.getPortTextField().setText(port);
            d.getPasvCheckBox().setSelected(pasv);
            d.getProxyCheckBox().setSelected(proxy);
        });
        click(d, "Add");
        // Both conditions are needed: the list can grow before the dialog has closed.
        waitUntil("bookmark added", () -> applet.getBookmarks().size() == before + 1 && !d.isShowing());
    }

    private static void answerPassword(String userAtHost) {
        // The title quotes user@host exactly, so the caller passes that pair.
        Window w = waitForWindow("Password required for \"" + userAtHost + "\"");
        onEdt(() -> find(w, JPasswordField.class, null).setText(FtpTestServer.PASSWORD));
        click(w, "OK");
    }

    /** Clicks OK in the error box a failed connection shows. */
    private static void dismissError() {
        // A one-element array lets the lambda record which window it found, since a lambda cannot
        // assign a local variable.
        Window[] w = new Window[1];
        // A failed connect may report under either title; the first one found is the one
        // dismissed.
        waitUntil("error shown", () -> (w[0] = GuiTestSupport.findWindow("Error")) != null
                || (w[0] = GuiTestSupport.findWindow("Connection failed")) != null);
        click(w[0], "OK");
        waitUntil("error closed", () -> !w[0].isShowing());
    }

    /** A port nothing listens on. */
    private static String deadPort() throws Exception {
        // Port 0 takes a free port from the system; the socket closes at the end of the try, so
        // nothing listens there afterwards unless another process takes the port.
        try (ServerSocket s = new ServerSocket(0)) {
            return Integer.toString(s.getLocalPort());
        }
    }

    private static EditBookmarksDialog openEditBookmarks(SecureFtpApplet applet) {
        chooseMenu(applet, "Edit Bookmarks ...");
        return (EditBookmarksDialog) waitForWindow("Edit Bookmarks");
    }

    private static void select(EditBookmarksDialog d, int row) {
        onEdt(() -> find(d, JTable.class, null).setRowSelectionInterval(row, row));
    }

    private static JMenuItem editItem(SecureFtpApplet applet) {
        return applet.getMenuBar().getMenu(2).getItem(1);
    }

    /** The bookmark items of the Bookmarks menu, after Add, Edit and the separator. */
    private static List<JMenuItem> items(SecureFtpApplet applet) {
        JMenu menu = applet.getMenuBar().getMenu(2);
        List<JMenuItem> items = new ArrayList<>();
        Component[] all = menu.getMenuComponents();
        // Index 3 skips Add, Edit and the separator, so only bookmark items are cast.
        for (int i = 3; i < all.length; i++) {
            items.add((JMenuItem) all[i]);
        }
        return items;
    }

    /**
     * Returns the bookmark labels in menu order, which the tests compare against the expected
     * order.
     */
    private static List<String> names(SecureFtpApplet applet) {
        List<String> names = new ArrayList<>();
        for (JMenuItem item : items(applet)) {
            names.add(item.getText());
        }
        return names;
    }
}
