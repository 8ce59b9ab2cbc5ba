/*
 * Tests downloads, uploads, drops, overwrite questions, cancel and the transfer modes between the
 * client and an FtpTestServer. The server and one connected applet are started once and shared by
 * every test, so each test gets a new local directory and a server directory named after it, and
 * questions left open are closed afterwards. The helpers act through Swing events on the event
 * thread and answer dialogs from daemon threads. transfer() treats a new TransferStatusDialog as
 * the start of a job and waits until that dialog is closed and the network is free, and settle()
 * joins the listing threads, which it reaches by reflection.
 */
package edu.welsaro.secureftp.gui;

import static edu.welsaro.secureftp.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.FtpTestServer;
import edu.welsaro.secureftp.data.DropObject;
import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.data.FileTypeDecider;
import edu.welsaro.secureftp.data.Preferences;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/** Downloads, uploads, drops, overwrite questions, cancel and transfer modes against a real server. */
class TransferTest {

    /**
     * Static, so one directory serves the whole class; the settings live in its "home"
     * subdirectory.
     */
    @TempDir
    static Path home;
    /**
     * One server and one logged-in applet are shared by all tests, which is why each test works in
     * directories of its own.
     */
    static FtpTestServer server;
    static SecureFtpApplet applet;

    Path local;
    Path remote;

