/*
 * Runs a plain-text FTP client session over one command socket, plus one data connection per
 * transfer or listing. Each command method sends a line through sendCmd, reads the answer with
 * recvCmd into the shared replyCode and replyMessage fields, and then checks that code. connect
 * must run first to open the socket and read the banner, and login then walks USER, PASS and ACCT
 * as the server asks. Transfers and listings call setupDataConnection, open the data path with
 * pasv or port, send the command, call portAccept in active mode, stream the data, and then call
 * closeDataConnection before reading the final reply. Progress, directory entries and the command
 * and reply log go to the two Data objects.
 */
package edu.welsaro.secureftp.network;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Data;
import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.gui.LString;
import edu.welsaro.secureftp.network.exception.FtpAbortException;
import edu.welsaro.secureftp.network.exception.FtpBadLoginException;
import edu.welsaro.secureftp.network.exception.FtpConnectException;
import edu.welsaro.secureftp.network.exception.FtpConnectionLostException;
import edu.welsaro.secureftp.network.exception.FtpException;
import edu.welsaro.secureftp.network.exception.FtpGetException;
import edu.welsaro.secureftp.network.exception.FtpListException;
import edu.welsaro.secureftp.network.exception.FtpNeedAccountException;
import edu.welsaro.secureftp.network.exception.FtpNeedPasswordException;
import edu.welsaro.secureftp.network.exception.FtpNoSuchFileException;
import edu.welsaro.secureftp.network.exception.FtpNotADirectoryException;
import edu.welsaro.secureftp.network.exception.FtpPassException;
import edu.welsaro.secureftp.network.exception.FtpPutException;
import edu.welsaro.secureftp.network.exception.FtpPwdException;
import edu.welsaro.secureftp.network.exception.FtpUserException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * The command methods are synchronized on this instance, so one command and its reply finish
 * before another command starts. replyCode and replyMessage hold the reply read most recently.
 */
public class BasicFtp implements Constants {
    /**
     * Only reported by getDefaultPort; connect takes its port from the client's host info instead.
     */
    private int defaultPort = 21;
    private String securityType = 
        new LString("no_security.label", "None").getString();

    /**
     * clientData supplies host settings and receives connection, progress and directory-entry
     * events; serverData receives the text of each command sent and each reply read.
     */
    Data clientData;
    Data serverData;

    Socket cmdSocket;
    PrintWriter cmdWriter;
    BufferedReader cmdReader;

    /**
     * Filled per transfer, either by pasv (address, port, socket) or by port and portAccept
     * (listening socket, accepted socket), and released by closeDataConnection.
     */
    String dataAddr;
    int dataPort;
    Socket dataSocket;
    ServerSocket dataServerSocket;
    InputStream dataInput;
    OutputStream dataOutput;

    boolean usePasv;
    /**
     * Last TYPE the server accepted, 'A' or 'I', or '?' until type succeeds, so ascii(true) and
     * binary(true) send the command at least once.
     */
    char transferType;
    String remoteDir;
    /**
     * 0 means names only via NLST, 1 means Unix LIST lines and 2 means Windows LIST lines; connect
     * sets it from the banner and list drops it to 0 when a line fails to parse.
     */
    int listFormat;
    boolean isConnected;

    /**
     * Code and text of the last reply; they stay -1 and null until recvCmd fills them.
     */
    int replyCode;
    String replyMessage;

    /**
     * The regex engine is shared by pasv and list; matcher.getMatch() refers to the last
     * successful contains call, so group reads must follow their own match.
     */
    Perl5Compiler compiler;
    Perl5Matcher matcher;


    public BasicFtp(Data client, Data server) {
        clientData = client;
        serverData = server;

        cmdSocket = null;

        dataSocket = null;
        dataAddr = null;
        dataPort = -1;

        remoteDir = null;

        replyCode = -1;
        replyMessage = null;

        usePasv = false;
        transferType = '?';
        listFormat = 0;

        compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();

        isConnected = false;
    }


