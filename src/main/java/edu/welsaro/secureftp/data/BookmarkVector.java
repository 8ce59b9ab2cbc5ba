package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The bookmarks, in menu order, and the file they are kept in: one &lt;bookmark&gt; element per
 * bookmark, one field a line, in the form Preferences writes. A null field is not written.
 */
public class BookmarkVector extends Vector {

	String file;

	public BookmarkVector(String bookmarksFile) {
		this.file = bookmarksFile;
	}

	public void addBookmark(Bookmark bookmark) {
		addElement(bookmark);
	}

	public void readFromDisk() throws IOException {
		BufferedReader is = null;
		try {
			is = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			debug.println("bookmarks file does not exist, no bookmarks");
			return;
		}

		Hashtable b;
		while (!(b = XMLParser.parse(is, "bookmark")).isEmpty()) {
			int security = 0;
			try {
				security = Integer.parseInt((String)b.get("security"));
			} catch (NumberFormatException e) {
			}
			addElement(new Bookmark((String)b.get("name"), (String)b.get("hostname"),
				(String)b.get("port"), (String)b.get("username"), (String)b.get("password"),
				security, "true".equals(b.get("pasv")), "true".equals(b.get("anon")),
				"true".equals(b.get("proxy")), "true".equals(b.get("ssldata")),
				(String)b.get("localdir"), (String)b.get("remotedir")));
		}
		is.close();
	}

	public void writeToDisk() throws IOException {
		PrintWriter os = new PrintWriter(new FileWriter(file));

		os.println("<?xml version=\"1.0\">\n\n<!-- This is a generated file.  Do not edit! -->\n");
		for (int i = 0; i < size(); i++) {
			Bookmark b = (Bookmark)elementAt(i);
			os.println("<bookmark>");
			writeField(os, "name", b.getName());
			writeField(os, "hostname", b.getHostname());
			writeField(os, "port", b.getPort());
			writeField(os, "username", b.getUsername());
			if (b.getPassword() != null && !b.getPassword().equals(""))
				writeField(os, "password", b.getPassword());
			writeField(os, "security", Integer.toString(b.getSecurity()));
			writeField(os, "pasv", String.valueOf(b.getPasv()));
			writeField(os, "anon", String.valueOf(b.getAnon()));
			writeField(os, "proxy", String.valueOf(b.getProxy()));
			writeField(os, "ssldata", String.valueOf(b.getSSLData()));
			writeField(os, "localdir", b.getLocalDir());
			writeField(os, "remotedir", b.getRemoteDir());
			os.println("</bookmark>\n");
		}
		os.close();
		if (os.checkError())
			throw new IOException("Failed to write " + file);
	}

	private void writeField(PrintWriter os, String tag, String value) {
		if (value != null)
			os.println("  <" + tag + ">" + value + "</" + tag + ">");
	}
}
