/*
 * Shows a modal password prompt and returns what was typed. Because the dialog is modal,
 * setVisible in the constructor blocks until OK, Cancel or Escape disposes it, and the static
 * getPassword then reads the result. OK sets status to true. Cancel and Escape close the server
 * connection and set it false, which makes getPassword return null. The field is static so the
 * static method can reach it once the dialog object has gone.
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PasswordDialog extends JDialog {

	SecureFtpApplet parent;

	JPanel mainPanel = new JPanel();

	private String passMessage;

	/**
	 * Static and replaced by every new dialog, so getPassword reads the field of the most recently
	 * built dialog.
	 */
	private static JPasswordField passwordField;

	/**
	 * True only after OK; it stays false when the dialog is closed any other way.
	 */
	transient boolean status;

	private JPanel buttonPanel = new JPanel();

	private JButton okButton = new JButton(new LString("ok_button.label", "OK")
			.getString());

	private JButton cancelButton = new JButton(new LString(
			"cancel_button.label", "Cancel").getString());

	private GridBagConstraints gbc = new GridBagConstraints();

	public PasswordDialog(SecureFtpApplet parent, String title,
			String passMessage) {
		super(parent.getBaseFrame(), title, true);
		this.parent = parent;

		getContentPane().setLayout(new BorderLayout());
		if (!System.getProperty("java.version").startsWith("1.2")) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setResizable(false);
				}
			});
		}

		// Build the main panel
		this.passMessage = passMessage;
		// Must come before addButtonListeners, which attaches a key listener to the password field
		// created here.
		getMainPanel();

		// Build the button panel
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		addButtonListeners();

		// Add the panels to the dialog and display it
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(this.parent.getContentPane());
		// Blocks here until the dialog is disposed, since it was constructed as modal.
		setVisible(true);
	}

	private void addButtonListeners() {
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				status = true;
				dispose();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debug.println("cancelling passwd request", 2);
				// Cancelling the prompt also ends the server connection, not just this dialog.
				parent.getServerUtil().closeConnection();
				status = false;
				dispose();
			}
		});

		// Escape is caught only while the password field has focus. It behaves like Cancel.
		passwordField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					parent.getServerUtil().closeConnection();
					status = false;
					dispose();
				}
			}
		});
	}

	/**
	 * Focus is requested once the dialog's native peer exists, so the caret starts in the password
	 * field.
	 */
	public void addNotify() {
		super.addNotify();
		passwordField.requestFocus();
	}

	/**
	 * Overwrites and returns one shared constraints object. Reusing it between add calls works
	 * because GridBagLayout copies the constraints when a component is added.
	 */
	private GridBagConstraints getGBC(int fill, int anchor, double wx,
			double wy, int x, int y, int sx, int sy) {
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = sx;
		gbc.gridheight = sy;
		return gbc;
	}

	private void getMainPanel() {
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setPreferredSize(new Dimension(350, 70));

		JLabel label;
		label = new JLabel(new StringBuffer("  ").append(passMessage)
				.toString());
		mainPanel
				.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0,
						1, 2));

		passwordField = new JPasswordField(15);
		mainPanel
				.add(passwordField, getGBC(GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0,
						1.0, 0, 2, 4, 1));

		// Removes the field's own Enter binding, so Enter can fall through to the OK default
		// button.
		unSetEnterEvent(passwordField);
	}

	/**
	 * Uses the default "Password required" title and an "Enter your password:" message.
	 */
	public static char[] getPassword(SecureFtpApplet parent) {
		return getPassword(parent, new LString("password_required.title",
				"Password required").getString(),
				new StringBuffer(new LString("enter_your_password.msg",
						"Enter your password").getString()).append(":")
						.toString());
	}

	public static char[] getPassword(SecureFtpApplet parent,
			String passwordTitle) {

		// passwordTitle fills the "[^0]" slot of the title text, for example a host name.
		LString title = new LString("password_required_for_host.title",
				"Password required for \"[^0]\"");
		title.replace(0, passwordTitle);

		return getPassword(parent, title.getString(), new StringBuffer(
				new LString("enter_your_password.msg", "Enter your password")
						.getString())
				.append(":").toString());
	}

	public static char[] getPassword(SecureFtpApplet parent, String title,
			String passMessage) {
		PasswordDialog passwordDialog = new PasswordDialog(parent, title,
				passMessage);
		if (passwordDialog.getStatus()) {
			// Returns the characters held by the static field, or null if the dialog ended without
			// OK.
			return passwordField.getPassword();
		} else {
			return null;
		}
	}

	protected boolean getStatus() {
		return status;
	}

	private void unSetEnterEvent(JTextField tf) {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		tf.getKeymap().removeKeyStrokeBinding(enter);
	}
}