    /**
     * Sends ABOR and closes the data connection at once so a blocked transfer stops, then reads
     * the reply. 225 alone means no transfer was open. After 426 or 550 a second reply must fall
     * in 200 to 399, the only range where replyCode / 200 equals 1.
     */
    public void abort() throws FtpAbortException, FtpException {
        sendCmd("ABOR");
        closeDataConnection();

        recvCmd();

        if (replyCode == 426 || replyCode == 550) {
            /*
             * Usually, the server will send back two responses; a 426 followed
             * by a 226.
             */
            try {
                // recvCmd clears replyCode to -1 before reading, so a failed read here is left at
                // -1 and raises FtpAbortException below.
                recvCmd();
            } catch (Exception e) {}

            if (replyCode / 200 != 1)
                throw new FtpAbortException(replyMessage);
        } else if (replyCode == 226) {
            // This 226 may end the aborted transfer, the ABOR's own reply then following; with no
            // transfer running it is the only reply (RFC 959), so the next is waited for 1 s only.
            try {
                recvCmd(1000);
            } catch (FtpConnectionLostException e) {
                throw e;
            } catch (FtpException timedOut) {
                // The timed-out read left replyCode at -1; restoring 226 accepts the lone 226 as
                // the whole answer.
                replyCode = 226;
            }

            if (replyCode / 200 != 1)
                throw new FtpAbortException(replyMessage);
        } else if (replyCode != 225) {
            throw new FtpException(replyMessage);
        }
    }

    /**
     * A blank name returns without contacting the server. The two-argument sendCmd logs and
     * records a masked line, so the account text never reaches debug output or serverData; 202 and
     * 230 count as success.
     */
    public synchronized void acct(String account_name) throws FtpException {
        if (account_name == null || account_name.trim().equals(""))
            return;

        sendCmd(new StringBuffer("ACCT ").append(account_name).toString(),
            "ACCT **********");
        recvCmd();

        if (replyCode == 202 || replyCode == 230)
            return;

        throw new FtpException(replyMessage);
    }

    public synchronized void ascii() throws FtpException {
        type('A');
    }

    public synchronized void ascii(boolean ifNeeded) throws FtpException {
        // ifNeeded set means skip the command when ASCII is already known active; '?' at start never
        // matches.
        if (ifNeeded && transferType == 'A') {
            return;
        } else {
            ascii();
        }
    }

    public synchronized void binary() throws FtpException {
        type('I');
    }


    /**
     * Same cache check as ascii(boolean), for image mode 'I'.
     */
    public synchronized void binary(boolean ifNeeded) throws FtpException {
        if (ifNeeded && transferType == 'I') {
            return;
        } else {
            binary();
        }
    }


    public synchronized void cdup() throws FtpException {
        sendCmd("CDUP");
        recvCmd();

        if (replyCode != 250)
            throw new FtpException(replyMessage);
    }


    /**
     * A blank path is ignored. A 550 is split by its text, compared in lower case: "not a
     * directory" or "directory name is invalid" raise FtpNotADirectoryException, "no such" or
     * "failed to change directory" raise FtpNoSuchFileException, and anything else, like every
     * non-250 code, is a plain FtpException.
     */
    public synchronized void chdir(String path) throws FtpException {
        if (path == null || path.trim().equals(""))
            return;

        sendCmd(new StringBuffer("CWD ").append(path).toString());
        recvCmd();

        if (replyCode != 250) {
            if (replyCode == 550) {
                if (replyMessage.toLowerCase().indexOf("not a directory") >= 0 ||
                    replyMessage.toLowerCase().indexOf("directory name is invalid") >= 0)
                    throw new FtpNotADirectoryException(replyMessage);

                if (replyMessage.toLowerCase().indexOf("no such") >= 0 ||
                    replyMessage.toLowerCase().indexOf("failed to change directory") >= 0)
                    throw new FtpNoSuchFileException(replyMessage);

                throw new FtpException(replyMessage);
            } else {
                throw new FtpException(replyMessage);
            }
        }
    }


    /**
     * Closes the reader, writer and socket in that order within one try, and swallows any
     * exception, so error paths can call it without a second failure replacing the first.
     */
    protected synchronized void cleanup() {
        try {
            cmdReader.close();
            cmdWriter.close();
            cmdSocket.close();
        } catch (Exception e) {}
    }


    /**
     * Runs after each transfer and on early exits; fields that the current mode left null only
     * raise exceptions that the catch blocks absorb.
     */
    private synchronized void closeDataConnection() {
        try {
            dataInput.close();
            dataOutput.close();
            dataSocket.close();
        } catch (Exception e) {}

        // a listening socket of port() that no transfer accepted (active mode)
        try {
            dataServerSocket.close();
        } catch (Exception e) {}
    }


