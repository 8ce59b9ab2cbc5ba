/*
 * An FtpException subtype, so callers can catch a rejected password on its own.
 */
package edu.welsaro.secureftp.network.exception;

/**
 * PASS was refused.
 */
public class FtpPassException extends FtpException {

    public FtpPassException(String message) {
        super(message);
    }
}
