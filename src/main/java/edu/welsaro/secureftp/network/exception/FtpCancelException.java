package edu.welsaro.secureftp.network.exception;

/**
 * The user cancelled the operation.
 */
public class FtpCancelException extends FtpException {
}
