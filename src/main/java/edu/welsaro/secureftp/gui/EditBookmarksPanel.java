/*
 * Shows the applet's bookmarks as a single-selection table of name, location and username, and
 * keeps three copies in step: the table rows, the bookmark menu on the parent's menu bar and the
 * parent's bookmark vector, all addressed by the same row index. Edits, moves and removals change
 * each copy at that index. Moves and removals then write the vector to disk, showing an error
 * dialog if that fails. A double click on a row starts the edit path for the selected bookmark.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class EditBookmarksPanel extends JPanel
{
  private SecureFtpApplet  parent     = null;
  /**
   * Created in createTable, which the constructor calls, so buildRow and the row methods can rely
   * on it.
   */
  private BookmarkTableModel         model = null;
  private JTable           tableView  = null;
  private JScrollPane      scrollPane = null;

  public EditBookmarksPanel (SecureFtpApplet p)
  {
    super();
    parent = p;
    setLayout (new BorderLayout());
    scrollPane = createTable();
    scrollPane.setBackground (Color.white);
    add (scrollPane, BorderLayout.CENTER);
    // A double click opens the editor for whatever row is selected; single clicks only change the
    // selection.
    tableView.addMouseListener (new MouseAdapter() {
      public void mouseClicked (MouseEvent e)
      {
        if (e.getClickCount() == 2) editSelectedRow();
      }});
  }

  /**
   * Appends one row whose elements follow the column order set in createTable: name, host, user.
   * Column widths are reapplied after each addition.
   */
  public void buildRow (String name, String host, String user)
  {
    Vector row = new Vector();
    row.addElement (name);
    row.addElement (host);
    row.addElement (user);
    model.addRow (row);
    setColumnWidths();
  }

  protected void clearSelections()
  {
    // The range 0..count-1 is only used when there is at least one row.
    if (tableView.getRowCount() > 0)
      tableView.removeRowSelectionInterval (0, tableView.getRowCount()-1);
  }

  public JScrollPane createTable()
  {
    JScrollPane sPane = new JScrollPane();
    model = new BookmarkTableModel();
    tableView = new JTable (model);
    tableView.setRowHeight (20);
    tableView.setRowSelectionAllowed (true);
    tableView.setColumnSelectionAllowed (false);
    tableView.setIntercellSpacing (new Dimension(0, 0));
    tableView.setShowHorizontalLines (true);
    tableView.setShowVerticalLines (false);
    tableView.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    // The headers come from localized strings; setColumnWidths looks columns up by these same
    // texts, so keys and defaults must match there.
    model.addColumn (
      new LString (
        "edit_bookmarks.bookmark.column",
        "Bookmark"
      ).getString()
    );
    model.addColumn (
      new LString (
        "edit_bookmarks.location.column",
        "Location"
      ).getString()
    );
    model.addColumn (
      new LString (
        "edit_bookmarks.username.column",
        "Username"
      ).getString()
    );
    sPane.getViewport().setBackground (Color.white);
    sPane.getViewport().add (tableView);
    return sPane;
  }

  public void editSelectedRow()
  {
    // With nothing selected the call does nothing.
    if (tableView.getSelectedRowCount() <= 0) return;
    int row = tableView.getSelectedRow();
    // The table row index is used directly as the vector index, which relies on rows and bookmarks
    // being kept in the same order.
    Bookmark bm =
      (Bookmark)parent.getBookmarks().elementAt (row);
    new EditBookmarkDialog (
      parent,
      bm
    );
    // The fields are read after the dialog constructor returns and copied into the row, so the
    // table shows whatever values bm holds at that point.
    String name = bm.getName();
    String host = bm.getHostname();
    String user = bm.getUsername();
    tableView.setValueAt (name, row, 0);
    tableView.setValueAt (host, row, 1);
    tableView.setValueAt (user, row, 2);
    parent.getMenuBar().editBookmark (bm, row);
    clearSelections();
  }

  protected int getRowCount()
  {
    return tableView.getRowCount();
  }

  public int getSelectedIndex()
  {
    return tableView.getSelectedRow();
  }

  /**
   * Targets outside the table are ignored, so moving the first row up or the last row down changes
   * nothing; so is a move with no row selected.
   */
  public void moveRow (int oldIndex, int newIndex)
  {
    // getSelectedIndex returns -1 when nothing is selected, and this check turns that into no
    // move.
    if (oldIndex < 0) return;
    if (newIndex < 0) return;
    if (newIndex >= tableView.getRowCount()) return;
    // Moves the one-row range oldIndex..oldIndex to newIndex, then selects it at its new place so
    // repeated moves keep acting on the same bookmark.
    model.moveRow (oldIndex, oldIndex, newIndex);
    tableView.setRowSelectionInterval (newIndex, newIndex);
    // The bookmark is fetched before the vector changes. Example with [A, B, C] and a move from 0
    // to 1: A is taken, removal leaves [B, C], and inserting at 1 gives [B, A, C], matching the
    // table.
    Bookmark bm =
      (Bookmark)parent.getBookmarks().elementAt (oldIndex);
    parent.getMenuBar().moveBookmark (bm, oldIndex, newIndex);
    parent.getBookmarks().removeElementAt (oldIndex);
    parent.getBookmarks().add (newIndex, bm);
    try
    {
      parent.getBookmarks().writeToDisk();
    }
    catch (IOException ioe)
    {
      // On a write failure the table, menu and vector keep the new order; only the disk copy
      // differs.
      new ErrorDialog (
        ioe.getMessage(),
        new LString(
          "failed_to_write_bookmarks.msg",
          "Failed to write bookmarks"
        ).getString()
      );
      return;
    }
  }

  public void removeAllRows()
  {
    int rowCount = model.getRowCount();
    debug.println ("ListPanel: rowCount = " + rowCount, 6);
    // Rows are removed from the end so the indices still to be removed stay valid; the bookmark
    // vector and menu are left as they are.
    for (int i = rowCount-1; i >= 0; i--)
    {
      debug.println ("ListPanel: deleted row " + i, 6);
      model.removeRow (i);
    }
  }

  public void removeSelectedRow()
  {
    if (tableView.getSelectedRowCount() <= 0) return;
    int row = tableView.getSelectedRow();
    debug.println ("selected row before delete = "+row);
    debug.println(
      "number of rows before delete = " + tableView.getRowCount()
    );
    debug.println(
      "number of vector items before delete = " +
      parent.getBookmarks().size()
    );
    debug.println(
      "number of menu items before delete = " +
      parent.getMenuBar().getBookmarkCount()
    );
    debug.println(
      "should delete menu item = " + (row + 3) + "\n"
    );
    // The same index is removed from the table, the menu and the vector, so all three stay
    // aligned.
    model.removeRow (row);
    parent.getMenuBar().removeBookmark (row);
    parent.getBookmarks().removeElementAt (row);
    try
    {
      parent.getBookmarks().writeToDisk();
    }
    catch (IOException ioe)
    {
      // A write failure does not return early here, so the selection is still cleared and the
      // after-delete values still logged.
      new ErrorDialog (
        ioe.getMessage(),
        new LString(
          "failed_to_write_bookmarks.msg",
          "Failed to write bookmarks"
        ).getString()
      );
    }
    clearSelections();
    debug.println(
      "selected row after delete = " + tableView.getSelectedRow()
    );
    debug.println(
      "number of rows after delete = " + tableView.getRowCount()
    );
    debug.println(
      "number of menu items after delete = " +
      parent.getMenuBar().getBookmarkCount()
    );
    debug.println(
      "number of vector items after delete = " +
      parent.getBookmarks().size() + "\n"
    );
  }
  private void setColumnWidths()
  {
    // Columns are found by header text, so these must produce the same strings createTable passed
    // to addColumn.
    TableColumn name = tableView.getColumn (
      new LString (
        "edit_bookmarks.bookmark.column",
        "Bookmark"
      ).getString()
    );
    TableColumn host = tableView.getColumn (
      new LString (
        "edit_bookmarks.location.column",
        "Location"
      ).getString()
    );
    TableColumn user = tableView.getColumn (
      new LString (
        "edit_bookmarks.username.column",
        "Username"
      ).getString()
    );
    // Only minimum widths are set; sizeColumnsToFit then spreads the table width over the columns.
    name.setMinWidth (60);
    host.setMinWidth (60);
    user.setMinWidth (40);
    tableView.sizeColumnsToFit (0);
  }
}
