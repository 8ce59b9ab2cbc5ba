/*
 * Copies one file, or a whole directory tree, from a source side to a destination side, where
 * subclasses decide which side is the server and which is local by implementing the abstract
 * directory and transfer methods. startTransfer is the entry point. For a file it records the
 * label, starts the client's progress count, picks ASCII or binary mode and hands off to
 * doTransfer. For a directory it enters the source and destination, calls itself for each entry of
 * getDirContents, then puts both sides back in the directories they started in. The server
 * connection, taken from the applet once, and the label returned by getLabelText are state shared
 * by every call.
 */
package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.gui.ErrorDialog;
import edu.welsaro.secureftp.gui.LString;
import edu.welsaro.secureftp.gui.LocalUtil;
import edu.welsaro.secureftp.gui.SecureFtpApplet;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.exception.FtpConnectionLostException;
import edu.welsaro.secureftp.network.exception.FtpException;
import edu.welsaro.secureftp.network.exception.FtpNoSuchFileException;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;

import java.io.File;
import java.util.Enumeration;

/**
 * FtpThread handles transferring
 * files and directories from a source
 * to a destination.
 */
public abstract class FtpThread extends Thread {

	/**
	 * Every server call here goes through this one connection, so its current directory is shared
	 * state that the recursion in startTransfer changes and must restore.
	 */
	private BasicFtp ftp;
	private SecureFtpApplet gui;
	private String label;
	/**
	 * Mode code given to setTransferMode for each file: "A" is ASCII, "U" is decided per file
	 * name, and any other value is binary.
	 */
	private String transferMode;

	public FtpThread(SecureFtpApplet gui, String mode) {
		this.gui = gui;
		this.transferMode = mode;
		ftp = this.gui.getFtpNet();

		// Until the first file starts, getLabelText returns a single space.
		label = " ";
	}

	public abstract boolean changeDestDir(String dirname) throws NotADirectoryException;

	/*
	 * changeFtpDir -- makeMissing makes a directory that does not exist yet, as the destination of
	 * an upload needs; a download source is never made on the server.
	 */
	protected boolean changeFtpDir(String dirname, boolean makeMissing) throws NotADirectoryException {

		boolean retval = true;
		// Failures are sorted by type: not a directory becomes NotADirectoryException; no such
		// file becomes that exception or a create-and-retry; a lost connection returns false with
		// no dialog; any other FtpException shows a dialog and returns false.
		try {
			ftp.chdir(dirname);
		} catch (FtpNotADirectoryException e) {
			throw new NotADirectoryException(e.getMessage());
		} catch (FtpNoSuchFileException e) {
			// a source that cannot be entered is a file
			if (!makeMissing)
				throw new NotADirectoryException(e.getMessage());
			if (!mkdirFtp(dirname)) {
				new ErrorDialog(new LString(
						"failed_to_make_server_dir.msg",
						"Failed to make directory on server").getString());
				debug.println(
						"Failed to make ftp directory: " + dirname);
				return false;
			} else
				return changeFtpDir(dirname, makeMissing);
		} catch (FtpConnectionLostException e) {
			return false;
		} catch (FtpException e) {
			new ErrorDialog(new LString("failed_to_change_server_dir.msg",
					"Failed to change directory on server").getString());
			debug.println(
					"Failed to change ftp directory: " + e.getMessage());
			return false;
		}

		// pwd and list refresh the connection's directory name and listing before the server
		// frame's text field shows it; a failure here returns false even though the directory was
		// already entered.
		try {
			ftp.pwd();
			ftp.list();
			gui.getServerFrame().getDirTextField().setText(
					ftp.getDirName());

		} catch (FtpException e) {
			new ErrorDialog(new LString("failed_to_change_server_dir.msg",
					"Failed to change directory on server").getString());
			debug.println(
					"Failed to change ftp directory: " + e.getMessage());
			retval = false;
		}

		return retval;
	}

	/*
	 * changeLocalDir -- the dirname may be an absolute or relative path.
	 */
	protected boolean changeLocalDir(String dirname) throws NotADirectoryException {

		boolean retval = true;
		File f;
		// A missing path is created and then entered by the recursive call, and an existing
		// non-directory throws; unlike the server helper this has no flag, so a missing local path
		// is always created.
		f = LocalUtil.getFile(dirname);
		if (!f.exists()) {
			if (!mkdirLocal(dirname)) {
				new ErrorDialog(new LString("failed_to_make_local_dir.msg",
						"Failed to make local directory").getString());
				debug.println("Failed to make dest directory: " + dirname);
				return false;
			} else
				return changeLocalDir(dirname);
		} else if (!f.isDirectory()) {
			throw new NotADirectoryException(dirname);
		} else {
			gui.getLocalUtil().changeDir(dirname);
		}
		return retval;
	}

	public abstract boolean changeSourceDir(String dirname) throws NotADirectoryException;

	public abstract boolean doTransfer(String sourceName, String destName,
			long size);

	public abstract String getDestDir();

	public abstract Enumeration getDirContents();

	protected String getFtpDir() {
		return ftp.getDirName();
	}

