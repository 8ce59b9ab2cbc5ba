package edu.welsaro.secureftp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.welsaro.secureftp.FtpTestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmokeTest {

    @Test
    void connectsAndLists(@TempDir Path tmp) throws Exception {
        try (FtpTestServer server = new FtpTestServer(false)) {
            Files.writeString(server.root.resolve("hello.txt"), "hello");
            Files.createDirectory(server.root.resolve("sub"));
            SecureFtpGui gui = GuiTestSupport.start(tmp.resolve("home"));
            SecureFtpApplet applet = gui.getApplet();
            GuiTestSupport.connectPlain(applet, server);
            assertEquals("f", applet.getServerPanel().getFileType("hello.txt"));
            assertEquals("d", applet.getServerPanel().getFileType("sub"));
            assertTrue(applet.getSessionLoggingFrame().getSessionTA().getText().contains("PASS **********"));
        }
    }
}
