/*
 * Mirrors the Add and Cancel buttons from the keyboard. Enter saves the bookmark and closes the
 * dialog only when the profile and host fields are non-blank, and beeps otherwise. Escape closes
 * the dialog, and all other keys are ignored.
 */
package edu.welsaro.secureftp.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class AddBookmarkKeyListener extends KeyAdapter
{
  private final AddBookmarkDialog dialog; 

  AddBookmarkKeyListener(AddBookmarkDialog dialog)
  {
    this.dialog = dialog; 
  }

  public void keyPressed(KeyEvent evt)
  {
    if(evt.getKeyCode() == KeyEvent.VK_ENTER) 
    { 
      if(dialog.profileNameTextField.getText().trim().equals("") || dialog.hostNameTextField.getText().trim().equals(""))
        dialog.getToolkit().beep();
      else
      {
        dialog.addBookmark();
        dialog.dispose();
      }
    }
    else if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      dialog.dispose();
    }
  }
}
