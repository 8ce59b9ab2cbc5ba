package edu.welsaro.secureftp.network.exception;

/**
 * The name given to CWD is not a directory.
 */
public class FtpNotADirectoryException extends FtpException {

    /**
     * message is the reply to CWD.
     */
    public FtpNotADirectoryException(String message) {
        super(message);
    }
}
