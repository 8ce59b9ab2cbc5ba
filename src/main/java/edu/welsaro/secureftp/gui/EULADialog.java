/*
 * Builds and shows a modal agreement from its constructor. Constructing the dialog also displays
 * it and blocks the caller until one of the two buttons is pressed.
 */
package edu.welsaro.secureftp.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal agreement shown on a first run, before the settings directory is made. Accept returns to
 * the caller; Decline ends the program, so the next start asks again.
 */
public class EULADialog extends JDialog
{
  public EULADialog (SecureFtpApplet parent)
  {
    // The owner is the applet's base frame. The title comes from an LString key, with English
    // fallback text, and the true argument makes the dialog modal.
    super (parent.getBaseFrame(),
      new LString ("eula.title", "License Agreement").getString(), true);

    JTextArea text = new JTextArea (new LString ("eula.msg",
      "This program is provided \"as is\", without warranty of any kind. "
      + "You use it at your own risk.\n\n"
      + "Choose Accept to agree to these terms and go on, or Decline to quit.").getString());
    // The text is read-only and wraps at word boundaries, so the long paragraph fits the fixed
    // width and scrolls vertically.
    text.setEditable (false);
    text.setLineWrap (true);
    text.setWrapStyleWord (true);
    JScrollPane scrollPane = new JScrollPane (text);
    scrollPane.setPreferredSize (new Dimension (400, 200));

    JButton acceptButton = new JButton (
      new LString ("accept_button.label", "Accept").getString());
    acceptButton.addActionListener (new ActionListener()
    {
      public void actionPerformed (ActionEvent e)
      {
        // Disposing ends the modal setVisible call, so the constructor returns to its caller.
        dispose();
      }
    });
    JButton declineButton = new JButton (
      new LString ("decline_button.label", "Decline").getString());
    declineButton.addActionListener (new ActionListener()
    {
      public void actionPerformed (ActionEvent e)
      {
        // This stops the whole JVM with status 0, and nothing after this point runs.
        System.exit (0);
      }
    });

    JPanel buttonPanel = new JPanel (new FlowLayout());
    buttonPanel.add (acceptButton);
    buttonPanel.add (declineButton);
    getContentPane().setLayout (new BorderLayout());
    getContentPane().add (scrollPane, BorderLayout.CENTER);
    getContentPane().add (buttonPanel, BorderLayout.SOUTH);
    // The close box does nothing, so only the two buttons can end the dialog.
    setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
    pack();
    // A null reference component centers the dialog on the screen.
    setLocationRelativeTo (null);
    // Modal: blocks until Accept or Decline is chosen.
    setVisible (true);
  }
}
