/*
 * Splits one sensor trace into one window per blow and derives a penetration value from each
 * window. hydraulicDataAnalysisRebound takes the line data from
 * DataAnalysisUtils.getDeltaLastIndex and keeps a line as a blow when it is the highest line
 * within staticIndex samples either side. It slices the trace into windows starting 10 samples
 * before each blow and drops windows that are too short. hydraulicDataAnalysisPenetration then
 * averages the last quarter of each window. correctPenetration reads the blow positions from the
 * static indexList, so it needs a prior rebound call, and every instance shares that list.
 */
package com.alritor.delta4a.dataAnalysis.hydraulic;

import com.alritor.delta4a.dataAnalysis.DataAnalysisUtils;
import com.alritor.delta4a.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HydraulicDataAnalysis {
    /**
     * Half of the frame rate, e.g. fps 30 gives 15; used as the half-width of the blow search
     * window and as the tail length subtracted from the last window.
     */
    private int staticIndex;
    /**
     * Number of samples before the first blow that correctPenetration averages as the baseline.
     */
    private static int correctFPS = 30;

    /**
     * Written by hydraulicDataAnalysisRebound and read by correctPenetration; being static, the
     * last call on any instance wins.
     */
    private static ArrayList<Float> indexList = new ArrayList<Float>();

    public HydraulicDataAnalysis(int fps)  {
        this.staticIndex = fps/2;
    }

    /**
     * 反跳量解析
     */
    public ArrayList<ArrayList<Float>> hydraulicDataAnalysisRebound(ArrayList<Float> sensorData) throws Exception {
        ArrayList<float[]> lineDataList = new ArrayList<>();    // 線一本分を入れる配列

        ArrayList<Float> pileDrivingState = new ArrayList<>();

        // 線一本分の値を取得
        int lastLine = DataAnalysisUtils.getDeltaLastIndex(sensorData, lineDataList, 0.5F);


        // Visits indices 0 through lastLine inclusive; element 0 of each entry is used as a sample
        // position and element 1 as the height compared.
        for (int i = 0; i<lastLine+1; ++i)  {
            // 打撃かの判定
            boolean isPileDriving = findPileDriving(lineDataList, lastLine, i, sensorData.size());
            if (isPileDriving)  {
                // 打撃だったらindex時刻を保持する配列に追加
                pileDrivingState.add(lineDataList.get(i)[0]);
            }
        }

        // 昇順にソート
        Collections.sort(pileDrivingState);

        // reboundを抽出
        ArrayList<ArrayList<Float>> reboundDataList = extractRebound(sensorData, pileDrivingState);
        // Drops short windows in place, so the returned list may hold fewer windows than there are
        // blow positions.
        extractReboundPerBlow(reboundDataList);

        indexList = pileDrivingState;

        return reboundDataList;
    }

    /**
     * 貫入量の解析
     */
    public ArrayList<Float> hydraulicDataAnalysisPenetration(ArrayList<ArrayList<Float>> reboundDataList) throws Exception {
        ArrayList<Float> penetrationDataList = new ArrayList<>();

        // Yields one penetration per window, in the same order as the windows.
        for (int i = 0; i < reboundDataList.size(); i++)  {
            int reboundSize = reboundDataList.get(i).size();
            float penetration = extractPenetration(reboundDataList.get(i), reboundSize);
            penetrationDataList.add(penetration);
        }

        return penetrationDataList;
    }

    /**
     * デルタフレンズの線が打撃によるものか判定する
     * 打撃は波形の中で最も大きい部分のため
     */
    private boolean findPileDriving(ArrayList<float[]> lineDataList, int lastLine, int index, int sensorDataSize) throws Exception {
        // A line counts as a blow unless some line strictly inside (x - staticIndex, x +
        // staticIndex) is higher; the line never rejects itself, and equal heights don't reject,
        // so two equal peaks both count. E.g. with staticIndex 15, a line at x 100 is rejected by
        // a higher line at x 110 but not by one at x 115.
        float targetY = lineDataList.get(index)[1];
        float targetX = lineDataList.get(index)[0];

        // The bounds are clamped to 0 and to the data size.
        float leftX = 0;
        if (targetX - staticIndex > 0)    {
            leftX = targetX - staticIndex;
        }

        float rightX = sensorDataSize;
        if (targetX + staticIndex < rightX)    {
            rightX = targetX + staticIndex;
        }

        for (int j = 0; j < lastLine+1; j++) {
            float xValue = lineDataList.get(j)[0];
            float yValue = lineDataList.get(j)[1];
            if (xValue > leftX && xValue < rightX && targetY < yValue) {
                return false;
            }
        }

        return true;
    }

    /**
     * 各衝撃センサーデータからリバウンド部分のみを抽出する
     */
    private ArrayList<ArrayList<Float>> extractRebound(ArrayList<Float> sensorData, ArrayList<Float> pileDrivingState) throws Exception  {
        ArrayList<ArrayList<Float>> reboundDataList = new ArrayList<>();

        // 次回の打撃時刻
        float nextIdx;

        // Sums the lengths of all windows but the last, for the mean the last window uses.
        float lastPileDriving = 0;

        for(int i = 0; i<pileDrivingState.size(); ++i ) {
            int startIndex = 0;
            // Starts 10 samples before the rounded blow position, clamped at 0; e.g. a blow at 4.6
            // rounds to 5, and 5 - 10 is negative, so the window starts at 0.
            if (MathUtils.round(pileDrivingState.get(i)) - 10 > 0)   {
                startIndex = MathUtils.round(pileDrivingState.get(i)) - 10;
            }

            int endIndex;

            if (i < pileDrivingState.size() - 1)    {
                nextIdx = pileDrivingState.get(i+1);
                // Ends 10 samples before the next blow, truncated, so the windows line up with the
                // same offset as their starts and don't overlap.
                endIndex = (int) (nextIdx - 10);
                lastPileDriving += endIndex - startIndex;
            } else  {
                // The last blow has no successor, so its length is the mean of the earlier windows
                // plus staticIndex, capped at the data size. E.g. earlier lengths 40 and 50 with
                // staticIndex 15 give start + 45 + 15. A lone blow runs to the end of the data.
                endIndex = (i == 0) ? sensorData.size() : (int) (startIndex + (lastPileDriving/i)) + staticIndex;
                if (endIndex > sensorData.size())   {
                    endIndex = sensorData.size();
                }
            }

            List<Float> reboundFloat = sensorData.subList(startIndex, endIndex);

            // The subList is a view of sensorData; copying it makes each window an independent
            // list.
            ArrayList<Float> reboundList = new ArrayList<>(reboundFloat.size());
            reboundList.addAll(reboundFloat);

            reboundDataList.add(reboundList);
        }

        return reboundDataList;
    }

    /**
     * 各衝撃センサーデータから貫入量を抽出
     */
    private Float extractPenetration(ArrayList<Float> reboundList, int reboundSize) throws Exception {

        // Averages from three quarters of the length up to, but not including, the last element;
        // e.g. size 40 averages indices 30 to 38.
        List<Float> penetrationFloat = reboundList.subList(reboundSize * 3 / 4, reboundList.size() - 1);

        return DataAnalysisUtils.calAvg(penetrationFloat);
    }
    /**
     * Removes windows shorter than 70% of the mean window length, with the last window's length
     * reduced by staticIndex as in calAvg; e.g. a mean of 50 removes windows under 35.
     */
    private void extractReboundPerBlow(ArrayList<ArrayList<Float>> reboundDataList) throws Exception    {
        // The mean is taken once before any removal, so the cutoff stays fixed during the loop.
        float reboundDataPerBlowAvg = this.calAvg(reboundDataList);

        for (int i=0; i<reboundDataList.size(); i++) {
            int listSize = reboundDataList.get(i).size();
            if (i == reboundDataList.size()-1)    {
                listSize -= staticIndex;
            }
            if (reboundDataPerBlowAvg*0.7 > listSize)   {
                reboundDataList.remove(i);
                // Steps back so that the element shifted into position i is checked too.
                i--;

            }
        }
    }

    /**
     * Shifts all penetrations in place by the mean of up to correctFPS samples before the first
     * blow. A first value of 0.5 or less with a negative mean adds its magnitude. A first value
     * above 2 with a positive mean subtracts it. Values in between leave the list unchanged.
     */
    public void correctPenetration(ArrayList<Float> sensorData, ArrayList<Float> penetration) throws Exception    {

        float firstBlow = penetration.get(0);

        if (firstBlow <= 0.5)   {
            float endIndex = indexList.get(0);
            // E.g. a first blow at 100 averages samples 70 to 99; the float bounds are truncated
            // to int for subList.
            float startIndex = endIndex - correctFPS;

            if (startIndex < 0)   {
                startIndex = 0;
            }

            float sensorDataAvg = DataAnalysisUtils.calAvg(sensorData.subList((int) startIndex, (int) endIndex));

            if (sensorDataAvg < 0)    {
                for (int i = 0; i<penetration.size(); ++i)    {
                    penetration.set(i, penetration.get(i) + Math.abs(sensorDataAvg));
                }
            }
        } else if (firstBlow > 2)    {
            float endIndex = indexList.get(0);
            float startIndex = endIndex - correctFPS;

            if (startIndex < 0)   {
                startIndex = 0;
            }

            float sensorDataAvg = DataAnalysisUtils.calAvg(sensorData.subList((int) startIndex, (int) endIndex));

            if (sensorDataAvg > 0)    {
                for (int i = 0; i<penetration.size(); ++i)    {
                    penetration.set(i, penetration.get(i) - Math.abs(sensorDataAvg));
                }
            }
        }
    }

    /**
     * Mean window length, with the last window counted staticIndex shorter to match the padding
     * extractRebound gives the last blow.
     */
    private float calAvg(ArrayList<ArrayList<Float>> dataList)  {
        float avg = 0;

        for (int i = 0; i < dataList.size(); i++) {
            if (i == dataList.size()-1)    {
                avg += (float) dataList.get(i).size() - staticIndex;
            } else {
                avg += (float) dataList.get(i).size();
            }
        }
        avg /= dataList.size();

        return avg;
    }
}