	public String getLabelCaption() {
		return new LString("transferring_file.msg",
				"Transferring file").getString() + ":";
	}

	public String getLabelText() {
		return label;
	}

	protected String getLocalDir() {
		return gui.getLocalUtil().getDirName();
	}

	public abstract String getSourceDir();

	/**
	 * Only logs on failure; the dialog is left to changeFtpDir.
	 */
	private boolean mkdirFtp(String dirname) {
		boolean retval = true;

		try {
			ftp.mkdir(dirname);
		} catch (FtpException e) {
			debug.println("Failed to make ftp directory: " + e.getMessage());
			retval = false;
		}

		return retval;
	}

	/**
	 * A path that already exists as a directory counts as success; an existing file, a failed
	 * mkdir or any exception shows a dialog and gives false.
	 */
	private boolean mkdirLocal(String dirname) {
		boolean retval = true;

		try {
			File f = LocalUtil.getFile(dirname);
			if (f.exists()) {
				if (!f.isDirectory()) {
					LString msg = new LString("x_is_not_a_dir.msg",
							"[^0] is not a directory.");
					msg.replace(0, f.getName());
					new ErrorDialog(msg.getString());
					debug.println(f.getAbsolutePath() + " is not a directory");
					retval = false;
				}
			} else {
				if (!gui.getLocalUtil().mkdir(f)) {
					new ErrorDialog(new LString(
							"failed_to_make_local_dir.msg",
							"Failed to make local directory").getString());
					debug.println("Failed to make " + f.getAbsolutePath());
					retval = false;
				}
			}
		} catch (Exception e) {
			new ErrorDialog(new LString("failed_to_make_local_dir.msg",
					"Failed to make local directory").getString());
			debug.println("Failed to make local directory");
			retval = false;
		}

		return retval;
	}

	public abstract void run();

	private void setLabelText(String text) {
		label = text;
	}

	/**
	 * "U" is resolved per file: a name that FileTypeDecider reports as text gives ASCII, any other
	 * gives binary. A failure to switch is only printed, so the transfer goes on in the
	 * connection's previous mode.
	 */
	public void setTransferMode(String mode, String filename) {
		if (mode.equals("U")) {
			FileTypeDecider ftd = new FileTypeDecider(filename);
			if (ftd.isTextType())
				mode = "A";
			else
				mode = "B";
		}
		try {
			if (mode.equals("A"))
				ftp.ascii(true);
			else
				ftp.binary(true);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * "." and ".." return true at once, so a listing's self and parent entries cannot make the
	 * recursion climb or loop; type 'f' is a file and any other character is handled as a
	 * directory.
	 */
	public boolean startTransfer(String sourceName, String destName,
			long size, char type) {
		boolean retval = true;

		/* trying to be safe here */
		if (sourceName.equals(".") || sourceName.equals("..") ||
				destName.equals(".") || destName.equals(".."))
			return retval;

		if (type == 'f') {
			setLabelText(sourceName);
			ftp.getClientData().startFileTransfer(size);
			setTransferMode(transferMode, sourceName);
			retval = doTransfer(sourceName, destName, size);
		} else {
			// Saved before entering anything, so both sides can be returned here after the
			// recursion.
			String destDir = getDestDir();
			String sourceDir = getSourceDir();

			try {
				if (!changeSourceDir(sourceName)) {
					// the directory may have been entered before its listing failed: go back
					changeSourceDir(sourceDir);
					return false;
				}
			} catch (NotADirectoryException e) {
				// A source that cannot be entered is retried as a file, so an entry listed with a
				// wrong type still gets copied.
				return startTransfer(sourceName, destName, size, 'f');
			}
			try {
				// A failed destination change leaves retval false, which skips the loop below but
				// still runs the restores.
				if (!changeDestDir(destName))
					retval = false;
			} catch (NotADirectoryException e) {
				new ErrorDialog(new LString("failed_to_change_dest_dir.msg",
						"Failed to change destination directory").getString());
				debug.println("Cannot change to dest dir: " + e.getMessage());
				return false;
			}

			// The loop stops at the first entry that fails; each entry keeps its own name on both
			// sides, and recursion depth follows directory nesting.
			for (Enumeration e = getDirContents(); retval == true && e.hasMoreElements();) {
				FileEntry fe = (FileEntry) e.nextElement();
				String dirent = fe.getName();
				if (dirent.equals(".") || dirent.equals(".."))
					continue;
				retval = startTransfer(dirent, dirent, fe.getSize(), fe.getType());
			}

			// Both sides are restored even after a failure, so the caller's own loop goes on from
			// the parent directory.
			try {
				changeDestDir(destDir);
			} catch (NotADirectoryException e) {
				new ErrorDialog(new LString("failed_to_change_dest_dir.msg",
						"Failed to change destination directory").getString());
				debug.println("Cannot change to dest dir: " + e.getMessage());
			}
			try {
				changeSourceDir(sourceDir);
			} catch (NotADirectoryException e) {
				new ErrorDialog(new LString("failed_to_change_source_dir.msg",
						"Failed to change source directory").getString());
				debug.println("Cannot change to source dir: " + e.getMessage());
			}
		}

		return retval;
	}
}
