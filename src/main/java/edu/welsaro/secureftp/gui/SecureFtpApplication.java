/*
 * Provides the standalone window for the client. It enforces a minimum saved size, sizes and
 * places itself from the preferences, and marks the shared applet as running in application mode
 * with this window as its frame. When the window closes, it disconnects any open FTP connection,
 * saves the preferences and exits the JVM.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Preferences;
import edu.welsaro.secureftp.debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class SecureFtpApplication extends JFrame implements Constants {

        SecureFtpGui parent;
        private Preferences prefs;

        public SecureFtpApplication(SecureFtpGui parent) {
                this.parent = parent;
                prefs = this.parent.getApplet().getPrefs();

                boolean changed = false;
                // Raises a saved size below 625 by 500 to those minimums and resets the matching
                // internal frame size. For example, a saved 600 by 700 becomes 625 by 700 with
                // internal width 302. The file is rewritten only when something changed.
                if (prefs.getWidth() < 625) {
                        debug.println("current width is smaller than default");
                        prefs.setWidth(625);
                        prefs.setInternalWidth(302);
                        changed = true;
                }

                if (prefs.getHeight() < 500) {
                        debug.println("current height is smaller than default");
                        prefs.setHeight(500);
                        prefs.setInternalHeight(400);
                        changed = true;
                }

                if (changed) {
                        try {
                                prefs.writePreferences();
                        } catch (Exception e) {
                                new ErrorDialog(e.getMessage(), new LString("failed_to_write_prefs.msg", "Failed to write preferences.").getString());
                        }
                }

                setName("main_frame");
                setTitle("Secure FTP");
                setSize(prefs.getWidth(), prefs.getHeight());
                Image frameIcon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/frame_lock.gif"));
                setIconImage(frameIcon);
                debug.println("width = " + prefs.getWidth() + " height = " + prefs.getHeight());
                // Must follow setSize, since the placement is computed from the frame's current
                // size.
                position();

                // Runs before the applet's init, so init sees application mode and savePrefs later
                // has a frame to read.
                this.parent.getApplet().setApp(true);
                this.parent.getApplet().setAppFrame(this);

                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                addWindowListener(new WindowAdapter() {

                        public void windowClosed(WindowEvent e) {
                                if (SecureFtpApplication.this.parent.getApplet().getFtpNet() != null && SecureFtpApplication.this.parent.getApplet().getFtpNet().isConnected()) {
                                        SecureFtpApplication.this.parent.getApplet().getFtpNet().disconnect();
                                }
                                SecureFtpApplication.this.parent.getApplet().savePrefs();
                                System.exit(0);
                        }
                });

        }

        /**
         * Centres the window horizontally and places it a third of the way down. A 625 by 500
         * window on a 1280 by 1024 screen goes to x 327, y 174.
         */
        private void position() {
                setLocation(((getToolkit().getScreenSize().width - getSize().width) / 2),
                        ((getToolkit().getScreenSize().height - getSize().height) / 3));
        }
}
