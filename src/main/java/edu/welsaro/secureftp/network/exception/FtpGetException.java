/*
 * An FtpException subtype, so callers can catch a failed download on its own.
 */
package edu.welsaro.secureftp.network.exception;

/**
 * RETR failed.
 */
public class FtpGetException extends FtpException {

    public FtpGetException(String message) {
        super(message);
    }
}
