package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Panel responsible for displaying the transfer progress, status text and
 * optionally the security status.
 */
public class StatusPanel extends JPanel
{
    // reference to the parent frame
    private SecureFtpApplet parent;

    // transfer progress
    private JProgressBar progressBar = new JProgressBar(0, 100);

    private JTextField statusTextField;

    private JButton securityButton;


    /**
     * Builds the panel without the security button.
     */
    public StatusPanel(SecureFtpApplet appletFrame)
    {
      this.statusTextField = new JTextField(20);

      this.parent = appletFrame;
        buildPanel(false);
    }


    public StatusPanel(SecureFtpApplet appletFrame, boolean addSecurityButton)
    {
      this.statusTextField = new JTextField(20);

      this.parent = appletFrame;
        buildPanel(addSecurityButton);
    }


    private void buildPanel(boolean addSecurityButton)
    {
        setLayout(new BorderLayout());

	// progress bar, optionally with the security indicator

	progressBar.setPreferredSize(new Dimension(60, 20));
	progressBar.setBorder(BorderFactory.createEtchedBorder());

	if (addSecurityButton) {
	  JPanel panel = new JPanel();
	  // 82 is the 22-pixel security button plus the 60-pixel progress bar.
	  panel.setPreferredSize(new Dimension(82, 20));
	  panel.setLayout(new BorderLayout());
	  panel.add(getSecurityButton(), BorderLayout.WEST);
	  panel.add(progressBar, BorderLayout.CENTER);
	  add(panel, BorderLayout.WEST);
	}
	else {
	  add(progressBar, BorderLayout.WEST);
	}

	// the status text field
        statusTextField.setBorder(BorderFactory.createEtchedBorder());
        add(statusTextField, BorderLayout.CENTER);
	statusTextField.setEditable(false);
	statusTextField.setFont(new Font("Dialog", Font.PLAIN, 9));

    }


    /**
     * Reset the status text after a delay.
     *
     * @param delay  time to wait before resetting the status
     */
    protected void delayedStatusReset(int delay)
    {
        // Each call starts its own thread, so overlapping calls run independently.
        new ResetStatusThread(statusTextField, delay).start();
    }


    /**
     * Returns the progress bar of this panel.
     *
     * @return  the JProgressBar child of the StatusPanel frame
     */
    protected JProgressBar getProgressBar()
    {
        return progressBar;
    }


    /**
     * Builds the button for the security info dialog.
     *
     * @return  the JButton that will popup once clicked displaying
     *          the security information.
     */
    protected JButton getSecurityButton()
    {
      // add the security button
      if (parent.getServerUtil().isSecure()) {
	// The icon shows whether the connection was secure when this method was called. Each call
	// builds a new button and replaces the stored one.
	securityButton = new JButton(new ImageIcon(this.getClass().getResource("images/locked.gif")));
      }
      else {
	securityButton =  new JButton(new ImageIcon(this.getClass().getResource("images/unlocked.gif")));
      }

      securityButton.setToolTipText((new LString("internal_frame.security.tooltip", "Security")).getString());

      securityButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e)
	{

	  debug.println("security button clicked", 3);

	  new ViewSecurityInfoDialog(parent, (new LString("security_info.title", "Security information")).getString(), true);
	  // Focus goes back to the local panel once the dialog has been created.
	  parent.getLocalPanel().requestFocus();

	}
      });

      securityButton.setPreferredSize(new Dimension(22, 20));
      securityButton.setBorder(BorderFactory.createEtchedBorder());
      return securityButton;
    }


    /**
     * Set the status bar text.
     *
     * @param status  String representing the new message in the
     *                status bar.
     */
    protected void setStatus(String status)
    {
        statusTextField.setText(status);
    }
}
