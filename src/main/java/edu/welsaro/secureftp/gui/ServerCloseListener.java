package edu.welsaro.secureftp.gui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JInternalFrame;

/**
 * Turns a frame close into a vetoed event after closing the connection and disposing the frame
 * itself.
 */
class ServerCloseListener implements VetoableChangeListener
{
	/** The instance of the root Object this class is instantiated from. */
	private SecureFtpApplet parent;

	/** The server utility used to close the connection */
	private ServerUtil util;

	/**
	 * Constructs the close listener
	 *
	 * @param  parent  the root object for the applet
	 * @param  util  the server utility
	 */
	public ServerCloseListener(SecureFtpApplet parent, ServerUtil util)
	{
		this.parent = parent;
		this.util = util;
	}


	/**
	 * vetoableChange
	 *
	 * closes the server connection through the ServerUtil class if one
	 * is open, then hides and disposes the frame.
	 *
	 * @param  e  the vetoable change event
	 */
	public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
	{
		// Every other property change passes through unvetoed.
		if (e.getPropertyName().equals("closed"))
		{
			Component c = (Component)e.getSource();
			if ((parent.getFtpNet()).isConnected())
				util.closeConnection();
			// The veto below is thrown even after this dispose, so the close proceeds only through
			// this handler.
			if (c.isVisible())
			{
				((JInternalFrame)c).setVisible(false);
				((JInternalFrame)c).dispose();
			}

			/* veto the close event; the frame was handled above */
			throw new PropertyVetoException("closing server connection", e);
		}
	}
}
