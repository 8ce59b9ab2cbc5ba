package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.network.BasicFtp;

/**
 *  <code>OpenBookmarkConnection</code> makes a connection to a previously
 *  defined bookmark.
 *
 *@see    OpenConnection
 */
public class OpenBookmarkConnection {
	private SecureFtpApplet parent;
	private Bookmark book;
	private MakingConnectionDialog cancelDialog;
	private OpenConnection connectionThread;

	/**
	 *  Constructs a new <code>OpenBookmarkConnection</code> object.
     *  Uses <code>makeConnection()</code>.
	 *
	 *@param  applet  Temporary container for SecureFTP components
	 *@param  bookmark     Temporary container for the bookmark
	 */
	public OpenBookmarkConnection(SecureFtpApplet applet, Bookmark bookmark) {
		parent = applet;
		book = bookmark;
		// Creating the object starts the connection at once: the dialog is shown and the thread is
		// launched.
		makeConnection();
	}

	/**
	 *  Gets the hostname for this bookmark
	 *
	 *@return    The host name
	 */
	protected String getHostName() {
		return book.getHostname();
	}

	/**
	 *  Makes a connection to the host from the bookmark. Uses
	 *  <code>OpenConnection()</code> and
	 *  <code>MakingConnectionDialog()</code>.
	 */
	private void makeConnection() {
		String username;
		String password = null;
		String securityString;

		// Anonymous bookmarks use "secureftp@" unless the bookmark has its own password.
		if (book.getAnon()) password = "secureftp@";

		// A missing username becomes "" so that OpenConnection can trim it and then prompt for
		// one.
		if (book.getUsername() == null || book.getUsername().equals(""))
			username = new String("");
		else
			username = book.getUsername().trim();

		// anonymous bookmarks without a password keep the default one
		if (book.getPassword() == null || book.getPassword().equals("")) {
			if (!book.getAnon())
				password = new String("");
		}
		else
			password = book.getPassword();

		// getSecurity() is an index into securityVector; OpenConnection selects its connection by
		// the same index.
		securityString = ((BasicFtp) parent.securityVector.elementAt(book.getSecurity())).getSecurityType();

		// The dialog is built before the thread because the thread sets its progress and disposes
		// it.
		cancelDialog = new MakingConnectionDialog(parent, this);
		// The bookmark keeps the text as typed; hostname, port and user name are trimmed as the
		// Open dialog does.
		connectionThread = new OpenConnection(parent,
				cancelDialog,
				book.getHostname().trim(),
				book.getPort().trim(),
				username,
				password,
				book.getSecurity(),
				securityString,
				book.getPasv(),
				book.getAnon(),
				book.getProxy(),
				book.getSSLData(),
				book.getLocalDir(),
				book.getRemoteDir());
		connectionThread.start();
	}

	/**
	 *  Stops the connection to the host from the bookmark
	 */
	protected void stopConnection() {
		debug.println("killing connection thread", 2);
		cancelDialog.getProgressBar().setValue(
				cancelDialog.getProgressBar().getMaximum());
		if (parent.getFtpNet() != null
				&& parent.getFtpNet().isConnected())
			parent.getFtpNet().disconnect();
		parent.getServerUtil().enableOpenConnectionItems();
		connectionThread.stop();
	}
}
