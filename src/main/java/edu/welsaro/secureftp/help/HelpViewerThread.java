package edu.welsaro.secureftp.help;

/**
 * Builds the help viewer on its own thread, so loading the help set does not hold up start-up.
 * Callers join this thread before calling getHelpViewer.
 */
public class HelpViewerThread extends Thread {

    /**
     * This field is not volatile. A join on this thread is what makes the value stored by run
     * visible to the caller.
     */
    private HelpViewer helpViewer;

    public HelpViewerThread() {
        super();
    }

    @Override
    public void run() {
        helpViewer = new HelpViewer();
    }

    /**
     * Returns the viewer, or null if run has not finished yet.
     */
    public HelpViewer getHelpViewer() {
        return helpViewer;
    }
}
