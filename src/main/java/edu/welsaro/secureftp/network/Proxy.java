package edu.welsaro.secureftp.network;

/**
 * Sets or clears the JVM's SOCKS proxy, through which every socket opened afterwards, control and
 * data connections alike, is made.
 */
public class Proxy {

    public static void setProxy(String host, String port) {
        System.setProperty("socksProxyHost", host);
        System.setProperty("socksProxyPort", port);
    }

    public static void unsetProxy() {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
    }
}
