package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.gui.ErrorDialog;
import edu.welsaro.secureftp.gui.LString;
import edu.welsaro.secureftp.gui.SecureFtpApplet;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.exception.FtpException;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;

import java.util.Enumeration;

/**
 * Deletes remote files and directories through the shared BasicFtp connection; failures on single
 * items set error and surface as one dialog at the end instead of aborting.
 */
public class FtpDelete {
    
    private SecureFtpApplet gui;
    private BasicFtp ftp;
    private boolean error;
    
    public FtpDelete(SecureFtpApplet gui, String filename, char type) throws FtpException {
        this.gui = gui;
        ftp = this.gui.getFtpNet();
        error = false;

        try {
            delete(filename, type);
            // A partial failure is reported only after the whole tree was attempted, so one
            // undeletable item does not stop the rest.
            if (error) throw new DeleteException(new LString("cannot_delete_some_items.msg", "Some items could not be deleted").getString());
        }
        catch (DeleteException e) {
            new ErrorDialog(e.getMessage(), new LString("delete_failed.title", "Delete Failed").getString());
        }
    }
    
    public FtpDelete(SecureFtpApplet gui, FileEntry[] fileList) throws FtpException {
        this.gui = gui;
        ftp = this.gui.getFtpNet();
        error = false;
        
	try {
            for (int x = 0; x < fileList.length; x++)
                delete(fileList[x].getName(), fileList[x].getType());
                // Not inside the loop despite the indent: the error check runs once, after every
                // entry has been tried.
                if (error) throw new DeleteException(new LString("cannot_delete_some_items.msg", "Some items could not be deleted").getString());
	}
	catch (DeleteException e) {
            new ErrorDialog(e.getMessage(), new LString("delete_failed.title", "Delete Failed").getString());
        }
    }
    
    private void changeDirectory(String remoteDir) throws FtpException {
    	
	// change directory and get current path
	ftp.chdir(remoteDir);
	// pwd refreshes getDirName, which both the text field and the restore in delete depend on.
	ftp.pwd();

	// update the server directory text field 
	gui.getServerFrame().getDirTextField().setText(ftp.getDirName());
    }

    /**
     * Directories are emptied depth first, then removed; the working directory is restored before
     * rmdir because rmdir takes a name relative to the parent.
     */
    private void delete(String filename, char type) throws DeleteException, FtpException {
        
        // do not remove special file names
        if (filename.equals(".") || filename.equals(".."))
            return;
        
        // Any type other than 'f' is treated as a directory first; a chdir that reports "not a
        // directory" falls back to a plain file delete.
        if (type != 'f') {
            
            debug.println("delete remote directory: " + filename);
            
            // save current dir to chdir back to later
            String currentDir = ftp.getDirName();

            // change to specified remote dir
            try {
                changeDirectory(filename);
                listDirectory();
            }
            catch (FtpNotADirectoryException e) {
                // our filename is a regular file, not a directory
                delete(filename, 'f');
                return;
            }
            catch (FtpException e) {
                // the listing may fail after the change into the directory succeeded; go back
                // to the original remote dir, as rmdir takes a name relative to it
                try {
                    if (currentDir != null && !currentDir.equals(ftp.getDirName()))
                        changeDirectory(currentDir);
                }
                catch (FtpException err) {
                    throw new DeleteException(new LString("remote_dir_out_of_sync.msg", "Remote directory is out of sync").getString());
                }
                try {
                    ftp.rmdir(filename);
                }
                catch (Exception err1) {
                    error = true;
                }
                return;
            }
            
            // recursive delete all items in remote dir
            Enumeration entries = ftp.getClientData().getFileList().elements();
            while (entries.hasMoreElements()) {
                FileEntry entry = (FileEntry)entries.nextElement();
                String name = entry.getName();

                // do not remove special file names
                if (name.equals(".") || name.equals(".."))
                    continue;
                delete(name, entry.getType());
            }
            
            // chdir to the original remote dir
            try {
                // A null currentDir leaves the session inside the deleted tree, so the rmdir below
                // would use the wrong base.
                if (currentDir != null)
                    changeDirectory(currentDir);
            }
            catch (FtpException e) {
                // warn that remote dir is out of sync
                throw new DeleteException(new LString("remote_dir_out_of_sync.msg", "Remote directory is out of sync").getString());
            }
            
            // remove this directory
            try {
                ftp.rmdir(filename);
            }
            catch (FtpException e) {
                // show warning that some items could not be deleted
                error = true;
            }
        }
        else {
            // the file is a regular file, delete the file
            debug.println("delete remote file: " + filename);
            try {
                ftp.delete(filename);
            }
            catch (FtpException e) {
                // show warning that some items could not be deleted
                error = true;
            }
        }
    }
    
    private void listDirectory() throws FtpException {

	// get file listing
	ftp.list();
    }
    
}
