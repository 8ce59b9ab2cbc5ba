package edu.welsaro.secureftp.network.exception;

/**
 * The server refused the user name and password (reply 530 to PASS).
 */
public class FtpBadLoginException extends FtpException {

    /**
     * There is no message, so getMessage returns null.
     */
    public FtpBadLoginException() {
    }
}
