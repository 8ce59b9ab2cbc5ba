/*
 * Builds a toolbar whose buttons act on the parent applet: connect and disconnect, three
 * transfer-mode toggles, a session log and help. The constructor first creates the buttons and
 * their listeners. It then applies the saved transfer mode by selecting that toggle and running
 * its listener, and finally enables only the connect button. Mode indices 0 (auto, "U"), 1
 * (binary, "B") and 2 (ascii, "A") mean the same thing in both vectors, in the menu bar's setMode
 * and in the stored preference. Each mode change sets the server mode, updates the menu bar and
 * writes the preferences.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class SecureFtpToolBar extends JToolBar implements Constants
{

	/**
	 * Every listener reads the server utility, menu bar, preferences and desktop pane from this,
	 * so it must be set before any button can fire.
	 */
	private SecureFtpApplet parent;

	private JButton connectButton;
	private JButton disconnectButton;
	private JButton logButton;
	private JButton helpButton;

	private JToggleButton autoButton;
	private JToggleButton asciiButton;
	private JToggleButton binaryButton;

	/** mode toggle buttons, indexed by mode */
	private Vector modeItemVector;
	/** vector of action listeners attached to perform mode changes */
	private Vector modeActionVector;
	/**
	 * Each listener is kept in a field so it can be put into modeActionVector and called directly
	 * when a saved mode is applied.
	 */
	private ActionListener autoListener;
	private ActionListener asciiListener;
	private ActionListener binaryListener;
	/**
	 * Because the toggles share this group, selecting one deselects the other two.
	 */
	private ButtonGroup modeGroup;

	/**
	 * Constructor for a new toolbar object
	 *
	 * @param parent reference to root object
	 */
	public SecureFtpToolBar(SecureFtpApplet parent)
	{
		// Both vectors must exist before getToolBar fills them and setModeFromPrefs indexes into
		// them.
		modeItemVector = new Vector();
		modeActionVector = new Vector();
		modeGroup = new ButtonGroup();

		this.parent = parent;
		// This must come before setModeFromPrefs and openConnectionTB, because both of them use
		// the buttons it creates.
		this.getToolBar();
		this.setOrientation(JToolBar.HORIZONTAL);
		this.setFloatable(false);

		// This runs the mode listener, so building the toolbar also sets the server mode and
		// writes the preferences back out. A stored index outside 0–2 makes elementAt throw.
		this.setModeFromPrefs(this.parent.getPrefs().getTransferMode());
		// The toolbar starts in the disconnected state: connect is enabled and disconnect is
		// disabled.
		this.openConnectionTB();
	}

	/**
	 * Used while a connection is open: only disconnect stays clickable.
	 */
	protected void closeConnectionTB()
	{
		this.connectButton.setEnabled(false);
		this.disconnectButton.setEnabled(true);
	}

	/**
	 * Turns off both buttons, so neither connect nor disconnect can be started.
	 */
	protected void disableConnectionTB()
	{
		this.connectButton.setEnabled(false);
		this.disconnectButton.setEnabled(false);
	}

	/**
	 * instantiates the toolbar buttons and their listeners
	 */
	private void getToolBar()
	{
		// array of strings for the popup tool tips
		String[] toolText =
		{
		new LString("toolbar.connect.label","Connect").getString(),
		new LString("toolbar.disconnect.label","Disconnect").getString(),
		new LString("toolbar.auto_transfer.label","Auto Transfer Mode").getString(),
		new LString("toolbar.binary_transfer.label","Binary Transfer Mode").getString(),
		new LString("toolbar.ascii_transfer.label","Text (Ascii) Transfer Mode").getString(),
		new LString("toolbar.session.label","Session Log").getString(),
		new LString("toolbar.help.label","Help").getString()
		};

		// array of image icons for the buttons
		ImageIcon[] buttonImage =
		{
			new ImageIcon(this.getClass().getResource("images/connect.gif")),
			new ImageIcon(this.getClass().getResource("images/disconnect.gif")),
			new ImageIcon(this.getClass().getResource("images/auto.gif")),
			new ImageIcon(this.getClass().getResource("images/binary.gif")),
			new ImageIcon(this.getClass().getResource("images/ascii.gif")),
			new ImageIcon(this.getClass().getResource("images/log.gif")),
			new ImageIcon(this.getClass().getResource("images/help.gif"))
		};
		// instantiate the buttons, set image and tool tip text
		connectButton = new JButton(buttonImage[0]);
		// toolText and buttonImage are parallel arrays, so index 0 is connect through index 6,
		// which is help.
		connectButton.setToolTipText(toolText[0]);
		disconnectButton = new JButton(buttonImage[1]);
		disconnectButton.setToolTipText(toolText[1]);
		autoButton = new JToggleButton(buttonImage[2]);
		// Limits each mode toggle to at most 31 by 31 pixels.
		autoButton.setMaximumSize(new Dimension(31, 31));
		autoButton.setToolTipText(toolText[2]);
		binaryButton = new JToggleButton(buttonImage[3]);
		binaryButton.setMaximumSize(new Dimension(31, 31));
		binaryButton.setToolTipText(toolText[3]);
		asciiButton = new JToggleButton(buttonImage[4]);
		asciiButton.setMaximumSize(new Dimension(31, 31));
		asciiButton.setToolTipText(toolText[4]);
		logButton = new JButton(buttonImage[5]);
		logButton.setToolTipText(toolText[5]);
		helpButton = new JButton(buttonImage[6]);
		helpButton.setToolTipText(toolText[6]);

		/* add buttons and separators to the toolbar */
		this.addSeparator();
		// The order of the add calls sets the left-to-right layout; the separators split the
		// buttons into connection, mode, log and help groups.
		this.add(connectButton);
		this.add(disconnectButton);
		this.addSeparator();
		this.add(autoButton);
		this.add(binaryButton);
		this.add(asciiButton);
		this.addSeparator();
		this.add(logButton);
		this.addSeparator();
		this.add(helpButton);

		/* add the mode buttons to a button group to only allow one to be selected */
		modeGroup.add(autoButton);
		modeGroup.add(binaryButton);
		modeGroup.add(asciiButton);

		/* add event handling for buttons */
		connectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				(parent.getServerUtil()).openConnectionDialog();
				// Every handler ends by giving focus back to the desktop pane.
				parent.getDesktopPane().requestFocus();
			}

		});

		disconnectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				(parent.getServerUtil()).closeConnection();
				parent.getDesktopPane().requestFocus();
			}

		});

		// The assignment inside the argument stores the listener in its field at the same moment
		// it is registered.
		autoButton.addActionListener(autoListener =new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				(parent.getServerUtil()).setMode("U");
				// The menu bar may be absent; in that case only the server mode and the preference
				// are updated.
				if(parent.getMenuBar() != null)
					(parent.getMenuBar()).setMode(0);
				// Stores index 0 as the preferred mode, so the next startup restores auto mode.
				writeModePrefs(0);
				parent.getDesktopPane().requestFocus();
			}

		});
		binaryButton.addActionListener(binaryListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				(parent.getServerUtil()).setMode("B");
				if(parent.getMenuBar() != null)
					(parent.getMenuBar()).setMode(1);
				writeModePrefs(1);
				parent.getDesktopPane().requestFocus();
			}

		});
		asciiButton.addActionListener(asciiListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				(parent.getServerUtil()).setMode("A");
				if(parent.getMenuBar() != null)
					(parent.getMenuBar()).setMode(2);
				writeModePrefs(2);
				parent.getDesktopPane().requestFocus();
			}

		});

		logButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				(parent.getSessionLoggingFrame()).setVisible(true);
				(parent.getSessionLoggingFrame().getScrollPane()).revalidate();
				(parent.getDesktopPane()).revalidate();
				parent.getDesktopPane().requestFocus();
			}

		});

		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				parent.displayHelp();
				parent.getDesktopPane().requestFocus();
			}

		});

		// Elements are added in auto, binary, ascii order so that positions 0–2 match the indices
		// the listeners pass on.
		modeItemVector.addElement(autoButton);
		modeItemVector.addElement(binaryButton);
		modeItemVector.addElement(asciiButton);

		modeActionVector.addElement(autoListener);
		modeActionVector.addElement(binaryListener);
		modeActionVector.addElement(asciiListener);
	}

	/**
	 * The disconnected state: connect is enabled and disconnect is disabled, the reverse of
	 * closeConnectionTB.
	 */
	protected void openConnectionTB()
	{
		this.connectButton.setEnabled(true);
		this.disconnectButton.setEnabled(false);
	}

	/* sets mode to the passed index */
	protected void setMode(int modeIndex)
	{
		((JToggleButton)modeItemVector.elementAt(modeIndex)).setSelected(true);
	}

	/* sets mode to the passed index */
	protected void setModeFromPrefs(int modeIndex)
	{
		((JToggleButton)modeItemVector.elementAt(modeIndex)).setSelected(true);

		/* register new mode in the server utility and perform other
		    actions of the mode event listeners */
		((ActionListener)modeActionVector.elementAt(modeIndex)).actionPerformed(
			new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "preference"));
	}

	/**
	 *  Writes the new mode selection to the preference object
	 */
	private void writeModePrefs(int mode)
	{
		/* set mode in preference object and write the preferences out */
		this.parent.getPrefs().setTransferMode(mode);
		// The in-memory preference is already changed; if writing it out fails, an error dialog is
		// shown instead of throwing, so the mode change itself still stands.
		try
		{
			this.parent.getPrefs().writePreferences();
		}
		catch (Exception e)
		{
			new ErrorDialog(e.getMessage(), new LString("failed_to_write_prefs.msg","Failed to write preferences").getString());
		}
	}

}
