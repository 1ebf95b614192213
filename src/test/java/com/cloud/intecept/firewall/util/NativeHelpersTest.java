/*
 * Tests NativeHelpers on plain files in a fresh JUnit temporary folder, with no Android runtime.
 * The folder is the base directory: base.txt holds "number,group" lines, and doUpdate merges
 * add.txt and del.txt into it. checkBase answers 0 for no match and a positive value for a hit,
 * while getGroup answers the group or null.
 */
package com.cloud.intecept.firewall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a file of that name in the test's folder and returns the file.
     */
    private File write(String name, String text) throws Exception {
        return Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    public void lookUpNumbersInTheBase() throws Exception {
        String dir = folder.getRoot().getPath();
        // With no base.txt at all, lookups must answer 0 and null rather than throw.
        assertEquals("empty base directory", 0, NativeHelpers.checkBase("13800000001", dir));
        assertNull(NativeHelpers.getGroup("13800000001", dir));
        // The first line ends in CRLF and the second in LF. Both numbers must still resolve, and
        // the carriage return must not stick to the group 推销.
        write("base.txt", "13800000001,推销\r\n075581234502,诈骗\n");
        assertTrue(NativeHelpers.checkBase("075581234502", dir) > 0);
        assertEquals("诈骗", NativeHelpers.getGroup("075581234502", dir));
        assertEquals("推销", NativeHelpers.getGroup("13800000001", dir));
        // The number without its last digit must not match, so lookups compare whole numbers.
        assertEquals("a prefix is no match", 0, NativeHelpers.checkBase("1380000000", dir));
        assertNull(NativeHelpers.getGroup("13900000000", dir));
    }

    @Test
    public void updateAddsChangesAndRemovesNumbers() throws Exception {
        String dir = folder.getRoot().getPath();
        write("base.txt", "13800000001,推销\n13800000002,推销\n13800000003,诈骗\n");
        // Adds a new number and moves an existing one from 推销 to 诈骗, while del.txt removes
        // 13800000001. The untouched 13800000003 must keep its group.
        File add = write("add.txt", "13911112222,骚扰\n13800000002,诈骗\n");
        File del = write("del.txt", "13800000001\n");
        NativeHelpers.doUpdate(dir);
        assertEquals(0, NativeHelpers.checkBase("13800000001", dir));
        assertEquals("骚扰", NativeHelpers.getGroup("13911112222", dir));
        assertEquals("诈骗", NativeHelpers.getGroup("13800000002", dir));
        assertEquals("诈骗", NativeHelpers.getGroup("13800000003", dir));
        // Both update files must be deleted once applied.
        assertFalse(add.exists() || del.exists());
    }
}
