/*
 * Shows a non-modal progress window for one FTP transfer and also starts that transfer. The
 * constructor builds a panel tree once through lazy getters: caption and file name on top, a 0 to
 * 100 progress bar in the middle and a data label at the bottom. It then shows the dialog, starts
 * the transfer thread and starts a TransferProgressThread that is given this dialog, the transfer
 * and the applet's local data. The Cancel button, Enter and Escape all call abortTransfer, which
 * stops the thread, asks the server to abort, refreshes both listings and disposes the dialog.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.FtpThread;
import edu.welsaro.secureftp.network.exception.FtpAbortException;
import edu.welsaro.secureftp.network.exception.FtpException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog box responsible for displaying the current transfer status of a
 * transfer in progress. Its labels and progress bar are updated during the
 * transfer.
 */
public class TransferStatusDialog extends JDialog
{
	private SecureFtpApplet gui;
	private FtpThread transfer;
	private JButton cancelButton = new JButton(
			new LString("cancel_button.label", "Cancel").getString());
	private JPanel infoPanel = null;
	private JPanel dataPanel = null;
	private JPanel xfrPanel = null;
	private JPanel xfrInfoPanel = null;
	private JPanel progPanel = null;
	private JPanel progressBarPanel = null;
	private JPanel buttonPanel = new JPanel();
	/**
	 * Range is 0 to 100; getProgressBarPanel puts it back to the minimum when that panel is first
	 * built.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private JLabel fileLabel = null;
	private JLabel dataLabel = null;

	/**
	 * Constructor for the TransferStatusDialog object
	 * 
	 * @param g Reference to the main screen
	 * @param transfer Reference to the transfer being done
	 */
	public TransferStatusDialog(SecureFtpApplet g, FtpThread transfer)
	{
		// false makes the dialog non-modal, so setVisible below returns at once and the
		// constructor goes on to start the transfer.
		super(g.getBaseFrame(), new LString("transferring_data.title",
				"Transferring Data ...").getString(), false);
		gui = g;
		// Must be assigned before getInfoPanel runs, because getXfrInfoPanel reads the caption and
		// file text from it.
		this.transfer = transfer;
		getContentPane().setLayout(new BorderLayout());
		// When java.version starts with "1.2" this step is skipped and the dialog stays resizable;
		// otherwise setResizable(false) is queued on the event thread rather than run here.
		if (!System.getProperty("java.version").startsWith("1.2"))
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					TransferStatusDialog.this.setResizable(false);
				}
		});
		getContentPane().add(getInfoPanel(), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(cancelButton);
		// Cancel is the default button, so Enter aborts just as a click would.
		SwingUtilities.getRootPane(this).
				setDefaultButton(cancelButton);
		cancelButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e) {
				abortTransfer();
			}
		});
		
		pack();
		setLocationRelativeTo(gui.getContentPane());
		
		setVisible(true);
		
		// Registered on the dialog itself, so these keys act only while the dialog has key focus;
		// Enter and Escape both abort.
		addKeyListener(new KeyAdapter()
		{
            public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_ENTER ||
				    e.getKeyCode() == KeyEvent.VK_ESCAPE)
					abortTransfer();
			}
		});
		
		//start the transfer
		this.transfer.start();
		new TransferProgressThread(this, this.transfer,
				gui.getLocalData()).start();
	}

	/*
	* Stops the transfer, aborts it on the server, refreshes both
	* listings and closes the dialog.
	*/
	final void abortTransfer()
	{
		transfer.stop();
		// If abort throws, neither listing is refreshed; both catch blocks swallow the error so
		// that dispose below still runs.
		try
		{
			gui.getFtpNet().abort();
			gui.getLocalUtil().list();
			gui.getServerUtil().list();
		}
		catch(FtpAbortException e)
		{
			// unable to abort the transfer, just close up
		}
		catch(FtpException e)
		{
			// unable to abort or list
		}
		dispose();
	}

	/**
	 * Created on the first call and reused afterwards, so the label placed in the data panel is
	 * the same object outside callers get and update.
	 */
	public JLabel getDataLabel()
	{
		if(dataLabel == null)
		{
			dataLabel = new JLabel();
			dataLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		return dataLabel;
	}

	private JPanel getDataPanel()
	{
		if(dataPanel == null)
		{
			dataPanel = new JPanel();
			dataPanel.add(getDataLabel());
		}
		return dataPanel;
	}
	
	public JLabel getFileLabel()
	{
		if(fileLabel == null)
		{
			fileLabel = new JLabel();
			fileLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		return fileLabel;
	}

	/**
	 * Builds the whole body once, with transfer info north, progress bar centre and data label
	 * south; later calls return the cached panel.
	 */
	private JPanel getInfoPanel()
	{
		if(infoPanel == null)
		{
			infoPanel = new JPanel();
			infoPanel.setPreferredSize(new Dimension(300, 100));
			infoPanel.setLayout(new BorderLayout());
			infoPanel.add(getXfrPanel(), BorderLayout.NORTH);
			infoPanel.add(getProgPanel(), BorderLayout.CENTER);
			infoPanel.add(getDataPanel(), BorderLayout.SOUTH);
		}
		return infoPanel;
	}

	private JPanel getProgPanel()
	{
		if(progPanel == null)
		{
			progPanel = new JPanel();
			progPanel.setLayout(new BorderLayout());
			progPanel.add(getProgressBarPanel(), BorderLayout.CENTER);
		}
		return progPanel;
	}
		
	public JProgressBar getProgressBar()
	{
		return progressBar;
	}

	private JPanel getProgressBarPanel()
	{
		if(progressBarPanel == null)
		{
			progressBarPanel = new JPanel();
			progressBar.setValue(progressBar.getMinimum());
			progressBarPanel.setLayout(new FlowLayout());
			progressBarPanel.add(progressBar);
		}
		return progressBarPanel;
	}

	private JPanel getXfrInfoPanel()
	{
		if(xfrInfoPanel == null)
		{
			xfrInfoPanel = new JPanel();
			xfrInfoPanel.setLayout(new BorderLayout());
			xfrInfoPanel.add(new JLabel(transfer.getLabelCaption()),
			                 BorderLayout.NORTH);
			getFileLabel().setText(transfer.getLabelText());
			xfrInfoPanel.add(getFileLabel(), BorderLayout.SOUTH);
		}
		return xfrInfoPanel;
	}
	
	private JPanel getXfrPanel()
	{
		if(xfrPanel == null)
		{
			xfrPanel = new JPanel();
			xfrPanel.setLayout(new BorderLayout());
			// The struts leave 5 pixels above and 10 on each side of the caption and file name.
			xfrPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
			xfrPanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
			xfrPanel.add(getXfrInfoPanel(), BorderLayout.CENTER);
			xfrPanel.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		}
		return xfrPanel;
	}
}
