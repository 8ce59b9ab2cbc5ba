/*
 * Animates a progress bar without end from a background thread, touching the bar only on the Swing
 * event thread. It reads the minimum and maximum once, resets the bar, then every 250 ms reads the
 * value and raises it by 25, dropping back to 0 once it reaches the maximum. The value fields are
 * shared between this thread and the runnables.
 */
package edu.welsaro.secureftp.gui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressThread extends Thread {

	JProgressBar progressBar;

	Runnable getValue, setValue, getMin, getMax;

	int minValue, maxValue, value, currentValue;

	public ProgressThread(JProgressBar progressBar) {
		this.progressBar = progressBar;

		getValue = new Runnable() {
			public void run() {
				currentValue = ProgressThread.this.progressBar.getValue();
			}
		};

		setValue = new Runnable() {
			public void run() {
				ProgressThread.this.progressBar.setValue(value);
			}
		};

		getMin = new Runnable() {
			public void run() {
				minValue = ProgressThread.this.progressBar.getMinimum();
			}
		};

		getMax = new Runnable() {
			public void run() {
				maxValue = ProgressThread.this.progressBar.getMaximum();
			}
		};

	}

	public void run() {
		try {

			// invokeAndWait is used so minValue and maxValue are filled in before they are read on
			// the next lines.
			SwingUtilities.invokeAndWait(getMin);
			SwingUtilities.invokeAndWait(getMax);

			value = minValue;

			SwingUtilities.invokeLater(setValue);

		} catch (InvocationTargetException e) {
		} catch (InterruptedException ie) {
		}

		while (true) {
			try {
				Thread.sleep(250);

				try {
					SwingUtilities.invokeAndWait(getValue);
				} catch (InvocationTargetException e) {
				} catch (InterruptedException ie) {
				}

				// increment the progress bar
				if (currentValue < maxValue) {
					// With a maximum of 100 the bar shows 0, 25, 50, 75, 100, then goes back to 0
					// on the following tick.
					value = currentValue + 25;
					SwingUtilities.invokeLater(setValue);
				}

				// reset the progress bar
				else {
					// The interrupt catches inside the loop swallow the exception, so the loop
					// keeps running after an interrupt.
					currentValue = 0;
					value = 0;
					SwingUtilities.invokeLater(setValue);
				}

			} catch (InterruptedException e) {
			}
		}
	}

}
