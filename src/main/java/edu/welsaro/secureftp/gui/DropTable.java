/*
 * A file table that starts drags of its selected entries and accepts drops from a different list
 * panel. A drag packs the owning panel's name and selected entries into a DropObject carried by a
 * TransferTable; the drop side reads a string key from the transferable and looks the object up in
 * TransferTable.dropObjHash. The field parent.parent.initialFrame is shared by the panels and
 * holds the name of the first panel to see dragOver in the current drag. Highlighting and
 * accepting happen only over a different panel, and both drop and drag end set it back to null.
 * While dragging over the other panel, a directory row under the pointer is selected as the
 * target.
 */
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
	 * Registers the table as its own drop listener when the object is created.
	 */
	private DropTarget dropTarget = new DropTarget(this, this);
	private DragSource dragSource = DragSource.getDefaultDragSource();

	private ListPanel parent;
	/**
	 * Constructs a new DropTable
	 */
	public DropTable( ListPanel parent, DefaultTableModel model ) {
		// Chains to the model constructor, which registers the gesture recognizer, then sets
		// parent.
		this(model);
		this.parent = parent;
	}
	public DropTable( DefaultTableModel model ) {
		super(model);
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
         // Runs on the source side when any drag ends, so the next drag records its own first
         // panel.
         parent.parent.initialFrame = null;
  }

	public void dragEnter(DragSourceDragEvent dsde) {
	}
          
	public void dragEnter(DropTargetDragEvent dtde) {
                  
               	// Only string-flavoured transfers are considered, the flavour drop reads the key
               	// from.
               	if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    
            		// accepts only diff frame	
            		if ( this.getListPanel().parent.initialFrame != null &&
	               		!(this.getListPanel().parent.initialFrame.equals(getListPanel().getName()))) {

                    	// Over the panel recorded as initialFrame the drag is neither accepted nor
                    	// rejected here.
                    	dtde.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );

            	} else {
              		// nothing to do: dragging onto the frame it came from
  				}
  			} else {
  			   debug.println( "drag rejected" );
               dtde.rejectDrag();
        }
	}
          
	public void dragExit(DragSourceEvent dse) {
	}

	public void dragExit(DropTargetEvent dte) {
        // Clean-up applies only when leaving a panel other than the recorded one.
        if ( this.getListPanel().parent.initialFrame != null &&
	               		!(this.getListPanel().parent.initialFrame.equals(getListPanel().getName()))) { 
        	clearSelection();
			parent.scrollPane.requestFocus();	    
         parent.scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.white));
         parent.scrollPane.updateUI();
     }
    }
	
	public void dragGestureRecognized(DragGestureEvent dge) {
		// With no rows selected, no drag starts.
		if (getSelectedRows().length == 0)
			return;
			
		// The owner name lets the drop side tell whether the drop landed on the panel it came
		// from.
		DropObject object = new DropObject( parent.getName(), 
											parent.getSelectedEntries() );
		dge.startDrag(DragSource.DefaultCopyDrop, new TransferTable( object ), this);
	}
	
	public void dragOver(DragSourceDragEvent dsde) {
	}
          
	public void dragOver(DropTargetDragEvent dtde) {
        	if(!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        		dtde.rejectDrag();
        		return;
        	}

        	// The first panel to get dragOver in a drag is recorded here; every later panel
        	// compares its own name with it.
        	if (parent.parent.initialFrame == null) {
	        	parent.parent.initialFrame = parent.getName();
 	         debug.println( "initial frame drag from " + parent.parent.initialFrame );
    	    }
    	    
    		// Row 0 is never a target: over it, or over a non-directory row, the selection is
    		// cleared. A row counts as a directory when dirStruct maps its column-1 value to "d";
    		// such a row becomes the single selected row.
    		try {
        		// dont let user drop on same frame	
        		if ( !(parent.parent.initialFrame.equals(parent.getName())) &&
        			rowAtPoint(dtde.getLocation()) != 0 ) {
      			  String value = (String) getValueAt(rowAtPoint(dtde.getLocation()), 1);
      			  if(value != null && parent.dirStruct.get(value).equals("d")) {
      				  setRowSelectionInterval( rowAtPoint(dtde.getLocation()), rowAtPoint(dtde.getLocation()) );
      			  } else {
   					  clearSelection();
             			  parent.scrollPane.requestFocus(); 
               }
            parent.scrollPane.setViewportBorder(BorderFactory.createLineBorder(SystemColor.desktop));
            parent.scrollPane.updateUI();
    		    } else if ( !(parent.parent.initialFrame.equals(parent.getName())) ) {
   			    clearSelection();
             	parent.scrollPane.requestFocus();
             	parent.scrollPane.setViewportBorder(BorderFactory.createLineBorder(SystemColor.desktop));
              parent.scrollPane.updateUI();
            }
        	} catch (IllegalArgumentException e) {
          	// setRowSelectionInterval throws IllegalArgumentException for rows outside the table.
          	// Only clearSelection depends on the check; requestFocus runs in either case.
          	if ( !(parent.parent.initialFrame.equals(parent.getName())) )
               clearSelection();
				parent.scrollPane.requestFocus();
        }
    }
	
	public synchronized void drop(DropTargetDropEvent dtde) {
		
		try {
          debug.println( "file dropped" );
          
		  // Cleared first, so every outcome below leaves no recorded panel.
		  parent.parent.initialFrame = null;

       Transferable transferable = dtde.getTransferable();
				
  		 if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {     	
	        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
	        
	        // get DropObject
	       	String hashval = (String) transferable.getTransferData(DataFlavor.stringFlavor);
  	      	// The transferred string is only a key; the DropObject itself is held in
  	      	// TransferTable's shared table.
  	      	DropObject dropObject = (DropObject) 
  	      	 	TransferTable.dropObjHash.get( hashval );
  
         	//
	        // skip the drop if it comes from this same table
	        //
         	if ( dropObject != null && !dropObject.getOwner().equals( parent.getName() ) )
	       parent.handleDrop( dropObject.getFiles(), dtde.getLocation() );
          // Completion is reported as successful even when the object was missing or came from
          // this panel and handleDrop was skipped.
          dtde.getDropTargetContext().dropComplete(true);
          
       } else {
         debug.println("drop rejected");
         parent.parent.initialFrame = null;
          dtde.rejectDrop();
       }
     } catch (IOException e) {
        // Each failure path clears initialFrame and rejects the drop.
        parent.parent.initialFrame = null;
        debug.println("io exception: drop rejected");
        dtde.rejectDrop();
     } catch (UnsupportedFlavorException ufe) {
        parent.parent.initialFrame = null;
        debug.println("unsupported flavor exception: drop rejected");
        dtde.rejectDrop();
  	}
     
	}
	
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	
	public void dropActionChanged(DropTargetDragEvent dtde) {}
         
        protected ListPanel getListPanel() {
		return parent;
	}
}
