package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.exception.FtpException;

import java.awt.Color;
import java.util.Vector;

/**
 * <code>OpenConnection</code> is used to open a connection to the host
 *
 * @see BasicFtp
 * @see FtpException
 */
class OpenConnection extends Thread {
	private boolean anon;
	private boolean pasv;
	private boolean proxy;
	private boolean ssldata;
	private int security;
	private MakingConnectionDialog cancelDialog;
	private SecureFtpApplet parent;
	private String hostName, localdir, password, port, securityName, remotedir, userName;

	/**
	 * Constructs a new <code>OpenConnection</code> object.
	 *
	 * @param applet         Temporary container for SecureFTP components
	 * @param dialog         Dialog which describes the progress when making
	 *                       connection
	 * @param hostname       Name of the host
	 * @param port           Port number of the host
	 * @param username       User name used to connect to the host
	 * @param password       Password used to connect to the host
	 * @param security       Type of security
	 * @param securityName   Name of the type of security
	 * @param pasv           Is passive mode on?
	 * @param anon           Is anonymous login on?
	 * @param proxy          Is the proxy on?
	 * @param ssldata        Is SSL on for data?
	 * @param localdir       Name of the local directory
	 * @param remotedir      Name of the remote directory
	 */
	public OpenConnection(SecureFtpApplet applet, MakingConnectionDialog dialog,
	                      String hostname, String port, String username, String password,
	                      int security, String securityName,
	                      boolean pasv, boolean anon, boolean proxy, boolean ssldata,
	                      String localdir, String remotedir) {
		// set instance data to constructor values
		parent = applet;
		cancelDialog = dialog;
		hostName = hostname;
		this.port = port;
		userName = username;
		this.password = password;
		this.security = security;
		this.securityName = securityName;
		this.pasv = pasv;
		this.anon = anon;
		this.proxy = proxy;
		this.ssldata = ssldata;
		this.localdir = localdir;
		this.remotedir = remotedir;
	}

	/**
	 * Makes a connection to the host.
	 *
	 * @see ServerUtil#setSecure(boolean)
	 */
	private void makeConnection() {
		String proxyName = null;
		String proxyPort = null;
		Vector<Object> up;
		LString noSecurityLabel = new LString("no_security.label", "None");

		parent.setFtpNet((BasicFtp) parent.securityVector.elementAt(security));

		// Security is off only when the name equals the localized "None" label.
		if (securityName.equals(noSecurityLabel.getString()))
			parent.getServerUtil().setSecure(false);
		else
			parent.getServerUtil().setSecure(true);

		parent.createServerFrame();

		debug.println("OpenConnection: hostname is " + hostName, 3);

		if (proxy) {
			proxyName = parent.getServerUtil().getSocksProxyHost();
			proxyPort = parent.getServerUtil().getSocksProxyPort();
		}

		// If username and password are empty get them from a user prompt,
		// if only the username is empty prompt for the username
		if (userName.trim().equals("") && password.trim().equals("")) {
			up = UserPassDialog.getUserPass(parent, hostName);

			// A null or empty result means the prompt was cancelled, so no connection is
			// attempted.
			if (up == null || up.isEmpty()) {
				cancelDialog.dispose();
				return;
			}

			userName = (String) up.elementAt(0);
			// Element 1 holds the password as a char array.
			password = new String((char[]) up.elementAt(1));
		} else if (userName.trim().equals("")) {
			userName = UsernameDialog.getUsername(parent, hostName);

			if (userName == null) {
				cancelDialog.dispose();
				return;
			}
		}

		// Get connection with given parameters.
		if (parent.getServerUtil().openConnection(
		    hostName,
		    port,
		    proxyName,
		    proxyPort,
		    pasv,
		    ssldata,
		    userName,
		    password)) {
			try {
				// The local directory is changed first; if the remote chdir or pwd fails, the
				// field shows "<unknown>" and the listing still goes ahead.
				if (localdir != null)
					parent.getLocalUtil().changeDir(localdir);

				if (remotedir != null)
					parent.getFtpNet().chdir(remotedir);

				parent.getFtpNet().pwd();
				parent.getServerFrame().getDirTextField().setText(
				    parent.getFtpNet().getDirName());
			}
			catch (FtpException e) {
				parent.getServerFrame().getDirTextField().setText(
				    "<" + (new LString("unknown.msg", "unknown")).getString() + ">");
			}

			// Black marks anonymous without security, red a user login without security, and blue
			// a secured connection.
			if (securityName.equals(noSecurityLabel.getString())) {
				if (anon)
					parent.getServerFrame().setConnectionColor(Color.black);
				else
					parent.getServerFrame().setConnectionColor(new Color(182, 51, 87));
			}
			else
				parent.getServerFrame().setConnectionColor(new Color(52, 102, 161));

			cancelDialog.getProgressBar().setValue(
			    cancelDialog.getProgressBar().getMaximum());

			// show the port in the title unless it is a standard one
			String portString = "";
			// 21 is assumed when the port is not numeric, e.g. "2121" gives "host:2121" while
			// "21", "990" or "abc" give just "host".
			int portNumber = 21;
			try {
				portNumber = Integer.parseInt(port);
			}
			catch (NumberFormatException e) {
			}
			if (portNumber != 21 && portNumber != 990)
				portString = ":" + port;
			parent.getServerFrame().setTitle(hostName + portString);

			try {
				parent.getFtpNet().list();
			}
			catch (FtpException e) {
				parent.getServerFrame().setStatus(
				    new LString("listing_failed.msg",
				        "Listing failed.").getString());
			}

			// The progress dialog is closed before the server frame is shown.
			cancelDialog.dispose();

			try {
				parent.getServerFrame().setVisible(true);
			}
			catch (ArrayIndexOutOfBoundsException aiobe) {
				debug.println("open conn: array index out of bounds");
			}

			parent.getServerUtil().enableCloseConnectionItems();
		}
		else {
			// On failure the open items are re-enabled and the server frame created above is
			// hidden and disposed.
			parent.getServerUtil().enableOpenConnectionItems();

			parent.getServerFrame().setVisible(false);
			parent.getServerFrame().dispose();

			cancelDialog.dispose();
		}
	}

	/**
	 * Runs the thread <code>OpenConnection()</code>. Uses
	 * <code>makeConnection()</code>.
	 */
	@Override
	public void run() {
		debug.println("making connection", 3);

		makeConnection();
	}
}
