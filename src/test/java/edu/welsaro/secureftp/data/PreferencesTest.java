/*
 * Tests Preferences and XMLParser. It covers the defaults when no file exists, the internal sizes
 * derived from the window size, a write-then-read round trip of every setting, and which elements
 * the parser keeps.
 */
package edu.welsaro.secureftp.data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

    @Test
    void defaultsWithoutFileAndDerivedInternalSizes(@TempDir Path tmp) throws Exception {
        // This path does not exist, so readPreferences leaves every value at its default.
        Preferences p = new Preferences(tmp.resolve("missing").toString());
        p.readPreferences();
        assertEquals(625, p.getWidth());
        assertEquals(500, p.getHeight());
        // With no explicit internal size, it follows the window size: 625x500 gives 302x400 here,
        // and 900x700 below gives 440x600.
        assertEquals(302, p.getInternalWidth());
        assertEquals(400, p.getInternalHeight());
        assertEquals(0, p.getThemeIndex());
        assertNull(p.getThemeColor());
        assertEquals(0, p.getTransferMode());
        assertNull(p.getHttpProxyHost());
        assertNull(p.getSocksProxyPort());

        p.setWidth(900);
        p.setHeight(700);
        assertEquals(440, p.getInternalWidth());
        assertEquals(600, p.getInternalHeight());
    }

    @Test
    void writtenPreferencesReadBack(@TempDir Path tmp) throws Exception {
        String file = tmp.resolve("preferences").toString();
        Preferences p = new Preferences(file);
        p.setWidth(810);
        p.setHeight(640);
        // Internal sizes set explicitly must read back unchanged rather than be derived from
        // 810x640.
        p.setInternalWidth(333);
        p.setInternalHeight(444);
        p.setThemeIndex(5);
        p.setThemeColor(new Color(10, 120, 30));
        p.setTransferMode(2);
        p.setHttpProxyHost("proxy.example");
        // An empty port must read back as an empty string, not null.
        p.setHttpProxyPort("");
        p.setSocksProxyHost("127.0.0.1");
        p.setSocksProxyPort("1080");
        p.writePreferences();

        Preferences q = new Preferences(file);
        q.readPreferences();
        assertEquals(810, q.getWidth());
        assertEquals(640, q.getHeight());
        assertEquals(333, q.getInternalWidth());
        assertEquals(444, q.getInternalHeight());
        assertEquals(5, q.getThemeIndex());
        assertEquals(new Color(10, 120, 30), q.getThemeColor());
        assertEquals(2, q.getTransferMode());
        assertEquals("proxy.example", q.getHttpProxyHost());
        assertEquals("", q.getHttpProxyPort());
        assertEquals("127.0.0.1", q.getSocksProxyHost());
        assertEquals("1080", q.getSocksProxyPort());
    }

    @Test
    void parserReadsOnlyWholeElementsInsideTheRoot() throws Exception {
        // The input holds an element before the root, an empty element, an element whose close tag
        // is on the next line, mismatched tags, and an element after the root.
        String text = "<?xml version=\"1.0\"?>\n"
                + "<other>x</other>\n"
                + "<preferences>\n"
                + "  <width>700</width>\n"
                + "  <empty></empty>\n"
                + "  <open>no close\n"
                + "  </open>\n"
                + "  <a>1</b>\n"
                + "</preferences>\n"
                + "<height>1</height>\n";
        Hashtable parsed = XMLParser.parse(new BufferedReader(new StringReader(text)), "preferences");
        // Only width and the empty element survive. The others lie outside the root, span two
        // lines, or have mismatched tags.
        assertEquals(Map.of("width", "700", "empty", ""), parsed);
    }
}
