/*
 * Signals that a path given as a directory is not one.
 */
package edu.welsaro.secureftp.data;

public class NotADirectoryException extends Exception {

	public NotADirectoryException() {
	}

	public NotADirectoryException(String excep) {
		super(excep);
	}
}
