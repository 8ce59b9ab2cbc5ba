/*
 * Shows every saved bookmark in a modal dialog where the user can reorder, edit or delete them
 * through an EditBookmarksPanel that acts on its selected row. The constructor fills the rows from
 * the parent's bookmark Vector in order, then creates the buttons before attaching their
 * listeners. After that it shows the dialog, so it does not return until the dialog closes.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class EditBookmarksDialog extends JDialog implements Constants {

	private SecureFtpApplet parent;
	/**
	 * One constraints object is shared by every getGBC call, and each call overwrites it and
	 * returns it.
	 */
	private GridBagConstraints gbc = new GridBagConstraints();
	private EditBookmarksPanel bookmarksPanel;
	private JPanel buttonPanel;
	private JButton editButton;
	private JButton deleteButton;
	private JButton closeButton;
	private JButton upButton;
	private JButton downButton;
	
	public EditBookmarksDialog(SecureFtpApplet in_parent) {
		super(in_parent.getBaseFrame(), new LString("edit_bookmarks.title", "Edit Bookmarks").getString(), true);
		
		parent = in_parent;
		getContentPane().setLayout(new BorderLayout());
		bookmarksPanel = new EditBookmarksPanel(parent);
		bookmarksPanel.setBackground(Color.white);
		addBookmarks();		

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		getButtons();
		addButtonListeners();
		
		getContentPane().add(bookmarksPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		bookmarksPanel.setPreferredSize(new Dimension(200, 350));
		pack();
		setLocationRelativeTo(parent.getContentPane());
		// Because the dialog is modal, setVisible blocks here, so setResizable comes first.
		setResizable(false);
		setVisible(true);
	}

	protected void addBookmarks() {
		// Each element is cast to Bookmark, so anything else in the Vector throws
		// ClassCastException.
		Vector bookmarksList = parent.getBookmarks();
		int bookmarksListSize = bookmarksList.size();
		
		for (int i=0; i<bookmarksListSize; i++) {
			Bookmark bookmark = (Bookmark)bookmarksList.elementAt(i);
			// Logs at level 4, giving the name, host and user of each row.
			debug.println("bookmarks: " + bookmark.getName() + " - " + bookmark.getHostname() + " - " + bookmark.getUsername(), 4);
			bookmarksPanel.buildRow(bookmark.getName(), bookmark.getHostname(), bookmark.getUsername());
		}
	}
	
	protected void addButtonListeners() {
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// No bounds check happens here: with row 0 selected, Up calls moveRow(0, -1), and
				// Down on the last row passes one past the end.
				int index = bookmarksPanel.getSelectedIndex();
				bookmarksPanel.moveRow(index, index - 1);
			}
		});
		
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = bookmarksPanel.getSelectedIndex();
				bookmarksPanel.moveRow(index, index + 1);
			}
		});
		
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bookmarksPanel.editSelectedRow();
			}
		});
		
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bookmarksPanel.removeSelectedRow();
			}
		});
		
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		// Escape closes the dialog only when the key event reaches the dialog itself.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});
	}
	
	/**
	 * Each button is created only once. The 5-pixel struts separate the move group, the edit and
	 * delete group, and Close.
	 */
	protected void getButtons() {
		if (upButton == null) {
			upButton = new JButton(new LString("edit_bookmarks.up_button.label", "Up").getString());
		}
		if (downButton == null) {
			downButton = new JButton(new LString("edit_bookmarks.down_button.label", "Down").getString());
		}
		if (editButton == null) {
			editButton = new JButton(new LString("edit_bookmarks.edit_button.label", "Edit Bookmark").getString());
		}
		if (deleteButton == null) {
			deleteButton = new JButton(new LString("edit_bookmarks.delete_button.label", "Delete Bookmark").getString());
		}
		if (closeButton == null) {
			closeButton = new JButton(new LString("close_button.label", "Close").getString());
		}
		
		buttonPanel.add(upButton);
		buttonPanel.add(downButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(editButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(closeButton);
	}	
	
	protected GridBagConstraints getGBC(int fill,
											int anchor,
											double weightx,
											double weighty,
											int gridx,
											int gridy,
											int gridwidth,
											int gridheight) {
		// GridBagLayout copies the constraints when a component is added. Reusing this object
		// works if the result is passed straight to add, but holding it across calls sees later
		// changes.
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;

		return gbc;
	}

	protected void unSetEnterEvent(JTextField inComponent) {
		KeyStroke keyEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Only the plain Enter stroke with no modifiers is unbound, and other bindings in the
		// keymap stay.
		inComponent.getKeymap().removeKeyStrokeBinding(keyEnter);
	}
}
