/*
 * Wraps the applet's FTP connection for the server window: connecting and logging in, changing
 * directory, listing, creating, renaming and deleting remote files, and keeping menu, toolbar and
 * button states in step. Each operation first asks networkBusy, then sets the shared network
 * status on the parent for the duration of the call and resets it to STATUS_FREE in a finally
 * block. A running listing is the one state that another operation may interrupt: networkBusy
 * aborts it rather than refusing. Directory changes and deletes refresh the view by calling pwd
 * and then list, which starts a new ServerListThread; stopList stops the thread that list stored.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.FileEntry;
import edu.welsaro.secureftp.data.FtpDelete;
import edu.welsaro.secureftp.data.HostInfo;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.network.Proxy;
import edu.welsaro.secureftp.network.exception.FtpBadLoginException;
import edu.welsaro.secureftp.network.exception.FtpCancelException;
import edu.welsaro.secureftp.network.exception.FtpConnectException;
import edu.welsaro.secureftp.network.exception.FtpConnectionLostException;
import edu.welsaro.secureftp.network.exception.FtpException;
import edu.welsaro.secureftp.network.exception.FtpNeedPasswordException;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;
import edu.welsaro.secureftp.network.exception.FtpPwdException;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.swing.JButton;

public class ServerUtil implements Constants {

  private SecureFtpApplet     parent;
  private HostInfo            hInfo;
  private ServerListThread    serverListThread;
  /**
   * Transfer mode code handed out by getMode and replaced by setMode; it starts as "U".
   */
  private String              transferMode = "U";
  private boolean             secureConnected = false;
  private JButton             securityButton;
  private String              socksProxyHost = null;
  private String              socksProxyPort = null;
  /**
   * Result of the latest login attempt, which openConnection returns; when a required argument is
   * null, no attempt is made and the previous value (or one set by setValue) comes back.
   */
  private boolean             value = false;

  public ServerUtil(SecureFtpApplet parent) {
    this.parent = parent;
  }

  protected void cdup() {
    if (networkBusy()) {
      return; // let the current operation finish
    }

    try {
      parent.setNetworkStatus(STATUS_CHANGEDIR);
      // The status goes back to free before pwd, because pwd calls networkBusy and would otherwise
      // see STATUS_CHANGEDIR and return at once.
      parent.getFtpNet().cdup();
      parent.setNetworkStatus(STATUS_FREE);
      // FtpExceptions that pwd does not handle itself surface here and are reported by the dialog
      // below.
      pwd();
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpException ex) {
      new ErrorDialog(ex.getMessage(), new LString("change_dir_failed.title", "Change directory failed").getString());
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
    // Runs even after a failure, so the listing is reloaded whatever directory the server ended up
    // in.
    list();
  }
  protected void changeDir(String dir) throws FtpNotADirectoryException {
    if (networkBusy()) {
      return; // let the current operation finish
    }
    try {
      parent.setNetworkStatus(STATUS_CHANGEDIR);
      parent.getFtpNet().chdir(dir);
      parent.setNetworkStatus(STATUS_FREE);
      pwd();
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpNotADirectoryException ftpe) {
      // Passed to the caller, which decides how to treat a name that is not a directory; the
      // finally block still frees the status, but list() is skipped.
      throw ftpe;
    }
    catch (FtpException ex) {
      new ErrorDialog(ex.getMessage(), new LString("change_dir_failed.title", "Change directory failed").getString());
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
    list();
  }
  /**
   * Unlike notifyAndCleanUp, this also disconnects, empties the file rows and resets the frame
   * title before disposing the frame.
   */
  protected void closeConnection() {
    parent.getFtpNet().disconnect();
    parent.getServerPanel().removeAllRows();
    parent.getServerFrame().setTitle("Server");
    parent.getServerFrame().setVisible(false);
    parent.getServerFrame().dispose();

    enableOpenConnectionItems();
  }
  protected void delete(FileEntry paths[]) {
    if (networkBusy()) {
      return; // let the current operation finish
    }
    try {
      parent.setNetworkStatus(STATUS_DELETE);
      // The FtpDelete constructor does the deleting, so it is the call that raises the FTP
      // exceptions handled here.
      new FtpDelete(parent, paths);
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpException ex) {
      new ErrorDialog(ex.getMessage(), new LString("delete_failed.title", "Delete failed").getString());
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
    list();
  }
  protected void disableAllConnectionItems() {
    parent.getMenuBar().disableConnectionMI();
    parent.getToolBar().disableConnectionTB();
  }
  protected void disableButtonBar() {
    // the buttons stay enabled here as well
    getDeleteButton().setEnabled(true);

    getRenameButton().setEnabled(true);
  }
  protected void enableButtonBar() {
    getDeleteButton().setEnabled(true);
    getRenameButton().setEnabled(true);
  }
  protected void enableCloseConnectionItems() {
    parent.getMenuBar().closeConnectionMI();
    parent.getToolBar().closeConnectionTB();
  }
  protected void enableOpenConnectionItems() {
    parent.getMenuBar().openConnectionMI();
    parent.getToolBar().openConnectionTB();
  }
  public boolean fileExists(String fileName) {
    // True when the server panel reports a file type for the name, that is, when the name appears
    // in the current listing.
    return (parent.getServerPanel().getFileType(fileName) == null) ? false : true;
  }
  private JButton getDeleteButton() {
    return parent.getServerFrame().getDeleteButton();
  }
  private JButton getDownloadButton() {
    return parent.getServerFrame().getDownloadButton();
  }
  protected HostInfo getHostInfo() {
    return hInfo;
  }
  public String getMode() {
    return transferMode;
  }
  private JButton getRenameButton() {
    return parent.getServerFrame().getRenameButton();
  }
  public String getSocksProxyHost() {
debug.println("get socks proxy host = "+socksProxyHost, 3);
    return socksProxyHost;
  }
  public String getSocksProxyPort() {
debug.println("get socks proxy port = "+socksProxyPort, 3);
    return socksProxyPort;
  }
  protected boolean isSecure() {
    return secureConnected;
  }
  /**
   * Each call creates a new thread and stores it, so stopList always targets the most recently
   * started listing.
   */
  public void list() {
    serverListThread = new ServerListThread(this);
    serverListThread.start();
  }
  protected void mkdir(String name) {
    if (networkBusy()) {
      return; // let the current operation finish
    }
    try {
      parent.setNetworkStatus(STATUS_MAKEDIR);
      // No list() follows, so the new directory shows only after the next refresh.
      parent.getFtpNet().mkdir(name);
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpException ex) {
      new ErrorDialog(ex.getMessage(), new LString("create_dir_failed.title", "Create directory failed").getString());
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
  }
  /**
   * Prompts for the password of username@hostname taken from the stored host info, and returns
   * true once the server accepts it. An empty entry prompts again by recursion, a cancelled dialog
   * (null) returns false, a rejected password is passed on as FtpBadLoginException, and any other
   * FTP error shows a dialog and returns false.
   */
  protected boolean needPassword() throws FtpBadLoginException {
    boolean rc;

    Hashtable hostInfo = parent.getLocalData().getHostInfo();
    final String username = (String)hostInfo.get("username");
    final String hostname = (String)hostInfo.get("hostname");
    char pass[] = PasswordDialog.getPassword(parent, username+"@"+hostname);
    if (pass != null) {
      try {
        if (pass.length == 0) {
          // empty password: ask again
          return needPassword();
        }
        else {
          // The char array is turned into a String only here, for the pass command.
          parent.getFtpNet().pass(new String(pass));
        }
        rc = true;
      }
      catch (FtpBadLoginException fble) {
        throw fble;
      }
      catch (FtpException ftpex) {
        new ErrorDialog(ftpex.getMessage());
        rc = false;
      }
    }
    else {
debug.println("password cancelled");
      rc = false;
    }

    return rc;
  }
  protected boolean networkBusy() {
    return networkBusy(new LString("network_busy.in_progress.msg", "Operation in progress.").getString(), true);
  }
  protected boolean networkBusy(String caller) {
    return networkBusy(caller, true);
  }
  /**
   * Returns true when another operation holds the connection, after showing caller in the status
   * bar and, if checkList is set, beeping; checkList has no other effect. A listing in progress is
   * instead aborted and the status freed, so the result is false and the caller goes ahead. Every
   * status is logged first; an unknown value is logged but treated like any other non-free status.
   */
  protected boolean networkBusy(String caller, boolean checkList) {
    int status = parent.getNetworkStatus();

    switch (status) {
      case STATUS_FREE:
        debug.println("STATUS_FREE");
        break;
      case STATUS_UPLOAD:
        debug.println("STATUS_UPLOAD");
        break;
      case STATUS_DOWNLOAD:
        debug.println("STATUS_DOWNLOAD");
        break;
      case STATUS_CHANGEDIR:
        debug.println("STATUS_CHANGEDIR");
        break;
      case STATUS_LIST:
        debug.println("STATUS_LIST");
        break;
      case STATUS_MAKEDIR:
        debug.println("STATUS_MAKEDIR");
        break;
      case STATUS_RENAME:
        debug.println("STATUS_RENAME");
        break;
      case STATUS_DELETE:
        debug.println("STATUS_DELETE");
        break;
      case STATUS_PWD:
        debug.println("STATUS_PWD");
        break;
      default:
        debug.println("@@@@@ UNKNOWN STATUS: "+status);
        break;
    }

    if (status == STATUS_LIST) {
      // a running listing is interrupted instead of blocking the caller
      try {
        // interrupt the server
        parent.getFtpNet().abort();
      }
      catch (FtpException ftpex) {
      }
      finally {
        parent.setNetworkStatus(STATUS_FREE);
      }
    }
    else if (status != STATUS_FREE) {
      if (checkList) {
        parent.getToolkit().beep();
      }
      parent.getServerFrame().setStatus(caller);

      return true;
    }

    return false;
  }
  protected boolean networkBusy(boolean checkList) {
    return networkBusy(new LString("network_busy.in_progress.msg", "Operation in progress.").getString(), checkList);
  }
  protected void notifyAndCleanUp() {
    final LString message = new LString("connection_lost.msg", "The connection to the server has been lost.");
    new ErrorDialog(message.getString(), new LString("connection_lost.title", "Connection lost").getString());

    parent.getServerFrame().dispose();
    enableOpenConnectionItems();
  }
  protected boolean openConnection(String hostname, String port,
        String socksProxyHost, String socksProxyPort,
        boolean usePasv, boolean secureConnection,
        String username, String password) {

    // Needs hostname, port and username; password may be null.
    if (hostname != null && port != null && username != null) {
      if (password == null) {
        password = ""; // try auto-login
      }

      // set internal host info
      hInfo = new HostInfo();
      hInfo.put("hostname", hostname);
      hInfo.put("port", port);
      hInfo.put("pasv", new Boolean(usePasv));
      hInfo.put("ssldata", new Boolean(secureConnection));
      hInfo.put("username", username);
      hInfo.put("password", password);

      // The SOCKS proxy is set only when both host and port are given; one alone clears any
      // earlier proxy.
      if (socksProxyHost != null && socksProxyPort != null) {
        Proxy.setProxy(socksProxyHost, socksProxyPort);
      }
      else {
        Proxy.unsetProxy();
      }

      // set client data
      parent.getLocalData().setHostInfo(hInfo);

      // do actual server connection
      try {
        parent.getFtpNet().connect();
      }
      catch (ConnectException ftpe) {
        LString message = new LString("connection_failed.msg", "Connection Failed: [^0]");
        message.replace(0, ftpe.getMessage());
        new ErrorDialog(message.getString(), new LString("connection_failed.title", "Connection failed").getString());

        return false;
      }
      catch (UnknownHostException ftpe) {
        LString message = new LString("unknown_host.msg", "Unknown Host: [^0]");
        message.replace(0, ftpe.getMessage());
        new ErrorDialog(message.getString(), new LString("connection_failed.title", "Connection failed").getString());

        return false;
      }
      catch (FtpConnectException ftpe) {
        LString message = new LString("connection_failed.msg", "Connection Failed: [^0]");
        message.replace(0, ftpe.getMessage());
        new ErrorDialog(message.getString(), new LString("connection_failed.title", "Connection failed").getString());

        return false;
      }
      catch (FtpCancelException ftpe) {
        // The user cancelled, so no dialog is shown.
        return false;
      }
      catch (FtpException ftpe) {
        LString message = new LString("connection_failed.msg", "Connection Failed: [^0]");
        message.replace(0, ftpe.getMessage());
        new ErrorDialog(message.getString());

        return false;
      }

      // do actual server login
      try {
        parent.getFtpNet().login();
        value = true;
      }
      catch (FtpNeedPasswordException fnpe) {
        try {
          value = needPassword();
        }
        catch (FtpBadLoginException fble) {
          value = reLogin();
        }
      }
      catch (FtpBadLoginException fble) {
        value = reLogin();
      }
      catch (FtpException ftpex) {
        value = false;
        debug.println("Exception in login()", 1);
        new ErrorDialog(ftpex.getMessage(), new LString("login_error.title", "Login error").getString());
      }
    }

    return value;
  }
  protected void openConnectionDialog() {
    new OpenConnectionDialog(parent);
  }
  public void pwd() throws FtpException {

    if (networkBusy()) {
      return; // let the current operation finish
    }
    try {
      parent.setNetworkStatus(STATUS_PWD);
      parent.getFtpNet().pwd();
      // The directory field shows the name the FTP layer recorded during the pwd call.
      parent.getServerFrame().getDirTextField().setText(parent.getFtpNet().getDirName());
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpPwdException ex) {
      parent.getServerFrame().setStatus(ex.getMessage());
      // With the directory unknown, the field shows the localized word for unknown in angle
      // brackets.
      parent.getServerFrame().getDirTextField().setText("<"+(new LString("unknown.msg", "unknown").getString())+">");
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
  }
  /**
   * Sends the stored username again and returns true if the server accepts it without a password.
   * If one is needed, the user is prompted; a rejected password repeats the whole cycle by
   * recursion, so it ends only when a login works, the prompt is cancelled or another FTP error
   * shows a dialog and yields false.
   */
  protected boolean reLogin() {
    Hashtable hostInfo = parent.getLocalData().getHostInfo();
    boolean rc = false;

    try {
      parent.getFtpNet().user((String)hostInfo.get("username"));
      rc = true;
    }
    catch (FtpNeedPasswordException fnpex) {
      try {
        rc = needPassword();
      }
      catch (FtpBadLoginException fble) {
        rc = reLogin();
      }
    }
    catch (FtpException ftpex) {
      new ErrorDialog(ftpex.getMessage());
    }

    return rc;
  }
  public void rename(String oldName, String newName) {

    if (networkBusy()) {
      return; // let the current operation finish
    }

    try {
      parent.setNetworkStatus(STATUS_RENAME);
      parent.getFtpNet().rename(oldName, newName);
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpException ex) {
      new ErrorDialog(ex.getMessage(), new LString("rename_failed.title", "Rename Failed").getString());
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
  }
  public void runListThread() {
    // Passing false keeps the beep off for this busy check.
    if (networkBusy(false)) {
      return; // let the current operation finish
    }
    ServerStatusThread sst = null;
    try {
      parent.getServerFrame().getStopButton().setEnabled(true);
      // The progress display is sized from the server data's total transfer size, cast to int.
      sst = new ServerStatusThread(parent, parent.getServerFrame().getStatusPanel(),
                (int)parent.getServerData().getTransferSizeTotal(), new LString("listing_dir.msg", "Listing directory ...").getString());
      sst.start();
      parent.getServerPanel().clearSelections();
      parent.getFtpNet().list();
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpException ex) {
      parent.getServerFrame().setStatus(new LString("listing_failed.msg", "Listing failed").getString());
    }
    catch (ArrayIndexOutOfBoundsException aioe) {
debug.println("index out of bounds");
    }
    finally {
      // also when the listing fails or is stopped
      parent.getServerFrame().getStopButton().setEnabled(false);
      if (sst != null) sst.done();
      parent.setNetworkStatus(STATUS_FREE);
    }
  }
  protected void setMode(String transMode) {
    this.transferMode = transMode;
debug.println("transfer mode set to: "+transferMode, 3);
  }
  protected void setSecure(boolean secureStatus) {
    this.secureConnected = secureStatus;
  }
  protected void setSocksProxyHost(String h) {
    // A blank or whitespace-only host such as "  " is stored as null, so openConnection sees it as
    // no proxy; setSocksProxyPort does the same for the port.
    if (h != null && h.trim().equals("")) {
      h = null;
    }
debug.println("set socks proxy host = "+h, 3);
    this.socksProxyHost = h;
  }
  protected void setSocksProxyPort(String p) {
    if (p != null && p.trim().equals("")) {
      p = null;
    }
debug.println("set socks proxy port = "+p, 3);
    this.socksProxyPort = p;
  }
  protected void setValue(boolean value) {
    this.value = value;
  }
  /**
   * Stops the list thread first, so that it lets go of the connection, then aborts the transfer on
   * the server. serverListThread must have been set by list() before this runs, or a
   * NullPointerException follows.
   */
  protected void stopList() {
debug.println("listing stopped", 3);
    parent.getServerFrame().setStatus(new LString("listing_cancelled.msg", "Listing cancelled").getString());

    // interrupt the thread
    serverListThread.stop();

    try {
      // interrupt the server
      parent.getFtpNet().abort();
    }
    catch (FtpConnectionLostException ftpe) {
      notifyAndCleanUp();
    }
    catch (FtpException ftpex) {
    }
    finally {
      parent.setNetworkStatus(STATUS_FREE);
    }
  }
}
