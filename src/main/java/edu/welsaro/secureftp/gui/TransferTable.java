/*
 * Wraps one DropObject for drag and drop as plain text only, and when that text is requested it
 * records the object in a shared static table keyed by the same text.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.DropObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Hashtable;

class TransferTable implements Transferable
{
	/**
	 * Shared by every instance and keyed by DropObject.toString(); two items with equal strings
	 * overwrite each other, and nothing here removes entries.
	 */
	public static Hashtable dropObjHash = new Hashtable();
	private DropObject item;

   /**
	*  Constructor
	*
	*/
	public TransferTable(DropObject item)
	{
		this.item = item;
	}

   /**
	*  Get transfer data
	*
	*/
	public synchronized Object getTransferData(DataFlavor df)
	throws UnsupportedFlavorException, IOException
	{
		if(df.equals(DataFlavor.stringFlavor))
		{
			//add related dropObject to hashtable
			dropObjHash.put(item.toString(), item);
			//return its contents' string
			return item.toString();
		}
		// Any flavor other than stringFlavor is rejected.
		throw new UnsupportedFlavorException(df);
   }	

   /**
	*  Get data flavors
	*
	*/
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor df)
	{
		return df.equals(DataFlavor.stringFlavor);
	}
}
