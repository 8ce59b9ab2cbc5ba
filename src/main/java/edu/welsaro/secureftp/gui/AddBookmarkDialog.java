/*
 * Collects a profile name along with the connection fields inherited from ConnectionInfoDialog,
 * and saves them as a new bookmark. Clicking Add or pressing Enter (through
 * AddBookmarkKeyListener) first checks that the profile and host fields are not blank; a blank
 * field makes it beep and keeps the dialog open. Otherwise addBookmark registers the bookmark with
 * the applet's list and menu bar and writes the list to disk, and the dialog closes. Cancel or
 * Escape closes it without saving.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Bookmark;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AddBookmarkDialog extends ConnectionInfoDialog implements Constants
{
  /**
   * Package-private so AddBookmarkKeyListener can read it directly. It is created lazily by
   * getProfileNameTextField.
   */
  JTextField profileNameTextField;
  private JButton addButton; 
  private JButton cancelButton;

  public AddBookmarkDialog(SecureFtpApplet applet)
  {
    // The title comes from LString with "Add Bookmark" as the fallback text.
    super(applet, new LString("add_bookmark.title", "Add Bookmark").getString(), true);
    setResizable(false);
  }

  final void addBookmark()
  {
    Bookmark bookie;
  
    // The port is passed as raw text with no check here. The three null arguments and the
    // remaining values are read from the inherited controls at the moment of the call.
    bookie = new Bookmark(getProfileNameTextField().getText(),
                          getHostNameTextField().getText(),
                          getPortTextField().getText(),
                          getUserNameTextField().getText(),
                          null, 
                          getSecurityChoice().getSelectedIndex(),
                          getPasvCheckBox().isSelected(),
                          getAnonCheckBox().isSelected(),
                          getProxyCheckBox().isSelected(),
                          getEncryptionCheckBox().isSelected(),
                          null, 
                          null);

    // Add this bookmark to the bookmark list.
    parent.getBookmarks().addBookmark(bookie);

    // Add this bookmark to the menubar.
    parent.getMenuBar().addBookmark(bookie);

    // Write the Bookmarks out to disk.
    try
      { parent.getBookmarks().writeToDisk(); }
    catch(Exception e)
    {
      // The bookmark has already been added to the list and the menu bar before the write is
      // tried. A write failure only shows this error and leaves both of those in place.
      new ErrorDialog(e.getMessage(), new LString("failed_to_write_bookmarks.msg", "Failed to write bookmarks").getString());
    }
  }

  /**
   * addButtons must run first, because this method dereferences addButton and cancelButton. Making
   * Add the default button lets the root pane fire it on Enter.
   */
  protected void addButtonListeners()
  {
    // Set the default button.
    SwingUtilities.getRootPane(this).setDefaultButton(addButton);

    // Here's the listeners for the add button.
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // trim() means a field holding only spaces counts as empty: "   " beeps just like "".
        if(profileNameTextField.getText().trim().equals("") || hostNameTextField.getText().trim().equals(""))
          getToolkit().beep();
        else
        {
          addBookmark();
          // The dialog is disposed only after addBookmark returns, including when the disk write
          // failed.
          dispose();
        }
      }
    });

    // Here's the listeners for the cancel button.
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        dispose(); 
      }
    });

    addKeyListener(new AddBookmarkKeyListener(this));
  }

  protected void addButtons()
  {
    // The buttons are created only once. A later call adds the same instances to buttonPanel again
    // instead of building new ones.
    if(addButton == null)
      addButton = new JButton(new LString("add_bookmark.add_button.label", "Add").getString());
    if(cancelButton == null)
      cancelButton = new JButton(new LString("cancel_button.label", "Cancel").getString());

    buttonPanel.add(addButton);
    buttonPanel.add(cancelButton);
  }

  public void addNotify()
  {
    super.addNotify();
    // By this point the native peer exists, so focus can go to the profile field.
    getProfileNameTextField().requestFocus();
  }

  protected JPanel getMainPanel()
  {
    if(mainPanel == null)
    {
      mainPanel = new JPanel(); 
      mainPanel.setLayout(new GridBagLayout()); 
      mainPanel.setPreferredSize(new Dimension(300, 180));

      // fm is overwritten on every loop pass below, so this first value is never used for
      // measuring.
      FontMetrics fm = getFontMetrics(getFont());
      String profileLabelAllowance = new LString("connection_info.profile.label", "Profile").getString();
      String hostNameLabelAllowance = new LString("connection_info.hostname.label", "Hostname").getString();
      String userNameLabelAllowance = new LString("connection_info.username.label", "Username").getString();

      // Shrink the font until every label fits within 102 pixels.
      int size = getFont().getSize();
      // Shrinks the dialog font one point at a time until all three labels measure under 102
      // pixels. For example, starting at 12: if "Hostname" measures 110 it tries 11, and if that
      // measures 98, hit becomes true with the font left at 11. The loop stops after a pass at
      // size 8 even if nothing fit, leaving an 8-point font.
      boolean hit = false;
      while(!hit && size >= 8)
      {
        JLabel tempLabel = new JLabel("");
        // This changes the dialog's own font, so every later getFont() call, including the label
        // fonts below, sees the reduced size.
        setFont(new Font(tempLabel.getFont().getFontName(), tempLabel.getFont().getStyle(), size));
        fm = getFontMetrics(getFont());
        int profileWidth = fm.stringWidth(profileLabelAllowance);
        int hostNameWidth = fm.stringWidth(hostNameLabelAllowance);
        int userNameWidth = fm.stringWidth(userNameLabelAllowance);
        if(hostNameWidth < 102 && userNameWidth < 102 && profileWidth < 102)
          hit = true;

        // The decrement also runs on the pass that fits, so size ends one below the chosen font.
        // Only the font already set matters after the loop.
        size--;
      }

      // Populate our mainPanel with the controls and labels. 
      JLabel profileLabel = new JLabel("  " + profileLabelAllowance + ":"); 
      profileLabel.setFont(getFont());
      // Each label sits in column 0 and spans two rows (0–1, 2–3, 4–5), anchored southwest. Its
      // bottom therefore lines up with its text field, which sits at column 1 on the lower row of
      // the pair and spans four columns.
      mainPanel.add(profileLabel, getGBC(GridBagConstraints.NONE, 
                                         GridBagConstraints.SOUTHWEST, 
                                         0.3, 
                                         1.0, 
                                         0, 
                                         0, 
                                         1,
                                         2));
      mainPanel.add(getProfileNameTextField(), getGBC(GridBagConstraints.NONE,
                                                      GridBagConstraints.SOUTHWEST,
                                                      0.7,
                                                      0, 
                                                      1, 
                                                      1, 
                                                      4,
                                                      1));
      JLabel hostNameLabel = new JLabel("  " + hostNameLabelAllowance + ":");
      hostNameLabel.setFont(getFont());
      mainPanel.add(hostNameLabel, getGBC(GridBagConstraints.NONE,
                                          GridBagConstraints.SOUTHWEST,
                                          0.3,
                                          1.0,
                                          0,
                                          2,
                                          1,
                                          2));
      mainPanel.add(getHostNameTextField(), getGBC(GridBagConstraints.NONE,
                                                   GridBagConstraints.SOUTHWEST,
                                                   0.7,
                                                   0,
                                                   1,
                                                   3,
                                                   4,
                                                   1));
      JLabel userNameLabel = new JLabel("  " + userNameLabelAllowance + ":");
      userNameLabel.setFont(getFont());
      mainPanel.add(userNameLabel, getGBC(GridBagConstraints.NONE,
                                          GridBagConstraints.SOUTHWEST,
                                          0.3,
                                          1.0,
                                          0,
                                          4,
                                          1,
                                          2));
      mainPanel.add(getUserNameTextField(), getGBC(GridBagConstraints.NONE,
                                                   GridBagConstraints.SOUTHWEST,
                                                   0.7,
                                                   0,
                                                   1, 
                                                   5,
                                                   4,
                                                   1));
      // The anonymous checkbox sits in column 1 on row 6, under the username field and
      // left-aligned with the text fields.
      mainPanel.add(getAnonCheckBox(), getGBC(GridBagConstraints.NONE,
                                              GridBagConstraints.WEST,
                                              0.3,
                                              1.0,
                                              1, 
                                              6,
                                              1,
                                              1));
    }

    // We're about to be displayed, so request focus. 
    if(!System.getProperty("java.version").startsWith("1.2"))
    {
      // This runs on every getMainPanel call, not only the one that builds the panel. It is
      // skipped on runtimes whose version starts with "1.2", where addNotify alone sets the focus.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          getProfileNameTextField().requestFocus();
          setResizable(false);
        }
      }); 
    }

    return mainPanel; 
  }

  protected JTextField getProfileNameTextField()
  {
    if(profileNameTextField == null)
    {
      // 15 columns wide. unSetEnterEvent is applied only once, when the field is first created.
      profileNameTextField = new JTextField(15);
      unSetEnterEvent(profileNameTextField);
    }
    return profileNameTextField;
  }
}
