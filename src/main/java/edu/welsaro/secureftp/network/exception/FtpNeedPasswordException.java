package edu.welsaro.secureftp.network.exception;

/**
 * The server asks for a password.
 */
public class FtpNeedPasswordException extends FtpException {

    /**
     * Caught along with any other FtpException.
     */
    public FtpNeedPasswordException(String message) {
        super(message);
    }
}