    /**
     * Reads "hostname", "port" (a numeric string) and "pasv" (a Boolean) from the client's host
     * info, opens the command socket, and waits up to 30 s for the banner.
     */
    public synchronized void connect()
        throws FtpException, UnknownHostException, ConnectException
    {
        Hashtable hostinfo = clientData.getHostInfo();
        int port = Integer.parseInt((String) hostinfo.get("port"));

        usePasv = ((Boolean) hostinfo.get("pasv")).booleanValue();
        debug.println(new StringBuffer("use PASV mode: ").
                append(usePasv).toString(), 4);

        // setup connection to ftp server
        try {
            cmdSocket = new Socket((String) hostinfo.get("hostname"), port);
            // Autoflush is off; each sendCmd variant pushes its own line out.
            cmdWriter = new PrintWriter(cmdSocket.getOutputStream(), false);
            cmdReader = new BufferedReader(new InputStreamReader(
                    cmdSocket.getInputStream()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage());
        }

        // set timeout to read on recv
        setTimeout(30000);

        // read ftp server message
        try { recvCmd(); } catch (FtpException e) {
            // Closes the half-open socket before rethrowing, so a failed banner read leaves
            // nothing open.
            cleanup();
            throw e;
        }

        // we may get a 120, do a second read to get the '220'
        setTimeout(0);

        // A 120 banner announces a delay; this second read runs with timeout 0, meaning no limit,
        // and waits for the 220 that follows.
        if (replyCode == 120) recvCmd();

        if (replyCode != 220) {
            cleanup();
            throw new FtpConnectException(replyMessage);
        }

        // Marked connected only after a 220 banner. The banner text then picks the list style
        // through FtpServerInfo, and an unrecognized banner is treated as Unix style.
        isConnected = true;

        // tell client data we have connection
        clientData.startConnection(securityType);

        // determine the type of LIST format on this server.
        listFormat = FtpServerInfo.lookupListStyleByBanner(replyMessage);
        
	// unknown style falls back to Unix style
	if (listFormat == 0)
	    listFormat = 1;
	
        debug.println(new StringBuffer("FTP list style = ").
                append(listFormat).toString());
    }


    /**
     * Protected factories, so subclasses can supply their own socket types for data connections;
     * port passes 0 so the system chooses a free local port.
     */
    protected ServerSocket createDataServerSocket(int port)
        throws IOException
    {
        return new ServerSocket(port);
    }


    protected Socket createDataSocket(String hostname, int port)
        throws IOException
    {
        return new Socket(hostname, port);
    }


    /**
     * Ignores a blank path; only 250 counts as success.
     */
    public synchronized void delete(String path) throws FtpException {
        if (path == null || path.trim().equals(""))
            return;

        sendCmd(new StringBuffer("DELE ").append(path).toString());
        recvCmd();

        if (replyCode != 250)
            throw new FtpException(replyMessage);
    }


    /**
     * Clears isConnected before QUIT so the session reads as closed even if QUIT fails; any error
     * from quit is dropped and cleanup runs in every case.
     */
    public synchronized void disconnect() {
        try {
            isConnected = false;
            quit();
        } catch (Exception e) {}

        cleanup();
    }


    /**
     * Downloads path into out. The RETR reply must be preliminary (1xx, such as 125 or 150) before
     * any data flows. 532 becomes FtpNeedAccountException, and any other refusal closes the data
     * path and raises FtpGetException. After the stream ends, the data connection is closed and
     * then the final reply is read.
     */
    public synchronized void get(String path, OutputStream out, long offset)
        throws FtpException, IOException
    {
        if (path == null || path.trim().equals("") || out == null)
            return;

        setupDataConnection();

        if (usePasv)
            pasv();
        else
            port();

        sendCmd(new StringBuffer("RETR ").append(path).toString());
        recvCmd();

        if (replyCode / 100 != 1) {
            closeDataConnection();
            if (replyCode == 532)
                throw new FtpNeedAccountException(
                    new LString("need_account_name.msg",
                        "Need account name").getString());
            else
                throw new FtpGetException(replyMessage);
        }

        // In active mode the server connects to the listening socket only after accepting RETR, so
        // the accept has to follow the 1xx reply.
        if (!usePasv)
            portAccept();

        try {
            if (transferType == 'A') {
                // ASCII mode rewrites each line with this computer's line separator; the
                // progress count adds one byte per line for the terminator readLine removed, so a
                // CRLF source undercounts by one per line.
                BufferedReader in = new BufferedReader(new InputStreamReader(dataInput));
                // not a PrintWriter, which would keep a write error such as a full disk to itself
                Writer outp = new OutputStreamWriter(out);
                String data;

                while ((data = in.readLine()) != null) {
                    outp.write(new StringBuffer(data).append(System.getProperty("line.separator")).toString());
                    // count the line plus one byte for the terminator removed by readLine
                    clientData.updateFileTransfer(data.length() + 1);
                }

                outp.flush();
            } else {
                // Copies in 1024-byte chunks until read returns -1 at end of stream, reporting
                // each chunk's length as progress.
                byte[] data = new byte[1024];
                BufferedInputStream in = new BufferedInputStream(dataInput);
                BufferedOutputStream outp = new BufferedOutputStream(out);
                int len;

                while ((len = in.read(data, 0, data.length)) >= 0) {
                    outp.write(data, 0, len);
                    clientData.updateFileTransfer(len);
                }

                outp.flush();
            }
        } catch (IOException e) {
            // the server answers the broken transfer once its data connection is closed
            closeDataConnection();
            recvCmd();
            throw e;
        }

        closeDataConnection();
        recvCmd();

        // A 226 gives 226 / 200 = 1 and passes; a 451 gives 2 and raises FtpGetException.
        if (replyCode / 200 != 1)
            throw new FtpGetException(replyMessage);
    }


    public Data getClientData() {
        return clientData;
    }


    public int getDefaultPort() {
        return defaultPort;
    }


    public String getDirName() {
        return remoteDir;
    }


    public String getSecurityType() {
        return securityType;
    }


    public Data getServerData() {
        return serverData;
    }


    public boolean isConnected() {
        return isConnected;
    }


    /**
     * Reads the current remote directory into clientData as entries between startDirEntry and
     * endDirEntry. On the first line that does not fit listFormat, the style drops to 0 and that
     * line is added with null fields. Later lines then become bare names, and after a good final
     * reply the whole listing is fetched again with NLST.
     */
    public synchronized void list() throws FtpException {
        boolean redoList = false;
        boolean listError = false;

        // Listings are read as text lines; TYPE A is sent only when the cached mode is not already
        // 'A'.
        ascii(true);
        setupDataConnection();

        if (usePasv)
            pasv();
        else
            port();

        // 0 = unknown style, 1 = Unix style, 2 = Windows style
        if (listFormat == 0)
	    sendCmd("NLST");
	else
	    sendCmd("LIST");

        recvCmd();

        // 125 (connection already open) and 150 (about to open) are the only accepted preliminary
        // replies.
        if (replyCode != 125 && replyCode != 150) {
            closeDataConnection();
            throw new FtpListException(replyMessage);
        }

        if (!usePasv)
            portAccept();

        clientData.startDirEntry();

        String perms, name, size, date;

        try {
            BufferedReader stream = new BufferedReader
                (new InputStreamReader(dataInput));
            String line;
            // i counts every line read, so only the very first line can be skipped as a "total"
            // header.
            int i = 0;

            while ((line = stream.readLine()) != null) {
                // check for error
                if (line.indexOf(": Permission denied") >= 0) {
                    debug.println("Permission denied for listing directory");
                    listError = true;
                    break;
                }
                
                // skip "total xxxx" line
                if (i == 0 && line.trim().startsWith("total")) {
                    ++i;
                    continue;
                }

		perms = name = size = date = null;

		// Example: a Unix line with permissions -rw-r--r--, link count, owner, group, size 4096, a
		// three-part date and the name notes.txt yields perms "-rw-r--r--", size "4096", the date,
		// and "notes.txt". Group 2 is the number just before the three date fields.
		if (listFormat == 1) {
                    Pattern pattern = compiler.compile
			("^(\\S+).*\\s+(\\d+)\\s+(\\S+\\s+\\d+\\s+[\\d:]+) (.+)$");
		    
                    if (matcher.contains(line, pattern)) {
                        perms= matcher.getMatch().group(1);
                        size = matcher.getMatch().group(2);
                        date = matcher.getMatch().group(3);
                        name = matcher.getMatch().group(4);
                    } else {
			if (!redoList)
			    debug.println("Failed to parse as Unix list style");

			listFormat = 0;
			redoList = true;
		    }
                } else if (listFormat == 2) {
                    // Windows style: group 1 is the date and time pair, group 2 is a size or
                    // <DIR>, and group 3 is the rest of the line, so names keep their spaces.
                    Pattern pattern = compiler.compile
			("^(\\S+\\s+\\S+)\\s+(\\S+)\\s+(.+)$");

                    if (matcher.contains(line, pattern)) {
                        date= matcher.getMatch().group(1);
                        size= matcher.getMatch().group(2);
                        name = matcher.getMatch().group(3);

                        // <DIR> becomes perms "d" and no size, giving callers the same directory
                        // marker as the Unix style.
                        if (size.trim().equals("<DIR>")) {
                            perms = "d"; // directory
                            size = null;
                        } else {
                            perms = "-"; // certainly not directory
                        }
                    } else {
			if (!redoList)
			    debug.println("Failed to parse as Windows list style");

			listFormat = 0;
			redoList = true;
		    }
                } else {
                    // With style 0 the whole line is the name, and perms, size and date stay null.
                    name = line;	// no given listing style - just set the name
                }

		// After a failed match every field is still null, so that line is added with no name.
		clientData.addDirEntry(perms, name, size, date);

                ++i;
            }
        } catch (MalformedPatternException e) {
            throw new FtpException("Pattern exception.  Report this bug.");
        } catch (IOException e) {
            // the server answers the broken listing once its data connection is closed
            closeDataConnection();
            recvCmd();
            throw new FtpException(e.getMessage());
        }

        clientData.endDirEntry();

        closeDataConnection();
        recvCmd();

        // The server's completion code is checked first; the permission error found in the data is
        // raised only when that code is 226 or 250.
        if (replyCode != 226 && replyCode != 250) {
            throw new FtpListException(replyMessage);
        } else if (listError) {
            throw new FtpListException(new LString("permission_denied.msg",
                "Permission denied").getString());
        }

	// listFormat is 0 now, so the recursive call sends NLST and rebuilds the entries from names.
	// It runs only after this listing's final reply has been consumed.
	if (redoList) {
	    list();	// re-do the list now with the new list style
	}
    }


    /**
     * Tries USER first; a 230 ends the login with no password sent. 331 leads to PASS, and 332
     * from either step leads to ACCT. If the host info lacks the needed password or account, the
     * server's request is rethrown. A blank username makes the whole login a no-op.
     */
    public synchronized void login() throws FtpException {
        Hashtable hostinfo = clientData.getHostInfo();
        String username = (String) hostinfo.get("username");
        String password = (String) hostinfo.get("password");
        String account = (String) hostinfo.get("account");

        try {
            user(username);
        } catch (FtpNeedAccountException ne) {
            if (account == null || account.equals("")) {
                throw ne;
            } else {
                acct(account);
            }
        } catch (FtpNeedPasswordException ne) {
            if (password == null || password.equals("")) {
                throw ne;
            } else {
                try {
                    pass(password);
                } catch (FtpNeedAccountException ae) {
                    if (account == null || account.equals("")) {
                        throw ae;
                    } else {
                        acct(account);
                    }
                }
            }
        }
    }


    /**
     * Ignores a blank path; only 257 counts as success.
     */
    public synchronized void mkdir(String path) throws FtpException {
        if (path == null || path.trim().equals(""))
            return;

        sendCmd(new StringBuffer("MKD ").append(path).toString());
        recvCmd();

        if (replyCode != 257)
            throw new FtpException(replyMessage);
    }


    /**
     * The password is masked in logs and serverData the same way acct masks the account; 332 asks
     * for an account and 530 means the credentials were refused.
     */
    public synchronized void pass(String password) throws FtpException {
        if (password == null || password.trim().equals(""))
            return;

        sendCmd(new StringBuffer("PASS ").append(password).toString(),
            "PASS **********");
        recvCmd();

        if (replyCode == 202 || replyCode == 230)
            return;

        if (replyCode == 332)
            throw new FtpNeedAccountException(
                new LString("need_account_for_login.msg",
                    "Need account for login").getString());

        if (replyCode == 530)
            throw new FtpBadLoginException();

        throw new FtpPassException(replyMessage);
    }


    /**
     * Parses the six numbers of the 227 reply. In "(h1,h2,h3,h4,19,137)" the first four, joined
     * with dots, form the address, and the port is 19 << 8 | 137 = 5001. The data socket is opened
     * here, before the transfer command, because in passive mode the client dials the server.
     */
    public synchronized void pasv() throws FtpException {
        sendCmd("PASV");
        recvCmd();

        if (replyCode != 227)
            throw new FtpException(replyMessage);

        try {
            Pattern pattern = compiler.compile
                ("(\\d+,\\d+,\\d+,\\d+),(\\d+),(\\d+)");

            if (matcher.contains(replyMessage, pattern)) {
                dataAddr = matcher.getMatch().group(1).replace(',', '.');
                dataPort = (Integer.parseInt(matcher.getMatch().group(2)) << 8) |
                    Integer.parseInt(matcher.getMatch().group(3));

                // the data connection always goes to the host of the control connection
                String controlAddr = cmdSocket.getInetAddress().getHostAddress();

                if (!controlAddr.equals(dataAddr)) {
                    debug.println(new StringBuffer("PASV addr ").append(dataAddr).
                        append(" replaced by control addr ").append(controlAddr).toString());
                    dataAddr = controlAddr;
                }

                debug.println(new StringBuffer("data addr = ").
                    append(dataAddr).toString());
                debug.println(new StringBuffer("data port = ").
                    append(dataPort).toString());
            } else {
                throw new FtpException("Unexpected response after sending PASV");
            }
        } catch (MalformedPatternException e) {
            debug.println(new StringBuffer("pattern exception: ").
                    append(e.getMessage()).toString());
            throw new FtpException("Pattern exception in PASV.  Report this bug.");
        } catch (Exception e) {
            debug.println(new StringBuffer("Exception parsing pasv response: ").
                    append(e.getMessage()).toString());
            throw new FtpException("Unexpected response after sending PASV");
        }

        try {
            dataSocket = createDataSocket(dataAddr, dataPort);
            dataInput = dataSocket.getInputStream();
            dataOutput = dataSocket.getOutputStream();
        } catch (IOException e) {
            throw new FtpException(e.getMessage());
        }
    }


    /**
     * Opens a listener on a free port and advertises it with PORT. Port 5001 is sent as 19,137,
     * since 5001 >> 8 = 19 and 5001 & 0xFF = 137, after the four address numbers with dots turned
     * into commas. Only a 200 is accepted, and portAccept takes the connection later.
     */
    public synchronized void port() throws FtpException {
        String localAddr;
        int port;

        try {
            dataServerSocket = createDataServerSocket(0);
            dataServerSocket.getInetAddress();
            // The advertised address is the local end of the control connection, the one the
            // server already reaches this host on.
            localAddr = cmdSocket.getLocalAddress().getHostAddress();
            localAddr = localAddr.replace('.', ',');
            port = dataServerSocket.getLocalPort();
        } catch (UnknownHostException e) {
            throw new FtpException(e.getMessage());
        } catch (IOException e) {
            throw new FtpException(e.getMessage());
        }

        sendCmd(new StringBuffer("PORT ").append(localAddr).append(',').
            append(port >> 8).append(',').append(port & 0xFF).toString());
        recvCmd();

        if (replyCode != 200)
            throw new FtpException(replyMessage);
    }


    /**
     * Blocks until the server connects, then closes the listener, so it takes one connection per
     * PORT.
     */
    public synchronized void portAccept() throws FtpException {
        try {
            dataSocket = dataServerSocket.accept();
            dataServerSocket.close();
            dataInput = dataSocket.getInputStream();
            dataOutput = dataSocket.getOutputStream();
        } catch (IOException e) {
            throw new FtpException(e.getMessage());
        }
    }


    /**
     * Mirrors get for upload: STOR must get a 1xx reply before data is read from in, and the final
     * reply must fall in 200 to 399.
     */
    public synchronized void put(String path, InputStream in, long offset)
        throws FtpException, IOException
    {
        if (path == null || path.trim().equals("") || in == null)
            return;

        setupDataConnection();

        if (usePasv)
            pasv();
        else
            port();

        sendCmd(new StringBuffer("STOR ").append(path).toString());
        recvCmd();

        if (replyCode / 100 != 1) {
            closeDataConnection();
            if (replyCode == 532)
                throw new FtpNeedAccountException(
                    new LString("need_account_name.msg",
                        "Need account name").getString());
            else
                throw new FtpPutException(replyMessage);
        }

        if (!usePasv)
            portAccept();

        try {
            // Each line is sent with CRLF whatever the source used; progress counts one byte per
            // terminator, while the wire gets two.
            if (transferType == 'A') {
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(in));
                PrintWriter outputWriter = new PrintWriter(new OutputStreamWriter(dataOutput));
                String line;

                while ((line = inputReader.readLine()) != null) {
                    outputWriter.print(new StringBuffer(line).append("\r\n").toString());
                    clientData.updateFileTransfer(line.length() + 1);
                }

                outputWriter.flush();
            } else {
                byte[] data = new byte[1024];
                BufferedInputStream inputStream = new BufferedInputStream(in);
                BufferedOutputStream outputStream = new BufferedOutputStream(dataOutput);
                int len;

                while ((len = inputStream.read(data,0,data.length)) >= 0) {
                    outputStream.write(data,0,len);
                    clientData.updateFileTransfer(len);
                }

                outputStream.flush();
            }
        } catch (IOException e) {
            // the server answers the broken transfer once its data connection is closed
            closeDataConnection();
            recvCmd();
            throw e;
        }

        closeDataConnection();
        recvCmd();

        if (replyCode / 200 != 1)
            throw new FtpPutException(replyMessage);
    }


