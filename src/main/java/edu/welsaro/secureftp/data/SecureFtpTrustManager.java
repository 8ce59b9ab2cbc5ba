/*
 * Decides whether the SSL server's certificate chain is accepted, using the certificate setting
 * and keystore held by the Data object. checkServerTrusted throws CertificateException whenever
 * isServerTrusted returns false. With checking on, only the first certificate is examined: a
 * missing certificate, an expired or not-yet-valid one, or a common name that does not match the
 * host each raise a Continue/Cancel dialog. A chain that passes, or that the user lets through,
 * still needs a keystore match or the user's grant of the new certificate. isClientTrusted returns
 * true for any input.
 */
package edu.welsaro.secureftp.data;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import edu.welsaro.secureftp.debug;
import edu.welsaro.secureftp.gui.LString;

import java.awt.Container;
import java.awt.Font;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * An implementation of the X509TrustManager interface
 * for the SeFTP client.
 */
public class SecureFtpTrustManager implements X509TrustManager {

	/**
	 * Index 0, Continue, is also the default; showOptionDialog returns the chosen index, so
	 * Continue yields 0, which equals YES_OPTION in showContinueDialog.
	 */
	private Object[] buttonRow = {
		new LString("continue_button.label", "Continue").getString(),
		new LString("cancel_button.label", "Cancel").getString()
	};

	Data data;


	public SecureFtpTrustManager(Data data) {
		super();
		this.data = data;
	}


	public void checkClientTrusted(X509Certificate[] certs, String authType)
		throws CertificateException {
		if (!isClientTrusted(certs))
			throw new CertificateException("client certificate not trusted");
	}

	public void checkServerTrusted(X509Certificate[] certs, String authType)
		throws CertificateException {
		if (!isServerTrusted(certs))
			throw new CertificateException("server certificate not trusted");
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	public boolean isClientTrusted(X509Certificate[] cert) {
		return true;		// trust everyone
	}

	// need to optionally continue if cn does not match
	public boolean isServerTrusted(X509Certificate[] certs) {
		// With checking off, nothing below runs, startSSLConnection included.
		if (!data.getCertificateCheck()) {
			return true;
		}

		String cn;
		String host;
		LString unknown = new LString("unknown.msg", "unknown");
		// Placeholders used in the mismatch message when the name or host cannot be found.
		cn = "<" + unknown.getString() + ">";
		host = "<" + unknown.getString() + ">";

		try {
			if (certs == null ||
				certs.length < 1 ||
				certs[0] == null) {
				// With no certificate, the user's choice alone decides; the keystore is never
				// consulted.
				return showContinueDialog(
					new LString(
						"ssl.server_no_cert.msg",
						"Server did not send a certificate.").getString(),
					new LString(
						"ssl.server_no_cert.title",
						"No Certificate").getString());
			}

			X509Certificate cert = certs[0];
			// Called with the leaf certificate before any validity check.
			data.startSSLConnection(cert);

			// A validity failure returns false only on Cancel; Continue falls through to the name
			// check.
			try {
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				if (!showContinueDialog(
					new LString(
						"ssl.server_cert_expired.msg",
						"Server certificate has expired.").getString(),
					new LString(
						"ssl.server_cert_expired.title",
						"Certificate Expired").getString())) {
					return false;
				}
			} catch (CertificateNotYetValidException e) {
				if (!showContinueDialog(
					new LString(
						"ssl.server_cert_not_valid.msg",
						"Server certificate is not yet valid.").getString(),
					new LString(
						"ssl.server_cert_not_valid.title",
						"Certificate Not Yet Valid").getString())) {
					return false;
				}
			}
			Perl5Compiler compiler = new Perl5Compiler();
			Perl5Matcher matcher = new Perl5Matcher();

			try {
				// Takes the first CN= in the subject DN, ignoring case, with word characters, dots
				// and hyphens; for "CN=ftp.example.org, O=X" the group is "ftp.example.org". A
				// value such as "*.example.org" does not match, so cn keeps its placeholder.
				Pattern pattern = compiler.compile(
					"cn=([-\\w.]+)",
					Perl5Compiler.CASE_INSENSITIVE_MASK);
				if (matcher.contains(
					cert.getSubjectDN().getName(),
					pattern)) {
					MatchResult result = matcher.getMatch();
					cn = result.group(1);
				}
			} catch (MalformedPatternException e1) {
				debug.println("pattern exception: " + e1.getMessage());
			} catch (NullPointerException e2) {
			}

			host = data.getHostname();
			// A name that cannot be resolved throws UnknownHostException, which is handled below
			// as a mismatch.
			InetAddress cnip = InetAddress.getByName(cn);
			InetAddress hostip = InetAddress.getByName(host);
			debug.println("cnAddr => " + cnip + ", hostAddr => " + hostip);

			// Both tests must fail to count as a mismatch, so a host given as an IP address passes
			// when the certificate name resolves to that same address.
			if (!cn.equals(host) &&
				!cnip.getHostAddress().equals(hostip.getHostAddress())) {
				LString msg = new LString(
					"ssl.cert_does_not_match.msg",
					"The hostname \"[^0]\" "
						+ "does not match certificate name "
						+ "\"[^1]\".");
				msg.replace(0, host);
				msg.replace(1, cn);
				if (!showContinueDialog(
					msg.getString(),
					new LString(
						"ssl.cert_does_not_match.title",
						"Common Name Does Not Match").getString())) {
					return false;
				}
			}

			// Passing every check still needs the keystore or the user's grant.
			return isStoredOrGranted(cert);

		} catch (UnknownHostException e) {
			// Unlike the placeholder case, host here already holds the real host name, since it is
			// set before resolution.
			LString msg = new LString(
				"ssl.cert_does_not_match.msg",
				"The hostname \"[^0]\" "
					+ "does not match certificate name "
					+ "\"[^1]\".");
			msg.replace(0, host);
			msg.replace(1, cn);
			if (!showContinueDialog(
				msg.getString(),
				new LString(
					"ssl.cert_does_not_match.title",
					"Common Name Does Not Match").getString())) {
				return false;
			} else {
				return isStoredOrGranted(certs[0]);
			}

		} catch (Exception e) {
			// Any other failure rejects the chain.
			debug.println("Exception in trust manager: " + e.getMessage());
			return false;
		}
	}

	/**
	 * A certificate in the keystore is trusted; any other is shown to the user to grant or deny.
	 */
	private boolean isStoredOrGranted(X509Certificate cert) {
		// The || stops at a keystore match, so the user is asked only about certificates not
		// already stored.
		return data.getFtpKeyStore().findCertificate(cert) || data.trustNewCertificate(cert);
	}

	private boolean showContinueDialog(
		String dialogText,
		String dialogTitle) {

		Container dialogPanel = new JPanel();
		JComponent dialogMessage = new JLabel(dialogText);

		dialogMessage.setFont(new Font("Dialog", Font.PLAIN, 10));

		dialogPanel.add(dialogMessage);

		// Closing the window returns CLOSED_OPTION, which is treated the same as Cancel.
		int result = JOptionPane.showOptionDialog(
			null,
			dialogPanel,
			dialogTitle,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE,
			null,
			buttonRow,
			buttonRow[0]);

		return (result == JOptionPane.YES_OPTION);
	}
}
