package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.debug;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;

/**
 *  <code>LocalUtil</code> Used to handle the local file system
 */
public class LocalUtil {
	private SecureFtpApplet gui;
	private LocalListThread listThread;
	/**
	 * Set by stopList and read by the listing loop in runListThread before each row; list() clears
	 * it only after any earlier listing thread has finished.
	 */
	private volatile boolean stopListThread;

	/**
	 *  Constructs a new <code>LocalUtil</code> object
	 *
	 *@param  applet  Container for the SecureFTP components
	 */
	public LocalUtil(SecureFtpApplet applet) {
		gui = applet;
		listThread = null;
	}

	/**
	 *  Change up one directory on the local file system
	 *
	 *@return    false if there is no parent directory, true otherwise
	 */
	public boolean cdup() {
		// getParent returns null at a filesystem root, which is how cdup reports that there is
		// nothing above.
		String newDir = new File(getDirName()).getParent();
		if (newDir == null)
			return false;
		else {
			changeDir(newDir);
			return true;
		}
	}

	/**
	 *  Changes the local directory to the given directory. Uses
	 *  <code>chdir()</code>, <code>list()</code>, and
	 *  <code>setText()</code>.
	 *
	 *@param  dir  Absolute pathname of the directory
	 */
	public void changeDir(String dir) {
		// chdir must run first so that list() and the text field both read the new directory; if
		// it fails, user.dir is unchanged and the old directory is listed again.
		chdir(dir);
		list();
		gui.getLocalFrame().getDirTextField().setText(getDirName());
		debug.println("LocalUtil: local change dir to: " + dir, 5);
		debug.println("LocalUtil: current local dir: " + getDirName(), 4);
	}

	/**
	 * Sets the user directory to the given directory on the local file system.
	 *
	 * @param  dir  Absolute pathname of the directory
	 */
	public void chdir(String dir) {
		File f = getFile(dir);

		try {
			// The current directory lives in the user.dir property; the canonical form resolves
			// ".." so getParent in cdup moves up for real, e.g. "/home/a/../b" is stored as
			// "/home/b".
			System.setProperty("user.dir", f.getCanonicalPath());
		}
		catch (IOException ioe) {
			gui.getLocalFrame().setStatus(new LString("change_dir_failed.msg", "Change directory failed").getString());
		}
	}

	/**
	 *  Deletes either a file or directory from the local file system
	 *
	 *@param  path  Absolute pathname of the file or directory
	 *@return       Result of the delete
	 */
	public boolean delete(String path) {
		File nFile = getFile(path);
		// "." and ".." are checked on the raw argument and reported as deleted without touching
		// anything.
		if (!path.equals(".") && !path.equals("..")) {
			// A path that no longer exists counts as success, so deleting the same entry twice is
			// harmless.
			if (!nFile.exists())
				return true;

			try {
				// A link to a directory is deleted as a link, leaving the directory it points to.
				if (nFile.isDirectory() && !Files.isSymbolicLink(nFile.toPath())) {
					// delete all the sub-children first before you delete
					// the parent.
					String[] dirList = nFile.list();

					// Children go first because File.delete refuses a non-empty directory; a
					// failed child is not reported, but the parent's delete then returns false.
					// An unreadable directory gives no list, so only its own delete is tried.
					for (int i = 0; dirList != null && i < dirList.length; i++)
						delete(nFile.getAbsolutePath() + File.separator + dirList[i]);

					return nFile.delete();
				}
				else {
					return nFile.delete();
				}
			}
			catch (SecurityException e) {
				new ErrorDialog(e.getMessage(), new LString("delete_failed.title", "Delete failed").getString());
				return false;
			}
		}
		else
			return true;
	}

	/**
	 *  Deletes selected files or directories from the local file system
	 *
	 *@param  info  Information on the selected files or directories
	 *@return       false as soon as one delete fails, true otherwise
	 */
	public boolean delete(FileEntry info[]) {
		boolean result = true;
		// Stops at the first failure, leaving later entries untouched.
		for (int i = 0; i < info.length; i++) {
			if (result)
				result = delete(info[i].getName());
			else
				return false;
		}
		return result;
	}

	/**
	 *  Sets the Delete and Rename buttons of the Local button bar enabled.
	 */
	protected void disableButtonBar() {
		getDeleteButton().setEnabled(true);
		getRenameButton().setEnabled(true);
	}

	/**
	 *  Enables the Local button bar. Uses <code>setEnabled()</code>.
	 */
	protected void enableButtonBar() {
		getDeleteButton().setEnabled(true);
		getRenameButton().setEnabled(true);
	}

	/**
	 *  Gets the Delete button of the Local frame panel
	 *
	 *@return    The DeleteButton value
	 */
	private JButton getDeleteButton() {
		return gui.getLocalFrame().getDeleteButton();
	}

	/**
	 * Resolves a name against the current local directory, user.dir, which File itself does not
	 * follow once the program has changed it.
	 *
	 * @param  name  Absolute pathname, or a name relative to the current local directory
	 * @return       The absolute file (user.dir is always absolute)
	 */
	public static File getFile(String name) {
		File f = new File(name);
		return f.isAbsolute() ? f : new File(System.getProperty("user.dir"), name);
	}

