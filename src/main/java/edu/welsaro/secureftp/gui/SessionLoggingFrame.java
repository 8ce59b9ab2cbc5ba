/*
 * Shows the FTP session log in an internal frame that can be resized, closed, maximized and
 * iconified, holding a read-only text area that other code fetches through getSessionTA to add
 * text. It starts hidden; Close, Enter and Escape hide it again, and Clear empties the log.
 */
package edu.welsaro.secureftp.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SessionLoggingFrame extends JInternalFrame {

  private JScrollPane scrollPane;
  private JTextArea sessionTA;
  private JPanel buttonPanel = null;
  private SecureFtpApplet parent;

  public SessionLoggingFrame(SecureFtpApplet pnt) {

    super(new LString("session_log.title", "Session Log").getString(), true, true, true, true);
    this.parent = pnt;
    // The frame is 200 pixels narrower than the preferred size and half as tall, centred across
    // and placed a third of the way down the leftover height; for 800 by 600 that gives a 600 by
    // 300 frame at (100, 100).
    int sessionW = parent.getPrefs().getWidth() - 200;
    int sessionH = parent.getPrefs().getHeight() / 2;
      setBounds((parent.getPrefs().getWidth() - sessionW)/2, (parent.getPrefs().getHeight() - sessionH)/3, sessionW, sessionH);

	  this.addVetoableChangeListener(new CloseListener());

    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    sessionTA = new JTextArea(5,40);                /* 5 rows, 40 cols */
    scrollPane = new JScrollPane(sessionTA);
    content.add(scrollPane, BorderLayout.CENTER);

    /* Close, Clear */
    content.add(getButtonPanel(), BorderLayout.SOUTH);
    sessionTA.setEditable(false);

    this.setVisible(false);
  }
  protected JPanel getButtonPanel() {
    // Built once on first use; the null check also stops the key listener from being added twice.
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      final JButton closeButton = new JButton(new LString("close_button.label", "Close").getString());
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          setVisible(false);
        }
      });
      JButton clearButton = new JButton(new LString("clear_button.label", "Clear").getString());
      clearButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
	  getSessionTA().selectAll();
          // selectAll puts the selection end at the text length, so this replaces the whole log
          // with an empty string.
          getSessionTA().replaceRange("", 0, getSessionTA().getSelectionEnd());
        }
      });

      // Enter and Escape hide the frame
      addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
          if (evt.getKeyCode() == KeyEvent.VK_ENTER ||
              evt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
            setVisible(false);
          }
        }
      });
      buttonPanel.setLayout(new FlowLayout());
      buttonPanel.add(closeButton);
      buttonPanel.add(clearButton);
      // Makes Close the default button in this frame's root pane, so pressing Enter there runs it.
      SwingUtilities.getRootPane(this).setDefaultButton(closeButton);
    }

    return buttonPanel;
  }
  protected JScrollPane getScrollPane() { return scrollPane; }
  /**
   * Returns the sessionTA.
   * @return JTextArea
   */
  public JTextArea getSessionTA() {
    return sessionTA;
  }

}
