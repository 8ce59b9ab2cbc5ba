// Stand-in for a browser's applet host, which browsers no longer provide: it does the host's part only.
import edu.welsaro.secureftp.gui.SecureFtpApplet;

import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Creates the applet, puts it in a window of a fixed size, calls init() and start() as a browser
 * would, and shows it. Closing the window ends the program.
 */
public class AppletHost {

    public static void main(String[] args) {
        SecureFtpApplet applet = new SecureFtpApplet();
        JFrame frame = new JFrame("Applet");
        // Exits without calling stop() or destroy(), unlike a browser host.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        applet.setPreferredSize(new Dimension(800, 600));
        frame.getContentPane().add(applet);
        frame.pack();
        frame.setResizable(false);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
