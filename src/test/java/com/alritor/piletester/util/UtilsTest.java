/*
 * Tests Utils helpers on an area folder made by AppHarness. It covers the series keys for a pile,
 * the plain pile name, listing records from the property store, file name checks, ZipManager
 * folder zipping, and renaming a report aside and back.
 */
package com.alritor.piletester.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alritor.piletester.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void seriesKeyStartsAtTheNextCounterAndSkipsTakenKeys() throws Exception {
        AppHarness.reset();
        File area = AppHarness.area("P", "A");
        // Trace: with no counter the key is P1__1. With counter 3 and P1__3 and P1__4 taken, it is
        // P1__5. A counter that is not a number falls back to P1__1, which is still free.
        assertEquals("P1__1", Utils.getSeriesKey(area.getPath(), "P1"));
        Utils.writeToProperty(area.getPath(), "NEXT__P1", "3");
        Utils.writeToProperty(area.getPath(), "P1__3", "x");
        Utils.writeToProperty(area.getPath(), "P1__4", "x");
        assertEquals("P1__5", Utils.getSeriesKey(area.getPath(), "P1"));
        Utils.writeToProperty(area.getPath(), "NEXT__P1", "two");
        assertEquals("P1__1", Utils.getSeriesKey(area.getPath(), "P1"));

        // The last "__" part is cut off; a name without one gives the empty string.
        assertEquals("A__B", Utils.getPlainPile("A__B__2"));
        assertEquals("", Utils.getPlainPile("P1"));
    }

    @Test
    public void recordsAreListedNewestFirstWithoutTheAreasOwnKeys() throws Exception {
        AppHarness.reset();
        File area = AppHarness.area("P", "A", "projectName=P", "email=a@b.c", "lastMeasure=x");
        Utils.writeToProperty(area.getPath(), "P9__1", "1||1.0||O.K||-||-||0");
        Utils.writeToProperty(area.getPath(), "NEXT__P9", "2");
        Utils.writeToProperty(area.getPath(), "P1__1", "2||2.0||N.G||-||-||0");
        Utils.writeToProperty(area.getPath(), "P5__1", "3||3.0||WNG||-||-||0");
        // projectName, email, lastMeasure and the NEXT__ counter are left out, and each record
        // gets "||" and its key appended. The expected order reverses both the write order and the
        // leading numbers 3, 2, 1, so this test does not tell which of the two sorts it.
        assertEquals(Arrays.asList("3||3.0||WNG||-||-||0||P5__1", "2||2.0||N.G||-||-||0||P1__1", "1||1.0||O.K||-||-||0||P9__1"),
                Utils.readArrayToProperty(area.getPath()));
    }

    @Test
    public void fileNamesWithForbiddenCharactersControlsOrReservedNamesAreRefused() {
        assertNull(Utils.validateFileName("P-12 동측"));
        assertNotNull(Utils.validateFileName(" "));
        assertNotNull(Utils.validateFileName("a/b"));
        assertNotNull(Utils.validateFileName("a\tb"));
        // Hyphen, space and Korean text pass; blank, slash, tab and the device name com1 are
        // refused.
        assertNotNull(Utils.validateFileName("com1"));
    }

    @Test
    public void aZippedFolderKeepsItsSubfolders() throws Exception {
        File log = Files.createTempDirectory("log").toFile();
        for (String sub : new String[]{"a", "b"}) {
            new File(log, sub).mkdirs();
            Files.write(new File(log, sub + "/bug.txt").toPath(), sub.getBytes());
        }
        // The zip goes next to the folder, not into it. Entries are relative to the folder, and no
        // directory entry is expected.
        File zip = new File(log.getParentFile(), log.getName() + ".zip");
        assertTrue(new ZipManager().zipFolder(log.getPath(), zip.getPath()));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        // The entries are sorted because their order in the zip is not fixed.
        entries.sort(null);
        assertEquals(Arrays.asList("a/bug.txt", "b/bug.txt"), entries);
    }

    @Test
    public void aReportSetAsideIsPutBack() throws Exception {
        AppHarness.reset();
        File area = AppHarness.area("P", "A");
        Files.write(new File(area, "P1__1.pdf").toPath(), "old".getBytes());
        // false moves P1__1.pdf aside as Temp_P1__1.pdf, and true moves it back with its bytes
        // unchanged.
        Utils.renameFile(area.getPath(), "P1__1", false);
        assertTrue(new File(area, "Temp_P1__1.pdf").exists());
        Utils.renameFile(area.getPath(), "P1__1", true);
        assertEquals("old", new String(Files.readAllBytes(new File(area, "P1__1.pdf").toPath())));
    }
}
