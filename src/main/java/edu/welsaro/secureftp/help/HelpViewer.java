package edu.welsaro.secureftp.help;

import edu.welsaro.secureftp.debug;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * Loads the JavaHelp help set from the class path and creates the help broker that shows it. If
 * the help set cannot be found or read, the failure is printed and the broker stays null.
 */
public class HelpViewer {

    private HelpBroker helpBroker;

    public HelpViewer() {
        ClassLoader loader = getClass().getClassLoader();
        String name = "edu/welsaro/secureftp/help/FtpHelp.hs";
        URL url = HelpSet.findHelpSet(loader, name);

        // null means the help set is not on the class path; the broker then stays null.
        if (url == null) {
            debug.println("help set not found: " + name);
            return;
        }

        try {
            // Only HelpSetException is caught here, and that failure also leaves the broker null.
            HelpSet helpSet = new HelpSet(loader, url);
            helpBroker = helpSet.createHelpBroker();
        } catch (HelpSetException e) {
            debug.println("unable to load help set " + url + ": " + e.getMessage());
        }
    }

    /**
     * Returns the broker, or null when the help set could not be loaded.
     */
    public HelpBroker getHelpBroker() {
        return helpBroker;
    }
}
