package edu.welsaro.secureftp.data;

/**
 * One entry of a listing: its type ('f' file, 'd' directory, 'l' link, '?' unknown), its size in
 * bytes and its name.
 */
public class FileEntry {

	private char type;
	/**
	 * The size is -1 when the listing gave no size or one that is not a number, as
	 * Data.addDirEntry sets it.
	 */
	private long size;
	private String name;

	public FileEntry(char type, long size, String name) {
		this.type = type;
		this.size = size;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public char getType() {
		return type;
	}
}
