/*
 * Static helpers for the analysis classes: detecting large steps between consecutive values,
 * pruning frame indices that are close together or near the end, a trimmed mean, and a
 * root-mean-square deviation used to find steady stretches of a signal.
 */
package com.alritor.delta4a.dataAnalysis;

import com.alritor.delta4a.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataAnalysisUtils {

	/**
	 * Fills the caller's indexCumSum with (position, absolute step) pairs for each step larger
	 * than cumSumTand and sorts them by step, largest first. It returns the position in that
	 * sorted list of the first step below the mean of the kept steps; e.g. steps 5, 3 and 1
	 * average 3, so the result is 2. If no step falls below the mean, or none was kept, the result
	 * is 0.
	 */
	public static int getDeltaLastIndex(ArrayList<Float> distanceList, ArrayList<float[]> indexCumSum, float cumSumTand)
			throws Exception {
		float cumSum = 0;

		for (int i = 0; i < distanceList.size() - 1; i++) {

			float[] cumSumInfo = new float[2];

			float firstData = distanceList.get(i);
			float lastData = distanceList.get(i + 1);

			cumSumInfo[0] = i;
			cumSumInfo[1] = Math.abs(firstData - lastData);

			if (cumSumInfo[1] > cumSumTand) {
				indexCumSum.add(cumSumInfo);
				cumSum += cumSumInfo[1];
			}
		}

		float averageValue = cumSum / indexCumSum.size();

		DataAnalysisUtils.valueSortArray(indexCumSum);

		int thresHoldIndex = 0;

		// first entry (sorted descending) below the average delta
		for (int j = 0; j < indexCumSum.size(); j++) {
			if (indexCumSum.get(j)[1] < averageValue) {
				thresHoldIndex = j;
				break;
			}
		}
		return thresHoldIndex;
	}

	/**
	 * Expects indexList sorted ascending. The first pass keeps the earliest index of any group
	 * closer than 10 apart. The second drops indices after allFrameSize minus half of
	 * normalPrevThresHold, e.g. beyond 285 for 300 frames and 30.
	 */
	public static void removeIndexAfterCompare(ArrayList<Float> indexList, int allFrameSize, int normalPrevThresHold) {

		for (int i = 0; i < indexList.size() - 1; i++) {
			float standard = indexList.get(i);
			for (int j = i + 1; j < indexList.size(); j++) {
				if (Math.abs(indexList.get(j) - standard) < 10) {
					indexList.remove(j);
					j -= 1;
				}
			}
		}

		for (int k = 0; k < indexList.size(); k++) {
			float backInd = indexList.get(k);

			if (allFrameSize - (float) normalPrevThresHold / 2 < backInd) {
				// backInd is boxed to Float, so this removes the first equal element by value, not
				// by position.
				indexList.remove(backInd);
				k -= 1;
			}
		}
	}

	/**
	 * Averages the sorted copy from 30% up to 70% of its size, e.g. positions 3 to 6 of 10 values,
	 * so outliers at both ends are ignored and the caller's list keeps its order.
	 */
	public static float calAvg(List<Float> selectList) throws Exception {

		List<Float> copy = new ArrayList<Float>();
		copy.addAll(selectList);
		Collections.sort(copy);

		float total = 0;
		int cnt = 0;

		int startNum = (int) (copy.size() * 0.3);
		int endNum = (int) (copy.size() * 0.7);

		// average of the middle 30%..70% of the sorted values
		for (int i = startNum; i < endNum; i++) {
			total += copy.get(i);
			cnt += 1;
		}
		float penetration = (float) MathUtils.round(total / cnt,1);
		
		return penetration;
	}

	/**
	 * Returns the population standard deviation of the values; an empty list gives 0/0, which is
	 * NaN.
	 */
	public static double rmse(List<Float> selectList) throws Exception {

		double total = 0;

		for (int i = 0; i < selectList.size(); i++) {
			total += selectList.get(i);
		}

		double avg = total / (selectList.size());
		total = 0;
		for (int j = 0; j < selectList.size(); j++) {

			total += Math.pow((avg - selectList.get(j)), 2);
		}

		return Math.sqrt(total / selectList.size());
	}

	public static void valueSortArray(ArrayList<float[]> indexCumSum) throws Exception {

		// Sorts in place by the second element, largest first; Collections.sort is stable, so
		// equal entries keep their order.
		Collections.sort(indexCumSum, new Comparator<float[]>() {
			@Override
			public int compare(float[] f1, float[] f2) {
				if (f1[1] > f2[1]) {
					return -1;
				} else if (f1[1] < f2[1]) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}
}
