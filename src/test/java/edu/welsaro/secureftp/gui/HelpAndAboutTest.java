/*
 * Drives the running program through start-up, the help window and the about box, checking what
 * each shows and that each goes away the way a user would close it. Each test starts the program
 * with GuiTestSupport.start in a fresh temporary settings directory, so the agreement dialog is
 * answered every time, and then reaches windows by their titles and components by their type. The
 * splash check needs a watcher thread started before start, because start blocks until the main
 * window shows, and by then the splash may already be gone.
 */
package edu.welsaro.secureftp.gui;

import static edu.welsaro.secureftp.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import javax.help.JHelp;
import javax.help.JHelpTOCNavigator;
import javax.help.TOCItem;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpAndAboutTest {

    /**
     * The text expected on a label of both the splash and the about box; it is also the about
     * box's window title, which is how waitForWindow finds the box.
     */
    private static final String VERSION = "Secure FTP v. 1.6.3 128-bit Encryption";

    @Test
    void splashShowsLogoAndVersionWhileStartingAndCloses(@TempDir Path tmp) {
        // Set by the watcher on its own thread; AtomicReference lets the test thread see that
        // window after start returns.
        AtomicReference<Window> splash = new AtomicReference<>();
        // Polls every 10 ms for a showing SplashWindow and stops once one is seen or after TIMEOUT
        // ms, which leaves the reference null if none ever shows.
        Thread watcher = new Thread(() -> {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (splash.get() == null && System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SplashWindow && w.isShowing()) {
                        splash.set(w);
                    }
                }
                LockSupport.parkNanos(10_000_000);
            }
        });
        // A daemon thread, so a watcher still polling cannot keep the JVM alive after the test.
        watcher.setDaemon(true);
        watcher.start();
        // Blocks until the main window is showing and the security choices hold two entries; the
        // splash must have been caught while this call ran.
        start(tmp.resolve("home"));
        Window w = splash.get();
        assertNotNull(w, "splash screen shown during start-up");
        // The logo lives in an ImageCanvas, and its laid-out size must be 300 by 200 pixels.
        assertEquals(new Dimension(300, 200), find(w, ImageCanvas.class, null).getSize());
        assertTrue(texts(w).contains(VERSION), texts(w));
        // Nothing here closes the splash, so it must close on its own after start-up.
        waitUntil("splash closed", () -> !w.isShowing());
    }

    @Test
    void helpMenuAndToolbarButtonOpenHelpOnHomePageWithContents(@TempDir Path tmp) {
        SecureFtpApplet applet = start(tmp.resolve("home")).getApplet();
        chooseMenu(applet, "Help ...");
        assertHelpShownOnHomePage();
        // Found by tooltip rather than text; if several toolbar buttons share the tooltip, the
        // last one wins.
        AbstractButton helpButton = null;
        for (Component c : applet.getToolBar().getComponents()) {
            if (c instanceof AbstractButton && "Help".equals(((AbstractButton) c).getToolTipText())) {
                helpButton = (AbstractButton) c;
            }
        }
        // invokeAndWait, unlike the invokeLater in chooseMenu, returns only after the click has
        // run on the event thread.
        onEdt(helpButton::doClick);
        assertHelpShownOnHomePage();
    }

    /** Waits for the help window, checks its page and contents list, then closes it as a user does. */
    private static void assertHelpShownOnHomePage() {
        Window w = waitForWindow("FTP Client Help");
        JHelp help = find(w, JHelp.class, null);
        onEdt(() -> {
            // The model's current page must be the help set's home ID, and that ID must be the one
            // named intro.
            assertEquals(help.getModel().getHelpSet().getHomeID(), help.getModel().getCurrentID());
            assertEquals("intro", help.getModel().getCurrentID().id);
            // The cast also requires that the contents navigator is the one currently selected.
            JHelpTOCNavigator toc = (JHelpTOCNavigator) help.getCurrentNavigator();
            JTree tree = find(toc, JTree.class, null);
            // getRowCount counts only visible rows, so collapsed children do not add to the six.
            assertEquals(6, tree.getRowCount());
            Object first = ((DefaultMutableTreeNode) tree.getPathForRow(0).getLastPathComponent()).getUserObject();
            assertEquals("Windows and Menus", ((TOCItem) first).getName());
        });
        // WINDOW_CLOSING is what the title bar's close button sends, so the window's own close
        // handling runs instead of a direct hide.
        onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        // Waiting for the close lets the second call in the test find the newly opened help window
        // instead of this one.
        waitUntil("help closed", () -> !w.isShowing());
    }

    @Test
    void aboutBoxShowsLogoAndVersionAndClosesOnClickOrKey(@TempDir Path tmp) throws Exception {
        SecureFtpApplet applet = start(tmp.resolve("home")).getApplet();
        // A single Robot serves both mouse rounds; it moves the real pointer, so the box must be
        // on screen at the clicked point.
        Robot robot = new Robot();
        // Each round reopens the box and closes it a different way: clicking the label text,
        // clicking the logo, or pressing space.
        for (String action : new String[] {"click text", "click logo", "key"}) {
            chooseMenu(applet, "About Secure FTP ...");
            Window box = waitForWindow(VERSION);
            onEdt(() -> { }); // the box adds its listeners from the event queue
            ImageCanvas logo = find(box, ImageCanvas.class, null);
            assertEquals(new Dimension(300, 200), logo.getSize());
            assertTrue(texts(box).contains(VERSION), texts(box));
            if (action.equals("key")) {
                // Xvfb has no window manager to focus the new box, and its X focus is unreliable, so
                // focus it and post the key press through the program's own focus system.
                waitUntil("about box focused", () -> { onEdt(box::requestFocus); return box.isFocused(); });
                // A KEY_PRESSED for VK_SPACE with no modifiers, posted on the system queue,
                // reaches the box's key listeners like a real press.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(box,
                        KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
            } else {
                // The text round clicks the first JLabel found; 5 pixels in from the top-left
                // corner lands inside the target.
                Component target = action.equals("click logo") ? logo : find(box, JLabel.class, null);
                Point p = target.getLocationOnScreen();
                robot.mouseMove(p.x + 5, p.y + 5);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            }
            // The box must hide itself in reaction to that single input.
            waitUntil("about box closed by " + action, () -> !box.isShowing());
        }
    }

    /** The texts of all labels inside root, one a line. */
    private static String texts(Container root) {
        // Collects both AWT Label and Swing JLabel texts, trimmed, and descends into every
        // container, including a JLabel's own children.
        StringBuilder s = new StringBuilder();
        for (Component c : root.getComponents()) {
            if (c instanceof Label) {
                s.append(((Label) c).getText().trim()).append('\n');
            } else if (c instanceof JLabel) {
                s.append(((JLabel) c).getText().trim()).append('\n');
            }
            if (c instanceof Container) {
                s.append(texts((Container) c));
            }
        }
        return s.toString();
    }
}
