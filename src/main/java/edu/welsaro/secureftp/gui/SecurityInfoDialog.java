package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Base dialog for security info. Subclasses override getButtons and addButtonListeners to fill
 * buttonPanel. Both are no-ops here.
 */
public class SecurityInfoDialog extends JDialog implements Constants
{

	protected SecureFtpApplet parent;
	protected GridBagConstraints gbc;
	protected JPanel buttonPanel;

	/**
	 *  Constructs the security info dialog
	 *
	 *@param  parent		root object
	 *@param  name			title of the dialog
	 *@param  modal			set dialog as modal or not
	 */
	public SecurityInfoDialog(SecureFtpApplet parent, String name, 
		boolean modal)
	{
		super(parent.getBaseFrame(), name, modal);
		this.parent = parent;
		gbc = new GridBagConstraints();
		this.getContentPane().setLayout(new BorderLayout());

		/* do not allow dialog to be resized if jdk is not 1.2 */
		if (!System.getProperty("java.version").startsWith("1.2"))
		{
			// Queued on the event thread. If the dialog is modal, setVisible below blocks, and
			// this runs while the dialog is showing.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setResizable(false);
				}
			});
		}

		/* create the panel for the buttons */
		buttonPanel = new JPanel();
		// getButtons must create the buttons before addButtonListeners wires them. Both run inside
		// this constructor, before any subclass field initializers have run.
		buttonPanel.setLayout(new FlowLayout());

		/* get buttons to be displayed */
		getButtons();

		/* add event listeners to the buttons */
		addButtonListeners();

		this.getContentPane().add(parent.getLocalData().getSecurityInfoPanel(),
			BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Packed before positioning so centering uses the final size.
		this.pack();
		this.setLocationRelativeTo(parent.getContentPane());
		// For a modal dialog this blocks, so the constructor returns only after the dialog is
		// closed.
		this.setVisible(true);
	}

	protected void addButtonListeners()
	{
		return;
	}

	protected void getButtons()
	{
		return;
	}

	/**
	 * Handy method for packing the gbc object with the relevant information
	 *
	 * @param  fill  fill direction
	 * @param  anchor  anchor type
	 * @param  weightx  x weighting
	 * @param  weighty  y weighting
	 * @param  gridx  x position in grid
	 * @param  gridy  y position in grid
	 * @param  gridwidth  grid width
	 * @param  gridheight  grid height
	 * @return  a gridbagconstraints instance used to constrain grid objects
	 */
	protected GridBagConstraints getGBC(int fill, int anchor, double weightx,
		double weighty, int gridx, int gridy, int gridwidth, int gridheight)
	{

		// Each call overwrites and returns the same shared object, so it must be used before the
		// next call.
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;

		return gbc;
	}

	/**
	 * Unsets an event that was tied to the enter key
	 *
	 * @param textField	The text field to unset the enter event from
	 */
	protected void unSetEnterEvent(JTextField textField)
	{
		// Plain Enter with no modifiers.
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		textField.getKeymap().removeKeyStrokeBinding(k);
	}
}
