/*
 * Base for panels that list files and directories in a multi-selection table with icon, name, size
 * and last-modified columns. createTable builds the model, the drop-aware table and its scroll
 * pane, loads the icons and adds the '..' row, so buildRow must not run before it. Each row added
 * by name also records its type in dirStruct, and getSelectedEntries reads that map back to turn
 * selected rows into FileEntry objects. removeAllRows clears the table and then puts the '..' row
 * back.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.DirStruct;
import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 *  ListPanel is the base class for components of this
 *  applet which have tables of files and directories.
 */
public class ListPanel extends JPanel
  implements Constants
{
  private CustomTableModel model;
  protected DropTable        tableView;
  protected JScrollPane      scrollPane;
  protected SecureFtpApplet              parent;

  //  DirStruct associates file names with their types.
  //  'd' = directory
  //  'l' = link
  //  '%' = previous directory
  //
  protected DirStruct dirStruct = new DirStruct();

  //  The images for the different types of elements which
  //  are displayed in the tables.
  //
  protected ImageIcon dirImage;
  protected ImageIcon prevDirImage;
  protected ImageIcon fileImage;
  protected ImageIcon linkImage;

  //  The strings in localized form which will label the columns of the
  //  table views.
  //
  String name;
  String size;
  String modified;


  /**
   * Only column labels are loaded here; the table, model and icons wait for createTable.
   */
  public ListPanel (SecureFtpApplet p)
  {
    super();
    parent = p;
    name = new LString ("list_panel.name.column", "Name").getString();
    size = new LString ("list_panel.size.column", "Size").getString();
    modified = new LString (
      "list_panel.modified.column", "Last Modified"
    ).getString();
  }


  /**
   * '..' is stored with type '%' so getSelectedEntries reports it as the previous directory; the
   * string overload of buildRow drops this name, so only this method adds it.
   */
  public void buildPreviousDirectoryRow()
  {
    dirStruct.put ("..", "%");
    buildRow (prevDirImage, "..", "", "");
  }


  public void buildRow (String type, String file, String size, String mod)
  {
    debug.println (file + " is of type " + type, 3);
    // '.' and '..' coming from a listing are skipped and never enter dirStruct.
    if (file.equals(".")) return;
    if (file.equals("..")) return;
    dirStruct.put (file, type);
    // Type "d" picks the folder icon, "l" the link icon, and any other type the plain file icon.
    ImageIcon icon = (type.equals ("d"))? dirImage :
                     (type.equals ("l"))? linkImage : fileImage;
    buildRow (icon, file, size, mod);
  }
  public void buildRow (ImageIcon icon, String file, String size, String mod)
  {
    Vector row = new Vector();
    row.addElement (icon);
    row.addElement (file);
    row.addElement (size);
    row.addElement (mod);
    model.addRow (row);
    setColumnWidths();
    this.requestFocus();
    // scrollPane is only used once a subclass has set it; each added row then scrolls the view
    // back to the top.
    if (scrollPane != null)
      scrollPane.getVerticalScrollBar().setValue (0);
  }


  public JScrollPane createTable()
  {
    model = new CustomTableModel ();
    tableView = new DropTable (this, model);
    tableView.setRowHeight (20);
    tableView.setRowSelectionAllowed (true);
    tableView.setColumnSelectionAllowed (false);
    tableView.setIntercellSpacing (new Dimension(0, 0));
    tableView.setShowHorizontalLines (false);
    tableView.setShowVerticalLines (false);
    tableView.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The icon column's header is a single space, and setColumnWidths finds it by that same text.
    model.addColumn (" "); // icon portion
    model.addColumn (name);
    model.addColumn (size);
    model.addColumn (modified);
    dirImage = new ImageIcon (
      getClass().getResource("images/folder.gif")
    );
    prevDirImage = new ImageIcon (
      getClass().getResource("images/prevdir.gif")
    );
    linkImage= new ImageIcon (
      getClass().getResource("images/unknown.gif")
    );
    fileImage = new ImageIcon (
      getClass().getResource("images/file.gif")
    );
    // The icons are loaded before this call because the '..' row needs prevDirImage.
    buildPreviousDirectoryRow();

    JScrollPane pane = new JScrollPane();
    pane.setViewport (new DropListViewport (pane, this));
    pane.getViewport().setBackground (Color.white);
    pane.getViewport().add (tableView);
    pane.setViewportBorder (BorderFactory.createLineBorder (Color.white));
    return pane;
  }


  protected int getRowCount()
  {
    return tableView.getRowCount();
  }


  public FileEntry [] getSelectedEntries()
  {
    FileEntry [] ret = null;
    int [] rows = tableView.getSelectedRows();
    // With no selection ret stays null, so callers get null rather than an empty array.
    if (rows.length > 0) ret = new FileEntry [rows.length];
    for (int i=0; i<rows.length; i++)
    {
      String name = (String)tableView.getValueAt (rows[i], 1);
      long size = 0;
      try
      {
        // Column 2 holds the size text; the '..' row's empty size and any other non-numeric text
        // leave size at 0. Example: a row "notes" with size "1024" stored as type "d" yields
        // FileEntry('d', 1024, "notes").
        size = Long.parseLong ((String)tableView.getValueAt (rows[i], 2));
      }
      catch (Exception e)   // size stays 0 when it is not a number
      {
      }
      char type = '?';
      if (name != null)
        type = ((String)dirStruct.get(name)).charAt(0);
      ret[i] = new FileEntry (type, size, name);
    }
    return ret;
  }


  /**
   * Empty here, so a drop on a plain ListPanel does nothing.
   */
  protected void handleDrop (FileEntry [] entries, Point p)
  {
  }


  public void removeAllRows()
  {
    int rowCount = model.getRowCount();
    debug.println ("ListPanel: rowCount = " + rowCount, 6);
    for (int i = rowCount-1; i >= 0; i--)
    {
      debug.println ("ListPanel: deleted row " + i, 6);
      model.removeRow (i);
    }
    // The '..' row is rebuilt after clearing, so a cleared list still offers the way up.
    buildPreviousDirectoryRow();
  }


  private void setColumnWidths()
  {
    TableColumn icon = tableView.getColumn (" ");
    TableColumn name = tableView.getColumn (this.name);
    TableColumn size = tableView.getColumn (this.size);
    TableColumn mod = tableView.getColumn (modified);
    icon.setMinWidth (18);
    // Equal minimum and maximum fix the icon column at 18 pixels.
    icon.setMaxWidth (18);
    name.setMinWidth (60);
    size.setMinWidth (10);
    mod.setMinWidth (40);
    tableView.sizeColumnsToFit (0);
  }
}
