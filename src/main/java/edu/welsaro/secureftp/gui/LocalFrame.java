/*
 * Builds the internal window for the local machine: a toolbar and directory text field on top, the
 * local file table in the middle and a status panel at the bottom. Each button handler works the
 * same way. It reads the current selection from the list panel and rejects bad input with a beep
 * and a status message. It then confirms or prompts through a JOptionPane dialog and calls the
 * parent applet's local utility. On success it relists; on failure it opens an ErrorDialog. Status
 * text goes through setStatus, which by default schedules a reset of the message.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class LocalFrame extends JInternalFrame {

    private LocalListPanel localPanel = null;
    private StatusPanel statusPanel;
    private JPanel navPanel;
    private JToolBar buttonBar;
    /**
     * Package-visible so other gui classes can read or set it; it holds the directory path the
     * user types, and pressing Enter sends it to the local utility.
     */
    JTextField dirTextField;
    /**
     * Owning applet, the source of the local utility, preferences, network connection and the
     * other panels that the handlers reach through it.
     */
    SecureFtpApplet parent;
    private JButton deleteButton;
    private JButton renameButton;
    private JButton stopButton;
    private JButton uploadButton;

    /**
     * Sizes the frame, builds the three content areas and wires the text field; the toolbar
     * buttons are created here too, through getButtonBar.
     */
    public LocalFrame(SecureFtpApplet parent)
    {
        super(new LString("local_frame.title", "Local Machine").getString(),
            true, //resizable
            false, //closable
            true, //maximizable
            true //iconifiable
            );

        this.parent = parent;
        // In applet mode the frame takes half the parent's width and nearly all its height, e.g.
        // an 800 x 600 applet gives 800/2 - 10 = 390 wide and 600 - 75 = 525 high.
        int width = this.parent.getWidth()/2 - 10;
        int height = this.parent.getHeight() - 75;
        // As a standalone application the saved preferences replace the computed size entirely.
        if (this.parent.isApplication())
        {
            width = this.parent.getPrefs().getInternalWidth();
            height = this.parent.getPrefs().getInternalHeight();
        }
        this.setBounds( 5, 5, width, height);
        this.setVisible( true);

        // The list panel must exist before any button is clicked, since the delete, rename and
        // upload handlers read its selection; it is built here, before the toolbar.
        localPanel = new LocalListPanel(parent.getLocalUtil(), parent);
        localPanel.setBackground(Color.white);
        // The status panel has to be set before any handler can call setStatus, which dereferences
        // it without a null check.
        statusPanel = new StatusPanel(this.parent);

        navPanel = new JPanel();
        navPanel.setLayout(new BorderLayout());
        dirTextField = new JTextField(20);
        dirTextField.setBorder(BorderFactory.createEtchedBorder());
        // The toolbar sits above the text field, with 12-pixel struts on each side and a 5-pixel
        // gap below it.
        navPanel.add(getButtonBar(), BorderLayout.NORTH);
        navPanel.add(Box.createHorizontalStrut(12), BorderLayout.WEST);
        navPanel.add(dirTextField, BorderLayout.CENTER);
        navPanel.add(Box.createHorizontalStrut(12), BorderLayout.EAST);
        navPanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

        this.getContentPane().add(navPanel, BorderLayout.NORTH);
        this.getContentPane().add(localPanel, BorderLayout.CENTER);
        this.getContentPane().add(statusPanel, BorderLayout.SOUTH);
        // Must run after dirTextField is created, because addListeners attaches to it directly.
        addListeners();
    }

    /* ** listeners for this frame */
    private void addListeners()
    {
        // text field keystroke item
        dirTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e ) {
                // Only Enter acts; the whole field text is passed unchanged as the target
                // directory.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        // Any exception from changeDir is caught and dropped, so this path shows
                        // the user no message.
                        parent.getLocalUtil().changeDir(dirTextField.getText());
                    } catch (Exception exc) {
                    }
                }
            }
        });

    }

    /**
     * Passes the delay straight to the status panel, which owns the timing of clearing the
     * message.
     */
    protected void delayedStatusReset(int delay)
    {
        statusPanel.delayedStatusReset(delay);
    }

    /**
     * Builds the toolbar once and returns the same instance on later calls. It assigns the delete,
     * rename, stop and upload button fields, so their getters return null until this has run; the
     * constructor calls it.
     */
    private JToolBar getButtonBar()
    {
        if (buttonBar == null)
        {
            buttonBar = new JToolBar();
            buttonBar.setOrientation(JToolBar.HORIZONTAL);
            buttonBar.setFloatable(false);

            // BACK one directory up
            JButton backButton = new JButton(new ImageIcon(getClass().getResource("images/back.gif")));
            backButton.setToolTipText(new LString("internal_frame.cdup.tooltip", "Up one directory").getString());
            backButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    debug.println("back button clicked", 3);
                    // Moves the local utility up one level; focus then goes back to the file list
                    // so keyboard use continues there.
                    parent.getLocalUtil().cdup();
                    parent.getLocalPanel().requestFocus();
                }
            });

            // DELETE
            deleteButton = new JButton(new ImageIcon(getClass().getResource("images/delete.gif")));
            deleteButton.setToolTipText(new LString("internal_frame.delete.tooltip", "Delete").getString());
            deleteButton.setEnabled(true);
            deleteButton.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent evt) 
                {
                    debug.println("delete button clicked", 3);
                    // A null result means nothing is selected, which the check below turns into a
                    // beep and a status message.
                    FileEntry fent[] = localPanel.getSelectedEntries();
                    // Focus returns to the list before any dialog opens, so it is there again once
                    // the dialog closes.
                    parent.getLocalPanel().requestFocus();
                    if (fent == null)
                    {
                        getToolkit().beep();
                        setStatus(new LString("select_an_item.msg", "You must select an item.").getString());
                        return;
                    }

                    LString ls, title;
                    // Several selected entries get one generic prompt without names; the directory
                    // and file prompts below apply only to a single entry.
                    if (fent.length > 1)
                    {
                        ls = new LString("delete_all_selected_items.msg", "Delete ALL selected items?");
                        title = new LString("delete_selected_items.title", "Delete selected items");
                    }
                    else
                    {
                        // could be file or dir
                        if (localPanel.isDir(fent[0].getName()))
                        {
                            //can't delete ..
                            if (fent[0].getName().equals("..")) 
                            {
                                getToolkit().beep();
                                setStatus(new LString("cannot_delete_item.msg", "You cannot delete this item.").getString());
                                return;
                            }
                            // The [^0] placeholder is filled with the entry's name by replace(0,
                            // ...), so selecting "docs" asks about "docs" and all of its contents.
                            ls = new LString("delete_all_contents.msg", "Delete \"[^0]\" and all of its contents?");
                            ls.replace(0, fent[0].getName());
                            title = new LString("delete_directory.title", "Delete directory");
                        }
                        else
                        {
                            // The same ".." check is repeated here because the list panel marks
                            // the up-one-level entry with "%" rather than "d", so ".." can reach
                            // this non-directory branch.
                            if (fent[0].getName().equals("..")) 
                            {
                                getToolkit().beep();
                                setStatus(new LString("cannot_delete_item.msg", "You cannot delete this item.").getString());
                                return;
                            }
                            ls = new LString("delete_file.msg", "Delete \"[^0]\"?");
                            ls.replace(0, fent[0].getName());
                            title = new LString("delete_file.title", "Delete file");
                        }
                    }

		    // The trailing newline is added to the message text. If the dialog is closed without a
		    // button, it returns CLOSED_OPTION, which matches no case below, so nothing happens
		    // and no status is set.
		    int result = JOptionPane.showConfirmDialog(parent.getContentPane(), ls.getString() + "\n", title.getString(), JOptionPane.YES_NO_CANCEL_OPTION);
		    switch (result) {
            		case JOptionPane.YES_OPTION:
            		    // delete takes the whole selection array and reports success as a boolean;
            		    // only on true is the listing redone to show the change.
            		    if (parent.getLocalUtil().delete(fent))
            		    {
            			// update 
            			parent.getLocalUtil().list();
            		    }
            		    else
            		    {
            			// could not delete
            			new ErrorDialog(new LString("unable_delete_item.msg", "Unable to delete file(s)").getString(), new LString("delete_failed.title", "Delete failed").getString());
            		    }
            		    break;
            		// No and Cancel are handled identically; both leave the files alone and only
            		// post the cancelled message.
            		case JOptionPane.NO_OPTION:
            		    setStatus(new LString("delete_cancelled.msg", "Deletion cancelled.").getString());
            		    break;
            		case JOptionPane.CANCEL_OPTION:
            		    setStatus(new LString("delete_cancelled.msg", "Deletion cancelled.").getString());
            		    break;

		    }
                }
            });

            // B_MKDIR 
            JButton mkdirButton = new JButton(new ImageIcon(getClass().getResource("images/mkdir.gif")));
            mkdirButton.setToolTipText(new LString("internal_frame.mkdir.tooltip", "Create new directory").getString());
            mkdirButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    debug.println("mkdir button clicked", 3);

                    // Focus is moved back to the list before the name prompt appears.
                    parent.getLocalPanel().requestFocus();
                    try 
                    {
                        // The prompt is the localized label with a colon appended.
                        String message = new StringBuffer((new LString("create_new_dir.msg", "Create new directory")).getString()).append(":").toString();
                        String title = (new LString("create_new_dir.title", "Create new directory")).getString();
                        // showInputDialog returns null when the user cancels; an empty confirmed
                        // entry comes back as "" and is passed on to mkdir.
                        String dirname = JOptionPane.showInputDialog(parent.getContentPane(), message, title, JOptionPane.QUESTION_MESSAGE);
                        if (dirname != null)
                        {
                            // mkdir reports success as a boolean; only on true is the directory
                            // relisted.
                            if (parent.getLocalUtil().mkdir(dirname))
                            {
                                parent.getLocalUtil().list();
                            }
                            else
                            {
                                // The error text ends with the requested name, e.g. "Unable to
                                // create directory: tmp".
                                new ErrorDialog((new StringBuffer((new LString("unable_create_dir.msg", "Unable to create directory")).getString()).append(": ").append(dirname).toString()), (new LString("create_dir_failed.title", "Create directory failed")).getString());
                            }
                        }
                        else
                        {
                            setStatus(new LString("create_dir_cancelled.msg", "Create new directory cancelled").getString());
                        }
                    } catch (Exception exc)
                    {
                    }
                }
            });

            // B_REFRESH
            JButton refreshButton = new JButton(new ImageIcon(getClass().getResource("images/refresh.gif")));
            refreshButton.setToolTipText(new LString("internal_frame.refresh.tooltip", "Refresh").getString());
            refreshButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    debug.println("refresh button clicked", 3);
                    // Relists the current local directory, then hands focus back to the file list.
                    parent.getLocalUtil().list();
                    parent.getLocalPanel().requestFocus();
                }
            });

            // RENAME
            renameButton = new JButton(new ImageIcon(getClass().getResource("images/rename.gif")));
            renameButton.setToolTipText(new LString("internal_frame.rename.tooltip", "Rename").getString());
            renameButton.setEnabled(true);
            renameButton.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent evt)
                {
                    debug.println("rename button clicked", 3);
                    FileEntry fent[] = localPanel.getSelectedEntries();
                    parent.getLocalPanel().requestFocus();
                    if (fent == null)
                    {
                        getToolkit().beep();
                        setStatus(new LString("select_an_item.msg", "You must select an item.").getString());
                        return;
                    }

                    // Rename works on exactly one entry; a multiple selection is rejected before
                    // any dialog opens.
                    if (fent.length > 1)
                    {
                        getToolkit().beep();
                        setStatus(new LString("rename_select_max_one.msg", "Select only one file to rename").getString());
                        return;
                    }
                    else
                    {
                        //can't rename ..
                        if (fent[0].getName().equals(".."))
                        {
                            getToolkit().beep();
                            setStatus(new LString("cannot_rename_item.msg", "You cannot rename this item.").getString());
                            return;
                        }
                    }

                    try {
                        LString ls = new LString("rename_file.msg", "New name for \"[^0]\"");
                        ls.replace(0, fent[0].getName());
                        LString title = new LString("rename.title", "Rename");
                        // The prompt names the current entry via the [^0] placeholder; a null
                        // result means the dialog was cancelled.
                        String newName = JOptionPane.showInputDialog(parent.getContentPane(), 
                            (new StringBuffer(ls.getString())).append(":").toString(), title.getString(), JOptionPane.QUESTION_MESSAGE);

                        if (newName != null)
                        {
                            // The rename is keyed by the entry's current name; success relists the
                            // directory so the table shows the new name.
                            if (parent.getLocalUtil().rename(fent[0].getName(), newName))
                            {
                                // update 
                                parent.getLocalUtil().list();
                            }
                            else
                            {
                                // could not rename
                                LString errmsg = new LString("unable_rename_item.msg", "Unable to rename \"[^0]\" to \"[^1]\".");
                                // Both placeholders are filled, old name into [^0] and new name
                                // into [^1], before the error dialog is shown.
                                errmsg.replace(0, fent[0].getName());
                                errmsg.replace(1, newName);
                                new ErrorDialog(errmsg.getString(), (new LString("rename_failed.title", "Rename failed")).getString());
                            }
                        }
                        else
                        {
                            // new name was null (Cancelled)
                            setStatus(new LString("rename_cancelled.msg", "Rename cancelled.").getString());
                        }
                    } catch (Exception e) {
                    }
                }

            });

            // B_STOP
            stopButton = new JButton(new ImageIcon(getClass().getResource("images/stop.gif")));
            stopButton.setToolTipText(new LString("internal_frame.stop.tooltip", "Stop").getString());
            // Starts disabled; getStopButton exposes it so it can be enabled from elsewhere, and a
            // successful stop disables it again.
            stopButton.setEnabled(false);
            stopButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    debug.println("stop button clicked", 3);
                    parent.getLocalPanel().requestFocus();
                    try {
                        // The button is disabled only if stopList returns without throwing.
                        parent.getLocalUtil().stopList();
                        stopButton.setEnabled(false);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            // B_UPLOAD
            uploadButton = new JButton(new ImageIcon(getClass().getResource("images/upload.gif")));
            uploadButton.setToolTipText(new LString("internal_frame.upload.tooltip", "Upload").getString());
            uploadButton.setEnabled(true);
            uploadButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    debug.println("upload button clicked", 3);
                    parent.getLocalPanel().requestFocus();
                    // A null connection object and a disconnected one are both rejected before the
                    // selection is even read.
                    if (parent.getFtpNet() == null || !parent.getFtpNet().isConnected())
                    {
                        getToolkit().beep();
                        setStatus(new LString("not_connected_upload.msg", "You must be connected to upload.").getString());
                        return;
                    }

                    FileEntry fent[] = localPanel.getSelectedEntries();

                    //if nothing is selected, popup a box asking to type a name
                    if (fent == null)
                    {
                        String filename = JOptionPane.showInputDialog(parent.getContentPane(), (new StringBuffer((new LString("upload_file.msg", "Upload file or directory")).getString()).append(":").toString()), (new LString("upload_file.title", "Upload file/directory")).getString(), JOptionPane.QUESTION_MESSAGE);
                        if (filename != null && !filename.trim().equals(""))
                        {
                            // The typed name goes to upload(String), which resolves it to an
                            // absolute path and builds a single entry.
                            localPanel.upload(filename);
                        }
                    }

                    else 
                    {  
                        // The selected entries are uploaded as they are; upload(FileEntry[])
                        // repeats the connection check and also requires a free network status.
                        localPanel.upload(fent);
                    }
                }
            });

            // putting toolbar together
            buttonBar.addSeparator();
            // The bar reads left to right: upload, then the navigation group (back, refresh,
            // stop), then the editing group (mkdir, rename, delete), with separators between the
            // groups.
            buttonBar.add(uploadButton);
	    buttonBar.addSeparator();
            buttonBar.add(backButton);
            buttonBar.add(refreshButton);
            buttonBar.add(stopButton);
	    buttonBar.addSeparator();
            buttonBar.add(mkdirButton);
            buttonBar.add(renameButton);
            buttonBar.add(deleteButton);
        }

        return buttonBar;
    }

    protected JButton getDeleteButton()
    { return deleteButton; }

    public JTextField getDirTextField()
    { return dirTextField; }

    /**
     * Requests a listing of the current local directory, then copies the utility's directory name
     * into the text field so the field matches the location.
     */
    protected void getListing()
    {
        parent.getLocalUtil().list();
        dirTextField.setText(parent.getLocalUtil().getDirName());
    }

    protected LocalListPanel getLocalPanel()
    { return localPanel; }

    protected JProgressBar getProgressBar()
    { return statusPanel.getProgressBar(); }

    protected JButton getRenameButton()
    { return renameButton; }

    protected StatusPanel getStatusPanel()
    { return statusPanel; }

    protected JButton getStopButton()
    { return stopButton; }

    protected JButton getUploadButton()
    { return uploadButton; }

    protected void setStatus(String message)
    {
        // The default keeps the message for a delay of 2 before it is reset.
        setStatus(message, 2);
    }

    /**
     * A time of zero or less posts the message with no reset scheduled, so it stays until
     * replaced; any positive value schedules a reset.
     */
    protected void setStatus(String message, int time)
    {
        statusPanel.setStatus(message);
        if (time > 0) delayedStatusReset(time);
    }

} //end of LocalFrame class
