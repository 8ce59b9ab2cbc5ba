/*
 * Exercises the server frame of the applet against an FtpTestServer without TLS on loopback:
 * connecting from the menu and the toolbar, login prompts, browsing, file operations, the session
 * log, the security view and the SOCKS proxy. Before each test the server root holds hello.txt and
 * a sub tree, and a fresh applet lists the temporary directory on its local side. Buttons and
 * synthetic mouse and key events are posted with invokeLater so the test thread stays free to wait
 * for, or answer, the dialogs the handlers raise. The answer and typeInto helpers start threads
 * that wait for a titled dialog and reply to it; they must be started before the action that opens
 * it.
 */
package edu.welsaro.secureftp.gui;

import static edu.welsaro.secureftp.gui.GuiTestSupport.answer;
import static edu.welsaro.secureftp.gui.GuiTestSupport.chooseMenu;
import static edu.welsaro.secureftp.gui.GuiTestSupport.click;
import static edu.welsaro.secureftp.gui.GuiTestSupport.find;
import static edu.welsaro.secureftp.gui.GuiTestSupport.onEdt;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitConnected;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitForWindow;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitIdle;
import static edu.welsaro.secureftp.gui.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.FtpTestServer;
import edu.welsaro.secureftp.network.Proxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dialog nobody answers would block forever; the 90 second cap turns that into a failure.
 */
@Timeout(90)
class ConnectionTest {

    @TempDir
    Path tmp;
    private FtpTestServer server;
    private SecureFtpApplet applet;

    @BeforeEach
    void setUp() throws Exception {
        // False selects no TLS, the same flag the SSL bookmark test sets true.
        server = new FtpTestServer(false);
        Files.writeString(server.root.resolve("hello.txt"), "hello");
        Files.createDirectories(server.root.resolve("sub/deeper"));
        Files.writeString(server.root.resolve("sub/inner.txt"), "inner");
        Files.writeString(server.root.resolve("sub/deeper/leaf.txt"), "leaf");
        applet = GuiTestSupport.start(tmp.resolve("home")).getApplet();
        // Points the local side at this test's temporary directory.
        applet.getLocalUtil().changeDir(tmp.toString());
    }

