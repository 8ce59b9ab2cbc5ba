/*
 * Collects host, user and password in a dialog and starts an FTP connection from them, reusing the
 * port, security, passive, proxy and encryption inputs inherited from ConnectionInfoDialog.
 * Connect, or Enter on the dialog, needs a non-blank host name. It may save a bookmark first, then
 * starts an OpenConnection thread paired with a new MakingConnectionDialog and disposes this
 * dialog. stopConnection is the way back out: it completes the progress bar, drops any live
 * connection, re-enables the open-connection items and stops the thread. Components are built
 * lazily in their getters, so repeated calls return the same instance.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class OpenConnectionDialog extends ConnectionInfoDialog
		implements Constants {

	private JPasswordField passwordField;

	/**
	 * Password typed before Anonymous was ticked, put back when it is unticked.
	 */
	private String oldPassword;

	private JCheckBox bookmarkCheckBox;

	private JButton connectButton;

	private JButton cancelButton;

	/**
	 * Set only by makeConnection; stopConnection relies on it being there.
	 */
	private OpenConnection connectionThread;

	/**
	 * Progress dialog created per attempt in makeConnection and handed to the connection thread,
	 * so it is the one stopConnection fills.
	 */
	private MakingConnectionDialog cancelDialog;

	public OpenConnectionDialog(SecureFtpApplet parent) {
		super(parent, new LString("open_connection.title",
				"Open connection").getString(), true);
	}

	/**
	 * Builds a bookmark from the current inputs, with the host text given for both of its first
	 * two arguments and null for the password slot. The bookmark goes into the in-memory list and
	 * the menu before anything is written.
	 */
	private void addBookmark() {
		Bookmark b = new Bookmark(getHostNameTextField().getText(),
				getHostNameTextField().getText(), getPortTextField().getText(),
				getUserNameTextField().getText(), null, getSecurityChoice()
						.getSelectedIndex(), getPasvCheckBox().isSelected(),
				getAnonCheckBox().isSelected(), getProxyCheckBox()
						.isSelected(), getEncryptionCheckBox().isSelected(),
				null, null);

		parent.getBookmarks().addElement(b);
		parent.getMenuBar().addBookmark(b);

		// A failed write only shows an error dialog; the bookmark stays in the list and the menu
		// for this session.
		try {
			parent.getBookmarks().writeToDisk();
		} catch (Exception ex) {
			new ErrorDialog(ex.getMessage(), new LString(
					"failed_to_write_bookmarks.msg",
					"Failed to write bookmarks.").getString());
		}
	}

	/**
	 * Connect is the root pane's default button, so Enter in a field reaches it as well as the
	 * dialog's own key listener below.
	 */
	protected void addButtonListeners() {
		SwingUtilities.getRootPane(this).setDefaultButton(connectButton);
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A blank or whitespace-only host beeps and keeps the dialog open rather than
				// disposing it.
				if (!hostNameTextField.getText().trim().equals("")) {
					makeConnection();
					dispose();
				} else {
					getToolkit().beep();
				}
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debug.println("cancelling connection", 3);
				dispose();
			}
		});

		// Enter here repeats the Connect button's host check, and Escape disposes without
		// connecting.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (!hostNameTextField.getText().trim().equals("")) {
						makeConnection();
						dispose();
					} else {
						getToolkit().beep();
					}
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});
	}

	protected void addButtons() {
		// The null checks keep the same buttons if this is called again, so the listeners attached
		// to them are not lost.
		if (connectButton == null) {
			connectButton = new JButton(new LString("toolbar.connect.label",
					"Connect").getString());
		}
		if (cancelButton == null) {
			cancelButton = new JButton(new LString("cancel_button.label",
					"Cancel").getString());
		}

		buttonPanel.add(connectButton);
		buttonPanel.add(cancelButton);
	}

	/**
	 * Ticking the box saves the user name, password and security index, then fills in "anonymous",
	 * "secureftp@" and security index 0. Unticking puts the saved values back, so a user's own
	 * credentials survive a round trip through anonymous mode.
	 */
	protected JCheckBox getAnonCheckBox() {
		if (anonCheckBox == null) {
			anonCheckBox = new JCheckBox(
					new StringBuffer(" ")
							.append(
									new LString(
											"connection_info.anonymous.label",
											"Anonymous").getString()).append(
									" ").toString(), false);
			anonCheckBox.setFont(new Font("Dialog", Font.PLAIN, 10));

			anonCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (anonCheckBox.isSelected()) {
						oldUserName = getUserNameTextField().getText();
						oldPassword = new String(getPasswordField()
								.getPassword());
						oldSecurityChoice = getSecurityChoice()
								.getSelectedIndex();
						getUserNameTextField().setText("anonymous");
						getPasswordField().setText("secureftp@");
						getSecurityChoice().setSelectedIndex(0);
					} else {
						getUserNameTextField().setText(oldUserName);
						getPasswordField().setText(oldPassword);
						getSecurityChoice().setSelectedIndex(oldSecurityChoice);
					}
				}
			});
		}
		return anonCheckBox;
	}

	protected JCheckBox getBookmarkCheckBox() {
		if (bookmarkCheckBox == null) {
			bookmarkCheckBox = new JCheckBox(new StringBuffer(" ").append(
					new LString("open_connection.save_bookmark.label",
							"Save to Bookmarks").getString()).append(" ")
					.toString(), false);
			bookmarkCheckBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		}
		return bookmarkCheckBox;
	}

	/**
	 * Builds the grid once: each label sits in column 0 spanning two rows, and its field sits in
	 * column 1 one row lower, four cells wide. Labels are at rows 0, 2 and 4, fields at rows 1, 3
	 * and 5, and the two check boxes are at rows 6 and 7.
	 */
	protected JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setPreferredSize(new Dimension(300, 180));

			JLabel label;
			Component comp;
			FontMetrics fm = getFontMetrics(getFont());

			String hn = new LString("connection_info.hostname.label", "Hostname")
					.getString(), un = new LString(
					"connection_info.username.label", "Username").getString(), pw = new LString(
					"open_connection.password.label", "Password").getString();

			// Shrink the font until all labels fit the label column
			boolean success = false;
			// Example: starting at 12, if all three labels measure under 102 pixels the loop sets
			// success, decrements to 11 and exits with the dialog font still at 12. If none fits,
			// size 8 is tried last and stays in effect.
			int fontSize = getFont().getSize();
			while (!success && fontSize >= 8) {
				comp = new JLabel("");
				// The dialog's own font is replaced on each pass, and the labels below copy it, so
				// whatever size the loop ends on is the size they use.
				setFont(new Font(comp.getFont().getFontName(), comp.getFont()
						.getStyle(), fontSize));
				fm = getFontMetrics(getFont());
				int hnlength = fm.stringWidth(hn), unlength = fm.stringWidth(un), pwlength = fm
						.stringWidth(pw);

				if (hnlength < 102 && unlength < 102 && pwlength < 102) {
					success = true;
				}

				// The decrement happens even on success, which is why fontSize ends one below the
				// size actually applied.
				fontSize--;
			}

			label = new JLabel(new StringBuffer("  ").append(hn).append(":")
					.toString());
			label.setFont(getFont());
			mainPanel.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.3, 1.0,
					0, 0, 1, 2));
			mainPanel.add(getHostNameTextField(), getGBC(GridBagConstraints.NONE,
					GridBagConstraints.SOUTHWEST, 0.7, 0, 1, 1, 4, 1));

			label = new JLabel(new StringBuffer("  ").append(un).append(":")
					.toString());
			label.setFont(getFont());
			mainPanel.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.3, 1.0,
					0, 2, 1, 2));
			mainPanel.add(getUserNameTextField(), getGBC(GridBagConstraints.NONE,
					GridBagConstraints.SOUTHWEST, 0.7, 0, 1, 3, 4, 1));

			label = new JLabel(new StringBuffer("  ").append(pw).append(":")
					.toString());
			label.setFont(getFont());
			mainPanel.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 0, 4, 1, 2));
			mainPanel.add(getPasswordField(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.7, 0, 1, 5, 4, 1));

			mainPanel.add(getAnonCheckBox(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 1, 6, 1, 1));
			mainPanel.add(getBookmarkCheckBox(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.3, 1.0, 1, 7,
					1, 1));
		}

		// Focus the hostname field and fix the size, except on Java 1.2
		if (!System.getProperty("java.version").startsWith("1.2")) {
			// This runs on every call, not only when the panel is first built, so each call
			// requests focus for the host field again.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getHostNameTextField().requestFocus();
					setResizable(false);
				}
			});
		}
		return mainPanel;
	}

	/**
	 * The field uses 15 columns and echoes '*'. Its Enter binding is removed so that Enter is not
	 * consumed by the field itself.
	 */
	protected JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField(15);
			passwordField.setEchoChar('*');
			unSetEnterEvent(passwordField);
		}
		return passwordField;
	}

	/**
	 * The host check is repeated here because callers dispose the dialog right after this returns.
	 * A blank host therefore just logs at level 1 and starts nothing.
	 */
	protected void makeConnection() {
		if (hostNameTextField.getText().trim().equals("")) {
			debug.println("OpenConnection: hostname not entered", 1);
			return;
		}

		// The bookmark is saved before the attempt, so it is kept even if the connection later
		// fails.
		if (getBookmarkCheckBox().isSelected()) {
			addBookmark();
		}

		cancelDialog = new MakingConnectionDialog(parent, this);
		// Host, port and user are trimmed but the password is passed exactly as typed. Both the
		// security index and the selected item's text are passed.
		connectionThread = new OpenConnection(parent, cancelDialog,
				getHostNameTextField().getText().trim(), getPortTextField()
						.getText().trim(), getUserNameTextField().getText()
						.trim(), new String(getPasswordField().getPassword()),
				getSecurityChoice().getSelectedIndex(), new String(
						(String) securityChoice.getSelectedItem()),
				getPasvCheckBox().isSelected(), getAnonCheckBox()
						.isSelected(), getProxyCheckBox().isSelected(),
				getEncryptionCheckBox().isSelected(), null, null);
		connectionThread.start();
	}

	/**
	 * Needs makeConnection to have started a thread first, because cancelDialog and
	 * connectionThread are only assigned there.
	 */
	protected void stopConnection() {
		debug.println("killing connection thread", 2);
		// fill the progress bar
		cancelDialog.getProgressBar().setValue(
				cancelDialog.getProgressBar().getMaximum());

		// Disconnects only when a network object exists and reports itself connected, so
		// cancelling before the link is up skips this step.
		if ((parent.getFtpNet() != null) && (parent.getFtpNet().isConnected()))
			parent.getFtpNet().disconnect();

		// This is needed to re-enable the open connection items
		parent.getServerUtil().enableOpenConnectionItems();

		connectionThread.stop();
	}

}
