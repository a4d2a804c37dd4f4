/*
 * Builds the result of one pile-driving test from the cumulative penetration after each blow plus
 * optional rebound data. The constructor first loads the project settings from the lastMeasure
 * file, then cal formats coordinates and time and derives the sum, average, blow-to-blow
 * differences, the judgement and the average rebound. isPass can cut penList down to the last
 * standBlowCount blows, rebase them and recompute, and it adds warning codes along the way.
 * modifyResult reruns the average and judgement for a blow count the user gives. deltaCnt, penList
 * and isRemoveFirstPen are state that these steps share.
 */
package com.alritor.piletester.data.vo;

import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MeasureResultData {

	public ArrayList<Float> penList;        /*관입량*/
	public ArrayList<Float> reboundValues;   /*압축응력*/
	public ArrayList<ArrayList<Float>> reboundLists; /* 일정 시간 동안 관입량 패턴 */
	public ArrayList<Object[]> reboundPerPDList; /* 한 타격 동안 Frame별 응력 및 ft*/
	public ArrayList<Float> diffPen;        /*관입량 차이*/

	/* 기본정보 */
	public HashMap<String,String> info;
	/* 총프레임 수 */
	public int total_frame;
	/**
	 * Number of blows in use: penList.size() for a valid test, 0 otherwise; isPass may lower it
	 * and modifyResult replaces it.
	 */
	public int deltaCnt = 0;

	public long startTime = 0;
	public long endTime = 0;
	public String testTime = "";
	public String testDate = "";

	public String result = "";

	public Object avgPen;
	public Object avgReb;
	public float sumPen;


	public String latStr;
	public String lonStr;

	public Object latDuble;
	public Object lonDouble;
	public boolean valid;

	public String ngMessage;

	private ArrayList<Integer> warningCodes;
	public StringBuilder warningMessages;

	public MeasureResultData(ArrayList<Float> penList, ArrayList reboundValues, long startTime, Object latDuble, Object lonDouble, boolean isValid){
		this(penList, reboundValues, null, null, startTime, latDuble, lonDouble, isValid);
	}

	public MeasureResultData(ArrayList<Float> penList, ArrayList reboundValues, ArrayList reboundLists
			, ArrayList reboundPerPDList, long startTime, Object latDuble, Object lonDouble, boolean isValid){

		this.penList = penList;
		this.reboundValues = reboundValues;
		this.reboundLists = reboundLists;
		this.reboundPerPDList = reboundPerPDList;
		this.valid = isValid;


		// deltaCnt must be set before loadInfo, which stores it as "blowCount"; with 0 the average
		// becomes "-" and the difference list stays empty.
		if (isValid)
			this.deltaCnt = penList.size();
		else
			this.deltaCnt = 0;

		/* 프로젝트 기본정보 읽어오기 */
		info = loadInfo();


		this.startTime = startTime;
		// endTime is when this object is built.
		endTime = System.currentTimeMillis();


		this.latDuble = latDuble;
		this.lonDouble = lonDouble;

		cal();

	}

	/**
	 * The sum, average and differences are computed before isPass, because isPass reads avgPen and
	 * diffPen and may replace them. avgReb comes last so it uses the deltaCnt isPass leaves
	 * behind.
	 */
	private void cal(){
		/* 위경도 값 */
		if(!latDuble.equals("-")){
			// A position arrives as a number, or as "-" when there is none; numbers are written
			// with eight decimals.
			latStr = String.format("%.8f", latDuble);
		}else{
			latStr = latDuble.toString();
		}

		if(!lonDouble.equals("-")){
			lonStr = String.format("%.8f", lonDouble);
		}else{
			lonStr = lonDouble.toString();
		}
		/* 데이터 시간 */
		testDate = timeToDate(startTime);
		testTime = timeToHMS(startTime);

		/* 합계 */
		sumPen = makeSumPen(penList);

		/*평균값구하기*/
		avgPen = makeAvgPen(penList);

		/*차이값 구하기 */
		diffPen = makeDiffPen(penList);

		/* 판정 */
		result = isPass();

		avgReb = makeAvgReb(reboundPerPDList);

	}

	/*관입량차이 구하기 */
	private ArrayList<Float> makeDiffPen(ArrayList<Float> penArr){
		ArrayList<Float> diffArr = new ArrayList<Float>();
		float prev = 0;
		for(int i=0 ; i<deltaCnt; i++){
			float current = penArr.get(i);
			if(i>0) diffArr.add(current - prev);
			prev = current;
		}
		return diffArr;
	}

	/*시간*/
	private String timeToDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(new Date(time));
		return strDate;
	}
	private String timeToHMS(long time){
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		// A 24-hour time followed by a US AM/PM marker, e.g. "14:05:09 PM".
		SimpleDateFormat sdf3 = new SimpleDateFormat(" a", Locale.US);
		String strTime = sdf2.format(new Date(time)) + sdf3.format(new Date(time));
		return strTime;
	}

	/*판정*/
	private String isPass() {
		// Reset on each call so that a rerun from modifyResult does not collect earlier codes.
		warningCodes = new ArrayList<Integer>();
		Float setValue = Float.parseFloat(info.get("standAvgSet")); /*관리기준치*/

		if (!valid) {
			ngMessage = "Avg.Set : - (인식 불가)";
			return "N.G";
		}

		try {
			int blowTarget = Integer.parseInt(info.get("standBlowCount"));
			// When there are more blows than the standard count, only the last blowTarget are kept
			// and rebased on the value before them. E.g. target 3 with [2,4,7,9,12]: sIdx 2,
			// sValue 4, kept [3,5,8], sum 8.0, average round(8/3*10)/10 = 2.7, warning 4.
			if (blowTarget >= 1 && deltaCnt > blowTarget && deltaCnt <= penList.size()) {
				int sIdx = deltaCnt - blowTarget;
				float sValue = penList.get(sIdx - 1);
				penList = new ArrayList<Float>(penList.subList(sIdx, deltaCnt));
				for (int i = 0; i < penList.size(); ++i)
					penList.set(i, penList.get(i) - sValue);

				deltaCnt = blowTarget;
				info.put("blowCount", Integer.toString(deltaCnt));

				sumPen = makeSumPen(penList);
				avgPen = makeAvgPen(penList);
				diffPen = makeDiffPen(penList);

				warningCodes.add(4);
			}
		} catch (NumberFormatException ex) {
		}

		// Written as a negation, so a NaN average, or "-" for no readings, also counts as N.G.
		if (!(avgPen instanceof Float && (Float) avgPen <= setValue)) {
			ngMessage = "Avg.Set > Standard Avg.Set (관리기준치 초과)";
			return "N.G";
		} else {
			for (Float value : diffPen) {
				if (value < 0) {
					warningCodes.add(0);
					break;
				}
			}

			// Code 1 is set when the last blow's difference exceeds the standard average set.
			if (!diffPen.isEmpty() && diffPen.get(diffPen.size() - 1) > setValue)
				warningCodes.add(1);

			// Code 2 is set when the first value is 0 or less; the average is then recomputed
			// without the first blow, e.g. [0,1,3] gives (3-0)/2 = 1.5.
			if (penList.get(0) <= 0) {
				warningCodes.add(2);
				isRemoveFirstPen = true;
				avgPen = makeAvgPen(penList);
			}

			// Code 3 is set when fewer blows were counted than the standard, or when that standard
			// does not parse.
			try {
				int blowTarget = Integer.parseInt(info.get("standBlowCount"));
				if (blowTarget > deltaCnt)
					warningCodes.add(3);
			} catch (NumberFormatException ex) {
				warningCodes.add(3);
			}

			if (0 < warningCodes.size()) {
				warningMessages = new StringBuilder();
				for (int e : warningCodes) {
					warningMessages.append(getWarningCodeMessage(e));
					warningMessages.append("\n");
				}

				// Drops the newline after the last message.
				warningMessages.deleteCharAt(warningMessages.lastIndexOf("\n"));

				return "WNG";
			} else {
				return "O.K";
			}
		}
	}

	/*평균 압입량*/
	private Object makeAvgPen(ArrayList<Float> penArr) {
		// The average is the last cumulative value divided by deltaCnt and rounded to one decimal,
		// e.g. 12.0/5 = 2.4. In the removed-first case it is (last - penList[0]) / (deltaCnt-1).
		// It returns "-" when there are no values.
		Float avgPen = 0f;
		if(penArr.size() == 0 || deltaCnt == 0){
			return "-";
		}else{
			if (isRemoveFirstPen)
				avgPen = (float) (Math.round(((penArr.get(penArr.size()-1) - penList.get(0)) / (float) (deltaCnt-1)) * 10) / 10.0f);
			else
				avgPen = (float) (Math.round((penArr.get(penArr.size()-1) / (float) deltaCnt) * 10) / 10.0f);
			return avgPen;
		}
	}

	/*합계 - 관입량리스트의 마지막 값*/
	private float makeSumPen(ArrayList<Float> penArr){
		float sumPen = 0f;
		// The values are cumulative, so the total is the last entry rounded to one decimal, or 0
		// when the list is empty.
		sumPen = (penArr.size() == 0)? 0f : penArr.get(penArr.size()-1);
		sumPen = (float) (Math.round(sumPen * 10) / 10.0f);
		return sumPen;
	}

	/*평균 압축응력*//*평균 인발응력*/
	private Object makeAvgReb(ArrayList<Object[]> rebPerPDList){
		Float avgReb = 0f;
		// "-" when there is no per-blow data or DATA_TYPE is SV. Otherwise element [1] of the last
		// deltaCnt entries (the blows isPass keeps) is summed and divided by deltaCnt.
		if(rebPerPDList == null || rebPerPDList.size() == 0  || Const.DATA_TYPE.equals(Const.DATA_TYPE_SV))
			return "-";
		else {
			for (int i = Math.max(0, rebPerPDList.size() - deltaCnt); i < rebPerPDList.size(); i++)
				avgReb += (float) rebPerPDList.get(i)[1];

			// Rounded to one decimal like the penetration values; element [1] must hold a Float
			// for the cast above.
			avgReb = avgReb / deltaCnt;
			avgReb = (float) (Math.round(avgReb * 10) / 10.0f);
			return avgReb;
		}
	}

	/**
	 * Set only by isPass (code 2) and never cleared here, so later averages, including those from
	 * modifyResult, keep the removed-first formula.
	 */
	private boolean isRemoveFirstPen;

	/*기본값 load */
	private HashMap<String, String> loadInfo(){
		// The settings are read as one comma-separated line from the lastMeasure file in the
		// project area folder. Field 3 is not read; "blowCount" takes deltaCnt instead. It returns
		// null if the read fails.
		String tmpDir = Const.DIR_PILETESTER + "/" + Const.DIR_PROJECT_NAME +"/"+Const.DIR_PROJECT_AREA;
		try {
			String filename = "lastMeasure";
			String prop =  Utils.readToProperty(tmpDir, filename);
			String arr[] = prop.split(",");
			HashMap<String,String> map = new HashMap<String, String>();

			arr = Utils.resizedArray(arr);

			map.put("pileNumber", arr[0]);
			map.put("pileType", arr[1]);
			map.put("pileLength", arr[2]);
			map.put("blowCount", Integer.toString(deltaCnt));
			map.put("hammerType", arr[4]);
			map.put("hammerweigh", arr[5]);
			map.put("dropHeight", arr[6]);
			map.put("standAvgSet", arr[7]);
			map.put("standBlowCount", arr[8]);

			return map;
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Takes the user's blow count (NumberFormatException propagates), recomputes the average and
	 * rebound with it, then judges; isPass may trim again.
	 */
	public boolean modifyResult(String blowCount) {
		deltaCnt = Integer.parseInt(blowCount);
		info.put("blowCount", Integer.toString(deltaCnt));

		avgPen = makeAvgPen(penList);
		avgReb = makeAvgReb(reboundPerPDList);
		result = isPass();

		return true;
	}

	/**
	 * With warnings the codes are appended in the order found, e.g. [0,2] gives "WNG(0/2)"; any
	 * other result is returned as is.
	 */
	public String resultWithWarningCodes() {
		if ("WNG".equals(result) && null != warningCodes && !warningCodes.isEmpty()) {
			StringBuilder sb = new StringBuilder(result);
			sb.append("(");
			for (int i = 0; i < warningCodes.size(); ++i) {
				if (i > 0) sb.append("/");
				sb.append(warningCodes.get(i));
			}
			sb.append(")");
			return sb.toString();
		} else {
			return result;
		}
	}

	/**
	 * Codes outside 0-4 give an empty string.
	 */
	private String getWarningCodeMessage(int warningCode) {
		String warningMessage = "";

		switch (warningCode) {
			case 0: warningMessage += "CODE(0) 관입량 차이값이 0 이하인 구간이 있습니다"; break;
			case 1: warningMessage += "CODE(1) 마지막 항타의 차이값이 관리기준치(" + info.get("standAvgSet") + ")를 초과했습니다"; break;
			case 2: warningMessage += "CODE(2) 첫 항타 값이 0 이하입니다"; break;
			case 3: warningMessage += "CODE(3) 항타횟수가 기준(" + info.get("standBlowCount") + ")보다 적습니다"; break;
			case 4: warningMessage += "CODE(4) 항타횟수가 기준(" + info.get("standBlowCount") + ")보다 많아 초과분을 제외하고 재계산했습니다"; break;
		}

		return warningMessage;
	}
}
