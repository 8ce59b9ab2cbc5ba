package edu.welsaro.secureftp.gui;

import static org.junit.jupiter.api.Assertions.fail;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.FtpTestServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the desktop program as SecureFtpGui.main does and plays the user's part: it answers
 * modal dialogs by their title and button text, fills the Open dialog and waits for the program's
 * threads.
 */
public final class GuiTestSupport {

    /**
     * Milliseconds, so every waitUntil fails its test after 30 seconds without the condition
     * holding.
     */
    public static final long TIMEOUT = 30000;

    private GuiTestSupport() {
    }

    /**
     * Starts the program with the settings directory home; on a first run (no directory yet) the
     * agreement dialog is answered with Accept, as a new user would.
     */
    public static SecureFtpGui start(Path home) {
        // Set before the SecureFtpGui is constructed, so the program uses this settings directory
        // from its first step.
        System.setProperty("SECUREFTP_HOME", home.toString());
        // Checked before the program starts; the answering thread polls, so it can be started
        // before the agreement dialog exists.
        if (!Files.isDirectory(home)) {
            answer("License Agreement", "Accept");
        }
        SecureFtpGui gui = new SecureFtpGui();
        waitUntil("main window shown", () -> gui.getApplet().getContentPane().isShowing());
        // Two choices are expected, matching the security indices 0 (None) and 1 (SSL) that
        // connect selects.
        waitUntil("security choices ready", () -> gui.getApplet().securityVector.size() == 2);
        return gui;
    }

    /**
     * Clicks button in the dialog with this title once it shows, from a background thread; a
     * dialog that a worker thread opens may drop a click made before it has settled, so the click
     * is repeated while that dialog stays open.
     */
    public static Thread answer(String title, String button) {
        // At most 20 tries 300 ms apart, about 6 seconds; after that the thread ends even if the
        // dialog is still open.
        Thread t = new Thread(() -> {
            Window w = waitForWindow(title);
            for (int i = 0; i < 20 && w.isShowing(); i++) {
                pause(300);
                if (w.isShowing()) {
                    click(w, button);
                }
            }
        });
        // Daemon, so an answerer whose dialog never appears does not keep the JVM alive. Its
        // timeout failure is thrown in this thread only and does not fail the test by itself.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Waits until a window (dialog or frame) with this title is showing and returns it. */
    public static Window waitForWindow(String title) {
        // A one-element array lets the lambda hand back the window it found.
        Window[] found = new Window[1];
        waitUntil("window \"" + title + "\"", () -> (found[0] = findWindow(title)) != null);
        return found[0];
    }

    public static Window findWindow(String title) {
        for (Window w : Window.getWindows()) {
            // Only dialogs and frames have titles; other windows get null and never match. A
            // hidden window with the same title is skipped.
            String t = (w instanceof Dialog) ? ((Dialog) w).getTitle()
                    : (w instanceof Frame) ? ((Frame) w).getTitle() : null;
            if (w.isShowing() && title.equals(t)) {
                return w;
            }
        }
        return null;
    }

    /** Clicks the button with this text inside root, on the event thread, without waiting. */
    public static void click(Container root, String text) {
        // find searches depth-first, so if two buttons share this text the first in component
        // order is clicked.
        AbstractButton b = find(root, AbstractButton.class, text);
        if (b == null) {
            fail("no button \"" + text + "\"");
        }
        // invokeLater rather than invokeAndWait: a click that opens a modal dialog would otherwise
        // block the caller until that dialog closed.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Chooses a menu item of the applet's menu bar, or of one of its submenus, by its text. */
    public static void chooseMenu(SecureFtpApplet applet, String text) {
        JMenuBar bar = applet.getMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenuItem item = findItem(bar.getMenu(i), text);
            if (item != null) {
                SwingUtilities.invokeLater(item::doClick);
                return;
            }
        }
        fail("no menu item \"" + text + "\"");
    }

    private static JMenuItem findItem(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
            // A JMenu is itself a JMenuItem, so a submenu whose own text matches is returned
            // before its items are searched.
            JMenuItem inner = (c instanceof JMenu) ? findItem((JMenu) c, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The first component of this type inside root whose text (for buttons) is text, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // With text null any component of the type matches. With a text given, only buttons
            // can match, so for other types nothing is found.
            if (type.isInstance(c) && (text == null
                    || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Runs r on the event thread and waits for it. Exceptions from r reach the caller wrapped in a
     * RuntimeException, so assertions made inside still fail the test. This must not be called
     * from the event thread itself.
     */
    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The condition is tried before the deadline is checked and is polled every 50 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until no network operation or listing runs. */
    public static void waitIdle(SecureFtpApplet applet) {
        // Both must hold: the network status is free and, once a server frame exists, its Stop
        // button is disabled.
        waitUntil("network free", () -> applet.getNetworkStatus() == Constants.STATUS_FREE
                && (applet.getServerFrame() == null || !applet.getServerFrame().getStopButton().isEnabled()));
        // An empty task returns only after every event queued before it has run, so the caller
        // sees the finished GUI state.
        onEdt(() -> { });
    }

    /**
     * Connection > Open ..., filled in as a user would (security 0 None, 1 SSL), then Connect;
     * returns when the Server frame shows the listing.
     */
    public static void connect(SecureFtpApplet applet, FtpTestServer server, int security,
            boolean pasv, boolean sslData, String user, String password) {
        // Returns as soon as the Connect click is queued. Callers start any dialog answerers
        // before this call and wait with waitConnected afterwards.
        chooseMenu(applet, "Open ...");
        OpenConnectionDialog d = (OpenConnectionDialog) waitForWindow("Open connection");
        // All fields are set in one event-thread task, before the Connect click is queued behind
        // it.
        onEdt(() -> {
            d.getSecurityChoice().setSelectedIndex(security);
            d.getEncryptionCheckBox().setSelected(sslData);
            // The host is always the loopback address; only the port comes from the server.
            d.getHostNameTextField().setText("127.0.0.1");
            d.getPortTextField().setText(Integer.toString(server.port));
            d.getPasvCheckBox().setSelected(pasv);
            d.getUserNameTextField().setText(user);
            d.getPasswordField().setText(password);
        });
        click(d, "Connect");
    }

    /** connect as FtpTestServer.USER in passive mode without security, and wait for the listing. */
    public static void connectPlain(SecureFtpApplet applet, FtpTestServer server) {
        connect(applet, server, 0, true, false, FtpTestServer.USER, FtpTestServer.PASSWORD);
        waitConnected(applet);
    }

    public static void waitConnected(SecureFtpApplet applet) {
        // The frame must exist and show, and the connection must be up, before waiting for the
        // listing to finish.
        waitUntil("server frame shown", () -> applet.getServerFrame() != null
                && applet.getServerFrame().isShowing() && applet.getFtpNet().isConnected());
        waitIdle(applet);
    }
}
