package com.alritor.piletester.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alritor.piletester.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void seriesKeyStartsAtTheNextCounterAndSkipsTakenKeys() throws Exception {
        AppHarness.reset();
        File area = AppHarness.area("P", "A");
        assertEquals("P1__1", Utils.getSeriesKey(area.getPath(), "P1"));
        Utils.writeToProperty(area.getPath(), "NEXT__P1", "3");
        Utils.writeToProperty(area.getPath(), "P1__3", "x");
        Utils.writeToProperty(area.getPath(), "P1__4", "x");
        assertEquals("P1__5", Utils.getSeriesKey(area.getPath(), "P1"));
        Utils.writeToProperty(area.getPath(), "NEXT__P1", "two");
        assertEquals("P1__1", Utils.getSeriesKey(area.getPath(), "P1"));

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
        assertEquals(Arrays.asList("3||3.0||WNG||-||-||0||P5__1", "2||2.0||N.G||-||-||0||P1__1", "1||1.0||O.K||-||-||0||P9__1"),
                Utils.readArrayToProperty(area.getPath()));
    }

    @Test
    public void fileNamesWithForbiddenCharactersControlsOrReservedNamesAreRefused() {
        assertNull(Utils.validateFileName("P-12 동측"));
        assertNotNull(Utils.validateFileName(" "));
        assertNotNull(Utils.validateFileName("a/b"));
        assertNotNull(Utils.validateFileName("a\tb"));
        assertNotNull(Utils.validateFileName("com1"));
    }
}
