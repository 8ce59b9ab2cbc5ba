/*
 * An FtpException subtype, so callers can catch a failed upload on its own.
 */
package edu.welsaro.secureftp.network.exception;

/**
 * STOR failed.
 */
public class FtpPutException extends FtpException {

    public FtpPutException(String message) {
        super(message);
    }
}
