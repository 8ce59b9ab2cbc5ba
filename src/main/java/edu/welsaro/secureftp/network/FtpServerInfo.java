package edu.welsaro.secureftp.network;

/**
 * Guesses a server's LIST format from its 220 greeting. The styles are numbered as BasicFtp.list
 * reads them: 0 unknown, 1 Unix "ls -l" lines, 2 Windows lines (date, time, &lt;DIR&gt; or size,
 * name).
 */
public class FtpServerInfo {

    /**
     * Windows markers are tried first, so a banner containing both "windows" and "linux" gives
     * style 2.
     */
    private static final String[] windowsBanners = { "microsoft ftp", "windows" };

    /**
     * Matching is by substring, so "wu-" matches those three characters anywhere in the banner.
     */
    private static final String[] unixBanners = {
        "unix", "linux", "bsd", "solaris", "vsftpd", "proftpd", "pure-ftpd", "wu-", "wu ftp"
    };

    public static int lookupListStyleByBanner(String banner) {
        if (banner == null)
            return 0;

        String text = banner.toLowerCase();

        for (int i = 0; i < windowsBanners.length; i++) {
            if (text.indexOf(windowsBanners[i]) >= 0)
                return 2;
        }

        for (int i = 0; i < unixBanners.length; i++) {
            if (text.indexOf(unixBanners[i]) >= 0)
                return 1;
        }

        return 0;
    }
}
