/*
 * Tests the desktop client's start-up and its Local Machine pane: the licence agreement on first
 * run, declining it, moving between directories, making, renaming and deleting entries, sorting by
 * size, and saving and restoring the theme, the transfer mode and the window sizes. Each test
 * points the "user.dir" and "SECUREFTP_HOME" system properties at its own temporary directories
 * before the program starts, and then reads the results back from the Swing components and the
 * "preferences" file. The decline, close and Exit cases end the whole process, so they run in a
 * second JVM through the nested Child class, and the test reads that process's exit code and saved
 * preferences. The private helpers read the table and press buttons or menu items through the
 * event thread, and press dialog buttons from background threads.
 */
package edu.welsaro.secureftp.gui;

import static edu.welsaro.secureftp.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.welsaro.secureftp.data.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndLocalPaneTest {

    /**
     * JUnit gives each test method a new directory here, so the "work" and "home" paths never
     * carry over from one test to the next.
     */
    @TempDir
    Path tmp;

    @Test
    void firstRunShowsAgreementBeforeMainWindowAndMakesSettingsDirectory() throws Exception {
        Path home = tmp.resolve("home");
        Path dir = Files.createDirectory(tmp.resolve("work"));
        Files.writeString(dir.resolve("a.txt"), "a");
        Files.createDirectory(dir.resolve("sub"));
        // Both properties are set before SecureFtpGui is built; the test then expects the local
        // pane to open in dir and the settings directory to appear at home.
        System.setProperty("user.dir", dir.toString());
        System.setProperty("SECUREFTP_HOME", home.toString());
        // Earlier tests in this JVM may still have main windows showing, so the test counts them
        // first and later waits for the count to grow.
        long before = mainWindows();
        // seen[0] records that the agreement appeared; seen[1] records whether, at that moment,
        // the settings directory or a new main window already existed, which the test expects to
        // be false.
        boolean[] seen = new boolean[2];
        // The agreement is answered from its own thread so that Accept can be clicked while the
        // main thread is still inside the SecureFtpGui constructor.
        Thread answer = new Thread(() -> {
            Window w = waitForWindow("License Agreement");
            seen[0] = true;
            seen[1] = Files.exists(home) || mainWindows() > before;
            click(w, "Accept");
        });
        // A daemon thread cannot keep the JVM alive if the agreement never appears.
        answer.setDaemon(true);
        answer.start();
        SecureFtpGui gui = new SecureFtpGui();
        SecureFtpApplet applet = gui.getApplet();
        waitUntil("main window", () -> mainWindows() > before);
        assertTrue(seen[0], "agreement shown");
        assertFalse(seen[1], "agreement shown before the directory and the main window");
        assertTrue(Files.isDirectory(home));

        List<String> menus = new ArrayList<>();
        for (int i = 0; i < applet.getMenuBar().getMenuCount(); i++) {
            menus.add(applet.getMenuBar().getMenu(i).getText());
        }
        assertEquals(List.of("Connection", "Options", "Bookmarks", "Help"), menus);
        assertTrue(applet.getMenuBar().isShowing() && applet.getToolBar().isShowing());
        assertTrue(applet.getLocalFrame().isShowing());
        assertEquals("Local Machine", applet.getLocalFrame().getTitle());
        waitListed(applet, "a.txt", "sub");
        // The ".." entry is listed first, even at the top of the work directory, followed by a.txt
        // and sub.
        assertEquals(List.of("..", "a.txt", "sub"), names(applet));
        assertEquals(dir.toString(), applet.getLocalFrame().getDirTextField().getText());
        // Menu 0 is Connection; its items live in the popup menu, so the Exit item is looked up
        // there.
        assertTrue(find(applet.getMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class, "Exit").isEnabled());
    }

    @Test
    void declineEndsWithoutMakingSettingsDirectory() throws Exception {
        Path home = tmp.resolve("home");
        // Decline ends the child JVM with exit code 0, and the settings directory is never
        // created.
        assertEquals(0, child("decline", home));
        assertFalse(Files.exists(home));
    }

    @Test
    void localPaneChangesDirectoryAndRefreshes() throws Exception {
        Path dir = Files.createDirectory(tmp.resolve("work"));
        Files.createDirectories(dir.resolve("sub/inner"));
        Files.writeString(dir.resolve("sub/s.txt"), "s");
        SecureFtpApplet applet = startIn(dir);
        waitListed(applet, "sub");

        // A double click on a directory enters it, and the same on ".." goes back to the parent,
        // as the directory names checked after each step show.
        doubleClick(applet, "sub");
        waitListed(applet, "inner", "s.txt");
        assertEquals(dir.resolve("sub").toString(), applet.getLocalUtil().getDirName());
        assertEquals(dir.resolve("sub").toString(), applet.getLocalFrame().getDirTextField().getText());

        doubleClick(applet, "..");
        waitListed(applet, "sub");
        assertEquals(dir.toString(), applet.getLocalUtil().getDirName());

        JTextField field = applet.getLocalFrame().getDirTextField();
        onEdt(() -> {
            field.setText(dir.resolve("sub/inner").toString());
            // An Enter key press in the directory field is what makes the pane change to the typed
            // path.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
        });
        // inner is empty, so once it is shown the only row left is "..".
        waitUntil("inner listed", () -> names(applet).equals(List.of("..")));
        assertEquals(dir.resolve("sub/inner").toString(), applet.getLocalUtil().getDirName());

        // A file created outside the program only appears after the Refresh button is used.
        Files.writeString(dir.resolve("sub/inner/new.txt"), "n");
        press(applet, "Refresh");
        waitListed(applet, "new.txt");

        press(applet, "Up one directory");
        waitListed(applet, "inner", "s.txt");
    }

    @Test
    void localPaneMakesRenamesAndDeletes() throws Exception {
        Path dir = Files.createDirectory(tmp.resolve("work"));
        Files.writeString(dir.resolve("f.txt"), "f");
        SecureFtpApplet applet = startIn(dir);
        waitListed(applet, "f.txt");

        press(applet, "Create new directory");
        // press posts the click with invokeLater, so the input dialog opened by the button does
        // not hold up this thread; answerInput then fills in its text field and clicks OK.
        answerInput("Create new directory", "made");
        waitListed(applet, "made");
        assertTrue(Files.isDirectory(dir.resolve("made")));

        select(applet, "f.txt");
        press(applet, "Rename");
        answerInput("Rename", "g.txt");
        waitListed(applet, "g.txt");
        assertFalse(names(applet).contains("f.txt"));
        assertEquals("f", Files.readString(dir.resolve("g.txt")));

        select(applet, "g.txt");
        press(applet, "Delete");
        click(waitForWindow("Delete file"), "Yes");
        waitUntil("g.txt gone", () -> !names(applet).contains("g.txt") && names(applet).contains("made"));
        assertFalse(Files.exists(dir.resolve("g.txt")));

        // A directory holding a subdirectory and a file is deleted as a whole tree after one
        // "Delete directory" confirmation.
        Files.createDirectories(dir.resolve("made/deeper"));
        Files.writeString(dir.resolve("made/deeper/x.txt"), "x");
        select(applet, "made");
        press(applet, "Delete");
        click(waitForWindow("Delete directory"), "Yes");
        waitUntil("made gone", () -> names(applet).equals(List.of("..")));
        assertFalse(Files.exists(dir.resolve("made")));

        Path elsewhere = Files.createDirectory(tmp.resolve("elsewhere"));
        Files.writeString(elsewhere.resolve("kept.txt"), "k");
        // The link points at a directory, so the program asks "Delete directory"; only the link
        // may go, and kept.txt in the target must survive.
        Files.createSymbolicLink(dir.resolve("link"), elsewhere);
        press(applet, "Refresh");
        waitListed(applet, "link");
        select(applet, "link");
        press(applet, "Delete");
        click(waitForWindow("Delete directory"), "Yes");
        waitUntil("link gone", () -> names(applet).equals(List.of("..")));
        assertFalse(Files.exists(dir.resolve("link"), LinkOption.NOFOLLOW_LINKS));
        assertEquals("k", Files.readString(elsewhere.resolve("kept.txt")));
    }

    @Test
    void localPaneSortsBySizeLargestFirstAlsoFromTwoGigabytes() throws Exception {
        Path dir = Files.createDirectory(tmp.resolve("work"));
        try (RandomAccessFile big = new RandomAccessFile(dir.resolve("big").toFile(), "rw")) {
            // 3,000,000,000 bytes is more than an int can hold (2,147,483,647), so the sort is
            // checked with a size beyond that range; a sparse file keeps the disk use small.
            big.setLength(3_000_000_000L); // sparse
        }
        Files.writeString(dir.resolve("mid"), "m".repeat(900));
        Files.writeString(dir.resolve("small"), "s");
        SecureFtpApplet applet = startIn(dir);
        waitListed(applet, "big", "mid", "small");

        onEdt(() -> {
            JTableHeader h = applet.getLocalPanel().tableView.getTableHeader();
            // Column 2 of the header is the size column; one click on it sorts the rows as big
            // (3,000,000,000), mid (900) and small (1), with ".." kept on top.
            Rectangle size = h.getHeaderRect(2);
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    size.x + 2, size.y + 2, 1, false));
        });
        assertEquals(List.of("..", "big", "mid", "small"), names(applet));
    }

    @Test
    void themesAndTransferModeAreAppliedSavedAndComeBack() throws Exception {
        Path home = tmp.resolve("home");
        SecureFtpApplet applet = startIn(Files.createDirectory(tmp.resolve("work")), home);
        // Index i of these arrays goes together: choosing themes[i] must set colours[i] as the
        // primary control shadow and save i as the theme index.
        String[] themes = {"Blueberry", "Cherry", "Grape", "Lime", "Tangerine"};
        Color[] colours = {new Color(85, 150, 200), new Color(204, 153, 153), new Color(153, 153, 204),
            new Color(153, 204, 153), new Color(239, 151, 50)};
        for (int i = 0; i < themes.length; i++) {
            choose(applet, themes[i]);
            // An empty task on the event thread runs after the click that choose posted, so the
            // theme is applied before the colours are read.
            onEdt(() -> { });
            assertEquals(colours[i], MetalLookAndFeel.getPrimaryControlShadow(), themes[i]);
            // The local table's selection background follows the Metal text highlight colour of
            // the current theme.
            assertEquals(MetalLookAndFeel.getTextHighlightColor(),
                    applet.getLocalPanel().tableView.getSelectionBackground(), themes[i]);
            assertEquals(i, readPrefs(home).getThemeIndex(), themes[i]);
        }
        Color mine = new Color(10, 120, 30);
        // Choosing "Other ..." opens a colour chooser; the colour set in it becomes the primary
        // control shadow after OK.
        choose(applet, "Other ...");
        Window chooser = waitForWindow("Color Selection");
        onEdt(() -> find(chooser, JColorChooser.class, null).setColor(mine));
        click(chooser, "OK");
        waitUntil("own colour", () -> mine.equals(MetalLookAndFeel.getPrimaryControlShadow()));
        choose(applet, "Binary");
        onEdt(() -> { });
        // The own colour is saved as theme index 5, one past the five named themes, and Binary as
        // transfer mode 1.
        assertEquals(5, readPrefs(home).getThemeIndex());
        assertEquals(1, readPrefs(home).getTransferMode());

        choose(applet, "Cherry");
        onEdt(() -> { });
        choose(applet, "Other ...");
        // Cancel in the colour chooser leaves the theme that was set before it, here Cherry.
        click(waitForWindow("Color Selection"), "Cancel");
        onEdt(() -> { });
        assertEquals(new Color(204, 153, 153), MetalLookAndFeel.getPrimaryControlShadow());

        choose(applet, "Other ...");
        Window again = waitForWindow("Color Selection");
        onEdt(() -> find(again, JColorChooser.class, null).setColor(mine));
        click(again, "OK");
        waitUntil("own colour again", () -> mine.equals(MetalLookAndFeel.getPrimaryControlShadow()));

        // Resetting Metal to its Ocean theme clears the colour in this JVM, so the next start can
        // only get the own colour back from the saved preferences.
        onEdt(() -> { // as in a fresh JVM
            MetalLookAndFeel.setCurrentTheme(new OceanTheme());
            try {
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The new start must restore the own colour, mark "Other ..." and Binary as selected, set
        // mode "B" and select the toolbar toggle at index 5.
        SecureFtpApplet next = start(home).getApplet();
        assertEquals(mine, MetalLookAndFeel.getPrimaryControlShadow());
        assertTrue(menuItem(next.getMenuBar(), "Other ...").isSelected());
        assertEquals(MetalLookAndFeel.getMenuBackground(), menuItem(next.getMenuBar(), "Other ...").getBackground());
        assertEquals("B", next.getServerUtil().getMode());
        assertTrue(menuItem(next.getMenuBar(), "Binary").isSelected());
        assertTrue(((JToggleButton) next.getToolBar().getComponentAtIndex(5)).isSelected());
    }

    @Test
    void closeAndExitSaveWindowSizeWhichComesBackRaisedToTheMinimum() throws Exception {
        Path home = tmp.resolve("home");
        // The close run sets the frame to 680 by 450 and closes the window; a saved width of 680
        // shows that closing saves the size too.
        assertEquals(0, child("close", home));
        assertEquals(680, readPrefs(home).getWidth());
        // The exit run sets 700 by 450 and a local frame of 320 by 410, then uses the Exit menu
        // item.
        assertEquals(0, child("exit", home));
        Preferences saved = readPrefs(home);
        assertEquals(700, saved.getWidth());
        assertEquals(450, saved.getHeight());
        assertEquals(320, saved.getInternalWidth());

        // The saved height of 450 comes back as 500 and the local frame as 320 by 400 at (5, 5);
        // the preferences then hold 500 and 400.
        SecureFtpApplet applet = start(home).getApplet();
        Window frame = SwingUtilities.getWindowAncestor(applet.getContentPane());
        assertEquals(700, frame.getWidth());
        assertEquals(500, frame.getHeight());
        assertEquals(new Rectangle(5, 5, 320, 400), applet.getLocalFrame().getBounds());
        assertEquals(500, readPrefs(home).getHeight());
        assertEquals(400, readPrefs(home).getInternalHeight());
    }

    @Test
    void lstringReadsItsBundleAndReplaceFillsPlaceholders() {
        // The bundle holds only "own.key", so the text must come from it rather than from the
        // default.
        ResourceBundle bundle = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"own.key", "from the bundle"}};
            }
        };
        assertEquals("from the bundle", new LString("own.key", "default", bundle).getString());

        // Placeholders are written as [^n]. replace(0, "a b") fills the first one; replace(1,
        // "[^0]") puts in text that looks like a placeholder but stays as it is; replace(2, "x")
        // finds no [^2] and changes nothing.
        LString s = new LString("no.such.key", "Unable to rename \"[^0]\" to \"[^1]\".");
        s.replace(0, "a b");
        s.replace(1, "[^0]");
        s.replace(2, "x");
        assertEquals("Unable to rename \"a b\" to \"[^0]\".", s.getString());
    }

    // ---- the child JVM: Decline in the agreement, or resize and Exit or close the window ----

    public static final class Child {
        /**
         * args[0] is "decline", "close" or "exit", and args[1] is the settings directory.
         */
        public static void main(String[] args) throws Exception {
            Path home = Path.of(args[1]);
            if (args[0].equals("decline")) {
                // The answer to the agreement is set up before main starts; the process is then
                // expected to end on its own, which child() checks.
                answer("License Agreement", "Decline");
                System.setProperty("SECUREFTP_HOME", home.toString());
                SecureFtpGui.main(new String[0]);
                return;
            }
            SecureFtpApplet applet = start(home).getApplet();
            Window frame = SwingUtilities.getWindowAncestor(applet.getContentPane());
            boolean exit = args[0].equals("exit");
            onEdt(() -> {
                // Exit uses a width of 700 and close uses 680, so the test can tell which run
                // wrote the saved width.
                frame.setSize(exit ? 700 : 680, 450);
                applet.getLocalFrame().setSize(320, 410);
            });
            if (exit) {
                chooseMenu(applet, "Exit");
            } else {
                // The close is posted with invokeLater, so main can return before the window
                // handles the event.
                SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            }
        }
    }

    /**
     * Starts the Java binary of this JVM with the same class path, working in tmp and sharing this
     * process's output; after 60 seconds it kills the child and fails, otherwise it returns the
     * child's exit code.
     */
    private int child(String what, Path home) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Child.class.getName(), what, home.toString())
                .directory(tmp.toFile()).inheritIO().start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail(what + ": the program did not end");
        }
        return p.exitValue();
    }

    // ---- helpers ----

    private static long mainWindows() {
        // Only showing windows of type SecureFtpApplication count as main windows.
        return java.util.Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof SecureFtpApplication && w.isShowing()).count();
    }

    private SecureFtpApplet startIn(Path dir) {
        return startIn(dir, tmp.resolve("home"));
    }

    private SecureFtpApplet startIn(Path dir, Path home) {
        System.setProperty("user.dir", dir.toString());
        return start(home).getApplet();
    }

    /**
     * Reads the "preferences" file under home into a new Preferences object, so the test sees what
     * was saved on disk.
     */
    private static Preferences readPrefs(Path home) throws Exception {
        Preferences p = new Preferences(home.resolve("preferences").toString());
        p.readPreferences();
        return p;
    }

    /**
     * The names come from column 1 of the local table, read on the event thread into a list that
     * the lambda fills.
     */
    private static List<String> names(SecureFtpApplet applet) {
        List<String> names = new ArrayList<>();
        onEdt(() -> {
            JTable t = applet.getLocalPanel().tableView;
            for (int i = 0; i < t.getRowCount(); i++) {
                names.add((String) t.getValueAt(i, 1));
            }
        });
        return names;
    }

    /**
     * containsAll means other rows may be listed too; the wait ends once every expected name is
     * there.
     */
    private static void waitListed(SecureFtpApplet applet, String... expected) {
        waitUntil("listing of " + List.of(expected), () -> names(applet).containsAll(List.of(expected)));
    }

    private static int select(SecureFtpApplet applet, String name) {
        // The row sits in a one-element array so the lambda can use it; it is also returned so
        // doubleClick aims at the same row.
        int[] row = {names(applet).indexOf(name)};
        onEdt(() -> {
            applet.getLocalPanel().tableView.setRowSelectionInterval(row[0], row[0]);
        });
        return row[0];
    }

    private static void doubleClick(SecureFtpApplet applet, String name) {
        int row = select(applet, name);
        onEdt(() -> {
            JTable t = applet.getLocalPanel().tableView;
            Rectangle r = t.getCellRect(row, 1, true);
            // A MOUSE_CLICKED event with a click count of 2, 2 pixels inside the name cell, is
            // taken as a double click.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 2, r.y + 2, 2, false));
        });
    }

    /** Clicks the Local Machine frame's toolbar button with this tooltip. */
    private static void press(SecureFtpApplet applet, String tooltip) {
        // The button is searched for in the whole Local Machine frame, and the click is posted
        // with invokeLater so a dialog it opens does not block the test.
        AbstractButton b = byTooltip(applet.getLocalFrame(), tooltip);
        assertNotNull(b, tooltip);
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Depth-first search through nested containers; it returns the first button whose tooltip
     * matches, or null.
     */
    private static AbstractButton byTooltip(Container root, String tooltip) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && tooltip.equals(((JComponent) c).getToolTipText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = byTooltip((Container) c, tooltip);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void answerInput(String title, String text) {
        Window w = waitForWindow(title);
        onEdt(() -> find(w, JTextField.class, null).setText(text));
        click(w, "OK");
    }

    /** Chooses a menu item, also inside submenus (Options > Theme, Options > Transfer Mode). */
    private static void choose(SecureFtpApplet applet, String text) {
        JMenuItem item = menuItem(applet.getMenuBar(), text);
        assertNotNull(item, text);
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * The items of a JMenu are held by its popup menu, not by the menu's own children, so the
     * search goes into getPopupMenu; a JMenu is also a JMenuItem, so a menu whose text matches is
     * returned itself.
     */
    private static JMenuItem menuItem(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
            JMenuItem found = c instanceof JMenu ? menuItem(((JMenu) c).getPopupMenu(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
