/*
 * Uploads a list of local entries to the server as a transfer thread. run passes each entry to the
 * inherited startTransfer and stops at the first false result. getDirContents supplies the
 * contents of a local source directory. doTransfer asks the server whether the target name exists,
 * asks the user before overwriting, then sets the transfer type and sends the file while holding
 * the lock on the shared BasicFtp object. The confirmOverwrite flag is shared by all files of one
 * run, and a false result from Cancel or from a failure skips every later entry.
 */
package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.gui.ErrorDialog;
import edu.welsaro.secureftp.gui.LString;
import edu.welsaro.secureftp.gui.LocalUtil;
import edu.welsaro.secureftp.gui.SecureFtpApplet;
import edu.welsaro.secureftp.network.BasicFtp;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public class FtpPut extends FtpThread implements Constants {

    /**
     * Answer codes in the order of the four buttons of showMultiOverwriteDialog, so the returned
     * button index is used directly; showOverwriteDialog maps its two buttons onto these same
     * codes.
     */
    private static final int YES_OPTION = 0;
    private static final int YES_TO_ALL_OPTION = 1;
    private static final int NO_OPTION = 2;
    private static final int CANCEL_OPTION = 3;

    private SecureFtpApplet gui;
    private FileEntry[] fileList;
    private String transferMode;
    /**
     * Stays true until the user picks Yes to All; run sets it back to true, so each new batch asks
     * again.
     */
    private boolean confirmOverwrite;
    private BasicFtp ftp;
    
    /**
     * Wraps the single entry in a one-element array so run and doTransfer handle both constructors
     * the same way.
     */
    public FtpPut(SecureFtpApplet gui, FileEntry file, String transferMode) {
        super(gui, transferMode);
        
        this.gui = gui;
        FileEntry list[] = { file };
        this.fileList = list;
        this.transferMode = transferMode;
        ftp = this.gui.getFtpNet();
    }

    public FtpPut(SecureFtpApplet gui, FileEntry[] fileList, String transferMode) {
        super(gui, transferMode);
        
        this.gui = gui;
        this.fileList = fileList;
        this.transferMode = transferMode;
        ftp = this.gui.getFtpNet();
    }
        
    public boolean changeDestDir(String dir) throws NotADirectoryException {
        return changeFtpDir(dir, true);
    }
    
    public boolean changeSourceDir(String dir) throws NotADirectoryException {
        return changeLocalDir(dir);
    }
    
    public boolean doTransfer(String sourceFilename, String destFilename, long fileTransferSize) {
        boolean success = true;
        boolean doTransfer = true;
        
        // Existence is tested on the server through getServerUtil().fileExists, unlike the
        // download, which checks the local file. Because that test comes first in the condition,
        // the server is still queried after Yes to All, even though its answer no longer matters.
        try {
            // check if the destination file exists
            if (gui.getServerUtil().fileExists(destFilename) && confirmOverwrite) {
                // The two-button dialog is used only when the whole list is one plain file ('f');
                // a directory or several entries also get Yes to All and Cancel.
                int response = 0;
                
                // show confirmation dialog
                if (fileList.length == 1 && fileList[0].getType() == 'f')
                    response = showOverwriteDialog(destFilename);
                else
                    response = showMultiOverwriteDialog(destFilename);

                switch (response) {
                    case YES_OPTION :
                        break;
                    case YES_TO_ALL_OPTION :
                        // do not prompt for overwrite again
                        confirmOverwrite = false;
                        break;
                    case NO_OPTION :
                        doTransfer = false;
                        break;
                    case CANCEL_OPTION :
                        // skip current and subsequent files
                        success = false;
                        doTransfer = false;
                        break;
                    // Closing the dialog gives -1, which lands here: the file is skipped like No,
                    // but success stays true, so the next file still goes.
                    default :
                        doTransfer = false;
                }
            }

            if (doTransfer == true) {
                // open input stream of local file
                File sourceFile = LocalUtil.getFile(sourceFilename);
                // The stream is opened before the lock is taken, so a missing or unreadable local
                // file fails into the catch below before any command is sent for it.
                FileInputStream in = new FileInputStream(sourceFile);
                
                try {
                    // upload the file using ftp put
                    synchronized (ftp) {
                        // a listing may have sent TYPE A since startTransfer set the type: set it
                        // again (nothing is sent if it holds) with no command between it and STOR
                        setTransferMode(transferMode, sourceFilename);
                        ftp.put(destFilename, in, fileTransferSize);
                    }
                }
                finally {
                    // close the input stream, also when the upload fails
                    in.close();
                }
            }
        }
        
        catch (Exception e) {
            // show error dialog and skip remaining file transfers
            new ErrorDialog(destFilename + ": " + e.getMessage(),
                new LString("upload_failed.title", "Upload Failed").getString());
            debug.println("Upload failed: " + e.getMessage());
            // A false result makes run stop after this file.
            success = false;
        }
        
        return success;
    }
        
    public String getDestDir() {
        return getFtpDir();
    }
    
    public Enumeration getDirContents() {
        Vector list = new Vector();
        // The source directory is made absolute, so a relative local directory is resolved against
        // the process's working directory.
        File dir = new File(getSourceDir()).getAbsoluteFile();
        // listFiles returns null if the path is not a readable directory: that is reported and
        // the directory is taken as empty, so the transfer goes back to the parent directories.
        File files[] = dir.listFiles();
        if (files == null) {
            new ErrorDialog(dir.getPath() + ": " + new LString("listing_failed.msg", "Listing failed.").getString(),
                new LString("upload_failed.title", "Upload Failed").getString());
            files = new File[0];
        }
        // Each entry is typed 'd' for a directory and 'f' for anything else, with its length and
        // bare name; for example, a folder holding notes.txt of 120 bytes yields an entry ('f',
        // 120, notes.txt).
        for (int x = 0; x < files.length; x++) {
            int type = 'f';
            File file = files[x].getAbsoluteFile();
            if (file.isDirectory())
                type = 'd';
            list.addElement(new FileEntry((char)type, file.length(), file.getName()));
        }
        return list.elements();
    }
    
    public String getLabelCaption() {
        return new LString("uploading_file.msg", "Uploading file").getString() + ":";
    }
    
    public String getSourceDir() {
        return getLocalDir();
    }
    
    public void run() {
        boolean success = true;
        try {
            confirmOverwrite = true;
            gui.setNetworkStatus(STATUS_UPLOAD);
            // The loop ends at the first false from startTransfer, for example after Cancel in the
            // overwrite dialog or after a failed upload.
            for (int x = 0; x < fileList.length && success; x++) {
                FileEntry item = fileList[x];
                // Only the last path component is passed as the destination name: an entry named
                // docs/report.txt gives report.txt.
                String destFile = new File(item.getName()).getName();
                success = startTransfer(item.getName(), destFile, item.getSize(), item.getType());
            }
        }
        catch (Exception e) {
            debug.println(e.getMessage());
        }
        finally {
            // Status goes back to free even when an exception ended the loop early;
            // endFileTransfer runs after this, once the exception has been caught.
            gui.setNetworkStatus(STATUS_FREE);
        }
        
        // end the file transfer
        ftp.getClientData().endFileTransfer(STATUS_UPLOAD);
    }
    
    private int showMultiOverwriteDialog(String filename) {

        // get messages from language files
        LString labelCaption = new LString("file_exists.msg", "File [^0] exists. Overwrite?");
        labelCaption.replace(0, filename);
        LString optYes = new LString("yes_button.label", "Yes");
        LString optYesToAll = new LString("yes_to_all_button.label", "Yes to All");
        LString optNo = new LString("no_button.label", "No");
        LString optCancel = new LString("cancel_button.label", "Cancel");
        Object[] options = {optYes.getString(), optYesToAll.getString(), optNo.getString(), optCancel.getString()};
        
        // With custom options, the returned value is the index of the chosen button (0 to 3), or
        // -1 if the dialog is closed, which doTransfer treats as skipping the file.
        int result = JOptionPane.showOptionDialog(null,
            labelCaption.getString(),
            new LString("file_exists.title", "File exists").getString(),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]);
        
        return result;
    }

    private int showOverwriteDialog(String filename) {

        // get messages from language files
        LString labelCaption = new LString("file_exists.msg", "File [^0] exists. Overwrite?");
        labelCaption.replace(0, filename);
        LString optYes = new LString("yes_button.label", "Yes");
        LString optNo = new LString("no_button.label", "No");
        Object[] options = {optYes.getString(), optNo.getString()};
        
        int result = JOptionPane.showOptionDialog(null,
            labelCaption.getString(),
            new LString("file_exists.title", "File exists").getString(),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]);
        
        // Maps JOptionPane's codes (YES_OPTION 0, NO_OPTION 1) onto this class's codes; NO_OPTION
        // must become 2, or doTransfer would read it as Yes to All. Any other value, such as -1
        // for a closed dialog, is returned unchanged.
        switch (result) {
            case JOptionPane.YES_OPTION :
                result = YES_OPTION;
                break;            
            case JOptionPane.NO_OPTION :
                result = NO_OPTION;
                break;
        }
        
        return result;
    }
    
}
