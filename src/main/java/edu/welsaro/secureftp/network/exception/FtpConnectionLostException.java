package edu.welsaro.secureftp.network.exception;

/**
 * The control connection was closed or lost.
 */
public class FtpConnectionLostException extends FtpException {

    /**
     * Callers that catch FtpException also catch this one.
     */
    public FtpConnectionLostException(String message) {
        super(message);
    }
}