    @BeforeAll
    static void startAndConnect() throws Exception {
        server = new FtpTestServer(false);
        applet = start(home.resolve("home")).getApplet();
        connectPlain(applet, server);
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    /** A fresh local directory and a fresh server directory, both shown, and Auto mode. */
    @BeforeEach
    void freshDirectories(@TempDir Path dir, TestInfo info) throws Exception {
        local = dir;
        String name = info.getTestMethod().get().getName();
        // The server directory is named after the test method under the server root, so its path
        // on the server is "/" plus that name.
        remote = Files.createDirectory(server.root.resolve(name));
        // Mode "U" is the one the Auto toggle sets, as the transfer mode test checks, so each test
        // starts in Auto.
        applet.getServerUtil().setMode("U");
        // Both directory changes run on the event thread; the server one can throw a checked
        // exception, which is wrapped so the test fails.
        onEdt(() -> applet.getLocalUtil().changeDir(dir.toString()));
        onEdt(() -> {
            try {
                applet.getServerUtil().changeDir("/" + name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        settle();
    }

    /** A failed test may leave a question open that holds the transfer; it would stall the next tests. */
    @AfterEach
    void closeQuestionsLeftOpen() throws Exception {
        // At most 25 rounds of 200 ms, about 5 seconds; the transfer status dialog is left alone
        // because it closes by itself when a job ends.
        for (int i = 0; i < 25 && applet.getNetworkStatus() != Constants.STATUS_FREE; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !(w instanceof TransferStatusDialog)) {
                    onEdt(w::dispose);
                }
            }
            Thread.sleep(200);
        }
    }

    // ---- jobs

    @Test
    void downloadsAFileByDoubleClickByButtonAndByTypedName() throws Exception {
        // The sizes 70,000, 3,000 and 100 also seed the content, so the three files differ.
        byte[] a = write(remote.resolve("a.bin"), 70000);
        byte[] b = write(remote.resolve("b.bin"), 3000);
        byte[] c = write(remote.resolve("c.bin"), 100);
        refreshServer("c.bin");

        transfer(() -> doubleClick(applet.getServerPanel(), "a.bin"));
        assertArrayEquals(a, Files.readAllBytes(local.resolve("a.bin")));
        waitListed(applet.getLocalPanel(), "a.bin");

        select(applet.getServerPanel(), "b.bin");
        transfer(() -> click(applet.getServerFrame().getDownloadButton()));
        assertArrayEquals(b, Files.readAllBytes(local.resolve("b.bin")));

        // With nothing selected the Download button asks for a name; the typing thread is started
        // first so that it is already waiting for that dialog.
        select(applet.getServerPanel());
        Thread typed = type("Download file/directory", "c.bin");
        transfer(() -> click(applet.getServerFrame().getDownloadButton()));
        typed.join(TIMEOUT);
        assertArrayEquals(c, Files.readAllBytes(local.resolve("c.bin")));
        // The typed download must leave c.bin on the server as a file, not a directory.
        assertFalse(Files.isDirectory(remote.resolve("c.bin")));
    }

    @Test
    void downloadsADirectoryTree() throws Exception {
        // The tree holds a nested file, a file at the top and an empty directory, and all three
        // must be recreated locally.
        byte[] a = write(Files.createDirectories(remote.resolve("tree/sub/deep")).resolve("a.bin"), 5000);
        byte[] b = write(remote.resolve("tree/b.dat"), 1200);
        Files.createDirectory(remote.resolve("tree/empty"));
        refreshServer("tree");

        select(applet.getServerPanel(), "tree");
        transfer(() -> click(applet.getServerFrame().getDownloadButton()));
        assertArrayEquals(a, Files.readAllBytes(local.resolve("tree/sub/deep/a.bin")));
        assertArrayEquals(b, Files.readAllBytes(local.resolve("tree/b.dat")));
        assertTrue(Files.isDirectory(local.resolve("tree/empty")));
        // After the recursive download both panes are back in the directories they started from;
        // the local one is compared with the real path.
        assertEquals(local.toRealPath().toString(), applet.getLocalUtil().getDirName());
        assertEquals("/" + remote.getFileName(), applet.getFtpNet().getDirName());
    }

    @Test
    void uploadsASelectedFileAndATypedTree() throws Exception {
        byte[] f = write(local.resolve("up.bin"), 40000);
        byte[] x = write(Files.createDirectories(local.resolve("ltree/sub")).resolve("x.bin"), 2000);
        byte[] y = write(local.resolve("ltree/y.dat"), 10);
        refreshLocal("up.bin");

        select(applet.getLocalPanel(), "up.bin");
        transfer(() -> click(applet.getLocalFrame().getUploadButton()));
        assertArrayEquals(f, Files.readAllBytes(remote.resolve("up.bin")));
        waitListed(applet.getServerPanel(), "up.bin");

        select(applet.getLocalPanel());
        // With nothing selected in the local table, Upload asks for a path; an absolute path to a
        // directory uploads the whole tree.
        Thread typed = type("Upload file/directory", local.resolve("ltree").toString());
        transfer(() -> click(applet.getLocalFrame().getUploadButton()));
        typed.join(TIMEOUT);
        assertArrayEquals(x, Files.readAllBytes(remote.resolve("ltree/sub/x.bin")));
        assertArrayEquals(y, Files.readAllBytes(remote.resolve("ltree/y.dat")));
        assertEquals("/" + remote.getFileName(), applet.getFtpNet().getDirName());
        waitListed(applet.getServerPanel(), "ltree");
    }

    @Test
    void deleteAndDownloadGoBackToTheParentWhenADirectoryCannotBeListed() throws Exception {
        // the server's listing of "locked" carries a line the program reads as "Permission denied"
        Files.writeString(Files.createDirectory(remote.resolve("locked")).resolve("x: Permission denied"), "x");
        Files.writeString(remote.resolve("locked/same.txt"), "inner");
        Files.writeString(remote.resolve("same.txt"), "outer");
        refreshServer("same.txt");
        String parent = "/" + remote.getFileName();

        // The answering thread must be running before the delete, since the failure for "locked"
        // is reported in a "Delete Failed" dialog.
        Thread answered = answer("Delete Failed", "OK");
        onEdt(() -> applet.getServerUtil().delete(new FileEntry[] {
            new FileEntry('d', 0, "locked"), new FileEntry('f', 5, "same.txt")}));
        answered.join(TIMEOUT);
        // same.txt at the top is still deleted, while the copy inside "locked" stays, and the
        // server pane ends in the parent directory.
        assertFalse(Files.exists(remote.resolve("same.txt")));
        assertEquals("inner", Files.readString(remote.resolve("locked/same.txt")));
        assertEquals(parent, applet.getFtpNet().getDirName());
        settle();

        answered = answer("Error", "OK");
        // Downloading the unlistable directory reports "Error" and leaves both the directory name
        // and the directory field at the parent.
        transfer(() -> onEdt(() -> applet.getServerPanel().download(new FileEntry[] {new FileEntry('d', 0, "locked")})));
        answered.join(TIMEOUT);
        assertEquals(parent, applet.getFtpNet().getDirName());
        assertEquals(parent, applet.getServerFrame().getDirTextField().getText());
    }

    @Test
    void dropsCarryFilesBetweenTheTables() throws Exception {
        byte[] up = write(local.resolve("drop-up.bin"), 3000);
        byte[] down = write(remote.resolve("drop-down.bin"), 4000);
        byte[] real = write(remote.resolve("real.bin"), 5000);
        Files.createDirectory(remote.resolve("into"));
        refreshLocal("drop-up.bin");
        refreshServer("real.bin");
        // y = 5000 lies below every row, so a drop there goes into the directory the pane shows.
        Point outside = new Point(5, 5000);

        FileEntry[] localFile = { new FileEntry('f', up.length, "drop-up.bin") };
        transfer(() -> onEdt(() -> applet.getServerPanel().handleDrop(localFile, outside)));
        assertArrayEquals(up, Files.readAllBytes(remote.resolve("drop-up.bin")));

        // A drop at the middle of the "into" row puts the file inside that directory.
        Point intoRow = center(applet.getServerPanel(), "into");
        transfer(() -> onEdt(() -> applet.getServerPanel().handleDrop(localFile, intoRow)));
        assertArrayEquals(up, Files.readAllBytes(remote.resolve("into/drop-up.bin")));
        // The test then moves the server pane up one level and waits until real.bin, which is only
        // in the test directory, is listed.
        onEdt(() -> applet.getServerUtil().cdup());
        settle();
        waitListed(applet.getServerPanel(), "real.bin");

        FileEntry[] serverFile = { new FileEntry('f', down.length, "drop-down.bin") };
        transfer(() -> onEdt(() -> applet.getLocalPanel().handleDrop(serverFile, outside)));
        assertArrayEquals(down, Files.readAllBytes(local.resolve("drop-down.bin")));

        // a real drop on the Local table, and one on the table it came from that does nothing
        FileEntry[] realFile = { new FileEntry('f', real.length, "real.bin") };
        // A DropObject marked "server" dropped on the local table downloads the file.
        transfer(() -> onEdt(() -> drop(applet.getLocalPanel(), new DropObject("server", realFile))));
        assertArrayEquals(real, Files.readAllBytes(local.resolve("real.bin")));
        Files.delete(local.resolve("real.bin"));
        TransferStatusDialog last = applet.getTransferStatusDialog();
        // A DropObject marked "local" on the local table starts no job: the status dialog stays
        // the same object and no file appears.
        onEdt(() -> drop(applet.getLocalPanel(), new DropObject("local", realFile)));
        settle();
        assertSame(last, applet.getTransferStatusDialog());
        assertFalse(Files.exists(local.resolve("real.bin")));
    }

    @Test
    void overwriteQuestionAnswersBehaveAsNamed() throws Exception {
        // Sizes 2000 and 2001 give the two files different content, so the checks can tell them
        // apart.
        byte[] one = write(remote.resolve("one.bin"), 2000);
        byte[] two = write(remote.resolve("two.bin"), 2001);
        byte[] old = "old".getBytes();
        Files.write(local.resolve("one.bin"), old);
        Files.write(local.resolve("two.bin"), old);
        refreshServer("two.bin");

        // The answering thread starts before the double click so that it is waiting when "File
        // exists" opens.
        press("File exists", "No", null);
        transfer(() -> doubleClick(applet.getServerPanel(), "one.bin"));
        assertArrayEquals(old, Files.readAllBytes(local.resolve("one.bin")));

        press("File exists", "Yes", null);
        transfer(() -> doubleClick(applet.getServerPanel(), "one.bin"));
        assertArrayEquals(one, Files.readAllBytes(local.resolve("one.bin")));

        Files.write(local.resolve("one.bin"), old);
        select(applet.getServerPanel(), "one.bin", "two.bin");
        // Cancel with two files selected stops the whole job, so neither local file is
        // overwritten.
        press("File exists", "Cancel", null);
        transfer(() -> click(applet.getServerFrame().getDownloadButton()));
        assertArrayEquals(old, Files.readAllBytes(local.resolve("one.bin")));
        assertArrayEquals(old, Files.readAllBytes(local.resolve("two.bin")));

        select(applet.getServerPanel(), "one.bin", "two.bin");
        // Yes to All answers once for both files, and both get the server content.
        press("File exists", "Yes to All", null);
        transfer(() -> click(applet.getServerFrame().getDownloadButton()));
        assertArrayEquals(one, Files.readAllBytes(local.resolve("one.bin")));
        assertArrayEquals(two, Files.readAllBytes(local.resolve("two.bin")));

        // the same question before an upload
        Files.write(remote.resolve("one.bin"), old);
        refreshLocal("one.bin");
        select(applet.getLocalPanel(), "one.bin");
        // The same question comes before an upload, and No keeps the server copy.
        press("File exists", "No", null);
        transfer(() -> click(applet.getLocalFrame().getUploadButton()));
        assertArrayEquals(old, Files.readAllBytes(remote.resolve("one.bin")));
    }

    @Test
    void cancelStopsARunningTransferAndAbortsItOnTheServer() throws Exception {
        // 80,000,000 bytes is large enough that the transfer is still running when Cancel is
        // clicked.
        int size = 80_000_000;
        write(remote.resolve("big.bin"), size);
        byte[] small = write(remote.resolve("small.bin"), 100);
        refreshServer("small.bin");

        TransferStatusDialog before = applet.getTransferStatusDialog();
        doubleClick(applet.getServerPanel(), "big.bin");
        waitUntil("transfer started", () -> applet.getTransferStatusDialog() != before);
        TransferStatusDialog d = applet.getTransferStatusDialog();
        // The label shows kilobytes of 1000 bytes, so 80,000,000 bytes appear as "80,000.0
        // KBytes".
        waitUntil("progress shown", () -> d.getDataLabel().getText().endsWith(" of 80,000.0 KBytes"));
        assertEquals("big.bin", d.getFileLabel().getText());
        GuiTestSupport.click(d, "Cancel");
        waitUntil("dialog closed", () -> !d.isDisplayable() && applet.getNetworkStatus() == Constants.STATUS_FREE);
        settle();
        assertTrue(Files.size(local.resolve("big.bin")) < size);
        // Cancel must send ABOR, which the session log shows, and the partial local file must be
        // smaller than the full size.
        assertTrue(applet.getSessionLoggingFrame().getSessionTA().getText().contains("ABOR"));

        // the connection still works
        transfer(() -> doubleClick(applet.getServerPanel(), "small.bin"));
        assertArrayEquals(small, Files.readAllBytes(local.resolve("small.bin")));
    }

    @Test
    void transferModeFromMenuAndToolbarStaysInSyncAndIsSaved() throws Exception {
        JToggleButton auto = toggle("Auto Transfer Mode");
        JToggleButton text = toggle("Text (Ascii) Transfer Mode");
        JMenuItem binaryItem = modeItem("Binary");
        JMenuItem autoItem = modeItem("Auto");

        // A menu choice selects the matching toolbar toggle and the other way round; B, A and U
        // are saved as modes 1, 2 and 0.
        onEdt(binaryItem::doClick);
        assertTrue(toggle("Binary Transfer Mode").isSelected());
        assertEquals("B", applet.getServerUtil().getMode());
        assertEquals(1, savedMode());

        onEdt(text::doClick);
        assertTrue(modeItem("Text").isSelected());
        assertFalse(binaryItem.isSelected());
        assertEquals("A", applet.getServerUtil().getMode());
        assertEquals(2, savedMode());

        onEdt(auto::doClick);
        assertTrue(autoItem.isSelected());
        assertEquals("U", applet.getServerUtil().getMode());
        assertEquals(0, savedMode());
    }

    @Test
    void autoModeSendsTextNamesAsTypeAAndOthersAsTypeI() throws Exception {
        Files.writeString(local.resolve("notes.txt"), "a\n");
        Files.writeString(local.resolve("photo.jpg"), "b\n");
        Files.writeString(local.resolve("Page.HTML"), "c\n");
        refreshLocal("photo.jpg");
        // Each file is uploaded as its own job, so the log holds one TYPE command before each
        // STOR.
        for (String name : new String[] { "notes.txt", "photo.jpg", "Page.HTML" }) {
            select(applet.getLocalPanel(), name);
            transfer(() -> click(applet.getLocalFrame().getUploadButton()));
        }
        assertEquals("TYPE A", typeBefore("STOR notes.txt"));
        assertEquals("TYPE I", typeBefore("STOR photo.jpg"));
        // The name test ignores case: Page.HTML is sent as text just as notes.txt is.
        assertEquals("TYPE A", typeBefore("STOR Page.HTML"));
        assertFalse(new FileTypeDecider("Makefile").isTextType());
        assertFalse(new FileTypeDecider("archive.tar.gz").isTextType());
    }

    @Test
    void textModeConvertsLineEndingsAndBinaryModeKeepsThem() throws Exception {
        String lines = "one\r\ntwo\r\n";
        Files.writeString(local.resolve("up.bin"), lines);
        Files.writeString(remote.resolve("down.bin"), "one\ntwo\n");
        Files.writeString(remote.resolve("kept.txt"), lines);
        refreshLocal("up.bin");
        refreshServer("kept.txt");

        // In text mode the upload turns CRLF into LF on the server, and the download turns LF into
        // this system's line separator.
        applet.getServerUtil().setMode("A");
        select(applet.getLocalPanel(), "up.bin");
        transfer(() -> click(applet.getLocalFrame().getUploadButton()));
        assertEquals("one\ntwo\n", Files.readString(remote.resolve("up.bin")));
        transfer(() -> doubleClick(applet.getServerPanel(), "down.bin"));
        String eol = System.lineSeparator();
        assertEquals("one" + eol + "two" + eol, Files.readString(local.resolve("down.bin")));

        // Binary mode keeps the bytes, so CRLF arrives unchanged.
        applet.getServerUtil().setMode("B");
        transfer(() -> doubleClick(applet.getServerPanel(), "kept.txt"));
        assertEquals(lines, Files.readString(local.resolve("kept.txt")));

        // a full disk: the text download says that it failed, and the session goes on
        Files.createSymbolicLink(local.resolve("full.txt"), Path.of("/dev/full"));
        Files.writeString(remote.resolve("full.txt"), lines);
        refreshServer("full.txt");
        applet.getServerUtil().setMode("A");
        Thread answered = answer("Download Failed", "OK");
        doubleClick(applet.getServerPanel(), "full.txt");
        waitForWindow("Download Failed");
        answered.join(TIMEOUT);
        settle();
        // down.bin is deleted first so the next download makes no "File exists" question, and it
        // shows that the session still works.
        Files.delete(local.resolve("down.bin"));
        transfer(() -> doubleClick(applet.getServerPanel(), "down.bin"));
        assertEquals("one" + eol + "two" + eol, Files.readString(local.resolve("down.bin")));
    }

    @Test
    void progressLabelShowsBytesBelowAThousandAndKBytesAbove() throws Exception {
        // formatDataLabel is private, so it is reached by reflection and called with (done,
        // total).
        Method format = TransferProgressThread.class.getDeclaredMethod("formatDataLabel", long.class, long.class);
        format.setAccessible(true);
        // The thread is only used to call the formatter, so its arguments are null.
        TransferProgressThread t = new TransferProgressThread(null, null, null);
        // A total below 1000 is shown in Bytes; 1536 of 20480 shows as 1.5 of 20.5 KBytes, using
        // 1000 bytes per kilobyte.
        assertEquals("Transferring 500 of 999 Bytes", format.invoke(t, 500L, 999L));
        assertEquals("Transferring 1.5 of 20.5 KBytes", format.invoke(t, 1536L, 20480L));
        // A total of -1, or one smaller than what was done (300 of 200), is shown as "<unknown>"
        // in KBytes.
        assertEquals("Transferring 2.0 of <unknown> KBytes", format.invoke(t, 2000L, -1L));
        assertEquals("Transferring 0.3 of <unknown> KBytes", format.invoke(t, 300L, 200L));
    }

    // ---- helpers

    private static byte[] write(Path file, int size) throws Exception {
        // The size is also the random seed, so the same size always gives the same bytes and the
        // test can compare them.
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(file, data);
        return data;
    }

    /**
     * Column 1 holds the file names; -1 means the name is not listed.
     */
    private static int row(ListPanel panel, String name) {
        for (int i = 0; i < panel.tableView.getRowCount(); i++) {
            if (name.equals(panel.tableView.getValueAt(i, 1))) {
                return i;
            }
        }
        return -1;
    }

    private static void waitListed(ListPanel panel, String name) {
        waitUntil(name + " listed", () -> row(panel, name) >= 0);
    }

    private static void refreshServer(String expected) {
        // The listing starts on the event thread; settle joins it before the wait for the expected
        // name.
        onEdt(() -> applet.getServerUtil().list());
        settle();
        waitListed(applet.getServerPanel(), expected);
    }

    /**
     * Only direct children of the toolbar are searched; fail throws, so its generic return value
     * satisfies the return type.
     */
    private static JToggleButton toggle(String tip) {
        for (Component c : applet.getToolBar().getComponents()) {
            if (c instanceof JToggleButton && tip.equals(((JToggleButton) c).getToolTipText())) {
                return (JToggleButton) c;
            }
        }
        return fail("no toggle " + tip);
    }

    /**
     * Searches every top-level menu for a submenu titled "Transfer Mode" and returns its item with
     * the given text.
     */
    private static JMenuItem modeItem(String text) {
        JMenuBar bar = applet.getMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenu && "Transfer Mode".equals(((JMenu) c).getText())) {
                    for (Component item : ((JMenu) c).getMenuComponents()) {
                        if (text.equals(((JMenuItem) item).getText())) {
                            return (JMenuItem) item;
                        }
                    }
                }
            }
        }
        return fail("no mode item " + text);
    }