    /**
     * Stores the text between the first two double quotes of the 257 reply in remoteDir, so 257
     * "/pub/docs" is current directory gives /pub/docs. If either quote is missing,
     * FtpPwdException is raised and remoteDir is unchanged.
     */
    public synchronized void pwd() throws FtpPwdException, FtpException {
        sendCmd("PWD");
        recvCmd();

        if (replyCode != 257)
            throw new FtpPwdException(replyMessage);

        // parse out directory name from reply message

        String reply = replyMessage;
        int pos1 = reply.indexOf('"');

        if (pos1 >= 0) {
            int pos2 = reply.indexOf('"', pos1 + 1);

            if (pos2 >= 0)
                remoteDir = reply.substring(pos1 + 1, pos2);
            else
                throw new FtpPwdException("Could not find end of directory string");
        } else {
            throw new FtpPwdException("Could not find start of directory string");
        }
    }


    /**
     * Waits at most 1 s for the 221, so disconnect does not hang on a silent server.
     */
    public synchronized void quit() throws FtpException {
        sendCmd("QUIT");
        recvCmd(1000);

        if (replyCode != 221)
            throw new FtpException(replyMessage);
    }


    /**
     * Reads one complete reply through recvWrite, records it in serverData, and keeps the text
     * after the code and its separator as the message: "250 CWD ok" gives 250 and "CWD ok". A
     * multi-line reply keeps its later lines in the message. At end of stream the text is empty,
     * so replyCode stays -1 and replyMessage is "".
     */
    protected synchronized void recvCmd() throws FtpException {
        StringWriter response = new StringWriter();

        // read reply from server

        replyCode = -1;
        replyMessage = null;
        recvWrite(response);
        String result = response.toString();
        serverData.setResponse(result);
        debug.println(new StringBuffer("RECV: ").append(result).toString(), 2);
        
        try {
            replyMessage = result.substring(4).trim();
        } catch (Exception e) {
            replyMessage = "";
        }

        if (replyCode == 421) { // response code 421 means the user was disconnected
            isConnected = false;
            cleanup();
            throw new FtpConnectionLostException(new LString("connection_closed.msg",
                "Connection closed by server.").getString());
        }
    }


