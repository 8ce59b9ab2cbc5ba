/*
 * Builds the internal window for the remote side: a toolbar of action buttons and a path field at
 * the top, the remote file table in the centre, and a status panel at the bottom. Each button
 * handler reads the selection from the ServerListPanel and confirms or prompts through a
 * JOptionPane dialog. It then hands the actual work to the applet's server utility. Handlers
 * report short messages through setStatus, which by default schedules a reset of the status panel.
 * The constructor builds the toolbar, and with it the button fields, before addListeners runs. The
 * getters therefore return live buttons once construction has finished.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Internal frame holding the remote listing; other classes reach its buttons, status panel and
 * list panel through the protected getters below.
 */
public class ServerFrame extends JInternalFrame {
    private ServerListPanel serverPanel;
    private StatusPanel statusPanel;
    private JPanel colorPanel;
    private JPanel optionPanel;
    private JPanel navPanel;
    private JToolBar buttonBar;
    /**
     * Path entry field; pressing Enter in it changes the remote directory to its text.
     */
    JTextField dirTextField;
    /**
     * Owning applet, used for the server utility, the FTP connection, preferences and the local
     * panel.
     */
    SecureFtpApplet parent;
    private JButton deleteButton;
    private JButton downloadButton;
    private JButton renameButton;
    private JButton stopButton;

    public ServerFrame(SecureFtpApplet secureFtpApplet,
        BasicFtp basicFtp) {
        super("Server", true, true, true, true);
        parent = secureFtpApplet;
        // The default size fills half the applet, e.g. an 800 by 600 applet gives 390 wide and 525
        // high.
        int internalWidth = (parent.getWidth() / 2) - 10;
        int internalHeight = parent.getHeight() - 75;

        // When running as an application, the stored preference size replaces the size derived
        // from the applet.
        if (parent.isApplication()) {
            internalWidth = parent.getPrefs().getInternalWidth();
            internalHeight = parent.getPrefs().getInternalHeight();
        }

        // The x offset of width plus 10 places this frame just to the right of a frame of the same
        // width, e.g. x = 400 for width 390.
        setBounds(internalWidth + 10, 5, internalWidth, internalHeight);
        // Close and iconify property changes pass through ServerCloseListener, which as a vetoable
        // listener can block them.
        addVetoableChangeListener(
            new ServerCloseListener(parent, parent.getServerUtil()));
        serverPanel = new ServerListPanel(parent, basicFtp);
        serverPanel.setBackground(Color.white);
        optionPanel = new JPanel();
        optionPanel.setLayout(new BorderLayout());
        navPanel = new JPanel();
        navPanel.setLayout(new BorderLayout());
        statusPanel = new StatusPanel(parent, true);
        dirTextField = new JTextField(20);
        dirTextField.setBorder(BorderFactory.createEtchedBorder());
        // Calling getButtonBar here is what creates the delete, download, rename and stop buttons,
        // so those fields stay null until this line runs.
        navPanel.add(getButtonBar(), "North");
        navPanel.add(Box.createHorizontalStrut(12), "West");
        navPanel.add(dirTextField, "Center");
        navPanel.add(Box.createHorizontalStrut(12), "East");
        navPanel.add(Box.createVerticalStrut(5), "South");
        colorPanel = new JPanel();
        // The colour panel is a thin 5-pixel strip whose background setConnectionColor changes to
        // signal connection state.
        colorPanel.setPreferredSize(new Dimension(365, 5));
        JLabel jlabel = new JLabel("");
        colorPanel.add(jlabel);
        optionPanel.add(navPanel, "North");
        optionPanel.add(colorPanel, "South");
        getContentPane().add(optionPanel, "North");
        getContentPane().add(serverPanel, "Center");
        getContentPane().add(statusPanel, "South");
        // The frame starts hidden; something else must call setVisible(true) to show it.
        setVisible(false);
        addListeners();
    }