    private static int savedMode() throws Exception {
        // Reads the transfer mode from the "preferences" file on disk, so the check covers what
        // was saved, not only what the applet holds.
        Preferences prefs = new Preferences(home.resolve("home").resolve("preferences").toString());
        prefs.readPreferences();
        return prefs.getTransferMode();
    }

    /** The last TYPE command in the session log before command. */
    private static String typeBefore(String command) {
        String log = applet.getSessionLoggingFrame().getSessionTA().getText();
        // The log is cut at the last occurrence of the command; the six characters after the last
        // "\nTYPE " before it are taken, so "\nTYPE I\r\nSTOR photo.jpg" gives "TYPE I".
        String before = log.substring(0, log.lastIndexOf(command));
        int at = before.lastIndexOf("\nTYPE ");
        return before.substring(at + 1, at + 7);
    }

    private static void refreshLocal(String expected) {
        onEdt(() -> applet.getLocalUtil().list());
        settle();
        waitListed(applet.getLocalPanel(), expected);
    }

    private static Point center(ListPanel panel, String name) {
        Rectangle r = panel.tableView.getCellRect(row(panel, name), 1, true);
        // 5 pixels from the left edge and halfway down the name cell of that row.
        return new Point(r.x + 5, r.y + r.height / 2);
    }

