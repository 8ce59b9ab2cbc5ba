/*
 * Shows the given level text, indented by two spaces, in a small 10-point label at the top of a
 * panel with a 400 by 200 preferred size.
 */
package edu.welsaro.secureftp.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FtpSecurityPanel extends JPanel
{
  public FtpSecurityPanel (String level)
  {
    super();
    setLayout (new BorderLayout());
    setPreferredSize (new Dimension (400, 200));
    JLabel lab =
      new JLabel ("  " + level);
    lab.setFont (new Font("Dialog", Font.PLAIN, 10));
    add (lab, BorderLayout.NORTH);
  }
}
