package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.SSLFtp;

import java.util.Vector;

/**
 * Fills a shared vector in the background: the plain connection first, then the SSL one.
 */
class SecurityVectorThread extends Thread
{
	private SecureFtpApplet parent;
	private Vector securityVector;
	private Data localData;
	private Data serverData;

	/**
	 * The plain ftp connection object
	 */
	private BasicFtp ftpNet;

	/**
	 * The SSL ftp connection object
	 */
	private SSLFtp sslNet;

	/**
	 *  Constructor for the thread that fills the security vector.
	 *
	 *@param  parent		root object
	 *@param  securityVector	vector receiving the ftp connection objects
	 *@param  localData		local data object
	 *@param  serverData		server data object
	 */
	public SecurityVectorThread(final SecureFtpApplet parent, final Vector securityVector, final Data localData, final Data serverData)
	{
		super();
		this.parent           = parent;
		this.securityVector   = securityVector;
		this.localData        = localData;
		this.serverData       = serverData;
	}

	public void run()
	{
		// If a constructor throws, later elements are never added, so the vector may hold one
		// entry or none.
		try
		{
			/* create the new Ftp object and store it in the security vector */
			this.securityVector.addElement(this.ftpNet = new BasicFtp(this.localData, this.serverData));

			/* create the new SSL Ftp object and store it in the security vector */
			this.securityVector.addElement(this.sslNet = new SSLFtp(this.localData, this.serverData));
		}
		catch (final InterruptedException e)
		{
			/* interruption is ignored */
		}
		catch (final Exception e)
		{
			// The dialog is created from this worker thread, not the event thread.
			new ErrorDialog(e.getMessage());
		}
	}
}
