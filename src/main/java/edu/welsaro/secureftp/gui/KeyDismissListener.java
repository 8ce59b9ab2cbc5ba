/*
 * Pressing any key at all disposes the About box, whichever key it is.
 */
package edu.welsaro.secureftp.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyDismissListener extends KeyAdapter 
{
  private final AboutBox box;

  KeyDismissListener(AboutBox box)
  {
    this.box = box; 
  }

  public void keyPressed(KeyEvent evt)
  {
    box.dispose(); 
  }
}
