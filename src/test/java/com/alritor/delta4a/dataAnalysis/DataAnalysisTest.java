/*
 * Feeds DataAnalysis synthetic blow series from AppHarness.blows, one value a frame at 30 fps, for
 * each hammer type. It checks that every blow yields one penetration value and one rebound entry.
 * The same expectations hold for the drop and the hydraulic hammer.
 */
package com.alritor.delta4a.dataAnalysis;

import static org.junit.Assert.assertEquals;

import com.alritor.piletester.AppHarness;
import com.alritor.piletester.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataAnalysisTest {

    @Test
    public void dropAndHydraulicHammersFindEachBlowsSet() throws Exception {
        for (int hammer : new int[]{Const.HAMMER_TYPE_DROP, Const.HAMMER_TYPE_HYD}) {
            DataAnalysis dataAnalysis = new DataAnalysis(hammer, 30);
            dataAnalysis.dataAnalysisProcess(AppHarness.blows(4, 1.5f));
            // Each blow leaves the pile resting set mm deeper, and the list holds the depth after
            // each blow: 1.5, 3.0, 4.5, 6.0.
            assertEquals(Arrays.asList(1.5f, 3.0f, 4.5f, 6.0f), dataAnalysis.getPenetrationList());
            assertEquals(4, dataAnalysis.getReboundList().size());
        }
    }

    @Test
    public void aSingleBlowIsAnalysedByBothHammers() throws Exception {
        for (int hammer : new int[]{Const.HAMMER_TYPE_DROP, Const.HAMMER_TYPE_HYD}) {
            DataAnalysis dataAnalysis = new DataAnalysis(hammer, 30);
            // A single jump between two rests is the smallest series that holds a blow.
            dataAnalysis.dataAnalysisProcess(AppHarness.blows(1, 2f));
            assertEquals(Arrays.asList(2.0f), dataAnalysis.getPenetrationList());
            assertEquals(1, dataAnalysis.getReboundList().size());
        }
    }
}
