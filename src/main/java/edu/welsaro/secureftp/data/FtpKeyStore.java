package edu.welsaro.secureftp.data;

import edu.welsaro.secureftp.debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * Wraps a JKS keystore file holding certificates stored under their subject DN as alias.
 */
public class FtpKeyStore {

    // the keystore
    KeyStore keyStore = null;
    
    // filename of the keystore
    String filename;
    
    // password of keystore
    char[] password;

    /**
     * The password is kept as given and used both to check the file on load and to seal it on
     * store.
     */
    public FtpKeyStore(String filename, char[] password) throws Exception {
        // pass in the keystore filename and the password
        
        this.filename = filename;
        this.password = password;
        
        // get instance of our key store in JKS form
        keyStore = KeyStore.getInstance("JKS");
        
        // read the keystore file
        readKeyStore();
    }

    public void addCertificate(X509Certificate cert) {
        // adds a certificate to the keystore
        
        try {
            // Using the subject DN as alias means a second certificate with the same subject
            // replaces the first.
            keyStore.setCertificateEntry(cert.getSubjectDN().toString(), cert);
        }
        catch (Exception e) {
            debug.println("Add certificate exception: " + e.getMessage());
        }
    }

    public boolean findCertificate(X509Certificate cert) {
        // returns true if the certificate is found in the store
        
        try {
        	if (keyStore == null)
        	    return false;
            return (keyStore.getCertificateAlias(cert) != null);
        }
        catch (Exception e) {
            return false;
        }
    }

    public KeyStore getKeyStore() {
        // returns the keystore
        
        return keyStore;
    }
    
    /**
     * Checks only whether some certificate is stored under this subject DN, not whether it is the
     * same certificate.
     */
    public boolean lookupAlias(X509Certificate cert) {
        // returns true if this alias is found in the store
        
        try {
            String alias = cert.getSubjectDN().toString();
            if (keyStore == null)
                return false;
                
            return (keyStore.getCertificate(alias) != null);
        }
        catch (Exception e) {
            return false;
        }
    }

    public void readKeyStore() throws Exception {
        // reads the keystore file
        
        FileInputStream keyStoreFile = null;
        
        // read the keystore file
        try {
	    keyStoreFile = new FileInputStream(filename);
	}
        catch (FileNotFoundException e) {
            // there is no keystore file
            debug.println("No keystore file found, using null");
        }
        catch (Exception e) {
            debug.println("Read key store exception: " + e.getMessage());
        }
        
        // this may be null
        keyStore.load(keyStoreFile, password);
        
        if (keyStoreFile != null)
            keyStoreFile.close(); 
    }

    public void removeCertificate(X509Certificate cert) {
        // removes a certificate from the keystore
        
        try {
            keyStore.deleteEntry(cert.getSubjectDN().toString());
        }
        catch (Exception e) {
            debug.println("Add certificate exception: " + e.getMessage());
        }
    }

    public void writeKeyStore() {
        // writes out the keystore file
        
        FileOutputStream certs = null;
        
        try {
            certs = new FileOutputStream(filename);
            // The file is truncated on open, so a failed store can leave it empty or partial.
            keyStore.store(certs, password);
            certs.flush();
            certs.close();
        }
        catch (Exception e) {
            debug.println("Write key store exception: " + e.getMessage());
        }
    }

}
