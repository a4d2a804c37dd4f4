/*
 * Runs rebound and penetration analysis on a series of per-frame values, choosing the drop or
 * hydraulic pipeline by an integer type code given at construction. dataAnalysisProcess must run
 * first: it fills the rebound segments and penetration list that the getters return, and both stay
 * null until then. The other two public methods work on the lists passed to them, so a caller can
 * feed them the getter results.
 */
package com.alritor.delta4a.dataAnalysis;

import com.alritor.delta4a.dataAnalysis.Drop.DropDataAnalysis;
import com.alritor.delta4a.dataAnalysis.hydraulic.HydraulicDataAnalysis;

import java.util.ArrayList;
import java.util.List;

public class DataAnalysis {

	private ArrayList<ArrayList<Float>> reboundList = null;
	private ArrayList<Float> penetrationList = null;
	private int DropType;
	private int fps;

	public DataAnalysis(int DropType,int fps) {

		this.DropType = DropType;
		this.fps = fps;
	}

	public void dataAnalysisProcess(ArrayList<Float> allFrame) throws Exception {

		// Types 0 and 1 both use the drop pipeline, with type 1 also running the
		// negative-penetration check after correction; any other value goes to the hydraulic
		// pipeline.
		if (DropType == 0) {

			DropDataAnalysis dropDataAnlysis = new DropDataAnalysis(fps);
			reboundList = dropDataAnlysis.dropDataAnalysisRebound(allFrame);

			penetrationList = dropDataAnlysis.dropDataAnalysisPenetration(reboundList);
			dropDataAnlysis.correctPenetration(allFrame, penetrationList);

		} else if (DropType == 1) {

			DropDataAnalysis dropDataAnlysis = new DropDataAnalysis(fps);
			reboundList = dropDataAnlysis.dropDataAnalysisRebound(allFrame);

			penetrationList = dropDataAnlysis.dropDataAnalysisPenetration(reboundList);
			dropDataAnlysis.correctPenetration(allFrame, penetrationList);

			dropDataAnlysis.checkMinusPenetration(penetrationList);
		} else {

			HydraulicDataAnalysis hydraulicDataAnlysis = new HydraulicDataAnalysis(fps);
			reboundList = hydraulicDataAnlysis.hydraulicDataAnalysisRebound(allFrame);

			penetrationList = hydraulicDataAnlysis.hydraulicDataAnalysisPenetration(reboundList);
			hydraulicDataAnlysis.correctPenetration(allFrame, penetrationList);
		}

	}


	
	/**
	 * Returns one entry per segment: the position of its maximum, that maximum measured from the
	 * previous segment's penetration, and the raw maximum. The first segment has no previous
	 * penetration, so its second value is the raw maximum; e.g. maxima 5 and 7 with penetrations 1
	 * and 3 give 5 and |7-1| = 6.
	 */
	public ArrayList<Object[]> dataAnalysisForReboundPerPD(ArrayList<ArrayList<Float>> reboundList, ArrayList<Float> penetrationList) {

		ArrayList<Object[]> maxReboundList = new ArrayList<Object[]>();
		ArrayList<Object[]> perReboundList = new ArrayList<Object[]>();

		for (int i = 0; i < reboundList.size(); i++) {
			maxReboundList.add(dataAnalysisMaxRebound(reboundList.get(i)));
		}
		for (int i = 0; i < reboundList.size(); i++) {

			float reboundFlag = (Float) maxReboundList.get(i)[1];
			if (i != 0) {
				// rebound relative to the previous penetration
				reboundFlag = Math.abs((Float) maxReboundList.get(i)[1]-(penetrationList.get(i-1)));
			}
			Object[] obj = new Object[] { maxReboundList.get(i)[0], reboundFlag, maxReboundList.get(i)[1] };
			perReboundList.add(obj);
		}
		return perReboundList;
	}

	public float dataAnalysisForFullFramePenetration(ArrayList<Float> allFrame) throws Exception {

		ArrayList<Double> rmseList = new ArrayList<Double>();
		// The window is 0.6 s of frames, e.g. 18 at 30 fps; windows start every 18 frames and each
		// covers 17 values, since subList excludes its end.
		int rmseRange = (int) (fps * (0.6));

		for (int i = 0; i < allFrame.size() - rmseRange; i += rmseRange) {

			List<Float> select = allFrame.subList(i, i + rmseRange - 1);
			rmseList.add(DataAnalysisUtils.rmse(select));
		}

		double rmseGap = Double.MAX_VALUE;
		double rmseGapIndex = 0;

		// pick the window with the lowest RMSE
		for (int j = 0; j < rmseList.size(); j++) {
			if (rmseGap > rmseList.get(j)) {
				rmseGap = rmseList.get(j);
				rmseGapIndex = j;
			}
		}

		// With no full window the index stays 0, so the first window is averaged; the end is
		// capped at the list size.
		int endIndex = (int) ((rmseGapIndex + 1) * rmseRange - 1);

		if (endIndex > allFrame.size()) {
			endIndex = allFrame.size();
		}

		List<Float> selectListAll = allFrame.subList((int) (rmseGapIndex * rmseRange), endIndex);
		float penetration = DataAnalysisUtils.calAvg(selectListAll);

		return penetration;
	}

	/**
	 * The maximum starts at 0, so a segment whose values are all at most 0 yields index 0 and
	 * value 0; ties keep the first position.
	 */
	private Object[] dataAnalysisMaxRebound(ArrayList<Float> reboundList) {

		float maxREbound = 0;
		int index = 0;
		Object[] obj = new Object[2];

		for (int i = 0; i < reboundList.size(); i++) {
			if (maxREbound < reboundList.get(i)) {
				maxREbound = reboundList.get(i);
				index = i;
			}
		}
		obj[0] = index;
		obj[1] = maxREbound;
		return obj;
	}

	public ArrayList<ArrayList<Float>> getReboundList() {

		return reboundList;
	}

	public ArrayList<Float> getPenetrationList() {

		return penetrationList;
	}

}
