/*
 * Shows a modal error message box as soon as an instance is built. The one- and two-argument forms
 * show nothing when the message is null or blank, and the no-argument form shows a localized
 * generic failure message.
 */
package edu.welsaro.secureftp.gui;

import javax.swing.JOptionPane;

public class ErrorDialog
{
  public ErrorDialog()
  {
    JOptionPane.showMessageDialog (
      null,
      new LString("operation_failed.msg", "Operation failed").getString(),
      new LString("error.title", "Error").getString(),
      JOptionPane.ERROR_MESSAGE
    );
  }

  public ErrorDialog (String message)
  {
    if ((message == null) || message.trim().equals("")) return;
    JOptionPane.showMessageDialog (
      null,
      message,
      new LString("error.title", "Error").getString(),
      JOptionPane.ERROR_MESSAGE
    );
  }

  public ErrorDialog (String message, String title)
  {
    if ((message == null) || message.trim().equals("")) return;
    JOptionPane.showMessageDialog (
      null,
      message,
      title,
      JOptionPane.ERROR_MESSAGE
    );
  }
}
