/*
 * Shows the remote directory listing in a sortable table built by ListPanel and turns mouse
 * actions on it into server operations. dirStruct maps each listed name to a type code. The
 * double-click handler and handleDrop use that code to choose between changing directory, going up
 * and downloading. Every download passes through the server utility's busy check. It then opens a
 * TransferStatusDialog that drives an FtpGet in the utility's current transfer mode. Clicking a
 * column header sorts by that column through a SortDecorator wrapped around the table's original
 * model.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.data.FtpGet;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.exception.FtpException;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ServerListPanel extends ListPanel implements Constants {
    private BasicFtp net;
    SecureFtpApplet parent;

    /**
     * Constructor for ServerListPanel
     */
    public ServerListPanel(SecureFtpApplet s_parent, BasicFtp ftp) {
        super(s_parent);
        setName("server");
        parent = s_parent;
        setLayout(new BorderLayout());
        scrollPane = createTable();
        scrollPane.setBackground(Color.white);
        add(scrollPane, BorderLayout.CENTER);
        net = ftp;
        // Any click on the table enables the server button bar. A double-click additionally acts
        // on the selected row.
        tableView.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    // single click
                    if (evt.getClickCount() > 0) {
                        parent.getServerUtil().enableButtonBar();
                    }

                    // double-click
                    if (evt.getClickCount() == 2) {
                        // Column 1 holds the name and column 2 the size as text; a size that
                        // cannot be parsed, such as one on a directory row, becomes 0.
                        String name = (String) tableView.getValueAt(tableView.getSelectedRow(),
                                1);

                        long size = 0;

                        try {
                            size = Long.parseLong((String) tableView.getValueAt(tableView.getSelectedRow(),
                                        2));
                        } catch (Exception e) {
                            size = 0;
                        }

                        // A "%" entry goes up a directory, "d" enters the directory and "f"
                        // downloads it. Any other code first tries to enter it as a directory.
                        if (dirStruct.get(name).equals("%")) {
                            parent.getServerUtil().cdup();
                        }
                        else if (dirStruct.get(name).equals("d")) {
                            try {
                                parent.getServerUtil().changeDir(name);
                            } catch (Exception e) {
                                parent.getServerFrame().setStatus(new LString("unable_change_dir.msg",
                                        "Cannot change directory").getString());
                            }
                        }
                        else if (dirStruct.get(name).equals("f")) {
                            download(name, size, 'f');
                        }
                        else { // unknown filetype - try download
                            // For an unknown type, the server decides: if changing into it fails
                            // with FtpNotADirectoryException, the name is downloaded as a file
                            // instead.
                            try {
                                // is this a physical directory?
                                parent.getServerUtil().changeDir(name);
                            } catch (FtpNotADirectoryException fnade) {
                                download(name, size, 'f');
                            }
                        }
                    }
                }
            });

        // Sorting
        final SortDecorator sortDecorator = new SortDecorator(tableView.getModel());
        // The decorator replaces the table's model, so rows are read through the sorted view from
        // here on.
        tableView.setModel(sortDecorator);

        JTableHeader header = tableView.getTableHeader();

        header.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    TableColumnModel columnModel = tableView.getColumnModel();
                    int viewColumn = columnModel.getColumnIndexAtX(evt.getX());
                    // Converting the clicked view column to its model index keeps sorting correct
                    // after the user drags columns into a new order.
                    int modelColumn = tableView.convertColumnIndexToModel(viewColumn);
                    sortDecorator.sort(modelColumn);
                    parent.getServerPanel().repaint();
                }
            });
    }

    public void clearSelections() {
        // Clears the row selection, empties the name-to-type map and disables the server button
        // bar.
        tableView.removeRowSelectionInterval(0, tableView.getRowCount() - 1);
        dirStruct.clear();

        // disable button bar
        parent.getServerUtil().disableButtonBar();
    }

    /**
     * Looks up a missing size before handing off to the array overload. Both overloads run the
     * busy check, so it happens once here and again there.
     */
    protected void download(String name, long size, char type) {
        // cannot download while another file transfer is in progress
        String message = new LString("network_busy.download.msg",
                "You cannot download at this time").getString();

        if (parent.getServerUtil().networkBusy(message)) {
            return;
        }

        try {
            // A size of -1 means unknown, so the server is asked; if that FtpException is thrown,
            // the size stays -1.
            if (size == -1) {
                size = parent.getFtpNet().size(name);
            }
        } catch (FtpException fe) {
        } finally {
            // clear busy status
            parent.setNetworkStatus(STATUS_FREE);
        }

        // Wraps the single name as a one-entry array, e.g. ('f', 1024, "a.txt") becomes one
        // FileEntry of type 'f'.
        download(new FileEntry[] { new FileEntry(type, size, name) });
    }

    protected void download(FileEntry[] files) {
        // cannot download while another file transfer is in progress
        String message = new LString("network_busy.download.msg",
                "You cannot download at this time").getString();

        if (parent.getServerUtil().networkBusy(message)) {
            return;
        }

        // set up transfer status GUI
        parent.setTransferStatusDialog(new TransferStatusDialog(parent,
                new FtpGet(parent, files, parent.getServerUtil().getMode())));
    }

    /**
     * Returns the type code stored for a listed name, or null if the name is not in the current
     * listing.
     */
    protected String getFileType(String name) {
        return (String) dirStruct.get(name);
    }

    protected void handleDrop(FileEntry[] files, Point point) {
        // upload

        // if cursor is on a directory, upload to there
        // else upload to the current directory
        try {
            // rowAtPoint gives -1 outside any row, so only drops on rows after row 0 are examined.
            // Drops on row 0 or off the rows upload to the current directory.
            if (tableView.rowAtPoint(point) > 0) {
                try {
                    // Dropping onto a directory row first changes into that directory, so the
                    // upload lands inside it.
                    if (dirStruct.get(tableView.getValueAt(tableView.rowAtPoint(
                                        point), 1)).equals("d")) {
                        parent.getServerUtil().changeDir((String) tableView.getValueAt(tableView.rowAtPoint(
                                    point), 1));
                    }

                    // do the upload
                    parent.getLocalPanel().upload(files);
                } catch (Exception e2) {
                    // Any failure in changing directory or in the upload is reported as "Cannot
                    // change directory".
                    parent.getServerFrame().setStatus(new LString("unable_change_dir.msg",
                            "Cannot change directory").getString());
                }
            }
            else { // we are NOT over the tree - upload to current dir
                parent.getLocalPanel().upload(files);
            }
        } catch (IllegalArgumentException e) {
            // do plain upload
            parent.getLocalPanel().upload(files);
        }
    }
}
