/*
 * Runs the server utility's listing work on its own thread, ignoring any
 * ArrayIndexOutOfBoundsException it throws.
 */
package edu.welsaro.secureftp.gui;

class ServerListThread extends Thread {
    private ServerUtil util;

    public ServerListThread(ServerUtil serverUtil) {
        util = serverUtil;
    }

    public void run() {
        try {
            util.runListThread();
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
        }
    }
}
