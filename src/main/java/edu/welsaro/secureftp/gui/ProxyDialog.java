/*
 * Edits the SOCKS v4 proxy host and port in a modal dialog. The fields start with port 1080, then
 * take any non-null values already held by the server utility. OK sends each value to the server
 * utility, with blank meaning null, then writes both trimmed strings to the preferences, where an
 * empty string is kept as is. Cancel or Escape closes the dialog and changes nothing. The
 * constructor blocks in setVisible until the dialog is disposed.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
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

public class ProxyDialog extends JDialog implements Constants {

	private SecureFtpApplet parent;

	private GridBagConstraints gbc = new GridBagConstraints();

	JPanel mainPanel = new JPanel();

	private JTextField httpProxyHost;

	private JTextField httpProxyPort;

	private JTextField socksProxyHost;

	private JTextField socksProxyPort;

	private JPanel buttonPanel = new JPanel();

	private JButton okButton = new JButton(new LString("ok_button.label", "OK")
			.getString());

	private JButton cancelButton = new JButton(new LString(
			"cancel_button.label", "Cancel").getString());

	public ProxyDialog(SecureFtpApplet parent) {
		super(parent.getBaseFrame(), new LString("proxy_info.title",
				"Proxy information").getString(), true);
		this.parent = parent;

		getContentPane().setLayout(new BorderLayout());

		// Must come before the deferred focus call and addButtonListeners, which both use the text
		// fields created here.
		getMainPanel();
		// The Runnable runs after the constructor's own queued work, requesting focus for the host
		// field and fixing the dialog size, except on Java 1.2.
		if (!System.getProperty("java.version").startsWith("1.2")) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					socksProxyHost.requestFocus();
					setResizable(false);
				}
			});
		}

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
		setVisible(true);
	}

	private void addButtonListeners() {
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// An all-blank entry clears the proxy host by passing null instead of an empty
				// string.
				if (socksProxyHost.getText().trim().equals(""))
					parent.getServerUtil().setSocksProxyHost(null);
				else
					parent.getServerUtil().setSocksProxyHost(
							socksProxyHost.getText().trim());

				if (socksProxyPort.getText().trim().equals(""))
					parent.getServerUtil().setSocksProxyPort(null);
				else
					parent.getServerUtil().setSocksProxyPort(
							socksProxyPort.getText().trim());

				// The preferences get the trimmed text even when it is empty, unlike the null
				// given to the server utility above.
				writeProxyPrefs(socksProxyHost.getText().trim(), socksProxyPort
						.getText().trim());

				dispose();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debug.println("cancelling connection", 3);
				dispose();
			}
		});

		// Escape closes the dialog without applying anything, the same as Cancel.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});
	}

	/**
	 * Overwrites and returns one shared constraints object. GridBagLayout copies it on add, so
	 * later calls do not alter earlier components.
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
		// Row 0 holds the Hostname and Port headers in columns 1 and 2, and row 1 holds the "Socks
		// v4:" label and the two fields beneath them.
		mainPanel.setPreferredSize(new Dimension(320, 100));

		mainPanel.add(new JLabel(new LString("connection_info.hostname.label",
				"Hostname").getString()), getGBC(GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0.5, 1.0, 1, 0, 1, 1));
		mainPanel.add(new JLabel(new LString("connection_info.port.label",
				"Port").getString()), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST,
				0.5, 1.0, 2, 0, 1, 1));

		mainPanel.add(new JLabel("  Socks v4:"), getGBC(GridBagConstraints.NONE,
				GridBagConstraints.NORTHWEST, 0.2, 1.0, 0, 1, 1, 1));

		socksProxyHost = new JTextField(10);
		mainPanel.add(socksProxyHost, getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.4,
				1.0, 1, 1, 4, 1));

		socksProxyPort = new JTextField(5);
		mainPanel.add(socksProxyPort, getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.4,
				1.0, 2, 1, 5, 1));

		// default SOCKS port
		socksProxyPort.setText("1080");

		unSetEnterEvent(socksProxyHost);
		unSetEnterEvent(socksProxyPort);

		// Current values replace the 1080 default only when they are non-null.
		if (parent.getServerUtil().getSocksProxyHost() != null)
			socksProxyHost.setText(parent.getServerUtil().getSocksProxyHost());

		if (parent.getServerUtil().getSocksProxyPort() != null)
			socksProxyPort.setText(parent.getServerUtil().getSocksProxyPort());
	}

	/**
	 * Removes the field's Enter binding, so Enter can reach the OK default button.
	 */
	private void unSetEnterEvent(JTextField tf) {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		tf.getKeymap().removeKeyStrokeBinding(enter);
	}

	private void writeProxyPrefs(String proxyHost, String proxyPort) {
		parent.getPrefs().setSocksProxyHost(proxyHost);
		parent.getPrefs().setSocksProxyPort(proxyPort);

		// A write failure shows an error dialog. The values already set on the server utility and
		// the preferences object stay as they are.
		try {
			parent.getPrefs().writePreferences();
		} catch (Exception ex) {
			new ErrorDialog(ex.getMessage(), new LString(
					"failed_to_write_prefs.msg", "Failed to write preferences.")
					.getString());
		}
	}

}
