/*
 * Drives the shared progress bar while a local listing fills the table. run posts the message and
 * resets the bar. It then polls about every millisecond, setting the bar to the fraction of rows
 * loaded so far out of the expected total. This continues until another thread calls done. The bar
 * is then filled, held for half a second and cleared, and the status text is cleared unless
 * done(false) was used. done and updateStatus are volatile so that the run loop sees writes made
 * by the other thread.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.debug;

import javax.swing.JProgressBar;

/***
* Class that is used to display the listing thread status
*/

class LocalStatusThread extends Thread
{
    private int total;
    private volatile boolean done, updateStatus;
    private JProgressBar progressBar;
    private SecureFtpApplet gui;
    private StatusPanel statusPanel;
    private String message;

    public LocalStatusThread(SecureFtpApplet gui, StatusPanel statusPanel, int total, String message)
    {
    	this.gui = gui;
    	this.total = total;
    	this.message = message;
        done = false;
        updateStatus = true;
        this.statusPanel = statusPanel;
        progressBar = this.statusPanel.getProgressBar();
    }

    public void done()
    {
        done(true);
    }

    /**
     * Passing false ends the loop but keeps the current status message on screen.
     */
    public void done(boolean status)
    {
        done = true;
        updateStatus = status;
    }

    public void run()
    {
	statusPanel.setStatus(message);
    	progressBar.setValue(progressBar.getMinimum());
	while (!done)
	{
            debug.println("progress bar at "+progressBar.getValue(), 4);
	    try {
        	Thread.sleep(1);
        	// Sets the bar to maximum × rows / total, e.g. maximum 100 with 30 of 120 rows loaded
        	// gives 25.
        	progressBar.setValue((int)(progressBar.getMaximum()*((double)gui.getLocalPanel().getRowCount()/total)));
	    } catch (InterruptedException e) {}
	}
	try {
    	    progressBar.setValue(progressBar.getMaximum());
            Thread.sleep(500);
    	    progressBar.setValue(0);
            if (updateStatus) statusPanel.setStatus("");
	} catch (InterruptedException e) {}
    }

} //end of LocalStatusThread class