    /** Drops what a drag from another table carries onto panel's table, as DropTable.drop receives it. */
    private static void drop(ListPanel panel, DropObject carried) {
        // The event is built without a real drag, so getTransferable is overridden to hand over
        // the carried object; the point (5, 5000) is below every row.
        Transferable t = new TransferTable(carried);
        panel.tableView.drop(new DropTargetDropEvent(panel.tableView.getDropTarget().getDropTargetContext(),
                new Point(5, 5000), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public Transferable getTransferable() {
                return t;
            }
        });
    }

    private static void select(ListPanel panel, String... names) {
        onEdt(() -> {
            // The selection is cleared first, so calling this with no names leaves nothing
            // selected.
            panel.tableView.clearSelection();
            for (String n : names) {
                int r = row(panel, n);
                panel.tableView.addRowSelectionInterval(r, r);
            }
        });
    }

    private static void doubleClick(ListPanel panel, String name) {
        select(panel, name);
        // The row is looked up again on the event thread, and the click is posted with invokeLater
        // so a dialog it opens does not block the test.
        SwingUtilities.invokeLater(() -> {
            Rectangle r = panel.tableView.getCellRect(row(panel, name), 1, true);
            panel.tableView.dispatchEvent(new MouseEvent(panel.tableView, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false));
        });
    }

