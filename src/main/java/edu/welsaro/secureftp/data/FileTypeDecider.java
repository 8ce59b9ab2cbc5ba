package edu.welsaro.secureftp.data;

/**
 * Decides from a file name's extension whether the Auto transfer mode sends it as text (TYPE A)
 * or as binary (TYPE I).
 */
public class FileTypeDecider {

	private static final String[] textExtensions = {
		"txt", "text", "htm", "html", "shtml", "xml", "xsl", "css", "js", "csv", "tsv",
		"java", "c", "h", "cc", "cpp", "hpp", "pl", "pm", "py", "sh", "bat", "php", "asp",
		"jsp", "sql", "properties", "ini", "cfg", "conf", "log", "tex", "rtf", "ps", "dtd"
	};

	private String filename;

	public FileTypeDecider(String filename) {
		this.filename = filename;
	}

	public boolean isTextType() {
		if (filename == null)
			return false;
		int dot = filename.lastIndexOf('.');
		if (dot < 0)
			return false;
		// Only the text after the last dot counts, and case is ignored: "a.tar.TXT" is text, but
		// "a.txt.gz" is not. A trailing dot gives an empty extension, which is binary.
		String ext = filename.substring(dot + 1).toLowerCase();
		for (int i = 0; i < textExtensions.length; i++) {
			if (textExtensions[i].equals(ext))
				return true;
		}
		return false;
	}
}
