/*
 * Polls a running transfer and mirrors its progress into a status dialog until the transfer thread
 * ends. Each pass reads the progress bar's range on the Swing event thread with invokeAndWait and
 * sleeps briefly. It then reads the completed and total byte counts, scales them into that range
 * and queues the bar updates with invokeLater. The fields minValue, maxValue and value carry these
 * numbers between this thread and the queued Runnables.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.data.FtpThread;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 *  Handles the logic that keeps the transfer progress meter and label
 *  up to date.
 */
class TransferProgressThread extends Thread
{
    // reference to the transferstatus dialog
    TransferStatusDialog parent;

    // the transfer thread being monitored
    FtpThread transfer;

    // reference to the file transfer progress data
    Data stats;
    
    /**
     * Built once in the constructor and reused on every poll; they read or write the int fields
     * below.
     */
    Runnable getMin;
    Runnable getMax;
    Runnable setValue;
    Runnable paintString;
    Runnable dontPaintString;
    int minValue;
    int maxValue;
    int value;

    public TransferProgressThread(TransferStatusDialog parent, FtpThread transfer, Data stats)
    {
        this.parent = parent;
        this.transfer = transfer;
        this.stats = stats;
	setValue = new Runnable() {
	    public void run() {
		parent.getProgressBar().setValue(value);
	    }
	};
	getMin = new Runnable() {
	    public void run() {
		JProgressBar progressBar = parent.getProgressBar();
		minValue = progressBar.getMinimum();				     
	    }
	};
	getMax = new Runnable() {
	    public void run() {
		JProgressBar progressBar = parent.getProgressBar();
		maxValue = progressBar.getMaximum();
	    }
	};
	paintString = new Runnable() {
	    public void run() {
		parent.getProgressBar().setStringPainted(true);
	    }
	};

	dontPaintString = new Runnable() {
	    public void run() {
		parent.getProgressBar().setStringPainted(false);
	    }
	};
    }

    /**
     * Chooses the units. A negative total, or one smaller than completed, shows KBytes with an
     * unknown total. Totals under 1000 show plain bytes. Otherwise both numbers are divided by
     * 1000 and shown with one decimal, so 1500 of 2500 reads 1.5 of 2.5 KBytes.
     */
    private String formatDataLabel(long completed, long total) {
	LString string;
	NumberFormat nf = NumberFormat.getInstance();
	nf.setMinimumFractionDigits(1);
	nf.setMaximumFractionDigits(1);
	if ((total < 0) || (completed > total)) {
	    string = new LString("transferring_data.kbytes.msg", "Transferring [^0] of [^1] KBytes");
	    string.replace(0, nf.format(completed/1000.0));
	    string.replace(1, new StringBuffer("<").append(new LString("unknown.msg","unknown").getString()).append(">").toString());
	} else {
	    if (total < 1000) {
		string =  new LString("transferring_data.bytes.msg", "Transferring [^0] of [^1] Bytes");
		string.replace(0, String.valueOf(completed));
		string.replace(1, String.valueOf(total));
	    } 
	    else {
		string = new LString("transferring_data.kbytes.msg", "Transferring [^0] of [^1] KBytes");
		string.replace(0, nf.format(completed/1000.0));
		string.replace(1, nf.format(total/1000.0));
	    }
	}
	return string.getString();
    }

    public void run()
    {
        long total;
        long size;

        // Liveness is checked only at the top of each pass, so the loop ends on the first check
        // after the transfer thread dies.
        while (transfer.isAlive())
        {

	    try {
		SwingUtilities.invokeAndWait(getMin);
		SwingUtilities.invokeAndWait(getMax);
	    } catch (InvocationTargetException e) {
	    } catch (InterruptedException e) {
	    }

	    try
            {
	        Thread.sleep(3); // short polling interval


		// set the label
                parent.getFileLabel().setText(transfer.getLabelText());

                size = stats.getTransferSizeCompleted();
                total = stats.getTransferSizeTotal();



                // update the progress bar
		if ((total > 0)  &&
		    (size <= total)) {
		    // Scales into the bar's maximum: with maxValue 100, 250 of 1000 bytes gives 25. The
		    // size <= total check keeps the result within the range.
		    value = (int)(maxValue * ((double)size / (double)total));
		    SwingUtilities.invokeLater(setValue);
		    SwingUtilities.invokeLater(paintString);

		}
		else {
		    // A zero or negative total, or a completed count past the total, parks the bar at its
		    // minimum and hides the percentage text.
		    value = minValue;
		    SwingUtilities.invokeLater(setValue);
		    SwingUtilities.invokeLater(dontPaintString);
		}

		// set the data label
		parent.getDataLabel().setText(formatDataLabel(size, total));

            }
            catch (InterruptedException e) { ;}
        }
    }
}
