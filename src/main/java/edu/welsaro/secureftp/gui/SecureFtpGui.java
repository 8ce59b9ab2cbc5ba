/*
 * Starts the client as a desktop program: it builds the applet and its window, runs the applet's
 * init, shows the applet's content in that window and exits the JVM when the window closes.
 */
package edu.welsaro.secureftp.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class SecureFtpGui {

        public SecureFtpGui() {
                applet.init();
                application.setContentPane(applet.getContentPane());
                application.setVisible(true);
                application.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                application.addWindowListener(new WindowAdapter() {

                        public void windowClosed(WindowEvent e) {
                                System.exit(0);
                        }
                });
        }

        /**
         * Field initializers run before the constructor body, in this order. The applet must exist
         * before SecureFtpApplication, whose constructor reads it through getApplet.
         */
        private SecureFtpApplet applet = new SecureFtpApplet();

        private JFrame application = new SecureFtpApplication(this);

        public SecureFtpApplet getApplet() {
                return applet;
        }

        public static void main(String[] args) {
                new SecureFtpGui();
        }
}
