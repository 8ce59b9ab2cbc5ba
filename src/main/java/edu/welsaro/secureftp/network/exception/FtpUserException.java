/*
 * An FtpException subtype, so callers can catch a rejected user name on its own.
 */
package edu.welsaro.secureftp.network.exception;

/**
 * USER was refused.
 */
public class FtpUserException extends FtpException {

    public FtpUserException(String message) {
        super(message);
    }
}
