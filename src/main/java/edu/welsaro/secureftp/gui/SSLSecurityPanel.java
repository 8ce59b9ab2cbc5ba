/*
 * Builds a read-only panel that describes an X.509 certificate. Subject details go in a left
 * column, issuer details go in a right column, and the serial number, validity dates and
 * fingerprint follow in rows that span both columns. Values come from a CertificateInfo built from
 * the certificate. The constructor places every label through getGBC, using colx1 and colx2 as the
 * next row of each column. Each subject or issuer getter advances its column's counter only when
 * its field has text, so missing fields add no rows.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.data.CertificateInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SSLSecurityPanel extends JPanel {

    /**
     * Every add call shares this one constraints object. getGBC overwrites all eight fields each
     * time, and GridBagLayout keeps its own copy when a component is added, so earlier components
     * keep their placement.
     */
    protected GridBagConstraints gbc = new GridBagConstraints();
    private CertificateInfo certInfo;
    private JPanel infoPanel;
    /**
     * Row counters for the subject column (grid x 0) and the issuer column (grid x 2). Their
     * values depend on which certificate fields are present, because the label getters bump them.
     */
    private int colx1 = 0, colx2 = 0;

    public SSLSecurityPanel(X509Certificate cert) {
        certInfo = new CertificateInfo(cert);
        setPreferredSize(new Dimension(400, 200));
        infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        // Java evaluates add's arguments left to right, so in the later lines the getter runs, and
        // may bump the row counter, before getGBC reads it. Here the struts take row 0 of each
        // column and the headings take row 1.
        infoPanel.add(Box.createVerticalStrut(5), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1++, 1, 1));
        infoPanel.add(Box.createVerticalStrut(5), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 2, colx2++, 1, 1));
        infoPanel.add(new JLabel("  " + new LString("ssl_panel.certificate.label", "Certificate").getString() + ":"), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1++, 1, 1));
        infoPanel.add(new JLabel(new LString("ssl_panel.issued_by.label", "Issued By").getString() + ":"), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 2, colx2++, 1, 1));
        // When there is a CN, getCNLabel moves colx1 from 2 to 3, so the name lands on row 3 and
        // row 2 gets no component. Without a CN, the empty label sits on row 2 and the next
        // present field takes row 3. An absent field therefore shares a cell with an empty label
        // instead of adding a row.
        infoPanel.add(getCNLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1, 1, 1));
        infoPanel.add(getICNLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 2, colx2, 1, 1));

        infoPanel.add(getEmailLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1, 1, 1));
        infoPanel.add(getIOULabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 2, colx2, 1, 1));
        infoPanel.add(getOULabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1, 1, 1));
        infoPanel.add(getIOrgLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 2, colx2, 1, 1));
        infoPanel.add(getOrgLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1, 1, 1));
        infoPanel.add(getICountryLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 2, colx2, 1, 1));
        infoPanel.add(getCityStateCountryLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, .5, 1, 0, colx1, 1, 1));

        // The footer rows come after the taller column's last row and span 4 columns, so they sit
        // below both columns.
        colx1 = Math.max(colx1, colx2);
        // Example: CN, email and organization present on the left with no locality, state or
        // country (colx1 ends at 5), and issuer CN and country on the right (colx2 ends at 4). The
        // serial number then goes on row 6 and the fingerprint value on row 9.
        infoPanel.add(getSerialNumberLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0,
                ++colx1, 4, 1));
        infoPanel.add(getDateLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1, 1, 0,
                ++colx1, 4, 1));
        infoPanel.add(getFingerprintLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1, 1, 0,
                ++colx1, 4, 1));
        infoPanel.add(getFingerprint(), getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1, 1, 0,
                ++colx1, 4, 1));

        setLayout(new BorderLayout());
        add(infoPanel, BorderLayout.NORTH);
    }

    /**
     * Joins locality, state and country with ", " only between the parts that are present, and
     * takes a row only when the result has text. A part counts as missing when it is null or the
     * text "null". Example: no city, state "CA" and country "US" gives "CA, US".
     */
    protected JLabel getCityStateCountryLabel() {
        String city = certInfo.getLocality();
        String state = certInfo.getState();
        String country = certInfo.getCountry();
        if (city == null || city.trim().equals("null")) {
            city = "";
        }
        if (state == null || state.trim().equals("null")) {
            state = "";
        } else {
            if (city != null && !city.equals("")) {
                state = ", " + state;
            }
        }
        if (country == null || country.trim().equals("null")) {
            country = "";
        } else {
            if (!state.equals("") || !city.equals("")) {
                country = ", " + country;
            }
        }

        String citystatecountry = "       " + city + state + country;
        JLabel l = new JLabel(citystatecountry);
        if (!citystatecountry.trim().equals("")) {
            colx1++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getCNLabel() {
        // Concatenating a null CN yields the text "null", which the trim check below catches. The
        // seven-space indent sets subject values further in than the two-space heading.
        String cn = "       " + certInfo.getCN();
        JLabel l;
        if (cn == null || cn.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(cn);
            colx1++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    /**
     * Fills the [^0] and [^1] placeholders of the localized message with the certificate's start
     * and end dates, in the default locale's medium date style.
     */
    protected JLabel getDateLabel() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        LString lStr = new LString("ssl_panel.cert_valid.msg", "This certificate is valid from [^0] to [^1]");
        lStr.replace(0, df.format(certInfo.getStartDate()));
        lStr.replace(1, df.format(certInfo.getEndDate()));
        JLabel dateLabel = new JLabel("    " + lStr.getString());
        dateLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        return dateLabel;
    }

    protected JLabel getEmailLabel() {
        String e = "       " + certInfo.getEmail();
        JLabel l;
        if (e == null || e.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(e);
            colx1++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getFingerprint() {
        String s = "       " + certInfo.getFingerprint();
        JLabel l;
        if (s.trim().equals("null")) {
            l = new JLabel(new LString("unknown.msg", "unknown").getString());
        } else {
            l = new JLabel(s);
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getFingerprintLabel() {
        String s = "    " + new LString("ssl_panel.cert_fingerprint.label", "Certificate Fingerprint").getString() + ":";
        JLabel l = new JLabel(s);
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    /**
     * Sets every field of the shared gbc and returns that same object, so the result must be used
     * before the next call.
     */
    protected GridBagConstraints getGBC(int fill, int anchor, double weightx, double weighty, int gridx, int gridy, int gridwidth, int gridheight) {
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        return gbc;
    }

    protected JLabel getICNLabel() {
        // Issuer values use a three-space indent and advance colx2 rather than colx1, which keeps
        // them in the right column.
        String cn = "   " + certInfo.getIssuerCN();
        JLabel l;
        if (cn == null || cn.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(cn);
            colx2++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getICountryLabel() {
        String country = "   " + certInfo.getIssuerCountry();
        JLabel l;
        if (country == null || country.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(country);
            colx2++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getIOULabel() {
        String ou = "   " + certInfo.getIssuerOU();
        JLabel l;
        if (ou == null || ou.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(ou);
            colx2++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getIOrgLabel() {
        String o = "   " + certInfo.getIssuerOrg();
        JLabel l;
        if (o == null || o.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(o);
            colx2++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getOULabel() {
        String ou = "       " + certInfo.getOU();
        JLabel l;
        if (ou == null || ou.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(ou);
            colx1++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    protected JLabel getOrgLabel() {
        String o = "       " + certInfo.getOrg();
        JLabel l;
        if (o == null || o.trim().equals("null")) {
            l = new JLabel("");
        } else {
            l = new JLabel(o);
            colx1++;
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

    /**
     * Unlike the other getters, this checks the raw value. A "null" serial shows only the
     * localized "unknown" text, without the Serial Number prefix.
     */
    protected JLabel getSerialNumberLabel() {
        String serialNumber = certInfo.getSerialNumber();
        String numberLabel = "    Serial Number: " + serialNumber;
        JLabel l;
        if (serialNumber.trim().equals("null")) {
            l = new JLabel(new LString("unknown.msg", "unknown").getString());
        } else {
            l = new JLabel(numberLabel);
        }
        l.setFont(new Font("Dialog", Font.PLAIN, 10));
        return l;
    }

}
