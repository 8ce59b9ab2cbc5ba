package edu.welsaro.secureftp.network.exception;

/**
 * ABOR did not end the transfer.
 */
public class FtpAbortException extends FtpException {

    /**
     * Because this extends FtpException, catching FtpException also catches it.
     */
    public FtpAbortException(String message) {
        super(message);
    }
}