    private static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Types text into the input dialog with this title and presses OK, from a background thread. */
    private static Thread type(String title, String text) {
        return press(title, "OK", text);
    }

    /**
     * Presses button in the dialog with this title (after typing text, if any) from a background
     * thread. It waits a little first: a click before the dialog's own "shown" event is undone by
     * it, and the question then counts as closed.
     */
    private static Thread press(String title, String button, String text) {
        // Every 300 ms, while the window is showing, the text is typed again and the button
        // clicked, so a click that was undone is simply repeated; an interrupt ends the thread.
        Thread t = new Thread(() -> {
            Window w = waitForWindow(title);
            while (w.isShowing()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                onEdt(() -> {
                    if (text != null) {
                        find(w, JTextField.class, null).setText(text);
                    }
                    find(w, AbstractButton.class, button).doClick();
                });
            }
        });
        // A daemon thread cannot keep the JVM alive if the dialog never shows.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Runs action, waits for the Transferring dialog it opens to close by itself and the network to be free. */
    private static TransferStatusDialog transfer(Runnable action) {
        // A job is taken to have started once the applet holds a different TransferStatusDialog
        // object than before the action.
        TransferStatusDialog before = applet.getTransferStatusDialog();
        action.run();
        waitUntil("transfer started", () -> applet.getTransferStatusDialog() != before);
        TransferStatusDialog d = applet.getTransferStatusDialog();
        waitUntil("transfer dialog closed", () -> !d.isDisplayable() && applet.getNetworkStatus() == Constants.STATUS_FREE);
        settle();
        return d;
    }

    /** Waits for pending events, the listings they start and the network. */
    private static void settle() {
        // The empty task lets pending events run; a listing thread they start is then joined, and
        // waitIdle runs last.
        onEdt(() -> { });
        join(applet.getLocalUtil(), "listThread");
        join(applet.getServerUtil(), "serverListThread");
        waitIdle(applet);
    }

    /**
     * Reads a private Thread field by reflection; null means no listing was started, and the join
     * waits at most TIMEOUT.
     */
    private static void join(Object util, String field) {
        try {
            Field f = util.getClass().getDeclaredField(field);
            f.setAccessible(true);
            Thread t = (Thread) f.get(util);
            if (t != null) {
                t.join(TIMEOUT);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
