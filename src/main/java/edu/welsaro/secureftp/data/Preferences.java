package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.debug;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class for encapsulating the user preferences.  A Preferences is a hashtable
 * of preference key/value pairs;  values are stored as Strings.
 */
public class Preferences implements Constants {

	String file;
	Hashtable prefs;

	public Preferences(String preferencesFile) {
		this.file = preferencesFile;
		prefs = new Hashtable();
	}

	public int getHeight() {
		try {
			return Integer.parseInt((String)prefs.get("height"));
		} catch (Exception e) {
			return 500;
		}
	}

	public String getHttpProxyHost() {
		return (String)prefs.get("http_proxy_host");
	}

	public String getHttpProxyPort() {
		return (String)prefs.get("http_proxy_port");
	}

	public int getInternalHeight() {
		try {
			return Integer.parseInt((String)prefs.get("internal_height"));
		} catch (Exception e) {
			return getHeight() - 100;
		}
	}

	public int getInternalWidth() {
		try {
			return Integer.parseInt((String)prefs.get("internal_width"));
		} catch (Exception e) {
			return getWidth() / 2 - 10;
		}
	}

	public String getSocksProxyHost() {
		return (String)prefs.get("socks_proxy_host");
	}

	public String getSocksProxyPort() {
		return (String)prefs.get("socks_proxy_port");
	}

	public Color getThemeColor() {
		try {
			return new Color(Integer.parseInt(
				 (String)prefs.get("theme_color")));
		} catch (Exception e) {
			return null;
		}
	}

	public int getThemeIndex() {
		try {
			return Integer.parseInt(
				 (String)prefs.get("theme_index"));
		} catch (Exception e) {
			return 0;
		}
	}

	public int getTransferMode() {
		try {
			return Integer.parseInt(
				 (String)prefs.get("transfer_mode"));
		} catch (Exception e) {
			return 0;
		}
	}

	public int getWidth() {
		try {
			return Integer.parseInt((String)prefs.get("width"));
		} catch (Exception e) {
			return 625;
		}
	}

	public void readPreferences() throws Exception {
		BufferedReader is = null;
		try {
			is = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			debug.println("preferences file does not exist, " +
						  "using defaults");
			return;
		}

		prefs = XMLParser.parse(is, "preferences");
		is.close();
	}

	public void setHeight(int h) {
		prefs.put("height", Integer.toString(h));
	}

	public void setHttpProxyHost(String host) {
		prefs.put("http_proxy_host", host);
	}

	public void setHttpProxyPort(String port) {
		prefs.put("http_proxy_port", port);
	}

	public void setInternalHeight(int h) {
		prefs.put("internal_height", Integer.toString(h));
	}

	public void setInternalWidth(int w) {
		prefs.put("internal_width", Integer.toString(w));
	}

	public void setSocksProxyHost(String socksHost) {
		prefs.put("socks_proxy_host", socksHost);
	}

	public void setSocksProxyPort(String socksPort) {
		prefs.put("socks_proxy_port", socksPort);
	}

	public void setThemeColor(Color c) {
		prefs.put("theme_color", Integer.toString(c.getRGB()));
	}

	public void setThemeIndex(int index) {
		prefs.put("theme_index", Integer.toString(index));
	}

	public void setTransferMode(int i) {
		prefs.put("transfer_mode", Integer.toString(i));
	}

	public void setWidth(int w) {
		prefs.put("width", Integer.toString(w));
	}

	public void writePreferences() throws Exception {
		PrintWriter os = new PrintWriter(new FileWriter(file), true);

		os.println("<?xml version=\"1.0\">\n\n<!-- This is a generated file.  Do not edit! -->\n\n<!DOCTYPE preferences SYSTEM \"preferences.dtd\">\n");
		os.println("<preferences>");
		Enumeration k = prefs.keys();
		while (k.hasMoreElements()) {
			Object key = k.nextElement();
			os.println("  <" + key + ">" + prefs.get(key) +
						"</" + key + ">");
		}
		os.println("</preferences>\n");
		os.close();
	}
} // Preferences
