/*
 * Animates the status panel's progress bar while a remote listing loads. It polls the server
 * panel's row count about once per millisecond and shows it as a fraction of the expected total
 * until done() is called. It then sets the bar to 100, waits half a second, and resets the bar and
 * the status text.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.debug;

import javax.swing.JProgressBar;

class ServerStatusThread extends Thread {
    /**
     * Set by the listing thread and read by this one, hence volatile.
     */
    private volatile boolean done;
    private JProgressBar progressBar;
    private StatusPanel statusPanel;
    private SecureFtpApplet gui;
    private int total;
    private String message;

    public ServerStatusThread(SecureFtpApplet applet,
        StatusPanel panel, int totalCount, String statusMessage) {
        gui = applet;
        total = totalCount;
        message = statusMessage;
        done = false;
        statusPanel = panel;
        progressBar = statusPanel.getProgressBar();
    }

    public void done() {
        done = true;
    }

    public void run() {
        statusPanel.setStatus(message);
        progressBar.setValue(0);

        while (!done) {
            debug.println("progress bar at " + progressBar.getValue(), 4);

            try {
                Thread.sleep(1);
                // Progress is rows loaded divided by the expected total, scaled to the bar
                // maximum, e.g. 50 of 200 rows with a maximum of 100 gives 25.
                progressBar.setValue((int) ((double) gui.getServerPanel()
                                                       .getRowCount() / (double) total *
                    progressBar.getMaximum()));
            } catch (InterruptedException e) {
            }
        }

        try {
            progressBar.setValue(100);
            // pause before minimizing the progress bar
            Thread.sleep(500);

            // minimize the progress bar
            progressBar.setValue(0);
            statusPanel.setStatus("");
        } catch (InterruptedException e) {
        }
    }
}
