package edu.welsaro.secureftp;

/**
 * Values shared by the classes that implement this interface: the network states that
 * SecureFtpApplet.getNetworkStatus reports and the password of the trusted-certificate keystore.
 */
public interface Constants {

    /**
     * STATUS_FREE means no network operation is running. Data.endFileTransfer checks for
     * STATUS_DOWNLOAD to choose which side to list again.
     */
    public static final int STATUS_FREE = 0;
    public static final int STATUS_UPLOAD = 1;
    public static final int STATUS_DOWNLOAD = 2;
    public static final int STATUS_CHANGEDIR = 3;
    public static final int STATUS_LIST = 4;
    public static final int STATUS_MAKEDIR = 5;
    public static final int STATUS_RENAME = 6;
    public static final int STATUS_DELETE = 7;
    public static final int STATUS_PWD = 8;

    public static final char[] KEYSTORE_PASSWORD = "secureftp".toCharArray();
}
