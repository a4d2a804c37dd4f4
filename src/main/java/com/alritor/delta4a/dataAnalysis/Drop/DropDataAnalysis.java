/*
 * Splits a drop-test signal into one segment per detected impact and derives a penetration value
 * per segment. Impacts are frames with large steps between values, accepted by findPileDriving and
 * pruned by DataAnalysisUtils. extractRebound then cuts the segments, and extractPenetration
 * averages the steadiest stretch near each segment's end. Window sizes and accepted impacts are
 * static and shared by all instances: the constructor resets them, and correctPenetration reads
 * the impacts saved by the last dropDataAnalysisRebound, which must run first.
 */
package com.alritor.delta4a.dataAnalysis.Drop;

import com.alritor.delta4a.dataAnalysis.DataAnalysisUtils;
import com.alritor.delta4a.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropDataAnalysis {

	private static ArrayList<Float> indexList = new ArrayList<Float>();

	private static int staticPrevIndex;
	private static int staticNextIndex;

	/**
	 * Number of frames before the first impact that form the baseline in correctPenetration.
	 */
	private static int correctFPS = 30;
	private static int divideFPS;

	/**
	 * The search reach is fps frames on each side (scaled by 1.2 in findPileDriving), and half of
	 * fps sets the penetration window size.
	 */
	public DropDataAnalysis(int fps) {

		staticNextIndex = fps;
		staticPrevIndex = fps;
		divideFPS = fps/2;
	}

	public ArrayList<ArrayList<Float>> dropDataAnalysisRebound(ArrayList<Float> distanceList) throws Exception {

		ArrayList<float[]> indexCumsum = new ArrayList<float[]>();
		// Shadows the static field, which receives this list only after sorting and pruning.
		ArrayList<Float> indexList = new ArrayList<Float>();

		float cumsumTand = 0.5f;

		int thresHoldIndex = DataAnalysisUtils.getDeltaLastIndex(distanceList, indexCumsum, cumsumTand);

		// Candidates are visited largest step first, so a weaker step near an already accepted one
		// is rejected; the bound also takes in the first below-average entry.
		for (int i = 0; i < thresHoldIndex + 1; i++) {
			if (findPileDriving(indexCumsum, thresHoldIndex, i, distanceList.size(), indexList) == true) {
				indexList.add(indexCumsum.get(i)[0]);
			}
		}

		Collections.sort(indexList);
		DataAnalysisUtils.removeIndexAfterCompare(indexList, distanceList.size(), staticPrevIndex);
		DropDataAnalysis.indexList = indexList;
		return extractRebound(distanceList, indexList);

	}

	public ArrayList<Float> dropDataAnalysisPenetration(ArrayList<ArrayList<Float>> reboundList) throws Exception {

		ArrayList<Float> penetrationList = new ArrayList<Float>();

		if (reboundList.size() == 0) {
			throw new Exception();
		}

		for (int i = 0; i < reboundList.size(); i++) {

			// The remainder is spread over the windows: at fps 30 (divideFPS 15), a 100-value
			// segment has 6 windows with remainder 10, giving 15 + 10/6 = 16. Segments shorter
			// than divideFPS use 10.
			int rmseNum = reboundList.get(i).size() / divideFPS;

			int rmseRange = (rmseNum == 0) ? 10
					: (int) (divideFPS + ((reboundList.get(i).size() % divideFPS) / rmseNum));
			penetrationList.add(extractPenetration(reboundList.get(i), rmseRange));
		}

		if (penetrationList.size() == 0) {
			throw new Exception();
		}

		return penetrationList;
	}

	/**
	 * The first penetration decides the shift: at most 0.5 with a negative baseline raises all
	 * values by the baseline's magnitude, and above 2 with a positive baseline lowers them by it.
	 * The baseline is the trimmed mean of up to 30 frames before the first impact.
	 */
	public void correctPenetration(ArrayList<Float> distanceList, ArrayList<Float> penetrationList) throws Exception {

		float currentFlagPenetration = penetrationList.get(0);

		if (currentFlagPenetration <= 0.5) {

			float firstIndex = indexList.get(0);
			float inSign = firstIndex - correctFPS;

			if (inSign < 0) {
				inSign = 0;
			}
			float minusAverage = DataAnalysisUtils.calAvg(distanceList.subList((int) (inSign), (int) (firstIndex)));

			if (minusAverage < 0) {
				for (int i = 0; i < penetrationList.size(); i++) {
					penetrationList.set(i, (penetrationList.get(i) + Math.abs(minusAverage)));
				}
			}

		} else if (currentFlagPenetration > 2) {

			float firstIndex = indexList.get(0);
			float inSign = firstIndex - correctFPS;

			if (inSign < 0) {
				inSign = 0;
			}
			
			float overAverage = DataAnalysisUtils
					.calAvg(distanceList.subList((int) (inSign), (int) (firstIndex)));

			if (overAverage > 0) {
				for (int i = 0; i < penetrationList.size(); i++) {
					penetrationList.set(i, (penetrationList.get(i) - Math.abs(overAverage)));
				}
			}

		}
	}

	/**
	 * Works in place from the front, so each check sees earlier corrections. A negative first
	 * value lifts the whole list. A middle drop becomes the mean of its neighbours when the next
	 * value is 0 to 2.4 above the previous one, e.g. 1, 0.5, 2 becomes 1, 1.5, 2; otherwise
	 * processing stops.
	 */
	public void checkMinusPenetration(ArrayList<Float> penetrationList) throws Exception {

		boolean penetrationStop = false;

		for (int i = 0; i < penetrationList.size(); i++) {
			if (penetrationStop) {
				break;
			}
			float currentPenetration = penetrationList.get(i);

			if (i == 0) {
				if (currentPenetration < 0) {
					for (int j = 0; j < penetrationList.size(); j++) {
						penetrationList.set(j, (penetrationList.get(j) + Math.abs(currentPenetration)));
					}
				}

			} else if (i == penetrationList.size() - 1) {

				// A final drop becomes the previous value plus the mean step among the earlier
				// values, if that mean is 0 to 1.2; e.g. 1, 2, 3, 2.5 ends with 4. With only two
				// values there are no steps, the mean is NaN and nothing changes.
				float marginPenetration = currentPenetration - penetrationList.get(i - 1);

				if (marginPenetration < 0) {
					int cnt = 0;
					float totalMargin = 0;

					for (int k = 1; k < penetrationList.size() - 1; k++) {
						totalMargin += penetrationList.get(k) - penetrationList.get(k - 1);
						cnt += 1;
					}
					float averageMargin = totalMargin / cnt;

					if ((averageMargin >= 0) && (averageMargin <= 1.2F)) {
						penetrationList.set(i, (averageMargin + penetrationList.get(i - 1)));
					}

				}

			} else {

				float marginPenetration = currentPenetration - penetrationList.get(i - 1);

				if (marginPenetration < 0) {
					float nextPenetration = penetrationList.get(i + 1);
					float marginNextPenetration = nextPenetration - penetrationList.get(i - 1);

					if ((marginNextPenetration >= 0) && (marginNextPenetration <= 2.4F)) { // linear
						penetrationList.set(i, (nextPenetration + penetrationList.get(i - 1)) / 2);
					} else {
						penetrationStop = true;
					}
				}
			}
		}
	}

	/**
	 * The window reaches 1.2 × fps frames on each side, clamped to 0 and the list size, e.g. (64,
	 * 136) for frame 100 at fps 30. The candidate is rejected if an accepted index lies inside the
	 * window or another top candidate lies before it. It is accepted only when a later candidate
	 * in the window differs in step size by more than 1.
	 */
	private boolean findPileDriving(ArrayList<float[]> indexCumsum, int thresHoldIndex, int index, int allFrameSize,
			ArrayList<Float> indexList) throws Exception {

		float CD = indexCumsum.get(index)[0];
		float CM = indexCumsum.get(index)[1];

		float CDM = 0;
		float CDPLUS = allFrameSize;

		if (CD - staticPrevIndex * 1.2F > 0) {
			CDM = CD - staticPrevIndex * 1.2F;
		}

		if (CD + staticNextIndex * 1.2F < allFrameSize) {
			CDPLUS = CD + staticNextIndex * 1.2F;
		}

		// reject if an already accepted index lies inside the window
		for (int y = 0; y < indexList.size(); y++) {
			float tempCD = indexList.get(y);
			if ((tempCD > CDM) && (CDPLUS > tempCD)) {
				return false;
			}
		}
		int cnt = 0;

		for (int j = 0; j < thresHoldIndex + 1; j++) {
			float tempCD = indexCumsum.get(j)[0];
			float tempCM = indexCumsum.get(j)[1];

			if ((tempCD > CDM) && (tempCD < CD)) {
				return false;
			}
			if ((tempCD > CD) && (tempCD < CDPLUS)) {
				if (Math.abs(CM - tempCM) > 1) {
					cnt += 1;
				}
			}
		}

		if (cnt != 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Each segment starts 10 frames before its index and ends 10 frames before the next index. The
	 * last segment takes the average earlier length, capped at the list end; a lone one runs to the
	 * end.
	 */
	private ArrayList<ArrayList<Float>> extractRebound(ArrayList<Float> distanceList, ArrayList<Float> indexList)
			throws Exception {

		ArrayList<ArrayList<Float>> cutReboundLists = new ArrayList<ArrayList<Float>>();

		int margin = 10;
		float plusIndex = 0;

		// E.g. indices 50, 120 and 190 give [40, 110) and [110, 180); the last starts at 180 with
		// length 140/2 = 70, ending at 250 or the list end.
		for (int i = 0; i < indexList.size(); i++) {
			int indexFormIntList = (MathUtils.round(indexList.get(i)));

			int j = 0;
			if ((indexFormIntList - margin) > 0) {
				j = indexFormIntList - margin;
			}
			int k = 0;
			if (i < indexList.size() - 1) {
				k = (int) (indexList.get(i + 1) - margin);
				plusIndex += k - j;
			} else {
				// last segment uses the average length of the previous ones; a lone segment runs to
				// the list end
				k = (i == 0) ? distanceList.size() : (int) (j + plusIndex / i);
				if (k > distanceList.size()) {
					k = distanceList.size();
				}
			}

			List<Float> selectList = distanceList.subList(j, k);
			ArrayList<Float> partReboundList = new ArrayList<Float>(selectList.size());
			partReboundList.addAll(selectList);

			cutReboundLists.add(partReboundList);
		}
		return cutReboundLists;
	}

	/**
	 * Scans the reversed segment, so windows run backwards from its end, slide by one value and
	 * cover rmseRange - 1 values each. The first window with an RMSE under 0.7 is averaged; if
	 * none qualifies, FR stays 0 and the segment's last values are used.
	 */
	private Float extractPenetration(ArrayList<Float> cutReboundLists, int rmseRange) throws Exception {

		ArrayList<Double> rmseList = new ArrayList<Double>();
		List<Float> cutReboundListsT = new ArrayList<Float>(cutReboundLists);

		Collections.reverse(cutReboundListsT);

		for (int i = 0; i < cutReboundListsT.size() - rmseRange; i++) {

			List<Float> select = cutReboundListsT.subList(i, i + rmseRange - 1);
			rmseList.add(DataAnalysisUtils.rmse(select));
		}

		double FR = 0;

		// first window from the end whose RMSE is below 0.7
		for (int j = 0; j < rmseList.size(); j++) {
			if (!(0.7 > rmseList.get(j)))
				continue;
			FR = j;
			break;
		}

		List<Float> selectList = cutReboundListsT.subList((int) (FR), (int) (FR + rmseRange - 1));
		return DataAnalysisUtils.calAvg(selectList);
	}


}
