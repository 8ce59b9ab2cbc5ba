package edu.welsaro.secureftp.data;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * The fields of an X.509 certificate that the security panel shows. A field the certificate lacks
 * is null.
 */
public class CertificateInfo {

	private X509Certificate cert;
	private Hashtable subject;
	private Hashtable issuer;

	public CertificateInfo(X509Certificate cert) {
		this.cert = cert;
		subject = parseName(cert.getSubjectX500Principal());
		issuer = parseName(cert.getIssuerX500Principal());
	}

	/**
	 * Maps each attribute type of the name (CN, OU, O, L, ST, C, EMAIL) to its value; where a type
	 * appears more than once the most specific one is kept.
	 */
	private Hashtable parseName(X500Principal principal) {
		Hashtable fields = new Hashtable();
		Hashtable oids = new Hashtable();
		// Without this mapping the email attribute comes out under its bare OID rather than EMAIL,
		// and getEmail finds nothing.
		oids.put("1.2.840.113549.1.9.1", "EMAIL");
		// If the name cannot be parsed, fields stays empty or partly filled, and the getters
		// return null for the types it lacks.
		try {
			LdapName name = new LdapName(principal.getName(X500Principal.RFC2253, oids));
			// RFC 2253 puts the most specific RDN first, but getRdns runs from least to most
			// specific. A later put therefore overwrites, and the most specific value of a
			// repeated type is kept.
			for (Iterator i = name.getRdns().iterator(); i.hasNext();) {
				Rdn rdn = (Rdn)i.next();
				// Types are upper-cased so that "cn" and "CN" share one key.
				fields.put(rdn.getType().toUpperCase(), rdn.getValue().toString());
			}
		} catch (Exception e) {
		}
		return fields;
	}

	public String getCN() {
		return (String)subject.get("CN");
	}

	public String getCountry() {
		return (String)subject.get("C");
	}

	public String getEmail() {
		return (String)subject.get("EMAIL");
	}

	public Date getEndDate() {
		return cert.getNotAfter();
	}

	/**
	 * The MD5 digest of the encoded certificate as colon-separated hex pairs.
	 */
	public String getFingerprint() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(cert.getEncoded());
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0)
					buf.append(':');
				// The shift and mask take the high and low nibble of the signed byte, so 0xFF
				// gives "FF" and 0x0A gives "0A". The 16 MD5 bytes make 47 characters: 16 pairs
				// and 15 colons.
				buf.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0xF, 16)));
				buf.append(Character.toUpperCase(Character.forDigit(digest[i] & 0xF, 16)));
			}
			return buf.toString();
		} catch (Exception e) {
			// The result is null when MD5 is unavailable or the certificate cannot be encoded.
			return null;
		}
	}

	public String getIssuerCN() {
		return (String)issuer.get("CN");
	}

	public String getIssuerCountry() {
		return (String)issuer.get("C");
	}

	public String getIssuerOrg() {
		return (String)issuer.get("O");
	}

	public String getIssuerOU() {
		return (String)issuer.get("OU");
	}

	public String getLocality() {
		return (String)subject.get("L");
	}

	public String getOrg() {
		return (String)subject.get("O");
	}

	public String getOU() {
		return (String)subject.get("OU");
	}

	public String getSerialNumber() {
		return cert.getSerialNumber().toString();
	}

	public Date getStartDate() {
		return cert.getNotBefore();
	}

	public String getState() {
		return (String)subject.get("ST");
	}
}
