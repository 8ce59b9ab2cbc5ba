/*
 * Holds the settings of one saved connection as plain fields. BookmarkVector builds each one from
 * a parsed <bookmark> element and writes it back field by field, leaving out null strings and an
 * empty password.
 */
package edu.welsaro.secureftp.data;

/**
 * A saved connection. security is the index into the Open dialog's security choice (0 None,
 * 1 SSL).
 */
public class Bookmark {

	private String name;
	private String hostname;
	/**
	 * The port is kept as the text read from the file. It is not parsed here, so it may be empty
	 * or not a number.
	 */
	private String port;
	private String username;
	/**
	 * BookmarkVector leaves this out of the file when it is null or empty, so such a bookmark
	 * reads back with a null password.
	 */
	private String password;
	private int security;
	private boolean pasv;
	private boolean anon;
	private boolean proxy;
	private boolean sslData;
	/**
	 * localDir and remoteDir have no setters, so only the constructor sets them.
	 */
	private String localDir;
	private String remoteDir;

	/**
	 * The arguments come in field order and are stored without checks, so any of the strings may
	 * be null.
	 */
	public Bookmark(String name, String hostname, String port, String username,
			String password, int security, boolean pasv, boolean anon, boolean proxy,
			boolean sslData, String localDir, String remoteDir) {
		this.name = name;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.security = security;
		this.pasv = pasv;
		this.anon = anon;
		this.proxy = proxy;
		this.sslData = sslData;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
	}

	public boolean getAnon() {
		return anon;
	}

	public String getHostname() {
		return hostname;
	}

	public String getLocalDir() {
		return localDir;
	}

	public String getName() {
		return name;
	}

	public boolean getPasv() {
		return pasv;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	public boolean getProxy() {
		return proxy;
	}

	public String getRemoteDir() {
		return remoteDir;
	}

	public int getSecurity() {
		return security;
	}

	public boolean getSSLData() {
		return sslData;
	}

	public String getUsername() {
		return username;
	}

	public void setAnon(boolean anon) {
		this.anon = anon;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPasv(boolean pasv) {
		this.pasv = pasv;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setProxy(boolean proxy) {
		this.proxy = proxy;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public void setSSLData(boolean sslData) {
		this.sslData = sslData;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
