/*
 * A table model in which no cell can be edited, for any row or column index.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import javax.swing.table.DefaultTableModel;

class BookmarkTableModel extends DefaultTableModel implements Constants
{
  public BookmarkTableModel()
    { super(); }

  public boolean isCellEditable(int i, int j)
    { return false; }   
}
