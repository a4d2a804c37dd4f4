/*
 * Checks how MeasureResultData judges a series of cumulative sets against the standard stored in
 * the area's lastMeasure entry. Each case resets the harness and rewrites the area, so no state
 * carries over between results. The expectations show how the average set is taken over the last
 * standard-count blows and when a warning code is added.
 */
package com.alritor.piletester.data.vo;

import static org.junit.Assert.assertEquals;

import com.alritor.piletester.AppHarness;
import com.alritor.piletester.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeasureResultDataTest {

    /** A result of the given cumulative sets against a standard avg. set of 3 mm and the given blow count. */
    private static MeasureResultData result(String standardBlows, Float... sets) throws Exception {
        // The constructor reads the current project and area from Const, so the area is written
        // and selected before it runs.
        AppHarness.reset();
        AppHarness.area("P", "A", "lastMeasure=P1__1,PHC,12,sv,드롭 해머,5,1.5,3," + standardBlows);
        Const.setProjectName("P");
        Const.setProjectArea("A");
        return new MeasureResultData(new ArrayList<>(Arrays.asList(sets)), new ArrayList<Float>(), 0L, "-", "-", true);
    }

    @Test
    public void judgementFollowsTheStandard() throws Exception {
        // Four cumulative sets ending at 8 against a standard of four blows give 8 / 4 = 2.0,
        // which is within the 3 mm set.
        MeasureResultData ok = result("4", 2f, 4f, 6f, 8f);
        assertEquals("O.K", ok.resultWithWarningCodes());
        assertEquals(2.0f, (Float) ok.avgPen, 0);

        // 16 / 4 = 4.0 is above 3, so the result fails.
        MeasureResultData over = result("4", 4f, 8f, 12f, 16f);
        assertEquals("N.G", over.resultWithWarningCodes());

        // Five sets against a standard of three keep the last three blows measured from the set of
        // 2 after the second blow: 4-2, 7-2 and 9-2 give 2, 5 and 7.
        MeasureResultData trimmed = result("3", 1f, 2f, 4f, 7f, 9f);
        assertEquals("WNG(4)", trimmed.resultWithWarningCodes());
        assertEquals(Arrays.asList(2f, 5f, 7f), trimmed.penList);
        assertEquals(3, trimmed.deltaCnt);

        // The first blow moved nothing, so the average is taken over the two blows that did: 2.4 /
        // 2 = 1.2, with warning code 2.
        MeasureResultData firstNotDriven = result("3", 0f, 1.2f, 2.4f);
        assertEquals("WNG(2)", firstNotDriven.resultWithWarningCodes());
        assertEquals(1.2f, (Float) firstNotDriven.avgPen, 0);

        // With no sets and the last flag false, there is no average, so the result is N.G and
        // avgPen holds the "-" string.
        MeasureResultData unreadable = new MeasureResultData(new ArrayList<Float>(), new ArrayList<Float>(), 0L, "-", "-", false);
        assertEquals("N.G", unreadable.result);
        assertEquals("-", unreadable.avgPen);

        // No blows left after a modification: no average, so N.G.
        ok.modifyResult("0");
        assertEquals("N.G", ok.result);
        assertEquals("-", ok.avgPen);
    }

    @Test
    public void averageReboundTakesTheBlowsTheJudgementKeeps() throws Exception {
        // Called only to write the area and set Const with a standard of three blows; its result
        // is thrown away.
        result("3");
        // DATA_TYPE is static, so it is set back to DATA_TYPE_SV at the end to keep later tests in
        // plain set mode.
        Const.DATA_TYPE = Const.DATA_TYPE_SV_REB;
        ArrayList<Object[]> reboundPerBlow = new ArrayList<>();
        // Each row holds a rebound value in its second slot; of 10, 10, 1, 2 and 3, only the last
        // three blows are kept, so (1 + 2 + 3) / 3 = 2.0.
        for (float rebound : new float[]{10f, 10f, 1f, 2f, 3f}) reboundPerBlow.add(new Object[]{0f, rebound});
        MeasureResultData trimmed = new MeasureResultData(new ArrayList<>(Arrays.asList(1f, 2f, 4f, 7f, 9f)), new ArrayList<Float>(),
                null, reboundPerBlow, 0L, "-", "-", true);
        assertEquals(3, trimmed.deltaCnt);
        assertEquals(2.0f, (Float) trimmed.avgReb, 0);
        Const.DATA_TYPE = Const.DATA_TYPE_SV;
    }
}
