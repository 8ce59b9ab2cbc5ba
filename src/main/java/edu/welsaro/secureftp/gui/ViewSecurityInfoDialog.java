package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * A subclass of SecurityInfoDialog that modifies the buttons to just OK.
 */
public class ViewSecurityInfoDialog extends SecurityInfoDialog
	implements Constants
{
	private JButton okButton;

	/**
	 * Constructor for the ViewSecurityInfoDialog object.
	 * 
	 * @param parent The parent
	 * @param title Title of the dialog frame
	 * @param modal Whether the dialog is modal
	 */
	public ViewSecurityInfoDialog(SecureFtpApplet parent,
			                      String title, boolean modal)
	{
		super(parent, title, modal);
		// The dialog is made non-resizable directly here, with no runtime version check.
		setResizable(false);
	}

	/**
	 * Adds the onClick listeners to the buttons.
	 */
	protected void addButtonListeners()
	{
		// OK only closes the dialog. The inherited choice logic is replaced by a view-only
		// acknowledgement.
		okButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		addKeyListener(new KeyAdapter()
		{
            public void keyPressed(KeyEvent e)
			{
				// Enter and Escape both just dismiss, since there is nothing to accept or reject.
				if(e.getKeyCode() == KeyEvent.VK_ENTER ||
				    e.getKeyCode() == KeyEvent.VK_ESCAPE)
					dispose();
			}
		});
	}

	/**
	 * Gets the OK button.
	 */
	protected void getButtons()
	{
		// The null check means repeated calls reuse one button instead of creating a new one each
		// time.
		if(okButton == null)
			okButton = new JButton(new LString("ok_button.label", "OK")
				.getString());
		buttonPanel.add(okButton);
		// Makes OK the default button, so Enter on the root pane dismisses the dialog.
		SwingUtilities.getRootPane(this).
			setDefaultButton(okButton);
	}
}
