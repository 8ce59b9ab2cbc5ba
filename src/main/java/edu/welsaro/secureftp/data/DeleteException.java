package edu.welsaro.secureftp.data;

/**
 * Reports items that a remote delete could not remove.
 */
public class DeleteException extends Exception {

	/**
	 * excep becomes the text that getMessage returns.
	 */
	public DeleteException(String excep) {
		super(excep);
	}
}