    @AfterEach
    void tearDown() {
        server.close(); // first, so that nothing waits on the server any longer
        // Disposing leftover dialogs and closing any open connection on the event thread leaves
        // nothing pending into the next test.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
            if (applet.getFtpNet() != null && applet.getFtpNet().isConnected()) {
                applet.getServerUtil().closeConnection();
            }
        });
        // Runs after every test, since the proxy test changes the proxy settings.
        Proxy.unsetProxy();
    }

    @Test
    void openListsTheServerAndCloseEndsIt() {
        GuiTestSupport.connectPlain(applet, server);
        ServerFrame frame = frame();
        assertEquals("127.0.0.1:" + server.port, frame.getTitle());
        assertEquals("/", frame.getDirTextField().getText());
        assertEquals("f", type("hello.txt"));
        assertEquals("d", type("sub"));
        // Column 1 holds names and column 2 sizes; hello.txt has five bytes.
        assertEquals("5", table().getValueAt(names().indexOf("hello.txt"), 2));

        chooseMenu(applet, "Close");
        waitUntil("closed", () -> !frame.isShowing() && !applet.getFtpNet().isConnected());
        // After Close, the toolbar's Connect button is enabled again.
        assertTrue(button(applet.getToolBar(), "Connect").isEnabled());
    }

    @Test
    void toolbarConnectsInActiveModeAndFrameCloseDisconnects() {
        // The press is posted, so fill can find the Open dialog and fill it in on this thread.
        press(applet.getToolBar(), "Connect");
        // Pasv false selects active mode, which the session log shows as a PORT command.
        fill(false, false);
        waitConnected(applet);
        assertEquals("d", type("sub"));
        assertTrue(log().contains("PORT "));

        ServerFrame frame = frame();
        // The same action the window's close box triggers.
        onEdt(frame::doDefaultCloseAction);
        waitUntil("closed", () -> !frame.isShowing() && !applet.getFtpNet().isConnected());
    }

    @Test
    void emptyOrWrongPasswordIsAskedFor() {
        // An empty password first, then a wrong one, must each end in the password prompt, which
        // typeInto answers with the right password.
        loginAskingPasswordAfter("");
        assertEquals("f", type("hello.txt"));
        onEdt(() -> applet.getServerUtil().closeConnection());

        loginAskingPasswordAfter("wrong");
        // The wrong password is sent once, masked in the log, and refused with 530 before the
        // prompt appears.
        assertTrue(log().contains("PASS **********\n530 "), log());
        assertEquals("f", type("hello.txt"));
    }

    @Test
    void anonymousLogin() {
        chooseMenu(applet, "Open ...");
        OpenConnectionDialog d = (OpenConnectionDialog) waitForWindow("Open connection");
        onEdt(() -> {
            // Only anon, host and port are set; the log must show USER anonymous.
            d.getAnonCheckBox().setSelected(true);
            d.getHostNameTextField().setText("127.0.0.1");
            d.getPortTextField().setText(Integer.toString(server.port));
        });
        click(d, "Connect");
        waitConnected(applet);
        assertTrue(log().contains("USER anonymous"), log());
        assertEquals("d", type("sub"));
    }

    @Test
    void doubleClickEntersDirectoryAndDotDotGoesBack() {
        GuiTestSupport.connectPlain(applet, server);
        doubleClick("sub");
        listed("inner.txt");
        assertEquals("/sub", dir());

        doubleClick("..");
        listed("hello.txt");
        assertEquals("/", dir());
    }

    @Test
    void typedPathChangesDirectoryAndABadOneIsTold() {
        GuiTestSupport.connectPlain(applet, server);
        typeDir("/sub/deeper");
        listed("leaf.txt");
        assertEquals("/sub/deeper", dir());

        // Started before the Enter so its thread is already waiting when the error dialog appears.
        Thread told = answer("Change directory failed", "OK");
        typeDir("/missing");
        waitUntil("error told", () -> !told.isAlive());
        waitIdle(applet);
        // After a failed change, the previous directory's listing stays.
        assertTrue(names().contains("leaf.txt"));
    }

    @Test
    void refreshAndStopOfARunningListing() throws Exception {
        GuiTestSupport.connectPlain(applet, server);
        // Five thousand entries make the listing long enough to be stopped midway.
        for (int i = 0; i < 5000; i++) {
            Files.createFile(server.root.resolve("many" + i));
        }
        AbstractButton stop = frame().getStopButton();
        press(frame(), "Refresh");
        // More than ten rows with Stop enabled means the listing is in progress when Stop is
        // pressed.
        waitUntil("listing running", () -> stop.isEnabled() && applet.getServerPanel().getRowCount() > 10);
        SwingUtilities.invokeLater(stop::doClick);
        waitUntil("stopped", () -> !stop.isEnabled() && applet.getNetworkStatus() == Constants.STATUS_FREE);
        // Fewer than 5000 rows shows the listing was cut short.
        assertTrue(applet.getServerPanel().getRowCount() < 5000, "listing was not stopped");
        waitIdle(applet);

        // A new file after the stop, listed by a second Refresh, shows the connection still works.
        Files.writeString(server.root.resolve("after.txt"), "after");
        press(frame(), "Refresh");
        listed("after.txt");
    }

    @Test
    void makeDirectoryAndRename() {
        GuiTestSupport.connectPlain(applet, server);
        // The prompt's title is the same as the button's tool tip; its thread waits before the
        // press opens the dialog.
        typeInto("Create new directory", "made");
        press(frame(), "Create new directory");
        listed("made");
        assertTrue(Files.isDirectory(server.root.resolve("made")));
        assertEquals("d", type("made"));

        select("hello.txt");
        typeInto("Rename", "renamed.txt");
        press(frame(), "Rename");
        listed("renamed.txt");
        assertFalse(names().contains("hello.txt"));
        assertTrue(Files.exists(server.root.resolve("renamed.txt")));
    }

    @Test
    void deleteFileAndNonEmptyDirectory() {
        GuiTestSupport.connectPlain(applet, server);
        for (String name : new String[] {"hello.txt", "sub"}) {
            select(name);
            // Answers Yes to the confirmation the Delete press raises.
            answer("Delete confirmation", "Yes");
            press(frame(), "Delete");
            waitUntil(name + " deleted", () -> !Files.exists(server.root.resolve(name)));
            waitUntil(name + " unlisted", () -> !names().contains(name));
            // Waiting for idle before the next name keeps the two deletes from overlapping.
            waitIdle(applet);
        }
        assertEquals("/", dir());
    }

    @Test
    void sessionLogShowsCommandsAndRepliesAndClearEmptiesIt() {
        GuiTestSupport.connectPlain(applet, server);
        chooseMenu(applet, "Session Log ...");
        SessionLoggingFrame log = applet.getSessionLoggingFrame();
        waitUntil("log shown", log::isShowing);
        String text = log.getSessionTA().getText();
        // Each command is followed on the next line by its reply code.
        for (String expected : new String[] {"220 ", "USER user\n331 ", "PASS **********\n230 ",
                "PWD\n257 \"/\"", "LIST\n150 ", "226 "}) {
            assertTrue(text.contains(expected), expected + " missing in:\n" + text);
        }
        // The log must mask the password and hold no carriage returns from the protocol's line
        // ends.
        assertFalse(text.contains(FtpTestServer.PASSWORD));
        assertFalse(text.contains("\r"));

        click(log, "Clear");
        waitUntil("log cleared", () -> log.getSessionTA().getText().isEmpty());
    }

    @Test
    void lockButtonShowsSecurityNone() {
        GuiTestSupport.connectPlain(applet, server);
        press(frame(), "Security");
        Window info = waitForWindow("Security information");
        assertEquals("None", find(info, JLabel.class, null).getText().trim());
        click(info, "OK");
        waitUntil("view closed", () -> !info.isShowing());
    }

    @Test
    void useProxyGoesThroughTheSocksProxy() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        chooseMenu(applet, "Proxy ...");
        Window dialog = waitForWindow("Proxy information");
        // The first field found is taken as the proxy host and the second as its port.
        List<JTextField> fields = all(dialog, JTextField.class);
        onEdt(() -> {
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText(Integer.toString(closedPort));
        });
        click(dialog, "OK");
        waitUntil("proxy set", () -> !dialog.isShowing());

        Thread told = answer("Error", "OK");
        chooseMenu(applet, "Open ...");
        // Pasv and proxy on: the connect goes through the dead proxy and must fail with Error.
        fill(true, true);
        waitUntil("no proxy there told", () -> !told.isAlive());
        assertFalse(applet.getFtpNet().isConnected(), "the connection went around the proxy");

        chooseMenu(applet, "Open ...");
        // The same settings without proxy reach the server directly.
        fill(true, false);
        waitConnected(applet);
        assertEquals("f", type("hello.txt"));
    }

    // ---- helpers ----

    /** Fills the Open dialog for USER, security None, and presses Connect. */
    private void fill(boolean pasv, boolean proxy) {
        OpenConnectionDialog d = (OpenConnectionDialog) waitForWindow("Open connection");
        onEdt(() -> {
            d.getSecurityChoice().setSelectedIndex(0);
            d.getHostNameTextField().setText("127.0.0.1");
            d.getPortTextField().setText(Integer.toString(server.port));
            d.getPasvCheckBox().setSelected(pasv);
            d.getProxyCheckBox().setSelected(proxy);
            d.getUserNameTextField().setText(FtpTestServer.USER);
            d.getPasswordField().setText(FtpTestServer.PASSWORD);
        });
        click(d, "Connect");
    }

    private void loginAskingPasswordAfter(String typed) {
        // The prompt thread starts first; the login with the typed password must fail before it
        // answers.
        Thread asked = typeInto("Password required for \"user@127.0.0.1\"", FtpTestServer.PASSWORD);
        GuiTestSupport.connect(applet, server, 0, true, false, FtpTestServer.USER, typed);
        waitConnected(applet);
        // A finished thread proves the prompt was shown and answered.
        assertFalse(asked.isAlive());
    }

    private void listed(String name) {
        waitUntil(name + " listed", () -> names().contains(name));
        // Waiting for idle keeps the next action from racing the rest of the listing.
        waitIdle(applet);
    }

    private String dir() {
        return frame().getDirTextField().getText();
    }

    private ServerFrame frame() {
        return applet.getServerFrame();
    }

    private String type(String name) {
        return applet.getServerPanel().getFileType(name);
    }

    private String log() {
        return applet.getSessionLoggingFrame().getSessionTA().getText();
    }

    private JTable table() {
        return applet.getServerPanel().tableView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // The rows are read on the event thread, where the table is changed.
        onEdt(() -> {
            for (int r = 0; r < table().getRowCount(); r++) {
                names.add((String) table().getValueAt(r, 1));
            }
        });
        return names;
    }

    private int select(String name) {
        // IndexOf gives -1 for an absent name, which the assertion reports.
        int r = names().indexOf(name);
        assertTrue(r >= 0, name + " not listed");
        onEdt(() -> table().setRowSelectionInterval(r, r));
        return r;
    }

    /** A double click on the row, as the mouse gives it; the handler runs on the event thread. */
    private void doubleClick(String name) {
        int r = select(name);
        // The click lands two pixels inside the name cell.
        Rectangle cell = table().getCellRect(r, 1, true);
        // Click count 2 with button 1 is the double click the table's handler looks for.
        SwingUtilities.invokeLater(() -> table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1)));
    }

    private void typeDir(String path) {
        JTextField field = frame().getDirTextField();
        onEdt(() -> field.setText(path));
        // Enter is dispatched as KEY_PRESSED directly to the field.
        SwingUtilities.invokeLater(() -> field.dispatchEvent(new KeyEvent(field,
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    /**
     * Depth first, in component order; a matching container is not searched further.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** The button of root with this tool tip (the frames' buttons show only icons). */
    private static AbstractButton button(Container root, String tip) {
        // Throws if no button carries the tip, so a wrong tip fails at once.
        return all(root, AbstractButton.class).stream()
                .filter(b -> tip.equals(b.getToolTipText())).findFirst().orElseThrow();
    }

    private static void press(Container root, String tip) {
        // Posted so the caller returns before any dialog the click opens.
        SwingUtilities.invokeLater(button(root, tip)::doClick);
    }

    /** Answers the dialog with this title: text into its (password) field, then OK. */
    private static Thread typeInto(String title, String text) {
        Thread t = new Thread(() -> {
            Window w = waitForWindow(title);
            onEdt(() -> all(w, JTextField.class).get(0).setText(text));
            click(w, "OK");
        });
        // A daemon thread that never sees its dialog does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }
}
