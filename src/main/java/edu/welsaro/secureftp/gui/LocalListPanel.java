/*
 * Shows the local directory in a sortable table inherited from ListPanel, with the LocalUtil doing
 * the directory work. A double-click dispatches on the entry's marker in dirStruct: "%" goes up
 * one level, "d" enters the directory, and anything else is uploaded. Every upload path ends in
 * upload(FileEntry[]), which needs a live connection and a free network status. It then creates an
 * FtpPut and a TransferStatusDialog that is registered with the applet. Items dropped onto the
 * table are downloaded through the server panel, optionally after entering the directory under the
 * drop point.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.data.FtpPut;
import edu.welsaro.secureftp.debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

public class LocalListPanel extends ListPanel implements Constants
{
    /**
     * Local utility passed in by the caller; changeDir uses it for chdir, list and the current
     * directory name.
     */
    LocalUtil loc;

    public LocalListPanel(LocalUtil loc, SecureFtpApplet gui)
    {
        super(gui);
        setName("local");
        setLayout(new BorderLayout());
        scrollPane = createTable();
        scrollPane.setBackground(Color.white);
        add(scrollPane, BorderLayout.CENTER);
        this.loc = loc;

        tableView.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                //enable the buttonbar
                if (e.getClickCount() > 0) loc.enableButtonBar();
                if (e.getClickCount() == 2) {
                    // Column 1 of the selected row holds the entry name, which is the key into
                    // dirStruct.
                    String filename = (String) tableView.getValueAt(tableView.getSelectedRow(), 1);
                    // "%" marks the up-one-level entry, so it moves up instead of being entered
                    // like a directory.
                    if (dirStruct.get(filename).equals("%")) {
                        parent.getLocalUtil().cdup();
                    }
                    else if (dirStruct.get(filename).equals("d")) {//user clicked dir, nab the next level
                        changeDir(filename);
                    }
                    else {
                        upload(filename);//user clicked file so upload it
                    }
                }
            }
        });
        // put a decorator on the table
        SortDecorator sorter = new SortDecorator(tableView.getModel());
        // The table now shows the SortDecorator, which wraps the model the table had before.
        tableView.setModel(sorter);

        tableView.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The click's view column is converted to a model index, so sorting still targets
                // the right column after the user reorders columns.
                int viewColumn = tableView.getColumnModel().getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                sorter.sort(column);
                parent.getLocalPanel().repaint();
            }
        });
    }

    /**
     * For a "d" entry it changes into the directory, relists, and copies the new path into the
     * local frame's text field; for any other entry it uploads that entry.
     */
    final void changeDir(String dirName)
    {
        if (dirStruct.get(dirName).equals("d")) {
            loc.chdir(dirName);
            loc.list();
            parent.getLocalFrame().getDirTextField().setText(loc.getDirName());
        }
        else // The user clicked a file, so we should upload it.
        {
            debug.println("LocalListPanel: change dir: call upload()", 2);
            upload(dirName);
        }
        debug.println("LocalListPanel: local change dir to: "+dirName, 5);
        debug.println("LocalListPanel: current local dir: "+loc.getDirName(), 4);
    }

    public void clearSelections()
    {
        // Deselects every row from 0 to the last one and then disables the toolbar buttons that
        // act on a selection.
        tableView.removeRowSelectionInterval(0, tableView.getRowCount()-1);
        parent.getLocalUtil().disableButtonBar();
    }

    /**
     * Downloads the dropped server entries into the local side. If the drop lands on a row above 0
     * holding a directory, that directory is entered first, so the files go there; e.g. a drop on
     * row 3 showing "docs" changes into "docs" and then downloads. Any other drop position
     * downloads into the current directory.
     */
    protected void handleDrop(FileEntry[] f, Point point)
    {
        try 
        {
            if (tableView.rowAtPoint(point) > 0)
            {
                if ( isDir((String)tableView.getValueAt(tableView.rowAtPoint(point), 1)))
                {
                    changeDir((String)tableView.getValueAt(tableView.rowAtPoint(point), 1));
                }
                parent.getServerPanel().download(f);
            }
            else
            {
                parent.getServerPanel().download(f);
            }
        } catch (IllegalArgumentException iae)
        {
            // If the table rejects the drop point with an IllegalArgumentException, the download
            // still goes ahead into the current directory.
            parent.getServerPanel().download(f);
        }
    }

    /**
     * True only when the entry's marker is "d"; the "%" up-level entry and plain files both give
     * false.
     */
    public boolean isDir(String dirName)
    {
        if (dirStruct.get(dirName).equals("d")) {
            return true;
        }
        else
        {
            return false;
        }
    }


    /*
     * upload a file or directory given by name
     */
    protected void upload(String filename)
    {
        // The name is resolved through LocalUtil and made absolute, so the entry carries a full
        // path.
        File f = LocalUtil.getFile (filename);
        f = f.getAbsoluteFile();

        FileEntry fent[] = new FileEntry[1];
        // The entry's type is 'd' or 'f' from the file system, its size comes from File.length,
        // and its name is the absolute path.
        fent[0] = new FileEntry((f.isDirectory()?'d':'f'), f.length(), f.getAbsolutePath());
        upload(fent);
    }

    protected void upload(FileEntry[] fent)
    {
        if (parent.getFtpNet() == null || !parent.getFtpNet().isConnected())
        {
            getToolkit().beep();
            parent.getLocalFrame().setStatus(new LString("not_connected_upload.msg", "You must be connected to upload").getString());
            return;
        }

        // Any network status other than STATUS_FREE blocks the upload.
        if (parent.getNetworkStatus() != STATUS_FREE)
        {
            // The rejected status is logged before the user gets the beep and message.
            debug.println("network status = "+parent.getNetworkStatus());
            getToolkit().beep();
            parent.getLocalFrame().setStatus(new LString("upload_not_avail.msg", "You cannot upload at this time.").getString());
            return;
        }

        // The put uses the server utility's current transfer mode; the new dialog is registered
        // with the applet, which keeps track of the transfer.
        TransferStatusDialog tst = new TransferStatusDialog(parent, new FtpPut(parent, fent, parent.getServerUtil().getMode()));
        parent.setTransferStatusDialog(tst);
    }

} //end of LocalListPanel class
