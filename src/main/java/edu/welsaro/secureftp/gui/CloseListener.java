/*
 * Turns a request to close the frame into a hide, so the component survives and can be shown
 * again. Changes to other properties pass through untouched.
 */
package edu.welsaro.secureftp.gui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

class CloseListener implements VetoableChangeListener
{
  public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
  {
    if(e.getPropertyName().equals("closed"))
    {
      // Never close -- just hide.
      ((Component)e.getSource()).setVisible(false);
      // The component is hidden before the veto is thrown, and the thrown veto is what cancels the
      // close. The cast assumes the event source is a Component.
      throw new PropertyVetoException("hiding internal frame", e);
    }
  }
}