	/**
	 *  Gets the name of the current directory where connection resides on the
	 *  local file system
	 *
	 *@return    The DirName value
	 */
	public String getDirName() {
		return System.getProperty("user.dir");
	}

	/**
	 * Gets the Rename button of the Local frame panel
	 * @return    The RenameButton value
	 */
	private JButton getRenameButton() {
		return gui.getLocalFrame().getRenameButton();
	}

	/**
	 *  Gets the Upload button of the Local frame panel
	 *
	 *@return    The UploadButton value
	 */
	private JButton getUploadButton() {
		return gui.getLocalFrame().getUploadButton();
	}

	/**
	 *  Starts a new thread listing the files and directories in the current
	 *  local directory, stopping a running one first
	 */
	public synchronized void list() {
		// extra precaution to make sure local list thread is dead
		if (listThread != null && listThread.isAlive()) {
			// Asks the running lister to stop without a status message and waits for it, so two
			// threads never fill the panel at once.
			stopList(false);
			try {
				listThread.join();
			}
			catch (InterruptedException ie) {
			}
		}
		// Cleared only after the old thread is done, otherwise it could keep adding rows.
		stopListThread = false;
		listThread = new LocalListThread(this);
		listThread.start();
	}

	/**
	 * Creates a directory on the local file system
	 * @param  nDir  Absolute pathname of directory
	 * @return       Result of making the local directory
	 */
	public boolean mkdir(File nDir) {
		try {
			return nDir.mkdir();
		}
		catch (SecurityException e) {
			new ErrorDialog(e.getMessage(), new LString("create_dir_failed.title", "Create directory failed").getString());
			return false;
		}
	}

	/**
	 *  Makes a directory on the local file system
	 *
	 *@param  nDir  Absolute pathname of the directory
	 *@return       Result of making the local directory
	 */
	public boolean mkdir(String nDir) {
		return mkdir(getFile(nDir));
	}

	/**
	 *  Renames either a file or a directory on the local file system
	 *
	 *@param  oldName  Current absolute pathname of the file or directory
	 *@param  newName  New absolute pathname of the file or directory
	 *@return          Result of the rename
	 */
	public boolean rename(String oldName, String newName) {
		File oldFile = getFile(oldName);
		File newFile = getFile(newName);

		try {
			return oldFile.renameTo(newFile);
		}
		catch (SecurityException e) {
			new ErrorDialog(e.getMessage(), new LString("rename_failed.title", "Rename failed").getString());
			return false;
		}
	}

    /**
     * Lists the current local directory into the local panel. Uses
     * <code>setStatus()</code>, <code>buildRow()</code>,
     * <code>repaint()</code> and <code>setEnabled()</code>.
     */
    protected void runListThread() {
        gui.getLocalFrame().getStopButton().setEnabled(true);
        gui.getLocalPanel().clearSelections();
        gui.getLocalPanel().removeAllRows();

        File currentDir = new File(getDirName());

        File[] fileList;
        try {
            fileList = currentDir.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read.
            if (fileList == null) {
                gui.getLocalFrame().setStatus(new LString("listing_failed.msg",
                    "Listing failed.").getString());
                return;
            }
        } catch (SecurityException e) {
            // A security refusal ends the listing with the table already cleared and no status
            // message.
            return;
        }

        // initialize local status thread
        LocalStatusThread localStatusThread = new LocalStatusThread(gui,
            gui.getLocalFrame().getStatusPanel(),
            fileList.length,
            new LString("listing_dir.msg", "Listing directory").getString());
        
        localStatusThread.start();
        // Sorted in the platform's pathname order, with directories and files mixed together.
        Arrays.sort(fileList);

        // The stop flag is checked before every row, so stopList takes effect between rows and the
        // rows already built stay.
        try {
            for (int x = 0; x < fileList.length && stopListThread == false; x++) {
                Date mDate = new Date(fileList[x].lastModified());
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                // The type column is "d" for a directory and "f" for anything else.
                gui.getLocalPanel().buildRow(
                    (fileList[x].isDirectory()) ? "d" : "f",
                    fileList[x].getName(),
                    Long.toString(fileList[x].length()),
                    df.format(mDate));
            }
        } finally {
            // also when an index error ends the listing
            gui.getLocalFrame().getStopButton().setEnabled(false);
            localStatusThread.done();
        }
        gui.getLocalPanel().repaint();
    }
	
	    /**
     * Stops the listing of files/directories on the local file system
     */
    protected synchronized void stopList() {
        stopList(true);
    }

	/**
	 *  Stops the listing of files/directories on the local file system
	 *
	 *@param  show  Should the status be shown?
	 */
	protected synchronized void stopList(boolean show) {
		debug.println("listing stopped", 3);

		if (show)
			gui.getLocalFrame().setStatus(new LString("listing_cancelled.msg", "Listing cancelled.").getString());

		// Only raises the flag; the listing thread ends at its next loop check.
		stopListThread = true;
	}

	/**
	 *  Stops the local listing thread
	 */
	protected void stopListThread() {
		listThread.stop();
	}
}
