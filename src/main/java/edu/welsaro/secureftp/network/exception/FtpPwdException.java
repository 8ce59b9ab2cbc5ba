package edu.welsaro.secureftp.network.exception;

/**
 * PWD failed or its reply could not be read.
 */
public class FtpPwdException extends FtpException {

    /**
     * message is the reply or a description of the failure.
     */
    public FtpPwdException(String message) {
        super(message);
    }
}