    /**
     * The timeout in milliseconds applies to this one reply; on success or failure the socket goes
     * back to 0, meaning no limit.
     */
    protected synchronized void recvCmd(int timeout) throws FtpException {
        setTimeout(timeout);

        try { recvCmd(); } catch (FtpException e) {
            setTimeout(0);
            throw e;
        }

        setTimeout(0);
    }


    /**
     * Copies the raw reply lines, each ending in CRLF, to writer and sets replyCode from the first
     * three characters. A '-' in the fourth position starts a multi-line reply that ends at a line
     * with the same code followed by a space, as in "211-Features" through "211 End". At end of
     * stream it returns without setting replyCode.
     */
    protected synchronized void recvWrite(Writer writer)
        throws FtpException
    {
        try {
            PrintWriter stream = new PrintWriter(writer, false);
            String line;

            if ((line = cmdReader.readLine()) == null)
                return;

            stream.print(new StringBuffer(line).append("\r\n").toString());
            stream.flush();

            try {
                replyCode = Integer.parseInt(line.substring(0, 3));
            } catch (NumberFormatException e) {
                throw new FtpException(
                    new LString("unrecogonized_response.msg",
                        "Unrecognized response from server").getString());
            }

            // Any fourth character other than '-' marks a single-line reply.
            if (line.charAt(3) != '-')
                return;

            while ((line = cmdReader.readLine()) != null) {
                stream.print(new StringBuffer(line).append("\r\n").toString());
                stream.flush();

                if (line.length() > 3) {
                    try {
                        int code = Integer.parseInt(line.substring(0, 3));

                        if (line.charAt(3) == ' ' && code == replyCode)
                            return;
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
        } catch (InterruptedIOException e) {
            // read timed out
            debug.println(new StringBuffer("read interrupted: ").
                append(e.getMessage()).toString());
            // A timeout leaves the session usable and surfaces as a plain FtpException, which
            // abort tells apart from FtpConnectionLostException.
            throw new FtpException(e.getMessage());
        } catch (IOException e) {
            isConnected = false;
            debug.println(new StringBuffer("io exception: ").
                append(e.getMessage()).toString());
            throw new FtpConnectionLostException(
                new LString("connection_lost.msg",
                    "Connection lost.").getString());
        }
    }


    /**
     * Ignores blank names. RNFR must get 350 before RNTO is sent, and RNTO must get 250; 532 on
     * RNTO becomes FtpNeedAccountException.
     */
    public synchronized void rename(String from, String to) throws FtpException {
        if (from == null || from.trim().equals("") || to == null ||
            to.trim().equals(""))
            return;

        sendCmd(new StringBuffer("RNFR ").append(from).toString());
        recvCmd();

        if (replyCode != 350)
            throw new FtpException(replyMessage);

        sendCmd(new StringBuffer("RNTO ").append(to).toString());
        recvCmd();

        if (replyCode != 250) {
            if (replyCode == 532)
                throw new FtpNeedAccountException(
                    new LString("need_account_name.msg",
                        "Need account name").getString());
            else
                throw new FtpException(replyMessage);
        }
    }


    public synchronized void rmdir(String path) throws FtpException {
        if (path == null || path.trim().equals(""))
            return;

        sendCmd(new StringBuffer("RMD ").append(path).toString());
        recvCmd();

        if (replyCode != 250)
            throw new FtpException(replyMessage);
    }


    /**
     * Appends the CRLF the protocol requires. checkError flushes the writer before reporting, so
     * this call is what sends the command and detects a broken socket.
     */
    protected synchronized void sendCmd(String command) throws FtpException {
        cmdWriter.print(new StringBuffer(command).append("\r\n").toString());

        if (cmdWriter.checkError()) {
            isConnected = false;
            throw new FtpConnectionLostException(
                new LString("connection_lost.msg", "Connection lost.").getString());
        }

        debug.println(new StringBuffer("SENT: ").append(command).toString(), 2);
        serverData.setCommand(command);
    }


    /**
     * Used for secrets: the real command goes to the server, and only the masked message is logged
     * and stored.
     */
    protected synchronized void sendCmd(String command, String message) {
        cmdWriter.print(new StringBuffer(command).append("\r\n").toString());
        cmdWriter.flush();

        debug.println(new StringBuffer("SENT: ").append(message).toString(), 2);
        serverData.setCommand(message);
    }


    /**
     * 0 means no timeout; if setting it fails, the previous timeout stays in force.
     */
    protected synchronized void setTimeout(int timeout) {
        try {
            cmdSocket.setSoTimeout(timeout);
        } catch (SocketException e) {}
    }


    /**
     * Empty hook called in get, put and list before pasv or port; subclasses can override it to
     * prepare the data channel.
     */
    public synchronized void setupDataConnection() throws FtpException {}


    /**
     * Returns the number in a 200–399 reply, so "213 4096" gives 4096. It returns -1 for a blank
     * path, any other code, or text that is not a number.
     */
    public synchronized long size(String path) throws FtpException {
        long size = -1;

        if (path == null || path.trim().equals(""))
            return size;

        sendCmd(new StringBuffer("SIZE ").append(path).toString());
        recvCmd();

        try {
            if (replyCode / 200 == 1)
                size = Long.parseLong(replyMessage.trim());
        } catch (NumberFormatException e) {
            size = -1;
        }

        return size;
    }


    /**
     * Returns the reply text for codes 200 to 399 and null otherwise.
     */
    public synchronized String syst() throws FtpException {
        sendCmd("SYST");
        recvCmd();

        if (replyCode / 200 == 1)
            return replyMessage;
        else
            return null;
    }


    /**
     * transferType changes only after a 200, so a refused TYPE leaves the cached mode as it was.
     */
    public synchronized void type(char type) throws FtpException {
        sendCmd(new StringBuffer("TYPE ").append(type).toString());
        recvCmd();

        if (replyCode != 200)
            throw new FtpException(replyMessage);

        transferType = type;
    }


    /**
     * 230 means logged in without a password. 331 and 332 are thrown as requests that login
     * answers, with [^0] in the message filled with the username. A blank username returns without
     * sending anything.
     */
    public synchronized void user(String username) throws FtpException {
        if (username == null || username.trim().equals(""))
            return;

        sendCmd(new StringBuffer("USER ").append(username).toString());
        recvCmd();

        if (replyCode == 230)
            return;

        if (replyCode == 331) {
            LString message =
                new LString("need_password_for_user.msg",
                    "Need password for user [^0]");
            message.replace(0, username);
            throw new FtpNeedPasswordException(message.getString());
        }

        if (replyCode == 332)
            throw new FtpNeedAccountException(
                new LString("need_account_for_login.msg",
                    "Need account for login").getString());

        if (replyCode == 530)
            throw new FtpUserException(replyMessage);

        throw new FtpUserException(replyMessage);
    }
}
