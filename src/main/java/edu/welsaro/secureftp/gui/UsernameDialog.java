/*
 * Modal prompt for a username alone, shown with a title and message chosen by the caller. Both
 * static getUsername overloads lead to building the dialog, wait while its constructor blocks in
 * setVisible, then return the static field's text if OK set status, or null after Cancel, Escape
 * or closing the window. Cancel and Escape also close the server connection.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This dialog asks for a username only.
 */
public class UsernameDialog extends JDialog
{
	SecureFtpApplet parent;

	JPanel mainPanel = new JPanel();
	private String usernameMessage;

	/**
	 * Static so the static getUsername can read it once the dialog is gone; getMainPanel replaces
	 * it for every new dialog.
	 */
	private static JTextField usernameField;

	transient boolean status;

	private JPanel buttonPanel = new JPanel();

	private JButton okButton = new JButton(
			new LString("ok_button.label", "OK").getString());

	private JButton cancelButton = new JButton(
			new LString("cancel_button.label", "Cancel").getString());

	private GridBagConstraints gbc = new GridBagConstraints();

	//constructor
	public UsernameDialog(SecureFtpApplet f, String title, String msg)
	{
		super(f.getBaseFrame(), title, true);
		parent = f;
		getContentPane().setLayout(new BorderLayout());
		// Skipped when java.version starts with "1.2"; otherwise setResizable(false) runs later on
		// the event thread.
		if (!System.getProperty("java.version").startsWith("1.2"))
			SwingUtilities.invokeLater(new Runnable() {
		        public void run() {
		            UsernameDialog.this.setResizable(false);
		        }
		    });
		usernameMessage = msg;
		// Creates usernameField before pack, whose addNotify call requests focus on it.
		getMainPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		addButtonListeners();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent.getContentPane());
		setVisible(true);
	}

	private void addButtonListeners()
	{
		SwingUtilities.getRootPane(this).
				setDefaultButton(okButton);
		okButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
				// Input that is blank after trimming, such as "   ", only beeps; the text returned
				// later is not trimmed, so " bob " comes back with its spaces.
				if(!usernameField.getText().trim().equals(""))
				{
					status = true;
					dispose();
				}
				else
					getToolkit().beep();
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
				debug.println("cancelling username request", 2);
				parent.getServerUtil().closeConnection();
				status = false;
				dispose();
			}
		});
		// Registered on the dialog, so Escape closes it only while the dialog itself has key
		// focus.
		addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					parent.getServerUtil().closeConnection();
					status = false;
					dispose();
				}
			}
		});
	}

	public void addNotify()
	{
		super.addNotify();
		usernameField.requestFocus();
	}

	private GridBagConstraints getGBC(int fill, int anchor,
			double wx, double wy, int gridx, int gridy,
			int gridwidth, int gridheight)
	{
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		return gbc;
	}

	private void getMainPanel()
	{
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setPreferredSize(new Dimension(315, 70));
		// Message label at cell 0,0, two rows tall; the field sits below it at row 2, four columns
		// wide and centred.
		mainPanel.add(new JLabel("  " + usernameMessage),
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 1, 2));
		usernameField = new JTextField(15);
		mainPanel.add(usernameField, 
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.CENTER, 1.0, 1.0, 0, 2, 4, 1));
		// Enter is no longer bound in the field's keymap, so it reaches the root pane and its
		// default OK button.
		unSetEnterEvent(usernameField);
	}

	protected boolean getStatus()
	{
		return status;
	}

	/**
	 * The default text holds a [^0] marker; replace is called with index 0 and the host name, and
	 * a colon is appended before the message goes to the other overload.
	 */
	public static String getUsername(SecureFtpApplet parent, String hostname)
	{
		LString msg = new LString("username_for_host.msg",
				"Enter your username for \"[^0]\"");
		msg.replace(0, hostname);
		return getUsername(parent,
				new LString("username_required.title",
				"Username required").getString(), msg.getString() + ":");
	}

	public static String getUsername(SecureFtpApplet parent, String title,
	                                 String lmsg)
	{
		UsernameDialog dlg = new UsernameDialog(parent, title, lmsg);
		if(dlg.getStatus())
			return usernameField.getText();
		else
			return null;
	}

    private void unSetEnterEvent(JTextField field)
	{
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		field.getKeymap().removeKeyStrokeBinding(key);
	}
}
