package edu.welsaro.secureftp.data;

/**
 * What a drag between the local and the server table carries: the name of the panel it comes from
 * ("local" or "server") and the entries dragged.
 */
public class DropObject {

	private String owner;
	/**
	 * The array is stored as passed, not copied, so later changes to it show through getFiles.
	 */
	private FileEntry[] files;

	public DropObject(String owner, FileEntry[] files) {
		this.owner = owner;
		this.files = files;
	}

	public FileEntry[] getFiles() {
		return files;
	}

	public String getOwner() {
		return owner;
	}
}
