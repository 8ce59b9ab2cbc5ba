/*
 * Modal prompt that collects a username and password for a named host. The static getUserPass
 * builds the dialog, whose constructor blocks in setVisible until OK, Cancel or Escape disposes
 * it, and then reads the outcome from status and the two static fields. OK closes only when the
 * username is not blank; Cancel and Escape close the server connection and leave status false, so
 * getUserPass returns null.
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This dialog asks for a username and password for a host.
 */
public class UserPassDialog extends JDialog
{
	SecureFtpApplet parent;

	JPanel mainPanel = new JPanel();
	private String hostname;

	/**
	 * Static so getUserPass can read the entered values after the modal dialog has closed;
	 * getMainPanel replaces them for each new dialog.
	 */
	private static JTextField usernameField;
	private static JPasswordField passwordField;

	/**
	 * Starts false and only OK sets it true, so closing the window any other way also yields a
	 * null result.
	 */
	transient boolean status;


	private JPanel buttonPanel = new JPanel();

	private JButton okButton = new JButton(
			new LString("ok_button.label", "OK").getString());

	private JButton cancelButton = new JButton(
			new LString("cancel_button.label", "Cancel").getString());

	private GridBagConstraints gbc = new GridBagConstraints();

	//constructor
	public UserPassDialog(SecureFtpApplet f, String hstn)
	{
		// true makes the dialog modal, so setVisible at the end of this constructor does not
		// return until the dialog is disposed or hidden.
		super(f.getBaseFrame(), new LString("login_required.title",
				"Login required").getString(), true);
		parent = f;
		hostname = hstn;
		getContentPane().setLayout(new BorderLayout());
		// Must run before pack, since pack triggers addNotify, which requests focus on the
		// usernameField created here.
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
				// Only the trimmed username is checked: "  " beeps and keeps the dialog open,
				// while an empty password is accepted.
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
				debug.println("cancelling user/pass request", 2);
				// Cancelling drops the server connection as well as the dialog.
				parent.getServerUtil().closeConnection();
				status = false;
				dispose();
			}
		});
		addKeyListener(new KeyAdapter()
		{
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
	
	/**
	 * Overwrites and returns the single shared gbc; reusing it works because GridBagLayout copies
	 * the constraints when each component is added.
	 */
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
		mainPanel.setPreferredSize(new Dimension(315, 100));

		// Two columns, labels at gridx 1 and values at gridx 2, on rows 0, 2 and 4, each cell two
		// rows tall.
		mainPanel.add(new JLabel("  " +
				new LString("connection_info.hostname.label",
				"Hostname").getString() + ":"),
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 1, 0, 1, 2));
		mainPanel.add(new JLabel(hostname),
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 2, 0, 1, 2));
		mainPanel.add(new JLabel("  " +
				new LString("connection_info.username.label",
				"Username").getString() + ":"),
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 1, 2, 1, 2));
		usernameField = new JTextField(15);
		mainPanel.add(usernameField, 
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 2, 2, 1, 2));
		mainPanel.add(new JLabel("  " +
				new LString("open_connection.password.label",
				"Password").getString() + ":"),
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 1, 4, 1, 2));
		passwordField = new JPasswordField(15);
		mainPanel.add(passwordField,
				getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 2, 4, 1, 2));
		// With the plain Enter binding gone from each field's keymap, Enter is left to the root
		// pane, whose default button is OK.
		unSetEnterEvent(usernameField);
		unSetEnterEvent(passwordField);
		// Repeats the focus request after pending events and makes the dialog non-resizable,
		// except when java.version starts with "1.2".
		if (!System.getProperty("java.version").startsWith("1.2"))
			SwingUtilities.invokeLater(new Runnable() {
		        public void run() {
		            UserPassDialog.usernameField.requestFocus();
		            UserPassDialog.this.setResizable(false);
		        }
		    });
	}

	protected boolean getStatus()
	{
		return status;
	}
	
	/**
	 * Returns a two-element Vector, the username String followed by the password as the char[]
	 * from getPassword, or null when status is false.
	 */
	public static Vector getUserPass(SecureFtpApplet parent, String hostname)
	{
		UserPassDialog dlg = new UserPassDialog(parent, hostname);
		if(dlg.getStatus())
		{
			Vector result = new Vector();
			result.addElement(usernameField.getText());
			result.addElement(passwordField.getPassword());
			return result;
		}
		return null;
	}	

    private void unSetEnterEvent(JTextField field)
	{
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		field.getKeymap().removeKeyStrokeBinding(key);
	}
}
