/*
 * Builds a three-tab dialog for entering connection settings: host and user, security type and
 * encryption, then port, PASV and proxy. The dialog is shown as soon as it is constructed.
 * construct lays out the tabs and shrinks the tab font until the titles fit. It then calls the
 * overridable hooks setupDefaults, addButtons and addButtonListeners, and finally packs and shows
 * the window. Each widget is created on first use by its getter and cached in a field, so panels
 * and listeners share the same instances. The anonymous box and the security combo box keep
 * earlier values in fields so that undoing a change restores them, and the combo box also drives
 * the port field and the encryption box; security entries and default ports come from
 * parent.securityVector by index.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.network.BasicFtp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ConnectionInfoDialog extends JDialog implements Constants {
    protected     SecureFtpApplet parent;
    protected     JTabbedPane tabPane = new JTabbedPane();

    protected     JPanel      mainPanel = null;
    protected     JTextField hostNameTextField = null;
    protected     JTextField userNameTextField = null;
    /**
     * Username typed before Anonymous was checked; written back into the field when Anonymous is
     * unchecked.
     */
    protected     String oldUserName = null;
    protected     JCheckBox anonCheckBox = null;

    protected     JPanel securityPanel = null;
    protected     JComboBox securityChoice = null;
    /**
     * Security index in effect before Anonymous was checked; reselected when Anonymous is
     * unchecked.
     */
    protected     int oldSecurityChoice;
    protected     JTextField portTextField = null;

    protected     JPanel advancedPanel = null;
    protected     JCheckBox pasvCheckBox = null;
    protected     JCheckBox proxyCheckBox = null;

    protected     JCheckBox encryptionCheckBox = null;
    /**
     * Encryption selection saved when choosing security index 0 clears and disables the box;
     * restored when a nonzero index is chosen.
     */
    protected     boolean       oldEncryptionState = false;

    protected     JPanel buttonPanel;

    /**
     * Stays null when the three-argument constructor is used.
     */
    protected     Bookmark bookmark;
    /**
     * One constraints object reused by getGBC for every add; GridBagLayout keeps its own copy of
     * the constraints it is given, so later changes do not move components already added.
     */
    protected     GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Constructor for the ConnectionInfoDialog class.
     */
    public ConnectionInfoDialog (SecureFtpApplet parent, Bookmark bookmark, String title, boolean modal) {
         // The dialog is owned by the applet's base frame. construct ends with setVisible(true),
         // so with modal true this constructor returns only after the dialog is hidden. The
         // protected hooks run inside construct, before any subclass constructor body or field
         // initializer.
         super(parent.getBaseFrame(), title, modal);
         this.parent = parent;
         this.bookmark = bookmark;
         construct();
    } // ConnectionInfoDialog()

    public ConnectionInfoDialog (SecureFtpApplet parent, String title, boolean modal) {
         // Same as the other constructor, but bookmark is left null.
         super(parent.getBaseFrame(), title, modal);
         this.parent = parent;
         construct();
    } // ConnectionInfoDialog()

    /**
     * This method adds button listeners
     */
    protected void addButtonListeners () {
    }  // addButtonListeners()

    /**
     * This method adds buttons below the tabbed pane.
     */
    protected void addButtons () {
    }  // addButtons()

    /**
     * This method overrides the standard addNotify.
     * When the Dialog appears, then the hostNameTextField
     * gains focus.
     */
    public void addNotify () {
        // addNotify runs when the native peer is created, which pack() in construct triggers, so
        // the host field asks for focus as the window is first realised.
        super.addNotify();
        getHostNameTextField().requestFocus();

    }  // addNotify()

    /**
     * This method initializes the dialog.
     */
    private void construct() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabPane, "Center");
        // Tabs fill the centre and the button row sits below; buttonPanel must exist before the
        // addButtons hook runs.
        getContentPane().add(buttonPanel = new JPanel(), "South");

        this.getFontMetrics(this.getFont());
        String mainName = (new LString("connection_info.connection.label", "Connection")).getString();
        String securityName = (new LString("connection_info.security.label", "Security")).getString();
        String advancedName = (new LString("connection_info.advanced.label", "Advanced")).getString();
        // shrink the tab font until every tab title fits in 75 pixels
        boolean success = false;
        // Starts at the tab pane's current size and steps down by one per pass, stopping at the
        // first size where all three titles measure under 75 pixels, or after trying size 8.
        // Example: if the widest title is 80 px at 12 and 73 px at 11, size 12 fails and size 11
        // passes and stays set; curSize still drops to 10 but is not used again.
        int curSize = tabPane.getFont().getSize();
        while ((success == false) && (curSize >= 8)) {
	        // Each candidate keeps the name and style of a default JLabel's font; only the size
	        // changes.
	        Component temp = new JLabel("");
	        Font newFont = new Font(temp.getFont().getFontName(), temp.getFont().getStyle(),
                                    curSize);
	        tabPane.setFont(newFont);
            // Widths are measured with the font just set on the tab pane, so the font left in
            // place is the one that passed, or size 8 if none did.
            FontMetrics newFm = this.getFontMetrics(tabPane.getFont());
	        int mainWidth, securityWidth, advancedWidth;
	        mainWidth = newFm.stringWidth(mainName);
            securityWidth = newFm.stringWidth(securityName);
            advancedWidth = newFm.stringWidth(advancedName);
            if ((mainWidth < 75) && (securityWidth < 75) && (advancedWidth < 75))
            success = true;
            curSize--;
        }

        // Tabs are added after the font is settled; each getter builds and caches its panel on
        // this call.
        tabPane.add(getMainPanel(), mainName);
        tabPane.add(getSecurityPanel(), securityName);
        tabPane.add(getAdvancedPanel(), advancedName);
        // setupDefaults runs once all three panels and their widgets exist; buttons are added
        // before their listeners are attached.
        setupDefaults();
        buttonPanel.setLayout(new FlowLayout());
        addButtons();
        addButtonListeners();
        // Sizes the window from the 300x180 panels and the button row.
        pack();

        this.setLocationRelativeTo(parent.getContentPane());
        // Keeps a mouse click on a tab from pulling focus away from the fields.
        tabPane.setRequestFocusEnabled(false);
        // Shown last, after layout and placement; for a modal dialog this call blocks until the
        // dialog is hidden.
        setVisible(true);
    }  // construct()

    /**
     * This method returns the advancedPanel.
     */
    protected JPanel getAdvancedPanel() {
        if (advancedPanel == null) {
            advancedPanel = new JPanel();
            advancedPanel.setLayout(new GridBagLayout());

            // Each label sits in column 0 spanning two rows with vertical weight 1.0, and its
            // control sits in column 1 one row lower and four columns wide, so each pair takes two
            // rows and extra height goes to the label rows.
            advancedPanel.setPreferredSize(new Dimension(300,180));
            advancedPanel.add(new JLabel("  " + (new LString("connection_info.port.label", "Port")).getString() + ":"),
                              getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 0, 0, 1, 2));
            advancedPanel.add(getPortTextField(),
                              getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.7, 0.0, 1, 1, 4, 1));

            advancedPanel.add(new JLabel("  PASV:"),
                              getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 0, 2, 1, 2));
            advancedPanel.add(getPasvCheckBox(),
                              getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.7, 0.0, 1, 3, 4, 1));

            advancedPanel.add(new JLabel("  " + (new LString("connection_info.proxy.label", "Use Proxy")).getString() + ":"),
                              getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 0, 4, 1, 2));
            advancedPanel.add(getProxyCheckBox(),
                              getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.7, 0.0, 1, 5, 4, 1));
        }
        return advancedPanel;
    }  // getAdvancedPanel()

    /**
     * This method returns the anonCheckBox.
     */
    protected JCheckBox getAnonCheckBox () {
        if (anonCheckBox == null) {
            // Fixed 10-point Dialog font, independent of the tab font chosen in construct.
            anonCheckBox = new JCheckBox(" " + (new LString("connection_info.anonymous.label", "Anonymous")).getString() + " ", false);
            anonCheckBox.setFont(new Font("Dialog", Font.PLAIN, 10));

            // Called on both check and uncheck.
            anonCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged  (ItemEvent evt) {
                    if ( anonCheckBox.isSelected()) {
                    	// Checking saves the current username and security index, then sets the
                    	// username to anonymous and selects security index 0, which fires the
                    	// security listener: the port resets and encryption is disabled.
                    	oldUserName = getUserNameTextField().getText();
                    	oldSecurityChoice = getSecurityChoice().getSelectedIndex();
                    	getUserNameTextField().setText("anonymous");
                    	getSecurityChoice().setSelectedIndex(0);
                    }
                    else {
                        // Unchecking restores the saved values, which again fires the security
                        // listener for the restored index.
                        getUserNameTextField().setText(oldUserName);
                        getSecurityChoice().setSelectedIndex(oldSecurityChoice);
                    }
                }
            });
        }
        return anonCheckBox;
    }  // getAnonCheckBox()

    /**
     * This method returns the encryptionCheckBox.
     */
    protected JCheckBox getEncryptionCheckBox () {
        if (encryptionCheckBox == null) {
            // Starts unchecked; the security listener later enables or disables it.
            encryptionCheckBox = new JCheckBox("", false);
        }
        return encryptionCheckBox;
    } // getEncryptionCheckBox ()

    /**
     * This method loads the GridBagConstraints
     * @param fill The fill setting
     * @param anchor The anchor setting
     * @param weightx The weightx setting
     * @param weighty The weighty setting
     * @param gridx The gridx setting
     * @param gridy The gridy setting
     * @param gridwidth The gridwidth setting
     * @param gridheight The gridheight setting
     * @return GridBagConstraints The re-initialized GridBagConstraints
     */
    protected GridBagConstraints getGBC (int fill, int anchor, double weightx, double weighty, int gridx, int gridy, int gridwidth, int gridheight) {

        // Overwrites every setting of the shared gbc and returns that same object, so each result
        // must be passed to add before the next call.
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;

        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;

        return gbc;

    } // getGBC()

    /**
     * This method returns the hostNameTextField.
     */
    protected JTextField getHostNameTextField () {
        if (hostNameTextField == null) {
            hostNameTextField = new JTextField(15);
            // Host field is 15 columns wide.
            unSetEnterEvent(hostNameTextField);
        }
        return hostNameTextField;
    } // getHostNameTextField ()

    /**
     * This method returns the mainPanel.
     */
    protected JPanel getMainPanel () {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());

            // Same staggered two-row layout as the other tabs, anchored to the lower left so
            // labels sit near their fields.
            mainPanel.setPreferredSize(new Dimension(300,180));
            mainPanel.add(new JLabel("  " + (new LString("connection_info.hostname.label", "Hostname")).getString() +  ":"),
                           getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.3, 1.0, 0, 0, 1, 2));
            mainPanel.add(getHostNameTextField(),
                           getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.7, 0.0, 1, 1, 4, 1));

            mainPanel.add(new JLabel("  " + (new LString("connection_info.username.label", "Username")).getString() + ":"),
                           getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.3, 1.0, 0, 2, 1, 2));
            mainPanel.add(getUserNameTextField(),
                           getGBC(GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.7, 0.0, 1, 3, 4, 1));

            // The anonymous box goes in column 1 under the username field, one row high.
            mainPanel.add(getAnonCheckBox(),
                           getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 1, 4, 1, 1));
        }
        return mainPanel;
    }  // getMainPanel()

    /**
     * This method returns the pasvCheckBox.
     */
    protected JCheckBox getPasvCheckBox () {
        if (pasvCheckBox == null) {
            // PASV starts checked.
            pasvCheckBox = new JCheckBox("", true);
        }
        return pasvCheckBox;
    } // getPasvCheckBox ()

    /**
     * This method returns the portTextField.
     */
    protected JTextField getPortTextField () {
        if (portTextField == null) {
            portTextField = new JTextField(5);
            // The default port comes from securityVector element 1, matching the combo box's
            // initial index 1, so the two agree before any change; securityVector needs at least
            // two entries.
            portTextField.setText(Integer.toString(((BasicFtp) this.parent.securityVector.elementAt(1)).getDefaultPort()));
            unSetEnterEvent(portTextField);
        }
        return portTextField;
    } // getPortTextField ()

    /**
     * This method returns the proxyCheckBox.
     */
    protected JCheckBox getProxyCheckBox () {
        if (proxyCheckBox == null) {
            proxyCheckBox = new JCheckBox("");
            // The box is enabled and pre-checked only when the SOCKS host and port are both
            // non-null; otherwise it stays unchecked and disabled.
            if ((this.parent.getServerUtil().getSocksProxyHost() != null &&
                 this.parent.getServerUtil().getSocksProxyPort() != null)) {
                proxyCheckBox.setEnabled(true);
                proxyCheckBox.setSelected(true);
            }
            else
                proxyCheckBox.setEnabled(false);
            }
        return proxyCheckBox;
    } // getProxyCheckBox ()

    /**
     * This method returns the securityChoice.
     */
    protected JComboBox getSecurityChoice () {
        if (securityChoice == null) {
            securityChoice = new JComboBox();
            // Items are added in securityVector order, so combo index i maps to securityVector
            // element i everywhere in this class.
            for (int i=0; i < this.parent.securityVector.size(); i++) {
                securityChoice.addItem(((BasicFtp) this.parent.securityVector.elementAt(i)).getSecurityType());
            }
            // Index 1 is selected before the listener is attached, so this first selection fires
            // nothing.
            securityChoice.setSelectedIndex(1);

            securityChoice.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    // JComboBox fires this once for the deselected item and once for the selected
                    // one; both calls read the new index.
                    int tempSecurity = securityChoice.getSelectedIndex();
                    // Replaces any typed port with the default port of the chosen entry.
                    portTextField.setText(Integer.toString(((BasicFtp) parent.securityVector.elementAt(tempSecurity)).getDefaultPort()));

                    // At index 0 the box's state is saved, then it is cleared and disabled; the
                    // isEnabled test keeps the second event of the same change, or a repeat choice
                    // of 0, from overwriting the saved state with false. Any other index restores
                    // the saved state and enables the box.
                    if (getEncryptionCheckBox().isEnabled() && tempSecurity == 0) {
                        oldEncryptionState = getEncryptionCheckBox().isSelected();
                        getEncryptionCheckBox().setSelected(false);
                        getEncryptionCheckBox().setEnabled(false);
                    } else if (tempSecurity != 0) {
                        getEncryptionCheckBox().setSelected(oldEncryptionState);
                        getEncryptionCheckBox().setEnabled(true);
                    }
                }
            });
        }
        return securityChoice;
    } // getSecurityChoice ()

    /**
     * This method returns the securityPanel.
     */
    protected JPanel getSecurityPanel () {
        if (securityPanel == null) {
            securityPanel = new JPanel();
            securityPanel.setLayout(new GridBagLayout());

            securityPanel.setPreferredSize(new Dimension(300,180));
            securityPanel.add(new JLabel("  " + (new LString("connection_info.security.label", "Security")).getString() + ":"),
                               getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.3, 1.0, 0, 0, 1, 2));
            securityPanel.add(getSecurityChoice(),
                               getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 0.7, 0.0, 1, 1, 4, 1));

            // North-west anchoring keeps the encryption row near the top of its cell instead of
            // centred.
            securityPanel.add(new JLabel("  " + (new LString("connection_info.data_encryption.label", "Data Encryption")).getString() + ":"),
                               getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.3, 1.0, 0, 2, 1, 2));
            securityPanel.add(getEncryptionCheckBox(),
                               getGBC(GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.7, 0.0, 1, 3, 4, 1));
        }
        return securityPanel;
    }  // getSecurityPanel()

    /**
     * This method returns the userNameTextField.
     */
    protected JTextField getUserNameTextField () {
        if (userNameTextField == null) {
            userNameTextField = new JTextField(15);
            // Defaults to the JVM's user.name system property.
            userNameTextField.setText(System.getProperty("user.name"));
            unSetEnterEvent(userNameTextField);
        }
        return userNameTextField;
    }  // getUserNameTextField ()

    /**
     * This method sets up default values.
     */
    protected void setupDefaults () {
    }  // setupDefaults()

    protected void unSetEnterEvent (JTextField textField) {
        // Removes any binding for Enter with no modifiers from the field's keymap; applied to the
        // host, username and port fields.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        textField.getKeymap().removeKeyStrokeBinding(enter);
    } // unSetEnterEvent()

} // ConnectionInfoDialog
