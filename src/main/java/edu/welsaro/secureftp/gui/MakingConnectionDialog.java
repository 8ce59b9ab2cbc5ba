package edu.welsaro.secureftp.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * <code>MakingConnectionDialog</code> displays the dialog for connecting to a
 * host
 *
 * @see     SecureFtpApplet
 */
public class MakingConnectionDialog extends JDialog {
    private JButton cancelButton = new JButton(
            new LString("cancel_button.label", "Cancel").getString());
    private JPanel infoPanel = new JPanel();
    private JPanel textPanel = new JPanel();
    private JPanel progPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    /**
     * Runs from 0 to 100; a finished or cancelled connection sets it straight to the maximum.
     */
    private JProgressBar progressBar = new JProgressBar(0, 100);
    SecureFtpApplet parent = null;
    private OpenBookmarkConnection openBookmark = null;
    private OpenConnectionDialog openConnection = null;
    /**
     * One shared object reused by every getGBC call; fields that getGBC does not set, such as
     * insets, keep whatever value they had before.
     */
    protected GridBagConstraints gbc = new GridBagConstraints();

    /**
     * Constructs a new <code>MakingConnectionDialog</code> object
     *
     * @param  applet                 Container for the SecureFTP components
     * @param  bookmarkConnection      Bookmark connection being made
     */
    public MakingConnectionDialog(SecureFtpApplet applet,
            OpenBookmarkConnection bookmarkConnection) {
        // Non-modal, so setVisible in setupDialog returns at once and the connection attempt goes
        // on while Cancel stays usable.
        super(applet.getBaseFrame(),
            new LString("making_connection.title",
                "Making Connection ...").getString(),
            false);
        parent = applet;
        openBookmark = bookmarkConnection;
        setupDialog();
    }

    /**
     * <code>MakingConnectionDialog()</code> extends <code>JDialog</code> and
     * sets up the dialog screen
     *
     * @param  applet                   Container for the SecureFTP components
     * @param  connectionDialog         Dialog the connection was opened from
     */
    public MakingConnectionDialog(SecureFtpApplet applet,
            OpenConnectionDialog connectionDialog) {
        super(applet.getBaseFrame(), "Making Connection ...", false);
        parent = applet;
        openConnection = connectionDialog;
        setupDialog();
    }

    /**
     * Sets the GridBagConstraint for this dialog box
     *
     * @param  fill     Specifies the fill type of the constraint
     * @param  anchor   Specifies the anchor position of the constraint
     * @param  weightx  Specifies the weight of the x-component
     * @param  weighty  Specifies the weight of the y-component
     * @param  gridx    Specifies the x constraint for the GridBagLayout
     * @param  gridy    Specifies the y constraint for the GridBagLayout
     * @param  gridw    Specifies the number of columns in the GridBagLayout
     * @param  gridh    Specifies the number of rows in the GridBagLayout
     * @return          The GridBagConstraint for this dialog box
     */
    protected GridBagConstraints getGBC(int fill, int anchor, double weightx,
            double weighty, int gridx, int gridy,
            int gridw, int gridh) {
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridw;
        gbc.gridheight = gridh;

        return gbc;
    }

    /**
     * Gets the progress bar
     *
     * @return    The ProgressBar value
     */
    protected JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Initializes all the components for the <code>MakingConnectionDialog</code>
     * object
     */
    private void setupDialog() {
        // Connection menu items stay disabled during the attempt; Cancel, Enter or Escape
        // re-enable the open items.
        parent.getServerUtil().disableAllConnectionItems();

        // On a 1.2 runtime the dialog is left resizable; elsewhere setResizable(false) is deferred
        // to the event thread.
        if (!System.getProperty("java.version").startsWith("1.2")) {
            SwingUtilities.invokeLater(
                new Runnable() {
                public void run() {
                    setResizable(false);
                }
            });
        }

        getContentPane().setLayout(new BorderLayout());
        infoPanel.setLayout(new BorderLayout());
        infoPanel.setPreferredSize(new Dimension(300, 75));

        getContentPane().add(infoPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        infoPanel.add(textPanel, BorderLayout.NORTH);
        infoPanel.add(progPanel, BorderLayout.CENTER);
        progPanel.add(progressBar);

        // Column 1 holds the text, with 5-pixel struts in columns 0 and 2 as margins; rows 0 and 3
        // are vertical padding, row 1 the label and row 2 the host name.
        textPanel.setLayout(new GridBagLayout());
        textPanel.add(Box.createVerticalStrut(5),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.1, 1.0, 0, 0, 1, 1));
        textPanel.add(Box.createVerticalStrut(5),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.9, 1.0, 2, 0, 1, 1));
        textPanel.add(Box.createHorizontalStrut(5),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.1, 1.0, 0, 1, 1, 1));

        textPanel.add(new JLabel(
            new LString("connecting_to.msg",
                "Connecting to").getString() + ": "),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.9, 1.0, 1, 1, 1, 1));

        JComponent hostname;
        // The host comes from whichever source the constructor set, and falls back to "unknown"
        // when neither was given.
        if (openConnection != null) {
            hostname = new JLabel(
                openConnection.getHostNameTextField().getText());
        } else if (openBookmark != null) {
            hostname = new JLabel(openBookmark.getHostName());
        } else {
            hostname = new JLabel(new LString("unknown.msg",
                "unknown").getString());
        }

        hostname.setFont(new Font("Dialog", Font.PLAIN, 12));
        textPanel.add(Box.createHorizontalStrut(5),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.1, 1.0, 0, 2, 1, 1));
        textPanel.add(hostname,
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.9, 1.0, 1, 2, 1, 1));
        textPanel.add(Box.createVerticalStrut(5),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.1, 1.0, 0, 3, 1, 1));
        textPanel.add(Box.createVerticalStrut(5),
            getGBC(GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.9, 1.0, 2, 3, 1, 1));

        buttonPanel.add(cancelButton);
        // Cancel is the default button, so Enter cancels the attempt.
        SwingUtilities.getRootPane(MakingConnectionDialog.this).
            setDefaultButton(cancelButton);

        cancelButton.addActionListener(
            new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent cancelEvent) {
                stopConnection();
                parent.getServerUtil().enableOpenConnectionItems();
            }
        });

        // pack runs before placement so that centering uses the final size.
        pack();
        setLocationRelativeTo(parent.getContentPane());
        setVisible(true);

        // Started only after the dialog is visible, since setVisible does not block here.
        new ProgressThread(progressBar).start();
        cancelButton.addKeyListener(
            new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter and Escape both act like the Cancel button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER ||
                        e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    stopConnection();
                    parent.getServerUtil().enableOpenConnectionItems();
                }
            }
        });
    }

    /**
     * Stops the connection to the host. Uses <code>stopConnection()</code>
     * from the open connection dialog or the bookmark connection.
     */
    final void stopConnection() {
        if (openConnection != null) {
            openConnection.stopConnection();
        } else if (openBookmark != null) {
            openBookmark.stopConnection();
        }
        // The dialog is disposed even when no connection source was set.
        dispose();
    }
}
