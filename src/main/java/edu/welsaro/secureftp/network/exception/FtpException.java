package edu.welsaro.secureftp.network.exception;

/**
 * A failed FTP operation; the message is the server's reply or a description of the failure.
 */
public class FtpException extends Exception {

    /**
     * With no message, getMessage returns null, as for FtpCancelException.
     */
    public FtpException() {
    }

    public FtpException(String message) {
        super(message);
    }
}
