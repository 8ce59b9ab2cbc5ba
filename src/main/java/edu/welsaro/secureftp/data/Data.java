package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.gui.FtpSecurityPanel;
import edu.welsaro.secureftp.gui.NewCertificateDialog;
import edu.welsaro.secureftp.gui.SSLSecurityPanel;
import edu.welsaro.secureftp.gui.SecureFtpApplet;
import edu.welsaro.secureftp.network.SSLInit;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * What the network code reports back to the applet: the host of the connection, the entries of a
 * listing (which also fill the Server table), the session log, the progress of a transfer and the
 * security of the session. SecureFtpApplet.init creates one for the client side and one for the
 * server side.
 */
public class Data implements Constants {

	private SecureFtpApplet gui;
	private HostInfo hostInfo;
	private Vector fileList = new Vector();
	private long transferSizeTotal;
	private long transferSizeCompleted;
	private String securityLevel;
	private X509Certificate certificate;
	private boolean certificateCheck;
	private FtpKeyStore keyStore;

	public Data(SecureFtpApplet gui) {
		this.gui = gui;
	}

	/**
	 * Adds one line of a listing. The type is taken from the first letter of perms: 'd' a
	 * directory, 'l' a link, anything else a file; no perms (a name-only listing) is unknown. A line
	 * BasicFtp could not parse comes with no name and is left out, as BasicFtp then lists again.
	 */
	public void addDirEntry(String perms, String name, String size, String date) {
		if (name == null)
			return;
		char type = '?';
		if (perms != null && perms.length() > 0)
			type = (perms.charAt(0) == 'd' || perms.charAt(0) == 'l') ? perms.charAt(0) : 'f';
		// -1 marks a size that is missing or not a number, as in a name-only listing where size is
		// null.
		long length = -1;
		try {
			length = Long.parseLong(size);
		} catch (NumberFormatException e) {
		}
		fileList.addElement(new FileEntry(type, length, name));
		// The table gets the size text as given, with "" in place of null, while FileEntry holds
		// the parsed number.
		gui.getServerPanel().buildRow(String.valueOf(type), name,
			(size == null) ? "" : size, (date == null) ? "" : date);
	}

	public void endDirEntry() {
		// The table is repainted once, after all rows of the listing have been added.
		gui.getServerPanel().repaint();
	}

	/**
	 * Called at the end of FtpGet and FtpPut: closes the Transferring dialog and lists again
	 * the side the transfer changed. It runs on the event thread after the event that opened the
	 * dialog, so the applet holds that dialog by then.
	 */
	public void endFileTransfer(final int kind) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (gui.getTransferStatusDialog() != null)
					gui.getTransferStatusDialog().dispose();
				// Any kind other than STATUS_DOWNLOAD, such as STATUS_UPLOAD, lists the server
				// side again.
				if (kind == STATUS_DOWNLOAD)
					gui.getLocalUtil().list();
				else
					gui.getServerUtil().list();
			}
		});
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public boolean getCertificateCheck() {
		return certificateCheck;
	}

	public Vector getFileList() {
		return fileList;
	}

	public FtpKeyStore getFtpKeyStore() {
		return keyStore;
	}

	public HostInfo getHostInfo() {
		return hostInfo;
	}

	public String getHostname() {
		// This throws NullPointerException if it is called before setHostInfo.
		return (String)hostInfo.get("hostname");
	}

	/**
	 * The certificate of an SSL session, or the security level of a plain one.
	 */
	public JPanel getSecurityInfoPanel() {
		// startConnection clears the certificate, so a plain connection made after an SSL one
		// shows the plain panel.
		if (certificate != null)
			return new SSLSecurityPanel(certificate);
		return new FtpSecurityPanel(securityLevel);
	}

	public SSLInit getSSLInit() {
		return gui.getSSLInit();
	}

	public long getTransferSizeCompleted() {
		return transferSizeCompleted;
	}

	public long getTransferSizeTotal() {
		return transferSizeTotal;
	}

	/**
	 * Opens the trusted-certificate keystore, the file "keystore" in the settings directory.
	 */
	public void initFtpKeyStore() throws Exception {
		keyStore = new FtpKeyStore(gui.getFtpHomeDirectory() + File.separator + "keystore",
			KEYSTORE_PASSWORD);
	}

	public void setCertificateCheck(boolean check) {
		certificateCheck = check;
	}

	public void setCommand(String command) {
		gui.getSessionLoggingFrame().getSessionTA().append(command + "\n");
	}

	public void setHostInfo(HostInfo info) {
		hostInfo = info;
	}

	public void setResponse(String response) {
		// Carriage returns are stripped so that CRLF replies show single line breaks. Unlike
		// commands, no newline is added here.
		gui.getSessionLoggingFrame().getSessionTA().append(response.replace("\r", ""));
	}

	public void startConnection(String securityType) {
		securityLevel = securityType;
		certificate = null;
	}

	/**
	 * Starts a new listing in a new Vector, since a recursive transfer may still walk the last one,
	 * and empties the Server table.
	 */
	public void startDirEntry() {
		fileList = new Vector();
		gui.getServerPanel().clearSelections();
		gui.getServerPanel().removeAllRows();
	}

	public void startFileTransfer(long size) {
		// The completed count restarts at 0 for each transfer and updateFileTransfer adds each
		// chunk. For example, 4096 + 4096 + 1808 reaches a total of 10000.
		transferSizeTotal = size;
		transferSizeCompleted = 0;
	}

	public void startSSLConnection(X509Certificate cert) {
		certificate = cert;
	}

	public boolean trustNewCertificate(X509Certificate cert) {
		return NewCertificateDialog.processCertificate(gui);
	}

	public void updateFileTransfer(long bytes) {
		transferSizeCompleted += bytes;
	}
}
