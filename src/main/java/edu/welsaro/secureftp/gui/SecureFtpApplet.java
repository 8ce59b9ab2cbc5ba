/*
 * Builds and owns the client's main interface. It creates the settings home directory, loads
 * preferences and bookmarks, starts the splash, help, SSL setup and security threads, and lays out
 * a toolbar above a desktop pane that holds the local file frame and the session log. The same
 * class runs as a browser applet or, when setApp(true) precedes init, as the content of a
 * standalone window that shows the menu bar. Other GUI classes reach the shared connection, data
 * models, utilities and preferences through its getters. createServerFrame adds the server frame
 * later, passing the current connection object.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.BookmarkVector;
import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.data.HostInfo;
import edu.welsaro.secureftp.data.Preferences;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.help.HelpViewerThread;
import edu.welsaro.secureftp.network.BasicFtp;
import edu.welsaro.secureftp.network.SSLInit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SecureFtpApplet extends JApplet implements Constants {

    private BasicFtp net;
    private BookmarkVector bookmarks;
    /**
     * True when running inside SecureFtpApplication. It decides whether init copies the applet's
     * size into the preferences and whether the menu bar is placed in the window.
     */
    private boolean app;
    private Data localData, serverData;
    private HelpViewerThread help;
    private int networkStatus = STATUS_FREE;
    private JDesktopPane desktopPane;
    private JFrame applicationFrame;
    private LocalFrame localFrame;
    private LocalUtil localUtil;
    private Preferences prefs = null;
    private SSLInit sslInit;
    private SecureFtpMenu menubar;
    private SecureFtpToolBar toolbar;
    private ServerUtil serverUtil;
    private ServerFrame serverFrame;
    private SessionLoggingFrame sessionFrame;
    private String secureFtpHomeDir;
    private TransferStatusDialog transferDialog;
    protected Vector securityVector = new Vector();

    protected String initialFrame = null;

    /**
     * Takes the settings directory from the SECUREFTP_HOME property, or else .secureftp under the
     * user's home. A relative value resolves against the working directory, so SECUREFTP_HOME=ftp
     * with user.dir /opt/app gives /opt/app/ftp. When the directory does not exist, the EULA
     * dialog runs before it is created. A failed mkdirs only shows an error, and the path is
     * stored either way.
     */
    protected void createFtpHomeDirectory() {
        String ftpHomeDir = System.getProperty("SECUREFTP_HOME");
        if (ftpHomeDir == null || ftpHomeDir.trim().equals("")) {
            ftpHomeDir = System.getProperty("user.home") + File.separator
                    + ".secureftp";
        }
        File f = new File(ftpHomeDir);
        if (!f.isAbsolute()) {
            f = new File(System.getProperty("user.dir") + File.separator
                    + ftpHomeDir);
        }
        if (!f.isDirectory()) {
            new EULADialog(this);
            if (!f.mkdirs()) {
                LString lStr = new LString("failed_to_make_dir.msg", "Failed to make directory \"[^0]\"");
                lStr.replace(0, f.getAbsolutePath());
                new ErrorDialog(lStr.getString(), new LString("failed_to_make_dir.title", "Failed to make directory").getString());
            }
        }
        secureFtpHomeDir = f.getAbsolutePath();
        debug.println("secureftp hd: " + secureFtpHomeDir);
    }

    protected void createServerFrame() {
        serverFrame = new ServerFrame(this, net);
        desktopPane.add(serverFrame, JLayeredPane.DEFAULT_LAYER);
        desktopPane.revalidate();
    }

    /**
     * Blocks the caller until the help thread started in init has finished, then displays the help
     * viewer. An interrupt skips the display.
     */
    public void displayHelp() {
        try {
            help.join();
            help.getHelpViewer().getHelpBroker().setDisplayed(true);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns the Frame that dialogs use as parent. That is the shared root frame when there is no
     * content pane, or the pane itself when it is a Frame. Otherwise it is the nearest Frame
     * ancestor of the pane's parent, which JOptionPane replaces with the root frame when there is
     * none.
     */
    protected Frame getBaseFrame() {
        Frame ret = null;
        Component c = getContentPane();
        if (c == null) // Not contained in a Container, try the shared
        // Frame
        {
            ret = JOptionPane.getRootFrame();
        } else if (c instanceof Frame)
        {
            ret = (Frame) c;
        } else // Search for the first Ancestor of class Frame.
        {
            ret = JOptionPane.getFrameForComponent(c.getParent());
        }
        return ret;
    }

    protected BookmarkVector getBookmarks() {
        return bookmarks;
    }

    protected JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    public String getFtpHomeDirectory() {
        return secureFtpHomeDir;
    }

    public BasicFtp getFtpNet() {
        return net;
    }

    public HostInfo getHostInfo() {
        return serverUtil.getHostInfo();
    }

    public String getHostName() {
        return (String) serverUtil.getHostInfo().get("hostname");
    }

    public Data getLocalData() {
        return localData;
    }

    public LocalFrame getLocalFrame() {
        return localFrame;
    }

    public LocalListPanel getLocalPanel() {
        return this.localFrame.getLocalPanel();
    }

    public LocalUtil getLocalUtil() {
        return localUtil;
    }

    protected SecureFtpMenu getMenuBar() {
        return menubar;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    /**
     * Loads preferences lazily. The first call creates the settings directory and reads its
     * preferences file, and later calls return the same object. A read failure only shows an
     * error, so the object is still returned. This call also sets the home directory path that
     * init uses for the bookmarks file.
     */
    protected Preferences getPrefs() {
        if (null == prefs) {
            createFtpHomeDirectory();
            String prefsFile = getFtpHomeDirectory() + File.separator +
                    "preferences";
            prefs = new Preferences(prefsFile);
            try {
                prefs.readPreferences();
            } catch (Exception e) {
                new ErrorDialog(e.getMessage(), new LString("failed_to_read_prefs.msg", "Failed to read preferences").getString());
            }
        }
        return prefs;
    }

    public SSLInit getSSLInit() {
        return sslInit;
    }

    public Data getServerData() {
        return serverData;
    }

    public ServerFrame getServerFrame() {
        return serverFrame;
    }

    public ServerListPanel getServerPanel() {
        return this.serverFrame.getServerPanel();
    }

    public ServerUtil getServerUtil() {
        return serverUtil;
    }

    public SessionLoggingFrame getSessionLoggingFrame() {
        return sessionFrame;
    }

    protected SecureFtpToolBar getToolBar() {
        return toolbar;
    }

    public TransferStatusDialog getTransferStatusDialog() {
        return transferDialog;
    }

    /**
     * Builds everything in a fixed order, starting with the helper threads. Next come preferences
     * and bookmarks, which need the home directory, then the data models, the SSL and security
     * threads, and the two utilities. The proxy settings follow; they pass SOCKS values to the
     * server utility, so that utility must exist first. The widgets are built last, and the applet
     * stays hidden until the end.
     */
    public void init() {
        // hide the applet until the gui has been built
        setVisible(false);

        SplashThread splashThread = new SplashThread();
        splashThread.start();
        help = new HelpViewerThread();
        help.start();

        // In applet mode the preferences are loaded here, and the initial size comes from the
        // applet's own bounds. In application mode SecureFtpApplication has already loaded and
        // sized them.
        if (!app) {
            prefs = getPrefs();
            prefs.setWidth(getWidth());
            prefs.setHeight(getHeight());
        }

        bookmarks = new BookmarkVector(
                getFtpHomeDirectory() + File.separator +
                "bookmarks");
        try {
            bookmarks.readFromDisk();
        } catch (Exception e) {
            new ErrorDialog(e.getMessage(), new LString("failed_to_read_bookmarks.msg",
                    "Failed to read bookmarks.").getString());
        }
        localData = new Data(this);
        serverData = new Data(this);
        sslInit = new SSLInit();
        sslInit.start();

        SecurityVectorThread s = new SecurityVectorThread(this, securityVector,
                localData, serverData);
        s.start();
        serverUtil = new ServerUtil(this);
        localUtil = new LocalUtil(this);

        // set proxy stuff using prefs
        setProxyPrefs();

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        // The menu bar is always created, but only the standalone window shows it above the
        // content.
        if (isApplication()) {
            menubar = new SecureFtpMenu(this);
            c.add(menubar, BorderLayout.NORTH);
        } else {
            menubar = new SecureFtpMenu(this);
        }
        desktopPane = new JDesktopPane();
        desktopPane.setOpaque(false);
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        c.add(contentPanel, BorderLayout.CENTER);
        toolbar = new SecureFtpToolBar(this);
        contentPanel.add(toolbar, BorderLayout.NORTH);
        contentPanel.add(desktopPane, BorderLayout.CENTER);
        localFrame = new LocalFrame(this);
        desktopPane.add(localFrame, JLayeredPane.DEFAULT_LAYER);
        sessionFrame = new SessionLoggingFrame(this);
        desktopPane.add(sessionFrame, JLayeredPane.DEFAULT_LAYER);

        // Only in applet mode is the local frame's size recorded as the internal size. The
        // standalone window keeps the value from the file or from its minimums.
        if (!app) {
            prefs.setInternalWidth(getLocalFrame().getWidth());
            prefs.setInternalHeight(getLocalFrame().getHeight());
        }
        localFrame.getListing();
        desktopPane.revalidate();
        // Closes the splash, then waits half a second before showing the finished interface.
        splashThread.done();
        try {
            Thread.currentThread().sleep(500);
        } catch (InterruptedException e) {
        }

        // show the applet after its finished building the gui
        setVisible(true);
    }

    protected boolean isApplication() {
        return app;
    }

    /**
     * Copies the outer window and local frame sizes into the preferences and writes them. It reads
     * applicationFrame, so setAppFrame must have been called first.
     */
    public void savePrefs() {
        debug.println("width = " + getWidth() + " height = " + getHeight(), 4);
        prefs.setWidth(applicationFrame.getWidth());
        prefs.setHeight(applicationFrame.getHeight());
        prefs.setInternalWidth(getLocalFrame().getWidth());
        prefs.setInternalHeight(getLocalFrame().getHeight());
        try {
            prefs.writePreferences();
        } catch (Exception e) {
            new ErrorDialog(e.getMessage(), new LString("failed_to_write_prefs.msg",
                    "Failed to write preferences.").getString());
        }
    }

    protected void setApp(boolean b) {
        this.app = b;
    }

    protected void setAppFrame(JFrame jf) {
        this.applicationFrame = jf;
    }

    public void setFtpNet(BasicFtp net) {
        this.net = net;
    }

    public void setNetworkStatus(int n) {
        networkStatus = n;
        debug.println("network status = " + networkStatus, 3);
    }

    /**
     * Copies the HTTP proxy preferences into JVM system properties, turning null into an empty
     * string. http.proxySet is "true" only when both host and port are non-blank, so host "proxy"
     * with an empty port gives "false". The SOCKS host and port go to the server utility as
     * stored.
     */
    private void setProxyPrefs() {
        String host = getPrefs().getHttpProxyHost();
        String port = getPrefs().getHttpProxyPort();


        if (host == null) {
            host = "";
        }
        if (port == null) {
            port = "";
        }
        System.setProperty("http.proxyHost", host.trim());
        System.setProperty("http.proxyPort", port.trim());
        if (host.trim().equals("") || port.trim().equals("")) {
            System.setProperty("http.proxySet", "false");
        } else {
            System.setProperty("http.proxySet", "true");
        }

        //now set socks proxy prefs
        getServerUtil().setSocksProxyHost(getPrefs().getSocksProxyHost());
        getServerUtil().setSocksProxyPort(getPrefs().getSocksProxyPort());
    }

    protected void setTransferStatusDialog(TransferStatusDialog tsd) {
        this.transferDialog = tsd;
    }
}
