/*
 * Builds and shows a modal About dialog whose title and heading combine fixed text with
 * Strength.getStrength(), with a logo panel on top and a column of credit labels below. The
 * constructor lays out the content pane, sizes the panels and packs. It then attaches dismiss
 * listeners, so any key press or mouse click disposes the dialog, and finally centers and shows
 * it. getImagePanel and getInfoPanel build their panels once and cache them in fields, so later
 * calls return the same instances.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This is the AboutBox class that displays author info, etc.
 */
public class AboutBox extends JDialog implements Constants 
{
  private SecureFtpApplet parent; 
  private JPanel buttonPanel = null; 
  private JPanel imagePanel = null; 
  private JPanel infoPanel = null; 
  /**
   * Shared and reused by every getGBC call, which overwrites all eight fields each time. Reuse
   * works only because GridBagLayout stores its own copy of the constraints when a component is
   * added.
   */
  private GridBagConstraints gbc = new GridBagConstraints();

  public AboutBox(SecureFtpApplet parent)
  {
    // The same title string is built again for the heading label in getInfoPanel, so a change to
    // one should be made to both.
    super(JOptionPane.getRootFrame(), 
          new StringBuffer("Secure FTP v. 1.6.3 ").append(Strength.getStrength())
                                                  .toString(), 
                                                  true);
    this.parent = parent; 

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(getImagePanel(), BorderLayout.NORTH);
    getContentPane().add(getInfoPanel(), BorderLayout.CENTER);
    getContentPane().add(Box.createHorizontalStrut(10), BorderLayout.WEST);

    // The preferred sizes must be set before pack() reads them. The north panel is 450 wide, and
    // the center row is the 10-pixel strut plus 450, so the packed content is 460 wide and 235 +
    // 200 = 435 tall.
    getImagePanel().setPreferredSize(new Dimension(450, 235));
    getInfoPanel().setPreferredSize(new Dimension(450, 200));
    // The content pane and both panels are white so the side strut and the gaps between panels
    // blend with the logo background.
    getContentPane().setBackground(Color.white);
    getImagePanel().setBackground(Color.white);
    getInfoPanel().setBackground(Color.white); 

    pack(); 
    // Runtimes whose version string starts with "1.2" get the listeners attached at once and the
    // dialog stays resizable. Any other runtime defers both steps.
    if(System.getProperty("java.version").startsWith("1.2"))
    {
      addKeyListeners();
      addMouseListeners();
    }
    else // JDK 1.3+
    {
      // The task runs later on the event dispatch thread. It is queued before setVisible(true)
      // blocks, so it executes while the modal dialog is already up.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          addKeyListeners(); 
          addMouseListeners();
          setResizable(false);
        }
      }); 
    }

    // Because the dialog is modal, setVisible(true) does not return until a dismiss listener
    // disposes it.
    setLocationRelativeTo(parent.getContentPane());
    setVisible(true);
  }

  private void addKeyListeners()
  {
    // The listener sits on the dialog window itself and disposes it on any key, with no check for
    // which key was pressed.
    addKeyListener(new KeyDismissListener(this));
  }

  private void addMouseListeners() 
  {
    // getComponent(0) relies on the logo being the first child added by getImagePanel. That call
    // also creates the panel if it does not exist yet.
    addMouseListener(new ClickDismissListener(this));
    // The logo is a heavyweight canvas: clicks on it reach only the canvas itself.
    getImagePanel().getComponent(0).addMouseListener(new ClickDismissListener(this));
  }

  private JLabel getAdvisorLabel()
  {
    JLabel advisorLabel = new JLabel("Advised by Alex Rivera and Sam Lowell");
    // A 12-point font makes this line and the author line the largest credits. The other credit
    // lines use 10 or 9 points.
    advisorLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    return advisorLabel;
  }

  private JLabel getAuthorLabel()
  {
    JLabel authorLabel = new JLabel("Written by Jordan Miles and Casey Brooks");
    authorLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    return authorLabel;
  }

  private JLabel getBlanketLabel()
  {
    JLabel blanketLabel = new JLabel("All content used or mentioned herein belongs to its respective owners."); 
    // At 9 points this is one of the smallest lines, shared with the SSL and graphic-licence
    // notes.
    blanketLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
    return blanketLabel; 
  }

  private JLabel getCopyrightLabel()
  {
    JLabel currentCopyrightLabel = new JLabel("\u00a9 2000-03 Example Research Center / Example Tech"); 
    currentCopyrightLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    return currentCopyrightLabel; 
  }

  /**
   * Returns the shared gbc instance rather than a new object, so each result must be passed to
   * add() before the next getGBC call changes it.
   */
  protected GridBagConstraints getGBC(int fill, int anchor, double weightx, double weighty, int gridx, int gridy, int gridwidth, int gridheight)
  {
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

  private JPanel getImagePanel()
  {
    if(imagePanel == null)
    {
      imagePanel = new JPanel(); 
      // The logo is looked up relative to this class's package, and the AWT toolkit loads the
      // image data asynchronously.
      Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/logo.jpg")); 
      Component logo = new ImageCanvas(image); 
      logo.setBackground(Color.white);
      imagePanel.add(logo); 
    }
    return imagePanel; 
  }

  private JPanel getInfoPanel()
  {
    if(infoPanel == null)
    {
      // Each add below uses row++ and so takes the next row in column 0: 16 rows, numbered 0 to
      // 15. Every row has weighty 1, so extra height is spread evenly across them.
      int row = 0; 
      infoPanel = new JPanel();
      infoPanel.setLayout(new GridBagLayout());

      // Struts of 10 or 5 pixels act as spacer rows that separate the heading, the main credits,
      // the thanks group, the licence notes and the closing block.
      infoPanel.add(Box.createVerticalStrut(10), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 

      JLabel titleLabel = new JLabel(new StringBuffer("Secure FTP v. 1.6.3 ").append(Strength.getStrength())
                                                                             .toString());
      infoPanel.add(titleLabel, getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 

      infoPanel.add(Box.createVerticalStrut(10), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 
      infoPanel.add(getAuthorLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 
      infoPanel.add(getAdvisorLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 

      infoPanel.add(Box.createVerticalStrut(5), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 

      infoPanel.add(getLocalizationLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(getQALabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(getSpecialThanksLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(Box.createVerticalStrut(5), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1)); 
      infoPanel.add(getSSLLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(getPhotoDiscLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));

      infoPanel.add(Box.createVerticalStrut(5), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(getBlanketLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(getURLLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
      infoPanel.add(getCopyrightLabel(), getGBC(GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 0, row++, 1, 1));
    }
    return infoPanel; 
  }

  /**
   * Each label getter builds a new label on every call. getInfoPanel calls each one only once,
   * while it fills the panel.
   */
  private JLabel getLocalizationLabel()
  {
    JLabel newLocalizationLabel = new JLabel("Localized by Robin Park, Dana Ellis, Morgan Hale, Taylor Reed, & Jamie Ford");
    newLocalizationLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    return newLocalizationLabel; 
  }

  private JLabel getPhotoDiscLabel()
  {
    JLabel photoDiscLabel = new JLabel("Graphic licensed from PhotoDisc."); 
    photoDiscLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
    return photoDiscLabel; 
  }

  private JLabel getQALabel()
  {
    JLabel QALabel = new JLabel("Quality Assurance by Chris Dalton"); 
    QALabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    return QALabel; 
  }

  private JLabel getSSLLabel()
  {
    JLabel SSLLabel = new JLabel("Secure Socket Layer implementation (JSSE) provided by Sun Microsystems.");
    SSLLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
    return SSLLabel; 
  }

  private JLabel getSpecialThanksLabel()
  {
    JLabel specialThanksLabel = new JLabel("Special thanks to Pat Quinn, Lee Harper, and Drew Nolan");
    specialThanksLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    return specialThanksLabel; 
  }

  private JLabel getURLLabel()
  {
    JLabel URLLabel = new JLabel("http://project.example | http://vendor.example"); 
    URLLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    return URLLabel; 
  }
}
