/*
 * A mouse click, meaning a press and release at the same spot, disposes the About box.
 */
package edu.welsaro.secureftp.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ClickDismissListener extends MouseAdapter
{
  private final AboutBox box;

  ClickDismissListener(AboutBox box)
  {
    this.box = box; 
  }

  public void mouseClicked(MouseEvent evt)
  {
    box.dispose(); 
  }
}
