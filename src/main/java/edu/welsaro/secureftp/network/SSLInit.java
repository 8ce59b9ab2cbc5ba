package edu.welsaro.secureftp.network;

import java.security.SecureRandom;

/**
 * Seeds the SecureRandom for the SSL context in the background, since seeding can take long;
 * SSLFtp.connect joins this thread before it uses getRandom.
 */
public class SSLInit extends Thread {

    private SecureRandom random;

    public void run() {
        random = new SecureRandom();
        // Drawing one number forces the seeding to happen on this thread rather than at first use
        // during connect.
        random.nextInt();
    }

    public SecureRandom getRandom() {
        return random;
    }
}
