package edu.welsaro.secureftp;

/**
 * Debug output on standard error. Only messages at or below the level given by the system
 * property secureftp.debug are printed; without it nothing is.
 */
public class debug {

    /**
     * The level is read once at class load. A missing or non-numeric property gives 0, which hides
     * even the level-1 messages of println(String).
     */
    private static final int level = Integer.getInteger("secureftp.debug", 0).intValue();

    public static void println(String message) {
        println(message, 1);
    }

    public static void println(String message, int messageLevel) {
        if (messageLevel <= level) {
            System.err.println(message);
        }
    }
}
