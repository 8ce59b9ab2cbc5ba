package edu.welsaro.secureftp.network.exception;

/**
 * The server asks for an account.
 */
public class FtpNeedAccountException extends FtpException {

    /**
     * Caught along with any other FtpException.
     */
    public FtpNeedAccountException(String message) {
        super(message);
    }
}
