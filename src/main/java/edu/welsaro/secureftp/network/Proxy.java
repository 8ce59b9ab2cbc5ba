package edu.welsaro.secureftp.network;

/**
 * Sets or clears the JVM's SOCKS proxy, through which every socket opened afterwards, control and
 * data connections alike, is made.
 */
public class Proxy {

    /**
     * host and port must not be null, because System.setProperty throws NullPointerException on a
     * null value.
     */
    public static void setProxy(String host, String port) {
        System.setProperty("socksProxyHost", host);
        System.setProperty("socksProxyPort", port);
        // empty, so that the JVM does not bypass the proxy for localhost and 127.*
        System.setProperty("socksNonProxyHosts", "");
    }

    /**
     * The keys are removed entirely, so later sockets connect directly.
     */
    public static void unsetProxy() {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
        System.clearProperty("socksNonProxyHosts");
    }
}
