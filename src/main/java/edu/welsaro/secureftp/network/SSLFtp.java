package edu.welsaro.secureftp.network;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.data.HostInfo;
import edu.welsaro.secureftp.data.SecureFtpTrustManager;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.network.exception.FtpConnectException;
import edu.welsaro.secureftp.network.exception.FtpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * SSLFtp.java
 * 
 * This class provides the core ftp capabilities using an SSL socket.
 */
public class SSLFtp extends BasicFtp implements Constants {

  private int defaultPort = 990;
  private String securityType = "SSL";

  private SSLContext context = null;

  private boolean sslData = false;

  private KeyManager[] kmArray;
  private SecureFtpTrustManager[] tmArray;

  public SSLFtp(Data client, Data server) throws Exception {
    super(client, server);

    // add ftp key store
    clientData.initFtpKeyStore();

    // Key managers come from the ftp key store, so a client certificate can be offered.
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(clientData.getFtpKeyStore().getKeyStore(), Constants.KEYSTORE_PASSWORD);
    kmArray = kmf.getKeyManagers();

    tmArray = new SecureFtpTrustManager[] { new SecureFtpTrustManager(clientData) };

    // instantiate SSL context object
    context = SSLContext.getInstance("TLS", "SunJSSE");
  }

  /**
   * connect to ftp server
   */
  public void connect() throws FtpException, UnknownHostException, ConnectException {
    // get connection info
    HostInfo info = clientData.getHostInfo();

    // Certificate checking is on only while the connection is being set up; the end of connect()
    // turns it off again.
    clientData.setCertificateCheck(true);

    // get port number
    int port;
    try {
      port = Integer.parseInt((String)info.get("port"));
    }
    catch (NullPointerException e) {
      throw new FtpException("Port number needed");
    }
    catch (NumberFormatException e) {
      throw new FtpException("Port specified is not a number");
    }

    usePasv = getBooleanParam(info, "pasv");
    debug.println("use PASV mode: " + usePasv, 3);
    sslData = getBooleanParam(info, "ssldata");

    debug.println("use SSL for data channel: " + sslData);

    try {
      // Wait for the SSL initialisation thread so that its random source exists before the context
      // is initialised.
      clientData.getSSLInit().join();
      context.init(kmArray, tmArray, clientData.getSSLInit().getRandom());
    }
    catch (InterruptedException e) {
      // Restore the interrupt flag so that callers can still see the interruption.
      Thread.currentThread().interrupt();
      throw new FtpException("SSL initialization interrupted");
    }
    catch (KeyManagementException e) {
      throw new FtpException(e.getMessage());
    }

    // establish command connection with server
    try {
      String host = (String)info.get("hostname");
      // The command connection is TLS from the first byte, with no AUTH exchange. This fits the
      // implicit default port 990.
      cmdSocket = (SSLSocket)context.getSocketFactory().createSocket(host, port);
      cmdWriter = new PrintWriter(cmdSocket.getOutputStream(), true);
      cmdReader = new BufferedReader(new InputStreamReader(cmdSocket.getInputStream()));
    }
    catch (IOException e) {
      throw new FtpException(e.getMessage());
    }

    // A timeout of 0 means reads on the command socket wait without limit.
    setTimeout(0);

    // this should be '220'
    // but some times there may be a '120'
    recvCmd();
    if (replyCode == 120) {
      // ignore any message
      recvCmd();
    }
    if (replyCode != 220) {
      cleanup();
      throw new FtpConnectException(replyMessage);
    }

    // a resumed session does not ask the trust manager, so its certificate is recorded here
    try {
      // Index 0 of the peer chain is the server's own certificate.
      clientData.startSSLConnection((X509Certificate)((SSLSocket)cmdSocket).getSession().getPeerCertificates()[0]);
    }
    catch (IOException e) {
      throw new FtpException(e.getMessage());
    }

    isConnected = true;

    // unknown list style (0) falls back to style 1
    listFormat = FtpServerInfo.lookupListStyleByBanner(replyMessage);
    if (listFormat == 0)
      listFormat = 1;
    debug.println("FTP list style = " + listFormat);

    clientData.setCertificateCheck(false);
  }

  protected ServerSocket createDataServerSocket(int port) throws IOException {
    if (sslData) {
      // the server starts TLS on the data connection as TLS server, also when it connects to us
      SSLServerSocket s = (SSLServerSocket)context.getServerSocketFactory().createServerSocket(port);
      s.setUseClientMode(true);
      return s;
    }
    else
      return new ServerSocket(port);
  }

  /**
   * tell the server whether to protect the data channel (RFC 4217), before each data connection
   */
  public synchronized void setupDataConnection() throws FtpException {
    // The server is told PBSZ before PROT, and PBSZ is always 0. The replies are read but not
    // checked.
    sendCmd("PBSZ 0");
    recvCmd();
    sendCmd(sslData ? "PROT P" : "PROT C");
    recvCmd();
  }

  protected Socket createDataSocket(String host, int port) throws IOException {
    // Client-mode TLS socket, so we start the handshake as the TLS client.
    if (sslData)
      return context.getSocketFactory().createSocket(host, port);
    else
      return new Socket(host, port);
  }

  /** some helper methods */
  private boolean getBooleanParam(HostInfo info, String key) {
    try {
      // A missing key gives null, and a value that is not a Boolean fails the cast. Either way the
      // result is false.
      return ((Boolean)info.get(key)).booleanValue();
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Get the default port number for FTP connection.
   */
  public int getDefaultPort() {
    return defaultPort;
  }

  /**
   * Get the security type of a connection (no security, SSL, etc.) 
   */
  public String getSecurityType() {
    return securityType;
  }

  protected void setTimeout(int msec) {
    try {
      // A failure to set the timeout is ignored.
      cmdSocket.setSoTimeout(msec);
    } catch (SocketException se) {
    }
  }

}
