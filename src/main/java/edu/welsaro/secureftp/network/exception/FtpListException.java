package edu.welsaro.secureftp.network.exception;

/**
 * LIST or NLST failed.
 */
public class FtpListException extends FtpException {

    /**
     * message carries the reply to LIST or NLST.
     */
    public FtpListException(String message) {
        super(message);
    }
}
