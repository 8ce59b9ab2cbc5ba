package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.DropObject;
import edu.welsaro.secureftp.debug;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table that is both a drag source and a drop target for file entries.
 * Drags and drops use copy or move actions.
 */
public class DropTable extends JTable implements DropTargetListener, DragSourceListener, DragGestureListener {

	/**
	 * The table is both the drop target and the drag source for its own rows.
	 */
	private DropTarget dropTarget = new DropTarget(this, this);
	private DragSource dragSource = DragSource.getDefaultDragSource();

	private ListPanel parent;
	/**
	 * Constructs a new DropTable
	 */
	public DropTable( ListPanel parent, DefaultTableModel model ) {
		this(model);
		this.parent = parent;
	}
	public DropTable( DefaultTableModel model ) {
		super(model);
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	/**
	 * Clears the shared origin marker at the end of every drag, so the next drag records its own
	 * origin.
	 */
	public void dragDropEnd(DragSourceDropEvent p1) {
         ((ListPanel) parent).parent.initialFrame = null;
  }

	public void dragEnter(DragSourceDragEvent p1) {
	}
          
	public void dragEnter(DropTargetDragEvent p1) {
                  
               	// Only drags carrying a string flavor are accepted. The string is a key into
               	// TransferTable.dropObjHash.
               	if(p1.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    
            		// accepts only diff frame	
            		if ( ((ListPanel) this.getListPanel()).parent.initialFrame != null &&
	               		!(((ListPanel) this.getListPanel()).parent.initialFrame.equals(getListPanel().getName()))) {

                    	// A drag back onto its source panel is neither accepted nor rejected here.
                    	p1.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );

            	} else {
              		// nothing to do: dragging onto the frame it came from
  				}
  			} else {
  			   debug.println( "drag rejected" );
               p1.rejectDrag();
        }
	}
          
	public void dragExit(DragSourceEvent p1) {
	}

	public void dragExit(DropTargetEvent p1) {
        if ( ((ListPanel) this.getListPanel()).parent.initialFrame != null &&
	               		!(((ListPanel) this.getListPanel()).parent.initialFrame.equals(getListPanel().getName()))) { 
        	clearSelection();
			parent.scrollPane.requestFocus();	    
         parent.scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.white));
         parent.scrollPane.updateUI();
     }
    }
	
	public void dragGestureRecognized(DragGestureEvent p1) {
		Transferable trans = null;
		// With no rows selected, no drag starts.
		if (getSelectedRows().length == 0)
			return;
			
		DropObject object = new DropObject( parent.getName(), 
											parent.getSelectedEntries() );
		trans = new TransferTable( object );
		p1.startDrag(DragSource.DefaultCopyDrop, trans, this);
	}
	
	public void dragOver(DragSourceDragEvent p1) {
	}
          
	public void dragOver(DropTargetDragEvent p1) {
        	if(!p1.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        		p1.rejectDrag();
        		return;
        	}

        	// The first dragOver of a drag records the source panel's name. Every panel compares
        	// against this marker.
        	if (((ListPanel) parent).parent.initialFrame == null) {
	        	((ListPanel) parent).parent.initialFrame = parent.getName();
 	         debug.println( "initial frame drag from " + ((ListPanel) parent).parent.initialFrame );
    	    }
    	    
    		try {
        		// dont let user drop on same frame	
        		if ( !(((ListPanel) parent).parent.initialFrame.equals(parent.getName())) &&
        			((int) rowAtPoint(p1.getLocation())) != 0 ) {
      			  String value = (String) getValueAt(rowAtPoint(p1.getLocation()), 1);
      			  // Only rows whose name maps to "d" in dirStruct get selected as targets. A name
      			  // missing from dirStruct would throw here.
      			  if(value != null && parent.dirStruct.get(value).equals("d")) {
      				  setRowSelectionInterval( rowAtPoint(p1.getLocation()), rowAtPoint(p1.getLocation()) );
      			  } else {
   					  clearSelection();
             			  parent.scrollPane.requestFocus(); 
               }
            parent.scrollPane.setViewportBorder(BorderFactory.createLineBorder(SystemColor.desktop));
            parent.scrollPane.updateUI();
    		    } else if ( !(((ListPanel) parent).parent.initialFrame.equals(parent.getName())) ) {
   			    clearSelection();
             	parent.scrollPane.requestFocus();
             	parent.scrollPane.setViewportBorder(BorderFactory.createLineBorder(SystemColor.desktop));
              parent.scrollPane.updateUI();
            }
        	} catch (IllegalArgumentException e) {
          	if ( !(((ListPanel) parent).parent.initialFrame.equals(parent.getName())) )
               clearSelection();
				parent.scrollPane.requestFocus();
        }
    }
	
	public synchronized void drop(DropTargetDropEvent p1) {
		
		try {
          debug.println( "file dropped" );
          
		  ((ListPanel) parent).parent.initialFrame = null;

       Transferable transferable = p1.getTransferable();
				
  		 if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {     	
	        p1.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
	        
	        // get DropObject
	       	String hashval = (String) transferable.getTransferData(DataFlavor.stringFlavor);
  	      	// Drops resolve through the shared hash. An unknown key yields null and nothing is
  	      	// transferred, but the drop is still reported complete.
  	      	DropObject dropObject = (DropObject) 
  	      	 	TransferTable.dropObjHash.get( hashval );
  
         	//
	        // skip the drop if it comes from this same table
	        //
         	if ( dropObject != null && !dropObject.getOwner().equals( parent.getName() ) )
	       parent.handleDrop( dropObject.getFiles(), p1.getLocation() );
          p1.getDropTargetContext().dropComplete(true);
          
       } else {
         debug.println("drop rejected");
         ((ListPanel) parent).parent.initialFrame = null;
          p1.rejectDrop();
       }
     } catch (IOException e) {
        ((ListPanel) parent).parent.initialFrame = null;
        debug.println("io exception: drop rejected");
        p1.rejectDrop();
     } catch (UnsupportedFlavorException ufe) {
        ((ListPanel) parent).parent.initialFrame = null;
        debug.println("unsupported flavor exception: drop rejected");
        p1.rejectDrop();
  	}
     
	}
	
	public void dropActionChanged(DragSourceDragEvent p1) {}
	
	public void dropActionChanged(DropTargetDragEvent p1) {}
         
        protected ListPanel getListPanel() {
		return parent;
	}
}