    private void addListeners() {
        dirTextField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Only Enter triggers a directory change; every other key just edits the
                    // field.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            parent.getServerUtil().changeDir(dirTextField.getText());
                        } catch (FtpNotADirectoryException fnade) {
                            // The [^0] placeholder is replaced with the rejected path before the
                            // error dialog is shown.
                            LString lstring = new LString("not_a_valid_dir.msg",
                                    "[^0]: not a valid directory");
                            lstring.replace(0, dirTextField.getText());
                            new ErrorDialog(lstring.getString(),
                                new LString("not_a_dir.title", "Not a directory")
                                            .getString());
                        }
                    }
                }
            });
    }

    /**
     * Delegates to the status panel, which clears the message after the given delay.
     */
    protected void delayedStatusReset(int delay) {
        statusPanel.delayedStatusReset(delay);
    }

    private JToolBar getButtonBar() {
        // The toolbar is built lazily on the first call; later calls return the same instance
        // without recreating the buttons.
        if (buttonBar == null) {
            buttonBar = new JToolBar();
            buttonBar.setOrientation(SwingConstants.HORIZONTAL);
            buttonBar.setFloatable(false);

            // add action buttons
            JButton bkButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/back.gif")));
            bkButton.setToolTipText(new LString("internal_frame.cdup.tooltip",
                    "Up one directory").getString());
            bkButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("back button clicked", 3);
                        // Moves the remote side up one directory, then returns keyboard focus to
                        // the local panel.
                        parent.getServerUtil().cdup();

                        // set focus to the local window
                        parent.getLocalPanel().requestFocus();
                    }
                });

            deleteButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/delete.gif")));
            deleteButton.setToolTipText(new LString("internal_frame.delete.tooltip",
                    "Delete").getString());
            deleteButton.setEnabled(true);
            deleteButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("delete button clicked", 3);

                        // get current selection
                        FileEntry[] selectedFiles = serverPanel.getSelectedEntries();

                        // query if user really wants to delete
                        LString msg;
                        LString title = new LString("delete_confirmation.title",
                                "Delete confirmation");
                        // Focus moves to the local panel before any early return, so every exit
                        // path leaves focus there.
                        parent.getLocalPanel().requestFocus();

                        // set empty selection warning
                        if (selectedFiles == null) {
                            getToolkit().beep();
                            setStatus(new LString("select_an_item.msg",
                                    "You must select an item.").getString());
                            return;
                        }

                        // handle case when only 1 item is selected
                        if (selectedFiles.length == 1) {
                            // check for backwards case
                            if (selectedFiles[0].getName().equals("..")) {
                                getToolkit().beep();
                                setStatus(new LString("cannot_delete_item.msg",
                                        "You cannot delete this item.").getString());
                                return;
                            }

                            msg = new LString("delete_file.msg",
                                    "Delete \"[^0]\"?");
                            msg.replace(0, selectedFiles[0].getName());
                        }
                        else { // multi-file selection
                            // With several entries selected, one generic confirmation covers them
                            // all rather than listing each name.
                            msg = new LString("delete_all_selected_items.msg",
                                    "Delete ALL selected items?");
                        }

                        // YES deletes the whole selection and NO or CANCEL reports the
                        // cancellation. Closing the dialog returns a value that falls to default,
                        // which does nothing and shows no message.
                        switch (JOptionPane.showConfirmDialog(
                                    parent.getContentPane(),
                                    msg.getString() + "\n", title.getString(),
                                    JOptionPane.YES_NO_CANCEL_OPTION)) {
                        case JOptionPane.YES_OPTION:

                            // do the delete
                            parent.getServerUtil()
                                    .delete(selectedFiles);

                            break;

                        case JOptionPane.NO_OPTION:
                        case JOptionPane.CANCEL_OPTION:
                            setStatus(new LString("delete_cancelled.msg",
                                    "Deletion cancelled.").getString());

                            break;

                        default:
                            break;
                        }
                    }
                });

            downloadButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/download.gif")));
            downloadButton.setToolTipText(new LString(
                    "internal_frame.download.tooltip", "Download").getString());
            downloadButton.setEnabled(true);
            downloadButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("download button clicked", 3);

                        // shift focus away from server to local frame
                        parent.getLocalPanel().requestFocus();

                        // The connection is checked before the selection is read, so an
                        // unconnected click never opens the filename prompt.
                        if (!parent.getFtpNet().isConnected()) {
                            getToolkit().beep();
                            // error, connect first!
                            setStatus(new LString("not_connected_download.msg",
                                    "You must be connected to download.").getString());

                            return;
                        }

                        // get selected items
                        FileEntry[] selectedFiles = serverPanel.getSelectedEntries();

                        // With nothing selected, the user is asked to type a file or directory
                        // name to download instead.
                        if (selectedFiles == null) {
                            // nothing selected try get filename
                            String filename = JOptionPane.showInputDialog(parent.getContentPane(),
                                    new LString("download_file.msg",
                                        "Download file or directory").getString() +
                                    ":",
                                    new LString("download_file.title",
                                        "Download file/directory").getString(),
                                    JOptionPane.QUESTION_MESSAGE);

                            // A cancelled prompt (null) or a blank or whitespace-only entry ends
                            // the action silently.
                            if ((filename != null) &&
                                    !filename.trim().equals("")) {
                                // A size of -1 makes download ask the server for the size, and '?'
                                // marks the entry's type as unknown.
                                serverPanel.download(filename, -1, '?');
                            }
                        }
                        else {
                            // A selection is downloaded as given, with the types and sizes already
                            // stored in each FileEntry.
                            serverPanel.download(selectedFiles);
                        }
                    }
                });

            JButton mkdirButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/mkdir.gif")));
            mkdirButton.setToolTipText(new LString(
                    "internal_frame.mkdir.tooltip", "Create new directory")
                                           .getString());
            mkdirButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("mkdir button clicked", 3);

                        String name = new LString("create_new_dir.msg",
                                "Create new directory").getString() + ":";
                        String title = new LString("create_new_dir.title",
                                "Create new directory").getString();

                        String dirname = JOptionPane.showInputDialog(parent.getContentPane(),
                                name, title, JOptionPane.QUESTION_MESSAGE);

                        // Null means the prompt was cancelled; otherwise the directory is created
                        // and the remote list re-read so it appears.
                        if (dirname != null) {
                            parent.getServerUtil().mkdir(dirname);
                            parent.getServerUtil().list(); // refresh remote list
                        }
                        else {
                            setStatus(new LString("create_dir_cancelled.msg",
                                    "Create new directory cancelled").getString());
                        }

                        // set focus to the local window
                        parent.getLocalPanel().requestFocus();
                    }
                });

            JButton refreshButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/refresh.gif")));
            refreshButton.setToolTipText(new LString(
                    "internal_frame.refresh.tooltip", "Refresh").getString());
            refreshButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("refresh button clicked", 3);
                        // set focus to the local window
                        parent.getLocalPanel().requestFocus();

                        // refresh remote directory listing
                        try {
                            // Any exception from the listing is caught and shown as "Listing
                            // failed" rather than propagating into the event thread.
                            parent.getServerUtil().list();
                        } catch (Exception exc) {
                            setStatus(new LString("listing_failed.msg",
                                    "Listing failed").getString());
                        }
                    }
                });

            renameButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/rename.gif")));
            renameButton.setToolTipText(new LString(
                    "internal_frame.rename.tooltip", "Rename").getString());
            renameButton.setEnabled(true);
            renameButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("rename button clicked", 3);

                        // get current selection
                        FileEntry[] selectedFiles = serverPanel.getSelectedEntries();

                        // shift focus away from server to local frame
                        parent.getLocalPanel().requestFocus();

                        // check for null
                        if (selectedFiles == null) {
                            getToolkit().beep();
                            setStatus(new LString("select_an_item.msg",
                                    "You must select an item.").getString());

                            return;
                        }

                        // validate selection
                        if (selectedFiles.length > 1) {
                            getToolkit().beep();
                            setStatus(new LString("rename_select_max_one.msg",
                                    "Select only one file to rename").getString());

                            return;
                        }

                        // disallow BACKWARD case
                        if (selectedFiles[0].getName().equals("..")) {
                            getToolkit().beep();
                            setStatus(new LString("cannot_rename_item.msg",
                                    "You cannot rename this item.").getString());

                            return;
                        }

                        // prompt user for new name
                        LString msg = new LString("rename_file.msg",
                                "New name for \"[^0]\"");
                        // The current name fills the [^0] placeholder in the prompt text.
                        msg.replace(0, selectedFiles[0].getName());

                        LString title = new LString("rename.title", "Rename");

                        String str = JOptionPane.showInputDialog(parent.getContentPane(),
                                msg.getString() + ":", title.getString(),
                                JOptionPane.QUESTION_MESSAGE);

                            // The rename passes the bare entry name and the user's text, then
                            // re-lists the directory so the table shows the new name.
                            if (str != null) {
                                // perform the move!
                                parent.getServerUtil().rename(selectedFiles[0].getName(),
                                    str);

                                // refresh the remote list
                                parent.getServerUtil().list();
                            }
                            else {
                                setStatus(new LString("rename_cancelled.msg",
                                        "Rename cancelled.").getString());
                            }
                    }
                });

            stopButton = new JButton(new ImageIcon(
                        this.getClass().getResource("images/stop.gif")));
            stopButton.setToolTipText(new LString("internal_frame.stop.tooltip",
                    "Stop").getString());
            // The stop button stays disabled here; other code turns it on through getStopButton
            // while a listing runs.
            stopButton.setEnabled(false); // disabled until busy
            stopButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        debug.println("stop button clicked", 3);
                        // set focus to the local window
                        parent.getLocalPanel().requestFocus();

                        // send abort to ftp client
                        try {
                            // The button is disabled only if stopList returns normally; any
                            // exception is swallowed and leaves the button enabled.
                            parent.getServerUtil().stopList();

                            // disable the stop button
                            stopButton.setEnabled(false);
                        }
                        catch (Exception exc) {
                        }
                    }
                });

            // assemble button bar
            buttonBar.addSeparator();
            // Toolbar order is download, then navigation (up, refresh, stop), then edits (mkdir,
            // rename, delete), divided by separators.
            buttonBar.add(downloadButton);
            buttonBar.addSeparator();
            buttonBar.add(bkButton);
            buttonBar.add(refreshButton);
            buttonBar.add(stopButton);
            buttonBar.addSeparator();
            buttonBar.add(mkdirButton);
            buttonBar.add(renameButton);
            buttonBar.add(deleteButton);
        }

        return buttonBar;
    }

    /**
     * These getters let other classes in the package enable or disable individual buttons, for
     * example while the network is busy.
     */
    protected JButton getDeleteButton() {
        return deleteButton;
    }

    public JTextField getDirTextField() {
        return dirTextField;
    }

    protected JButton getDownloadButton() {
        return downloadButton;
    }

    /**
     * Returns the status panel's progress bar, which ServerStatusThread drives during listings.
     */
    protected JProgressBar getProgressBar() {
        return statusPanel.getProgressBar();
    }

    protected JButton getRenameButton() {
        return renameButton;
    }

    protected ServerListPanel getServerPanel() {
        return serverPanel;
    }

    protected StatusPanel getStatusPanel() {
        return statusPanel;
    }

    protected JButton getStopButton() {
        return stopButton;
    }

    /**
     * Colours the thin strip under the toolbar to show connection state.
     */
    protected void setConnectionColor(Color color) {
        colorPanel.setBackground(color);
    }

    /**
     * Uses a delay of 2, so plain status messages are always scheduled for reset.
     */
    protected void setStatus(String status) {
        setStatus(status, 2);
    }

    protected void setStatus(String status, int delay) {
        statusPanel.setStatus(status);

        // A delay of zero or less skips the reset, so the message stays until another setStatus
        // replaces it.
        if (delay > 0) {
            delayedStatusReset(delay);
        }
    }
}
