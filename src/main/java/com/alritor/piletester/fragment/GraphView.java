/*
 * Shows the measurement report for a MeasureResultData, which setDataSet must supply before the
 * view is created, and saves its outputs. A "main" ReportView is always built. A "sub" one is
 * added only when the data is valid, and horizontal swipes switch between the two. A background
 * task then saves the report. It prepares the report text and handles files named by pile number
 * on the UI thread, builds records off it, and saves each view's PDF back on the UI thread. At the
 * end it shows the warning or N.G dialogs and records the result in the properties file and
 * result.csv. modifyReport repeats the saving after the result is edited, and isModifyed makes
 * sure the pile index is assigned and the CSV read only once.
 */
package com.alritor.piletester.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alritor.piletester.R;
import com.alritor.piletester.data.view.OnSwipeTouchListener;
import com.alritor.piletester.data.view.ReportView;
import com.alritor.piletester.data.vo.MeasureResultData;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.CustomDialogFragment;
import com.alritor.piletester.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GraphView extends BaseFragment {
	private MeasureResultData measureResultData;
	private FrameLayout mContainer;

	/**
	 * Project area directory used for the properties file and for the directory check before
	 * records are made.
	 */
	String dir = Const.DIR_PROJECT_AREA_PATH;

	/**
	 * Index 0 holds the main view and index 1 the sub view when it exists. changeView depends on
	 * this order.
	 */
	private ArrayList<ReportView> views;


	private ProgressDialog asyncDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_graph, container, false);
		mContainer = (FrameLayout) view.findViewById(R.id.layout_graph_container);

		views = new ArrayList<>();
		// The main view is built even when measureResultData is null, because the null check below
		// only guards the sub view.
		views.add(new ReportView(getContext(), mContainer, measureResultData, "main"));
		if(null != measureResultData) {
			if(measureResultData.valid){
				views.add(new ReportView(getContext(), mContainer, measureResultData, "sub"));
				// isRight is true while the sub view is shown. A left swipe shows index 1 and a
				// right swipe returns to index 0. The guards make a repeated swipe in the same
				// direction do nothing.
				mContainer.setOnTouchListener(new OnSwipeTouchListener(getContext(), mContainer, views) {
					public void onSwipeRight() {
						if(!isRight) return;
						isRight = false;
						changeView(0);
					}
					public void onSwipeLeft() {
						if(isRight) return;
						isRight = true;
						changeView(1);
					}
				});
			}
		}

		// Views are added in reverse, so the main view becomes the last child and FrameLayout
		// draws it on top of the sub view.
		for (int i = views.size() - 1; i > -1; i--) {
			if (views.get(i) != null)  {
				mContainer.addView(views.get(i).getView());
			}
		}

		MyAsyncTask asyncTask = new MyAsyncTask(views);
		asyncTask.execute();

		return view;
	}

	public class MyAsyncTask extends AsyncTask<Void, ReportView, Void> {
		ArrayList<ReportView> views;

		public MyAsyncTask(ArrayList<ReportView> views) {
			this.views = views;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The spinner stays up through the whole task until onPostExecute dismisses it.
			asyncDialog = new ProgressDialog(getContext());
			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			asyncDialog.setMessage(getContext().getResources().getString(R.string.main_state_saving_pdf));
			asyncDialog.show();

			// Report text is made for every view on the UI thread before doInBackground starts.
			for (ReportView v : views) {
				v.makeReportText();
			}

			// The same pile number is passed to renameFile with false here and with true in the
			// failure branch of onProgressUpdate. onPostExecute later deletes the "Temp_" prefixed
			// name.
			Utils.renameFile(Const.DIR_PROJECT_AREA_PATH, measureResultData.info.get("pileNumber"), false);
			Utils.deleteFile(Const.DIR_PROJECT_AREA_PATH, measureResultData.info.get("pileNumber"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Creates the project area directory, if needed, before any record is made.
			Utils.chkExitsDirectory(new File(dir), true);

			for (ReportView v : views) {
				// makeRecord runs off the UI thread. Each publishProgress call hands exactly one
				// view to onProgressUpdate, so the PDFs are saved on the UI thread one at a time,
				// in list order.
				v.makeRecord();
				publishProgress(v);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(ReportView... params) {
			try {
				// Only params[0] is read, because every publishProgress call passes a single view.
				params[0].saveMeasurePdf();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed PDF save is only logged and triggers renameFile with true; the
				// remaining views are still processed.
				Utils.renameFile(Const.DIR_PROJECT_AREA_PATH, measureResultData.info.get("pileNumber"), true);
			}
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utils.deleteFile(Const.DIR_PROJECT_AREA_PATH, "Temp_" + measureResultData.info.get("pileNumber"));

			// warningMessages 경고 메시지 다이얼로그 출력
			if(measureResultData.result.equals("WNG")) {

				String msg = "";
				if(null != measureResultData.warningMessages) {
					// The message stays empty when there are no warning messages; otherwise it is
					// the collection's toString.
					msg = measureResultData.warningMessages.toString();
				}

				CustomDialogFragment.Builder cdBuilder = new CustomDialogFragment.Builder();
				cdBuilder.setTitle("Warning");
				cdBuilder.setMessage(msg);
				cdBuilder.showInput(false);
				cdBuilder.setIcon(R.drawable.main_button_modify_blue);
				cdBuilder.setOkText("확인");
				cdBuilder.setSizeDp(300, 250);
				CustomDialogFragment cdFlag = cdBuilder.build();
				cdFlag.setCallback(new CustomDialogFragment.Callback() {
					@Override
					public void onOk(CustomDialogFragment dialog, String input) {
						dialog.dismiss();
					}
					public void onCancel(CustomDialogFragment dialog) {
					}
				});
				cdFlag.show(getFragmentManager(), "dlg_alert");
			}

			if(measureResultData.result.equals("N.G")){
				CustomDialogFragment.Builder cdBuilder = new CustomDialogFragment.Builder();
				cdBuilder.setTitle("N.G");
				cdBuilder.setMessage(measureResultData.ngMessage);
				cdBuilder.showInput(false);
				cdBuilder.setIcon(R.drawable.main_button_modify_blue);
				cdBuilder.setOkText("확인");
				cdBuilder.setSizeDp(300, 250);
				CustomDialogFragment cdFlag = cdBuilder.build();
				cdFlag.setCallback(new CustomDialogFragment.Callback() {
					@Override
					public void onOk(CustomDialogFragment dialog, String input) {
						dialog.dismiss();
					}
					public void onCancel(CustomDialogFragment dialog) {
					}
				});
				cdFlag.show(getFragmentManager(), "dlg_alert");
			}

			// The CSV and properties are written after any dialog is shown, and only then is the
			// spinner dismissed.
			saveMeasureCsv();

			asyncDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	public void setDataSet(MeasureResultData data) {
		measureResultData = data;
	}



	/**
	 * Once true, saveMeasureCsv skips the index increment and the CSV read, and reuses indexStr
	 * and csvOriginal.
	 */
	private boolean isModifyed = false;
	private boolean isRight = false;
	/**
	 * A snapshot of result.csv as first read. Every save writes this snapshot plus one new row, so
	 * a save after modifyReport replaces the row added earlier instead of appending a second one.
	 */
	private List<List<String>> csvOriginal;
	private String indexStr;

	private void saveMeasureCsv() {
		// Builds a "||"-separated record ending in 0. For example, deltaCnt 12 and avgPen 3.5 give
		// "12||3.5||" followed by the result, latitude, longitude and 0.
		String record = "";
		record += measureResultData.deltaCnt + "||";
		record += measureResultData.avgPen + "||";
		record += measureResultData.result + "||";
		record += measureResultData.latStr + "||";
		record += measureResultData.lonStr + "||";
		record += 0;

		LinkedHashMap<String, String> body = new LinkedHashMap<>();
		body.put(measureResultData.info.get("pileNumber"), record);
		// Stores the next series number under a key prefixed with "NEXT__". For example, a series
		// of 7 is stored as "8".
		body.put("NEXT__" + Const.PILE_NUMBER_DSP, String.valueOf(Const.PILE_NUMBER_SERIESE + 1));
		Utils.writeToProperty(dir, body);
		String path = Const.DIR_PROJECT_NAME_PATH + "/" + Const.DIR_PROJECT_AREA + "/result.csv";

		if(! isModifyed) {

			isModifyed = true;
			String idx = null;
			try {
				// pileIndex defaults to "0" when absent, so the first pile gets index "1". A
				// stored "4" becomes "5".
				idx = Utils.readToProperty(dir, "pileIndex", "0");
			} catch (IOException e) {
				e.printStackTrace();
			}
			idx = Integer.toString(Integer.parseInt(idx) + 1);
			indexStr = idx;
			body.put("pileIndex", idx);
			Utils.writeToProperty(dir, "pileIndex", idx);

			csvOriginal = Utils.readTotalCSV(path);
		}


		// If result.csv could not be read, no row is written, but the property entries above are
		// already saved.
		if(null == csvOriginal) return;


		// The rows are copied into a new list, so csvOriginal itself never gains the new row.
		List<List<String>> writerCSV = new ArrayList<>();
		writerCSV.addAll(csvOriginal);
		List<String> row = new ArrayList<>();
		row.add(indexStr);		// 파일 인덱스 번호
		row.add(measureResultData.info.get("pileNumber"));
		row.add(measureResultData.info.get("pileType"));
		row.add(measureResultData.info.get("pileLength"));
		row.add(measureResultData.info.get("blowCount"));
		row.add(measureResultData.info.get("hammerType"));
		row.add(measureResultData.info.get("hammerweigh"));
		row.add(measureResultData.info.get("dropHeight"));
		row.add(Float.toString(measureResultData.sumPen));
		row.add(measureResultData.avgPen.toString());
		row.add(measureResultData.avgReb.toString());
		row.add(measureResultData.info.get("standAvgSet"));
		row.add(measureResultData.resultWithWarningCodes());
		row.add(measureResultData.testDate);
		row.add(measureResultData.testTime);
		writerCSV.add(row);
		Utils.writeTotalCSV(writerCSV, path);
	}


	public void modifyReport(String input) {
		// Regenerates only when modifyResult reports a change.
		boolean hasModified = measureResultData.modifyResult(input);

		if(hasModified) {
			isModifyed = true;
			// Each view is re-rendered and its PDF saved on the calling thread. An IOException is
			// only logged, and the CSV is still saved afterwards.
			for (ReportView v : views) {
				v.modifyReport();
				try {
					v.saveMeasurePdf();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			saveMeasureCsv();
		}
	}

	private void changeView(int idx) {
		// Both views start as children. Clearing first leaves only the chosen view in the
		// container.
		mContainer.removeAllViews();
		mContainer.addView(views.get(idx).getView());
	}

	@Override
	public void clearUI() {

	}

	@Override
	public void updateUI() {

	}

	@Override
	public void onBack() {
	}
}
