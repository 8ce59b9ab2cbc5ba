/*
 * A scroll-pane viewport that acts as both a drag source and a drop target. It forwards gesture,
 * drag-enter, drag-over, drop and drag-end handling to the list panel's DropTable, so drags over
 * the empty area below the rows act like drags over the table. It also paints the scroll pane's
 * viewport border: desktop colour while a drag passes over a panel other than the one recorded in
 * initialFrame, and white again on exit or drag end. A click on the empty area clears the table's
 * selection.
 */
package edu.welsaro.secureftp.gui;

import java.awt.Color;
import java.awt.SystemColor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DropListViewport extends JViewport implements DropTargetListener, DragSourceListener, DragGestureListener {

        /**
         * Registers this viewport as its own drop listener when the object is created.
         */
        private DropTarget dropTarget = new DropTarget(this, this);
        private DragSource dragSource = DragSource.getDefaultDragSource();
        private ListPanel list;
        private JScrollPane pane;
        
        /**
         * Constructs a new DropListViewport
         */
        public DropListViewport(JScrollPane pane, ListPanel list) {
                this.list = list;
                this.pane = pane;
                // Gestures starting on the viewport are recognised for copy or move and passed to
                // dragGestureRecognized.
                dragSource.createDefaultDragGestureRecognizer(this, 
                        DnDConstants.ACTION_COPY_OR_MOVE, this);

         	addMouseListener( new MouseAdapter() {
     	    				public void mouseClicked( MouseEvent mouseEvent ) {
     	        				// A click outside the rows clears the table selection and takes
     	        				// focus.
     	        				getDropTable().clearSelection();
						requestFocus();
       		 					}
    		 		} );

        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
          // The border is reset before the table clears initialFrame.
          pane.setViewportBorder(BorderFactory.createLineBorder(Color.white));
          pane.updateUI();
          getDropTable().dragDropEnd(dsde);

        }

        public void dragEnter(DragSourceDragEvent dsde) {
        }
        
        public void dragEnter(DropTargetDragEvent dtde) {
          getDropTable().dragEnter(dtde);

        }

        public void dragExit(DragSourceEvent dse) {
        }

	public void dragExit(DropTargetEvent dte) {
           // Resets the border without telling the table.
           pane.setViewportBorder(BorderFactory.createLineBorder(Color.white));
           pane.updateUI();
        }
        
        public void dragGestureRecognized(DragGestureEvent dge) {
        	getDropTable().dragGestureRecognized(dge);
        }
        
        public void dragOver(DragSourceDragEvent dsde) {

        }
        
        public void dragOver(DropTargetDragEvent dtde) {
          // initialFrame stays null until the table's dragOver records the first panel, so the
          // border changes only once that panel is known and differs from this one.
          if ((this.getListPanel().parent.initialFrame != null) && 
               !(this.getListPanel().parent.initialFrame.equals(getListPanel().getName()))) {
                pane.setViewportBorder(BorderFactory.createLineBorder(SystemColor.desktop));
                pane.updateUI();
          }
       	  getDropTable().dragOver(dtde);
        }
        
        public synchronized void drop(DropTargetDropEvent dtde) {
        	getDropTable().drop(dtde);
        }

        
        public void dropActionChanged(DragSourceDragEvent dsde) {
        }
        
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        	
	final DropTable getDropTable() {
		// Read from the list panel on each call, not cached.
		return list.tableView;
	}
        private ListPanel getListPanel() {
		return list;
	}
}
