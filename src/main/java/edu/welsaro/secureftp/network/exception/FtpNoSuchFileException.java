package edu.welsaro.secureftp.network.exception;

/**
 * The named file or directory does not exist.
 */
public class FtpNoSuchFileException extends FtpException {

    /**
     * message names the missing file or holds the reply.
     */
    public FtpNoSuchFileException(String message) {
        super(message);
    }
}
