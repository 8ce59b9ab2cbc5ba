/*
 * Reads a line-based subset of XML into a Hashtable, as Preferences.readPreferences uses it. Lines
 * before the root's opening tag are ignored, and the root's closing tag ends the read. Inside the
 * root, each line of the form <name>value</name> adds one key.
 */
package edu.welsaro.secureftp.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

public class XMLParser {
	public static Hashtable parse(BufferedReader reader, String rootElement)
		throws IOException {
		Hashtable prefs = new Hashtable();
		boolean inRoot = false;
		String dataLine;

		while ((dataLine = reader.readLine()) != null) {
			// indexOf gives -1 when there is no '<', so tagStart is 0 and the line is skipped.
			int tagStart = dataLine.indexOf('<') + 1;
			if (tagStart >= 1) {
				int tagEnd = dataLine.indexOf('>', tagStart);
				if (tagEnd >= 0) {
					String tagName = dataLine.substring(tagStart, tagEnd);
					if (tagName.equals(rootElement))
						inRoot = true;
					else
						if ((inRoot) &&
							(tagName.equals('/' + rootElement))) {
							return prefs;
						} else
							if (tagName.startsWith("/"))
							continue;

					if (inRoot) {
						String closeTag = "</" + tagName + ">";
						// The value must close on the same line: "  <width>625</width>" stores
						// width as "625", while a value split over several lines is dropped.
						int closeStart = dataLine.indexOf(closeTag, tagEnd + 1);
						if (closeStart >= 0)
							prefs.put(tagName,
								dataLine.substring(tagEnd + 1, closeStart));
					}
				}
			}
		}
		return prefs;
	}
}
