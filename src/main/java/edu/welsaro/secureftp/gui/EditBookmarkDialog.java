/*
 * Lets the user change one saved bookmark in a modal dialog. setupDefaults copies the bookmark
 * into the inherited connection form, and OK or Enter copies the form back and saves the bookmark
 * list to disk. Blank profile or host names are refused with a beep and the dialog stays open.
 * addButtons has to run before addButtonListeners, because the listeners are attached to the
 * buttons it creates.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Bookmark;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class EditBookmarkDialog extends ConnectionInfoDialog implements Constants {
	/**
	 * Built lazily by getProfileNameTextField, but the listeners read this field directly, so it
	 * must have been built before any key or click arrives.
	 */
	JTextField profileNameTextField;
	private JButton cancelButton;
	private JButton okButton;
	
	public EditBookmarkDialog(SecureFtpApplet inParent, Bookmark inBookmark) {
		super(inParent, inBookmark, new LString("edit_bookmark.title", "Edit Bookmark").getString(), true);
		setResizable(false);
	}
	
	protected void addButtonListeners() {
		// Making OK the root pane's default button lets Enter fire the same checked save as
		// clicking it.
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		okButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				// Both names are trimmed first, so a field holding only spaces counts as empty and
				// blocks the save.
				if (profileNameTextField.getText().trim().equals("") ||
					hostNameTextField.getText().trim().equals("")) {
					getToolkit().beep();
				} else {
					editBookmark();
					// A failed disk write inside editBookmark is reported there and not thrown, so
					// the dialog closes either way.
					dispose();			
				}
			}
		});
		
		cancelButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				dispose();			
			}
		});

		// Repeats the OK check for Enter and treats Escape as Cancel, for key presses delivered to
		// the dialog itself.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (profileNameTextField.getText().trim().equals("") ||
						hostNameTextField.getText().trim().equals("")) {
						getToolkit().beep();
					} else {
						editBookmark();
						dispose();			
					}
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { 
					dispose();
				}
			}
		});
	}		
			
	protected void addButtons() {
		// Buttons are made once, so a repeat call re-adds the same two buttons rather than new
		// ones.
		if (okButton == null) {
			okButton = new JButton(new LString("ok_button.label", "OK").getString());
		}	
		if (cancelButton == null) {
			cancelButton = new JButton(new LString("cancel_button.label", "Cancel").getString());
		}
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
	}
	
	public void addNotify() {
		super.addNotify();
		// Focus is requested only after super.addNotify has created the peer. Selecting all lets
		// typing replace the old name at once.
		getProfileNameTextField().requestFocus();
		getProfileNameTextField().selectAll();
	}
	
	protected void editBookmark() {
		// Values are stored exactly as typed, with no trimming, and the port is kept as text.
		bookmark.setName(getProfileNameTextField().getText());
		bookmark.setHostname(getHostNameTextField().getText());
		bookmark.setUsername(getUserNameTextField().getText());
		bookmark.setPort(getPortTextField().getText());
		bookmark.setSecurity(getSecurityChoice().getSelectedIndex());
		bookmark.setAnon(getAnonCheckBox().isSelected());
		bookmark.setPasv(getPasvCheckBox().isSelected());
		bookmark.setSSLData(getEncryptionCheckBox().isSelected());
		bookmark.setProxy(getProxyCheckBox().isSelected());
		
		try {
			// Saves the parent's whole bookmark list, not just this entry.
			parent.getBookmarks().writeToDisk();
		} catch (IOException e) {
			new ErrorDialog(e.getMessage(),
			new LString("failed_to_write_bookmarks.msg", "Failed to write bookmarks").getString());
		}
	}

	protected JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setPreferredSize(new Dimension(300, 180));
	
			// A label must measure under this many pixels for a font size to be accepted.
			int maxWidth = 102;
			FontMetrics fontMetrics = getFontMetrics(getFont());
			String MOD_NAME = new LString("connection_info.profile.label", "Profile").getString();
			String MOD_HOSTNAME = new LString("connection_info.hostname.label", "Hostname").getString();
			String MOD_USERNAME = new LString("connection_info.username.label", "Username").getString();
			int modNameWidth, modHostnameWidth, modUsernameWidth;
		
			boolean completeSuccess = false;
			Component temp;
			int fontSize = getFont().getSize();
			
			// shrink the font until all labels fit, but not below size 8
			while (!completeSuccess && (fontSize >= 8)) {
				// Each pass takes the face and style of a fresh JLabel's default font, so only the
				// size differs.
				temp = new JLabel("");
				setFont(new Font(temp.getFont().getFontName(), temp.getFont().getStyle(), fontSize));
				fontMetrics = getFontMetrics(getFont());
				modNameWidth = fontMetrics.stringWidth(MOD_NAME);
				modHostnameWidth = fontMetrics.stringWidth(MOD_HOSTNAME);
				modUsernameWidth = fontMetrics.stringWidth(MOD_USERNAME);
				
				if ((modHostnameWidth < maxWidth) && (modUsernameWidth < maxWidth) && (modNameWidth < maxWidth)) {
					completeSuccess = true;
				}
				// The size drops even on the pass that succeeds, but the font was already set
				// before the decrement. For example, starting at 12, if Hostname measures 110
				// pixels at 12 and 98 at 11, the second pass keeps 11 and stops. If nothing fits,
				// size 8 is left set.
				fontSize--;
			}
			
			JComponent label;
			label = new JLabel("  "+MOD_NAME+":");
			label.setFont(getFont());
			
			// Labels fill column 0 and span row pairs 0-1, 2-3 and 4-5. Each field sits on the
			// lower row of its pair in column 1, four cells wide, and the 0.3/0.7 weights split
			// spare width.
			mainPanel.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.3, 1, 0, 0, 1, 2));
			mainPanel.add(getProfileNameTextField(), getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, .7, 0, 1, 1, 4, 1));
	
			label = new JLabel("  "+MOD_HOSTNAME+":");
			label.setFont(getFont());
			mainPanel.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, .3, 1, 0, 2, 1, 2));

			mainPanel.add(getHostNameTextField(), getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, .7, 0, 1, 3, 4, 1));
	
			label = new JLabel("  "+MOD_USERNAME+":");
			label.setFont(getFont());
			mainPanel.add(label, getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, .3, 1.0, 0, 4, 1, 2));

			mainPanel.add(getUserNameTextField(), getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, .7, 0, 1, 5, 4, 1));
		
			mainPanel.add(getAnonCheckBox(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, .3, 1, 1, 6, 1, 1));
		}
			// This sits outside the null check, so every call queues another focus request. It is
			// skipped when the Java version string starts with 1.2.
			if (!System.getProperty("java.version").startsWith("1.2")) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getProfileNameTextField().requestFocus();
					setResizable(false);
				}
			});
		}
		return mainPanel;
	}

	protected JTextField getProfileNameTextField() {
		if (profileNameTextField == null) {
			profileNameTextField = new JTextField(15);
			unSetEnterEvent(profileNameTextField);
		}
		return profileNameTextField;
	}

	protected void setupDefaults() {
		getAnonCheckBox().setSelected(bookmark.getAnon());
		getProfileNameTextField().setText(bookmark.getName());
		getHostNameTextField().setText(bookmark.getHostname());
		getSecurityChoice().setSelectedIndex(bookmark.getSecurity());
		getPortTextField().setText(bookmark.getPort());
		getPasvCheckBox().setSelected(bookmark.getPasv());
		getEncryptionCheckBox().setSelected(bookmark.getSSLData());
		getProxyCheckBox().setSelected(bookmark.getProxy());
		// The proxy box is always enabled here, whatever state the inherited form left it in.
		getProxyCheckBox().setEnabled(true);
		getUserNameTextField().setText(bookmark.getUsername());
   	}
}
