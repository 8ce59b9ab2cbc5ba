/*
 * Each instance is bound to one bookmark. Every action event opens a new OpenBookmarkConnection
 * with the applet and that bookmark.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.Bookmark;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BookmarkListener implements ActionListener
{
  private SecureFtpApplet parent;
  private Bookmark bookmark; 

  public BookmarkListener(SecureFtpApplet parent, Bookmark bookmark)
  {
    this.parent = parent; 
    this.bookmark = bookmark; 
  }

  public void actionPerformed(ActionEvent evt)
  {
    new OpenBookmarkConnection(parent, bookmark);
  }
}
