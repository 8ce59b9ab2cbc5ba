package edu.welsaro.secureftp.network.exception;

/**
 * The server did not greet with 220.
 */
public class FtpConnectException extends FtpException {

    /**
     * message is the server's reply or a description of the failure.
     */
    public FtpConnectException(String message) {
        super(message);
    }
}
