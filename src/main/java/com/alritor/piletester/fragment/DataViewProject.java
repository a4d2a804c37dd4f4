/*
 * Lists a project's measurement records and mails them. onCreateView binds the views, builds the
 * size callback and the select-all listener, then calls init, which rebuilds the list adapter from
 * the DataViewData set earlier by initData. Checked items feed a running byte total capped at
 * 25MB. The mail button zips each checked record's pdf and csv, the bug button zips the log
 * folder, and the excel button sends result.csv unzipped. makeZip hands its zip to sendMail, which
 * mails it on a background task and then deletes the zip. Both tasks store their dialog in the
 * inherited progressDlg.
 */
package com.alritor.piletester.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.piletester.R;
import com.alritor.piletester.data.view.ProjectListAdapter;
import com.alritor.piletester.data.vo.DataViewData;
import com.alritor.piletester.mail.Mail;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;
import com.alritor.piletester.util.ZipManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DataViewProject extends BaseFragment implements View.OnClickListener {
    /**
     * Category codes passed through makeZip and sendMail. They choose what gets zipped, whether
     * the attachment is deleted after sending, and whether sent items are recorded.
     */
    public static int MAIL_MEASURE = 0;
    public static int MAIL_LOG = 1;
    public static int MAIL_EXCEL = 2;
    private TextView tv_empty;
    private TextView tv_file_size;
    private ListView prListView;
    private ProjectListAdapter prAdapter;
    private ProjectListAdapter.ProjectListCallback callback;
    private CheckBox chkb_mail;
    private Button btn_excel;
    private Button btn_mail;
    private Button btn_bug;
    /**
     * Total bytes of the pdf and csv files of the checked items; only selectPdfMail and
     * loadListItem change it.
     */
    private long mSize = 0L;
    private String currentProject;
    private DataViewData dataViewData;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_data_project, container, false);
        tv_empty = (TextView) view.findViewById(R.id.tv_view_data_empty);
        prListView = (ListView) view.findViewById(R.id.lv_view_data_project);
        btn_excel = (Button) view.findViewById(R.id.btn_view_menu_data_project_excel);
        btn_mail = (Button) view.findViewById(R.id.btn_view_menu_data_project_mail);
        btn_bug = (Button) view.findViewById(R.id.btn_view_menu_data_project_bug);

        chkb_mail = (CheckBox) view.findViewById(R.id.chkb_view_menu_data_project_mail);

        prListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        prAdapter = new ProjectListAdapter();

        tv_file_size = (TextView) view.findViewById(R.id.tv_view_data_project_file_size);
        
        // Must exist before init runs at the end of onCreateView, because loadListItem installs it
        // on each new adapter and calls it to redraw the size label.
        callback = new ProjectListAdapter.ProjectListCallback() {
            
            @Override
            public void showPdfViewer(String pdfName) {
                // Opens the record's pdf in a dialog. The name is prefixed with currentProject, so
                // initData must have set it.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ProjectPdfViewer pdfViewer = new ProjectPdfViewer();
                pdfViewer.setPdfName(currentProject + "/" + pdfName);
                pdfViewer.show(ft, "dialog");
            }

            @Override
            public void selectPdfMail(String pdfName, boolean isSelected) {
                String pdfPath = Const.DIR_PROJECT_AREA_PATH + "/" + pdfName + ".pdf";
                String csvPath = Const.DIR_PROJECT_AREA_PATH + "/" + pdfName + ".csv";
                String[] fileList = { pdfPath, csvPath };
                if (isSelected) {
                    // Selecting adds the size of the item's pdf and csv pair, deselecting subtracts
                    // it.
                    mSize += Utils.sizeCalculation(fileList);
                } else {
                    mSize -= Utils.sizeCalculation(fileList);
                }

                // Keeps the total from going below zero, for example when loadListItem resets it
                // to 0 and then reports a deselection.
                if (mSize < 0) mSize = 0;
                
                long kByte = mSize / 1024;
                long MByte = kByte / 1024;
                
                // attachments are limited to 25MB in total
                if (MByte>=25) {
                    // The selection that crossed the limit is undone: its box is unchecked and its
                    // pair's size is taken back. For example, 24 MB plus a 2 MB pair reaches 26,
                    // which returns to 24.
                    prAdapter.checkOneBox(pdfName, false);
                    Utils.showToastLong(getContext(), "25MB를 초과하여 선택할 수 없습니다.");
                    mSize -= Utils.sizeCalculation(fileList);
                    
                    kByte = mSize / 1024;
                    MByte = kByte / 1024;
                }
                
                // Integer division drops fractions. Under 1 MB the label shows kilobytes,
                // otherwise whole megabytes: 500,000 bytes shows 488KB, and 1,500,000 bytes shows
                // 1MB.
                String size = MByte<1?kByte+"KB":MByte+"MB";
                tv_file_size.setText(size+" / 25MB");
            }
        };
        
        btn_excel.setOnClickListener(this);
        btn_mail.setOnClickListener(this);
        btn_bug.setOnClickListener(this);

        // The select-all box refuses to stay checked when the current adapter has no rows and
        // shows a toast instead. Otherwise it checks or clears every row.
        chkb_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(prAdapter.getCount()==0) {
                    chkb_mail.setChecked(false);
                    Toast toast = Toast.makeText(getContext(), "측정이력이 없습니다.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    prAdapter.checkAllBox(isChecked);
                }
            }
        });

        init();
        
        return view;
    }

    @Override
    public void updateUI() {
        init();
    }

    public void init() {
        // If the select-all box was checked, unchecking it fires its listener, which clears every
        // row of the current adapter before the list is rebuilt.
        chkb_mail.setChecked(false);
        boolean check = loadListItem(dataViewData);
        // With no data, the empty-text view replaces the list.
        if (!check) {
            prListView.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            prListView.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the project name and records; they take effect on the next init, through updateUI or
     * onCreateView.
     */
    public void initData(String currentProject, DataViewData dataViewData) {
        this.currentProject = currentProject;
        this.dataViewData = dataViewData;
    }

    /**
     * Mails attatch to the address stored under the email property of the project area, with the
     * subject prefixed by PileTester_. When that address fails isValidEmail, it only shows a toast
     * and, except for the excel category, deletes the prepared zip.
     */
    private void sendMail(String subject, final String[] attatch, final int category) {
        final String title = "PileTester_" + subject;
        String tempTo = null;
        try {
            tempTo = Utils.readToProperty(Const.DIR_PROJECT_AREA_PATH, "email");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (!Utils.isValidEmail(tempTo)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showToast(getContext(), Utils.getString(getContext(), R.string.toast_menu_data_pr_mail_invalid));
                }
            });
            // The excel category sends result.csv kept in the project area. The other categories
            // send a zip built just for this mail, which is removed here.
            if (category!=MAIL_EXCEL) Utils.deleteDir(new File(attatch[0]));
            return;
        }
        
        final String finalTo = tempTo;
        // Sending runs off the main thread. The dialog created in onPreExecute is stored in
        // progressDlg so closeProgressDlg can dismiss it once the result is handled.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String title = Utils.getString(getContext(), R.string.dig_menu_data_project_msg);
                progressDlg = Utils.getProgressDialog(getContext(), title);
                progressDlg.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = true;
                try {
                    // Any exception from Mail.sendEmail counts as a failed send.
                    result = Mail.sendEmail(finalTo, Const.FROM_MAIL, title, "", attatch);
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    String str = Utils.getString(getContext(), R.string.toast_menu_data_project_mail_success);
                    Utils.showToast(getContext(), str);
                } else {
                    String str = Utils.getString(getContext(), R.string.toast_menu_data_project_mail_fail);
                    Utils.showToast(getContext(), str);
                }
                if (category!=MAIL_EXCEL) Utils.deleteDir(new File(attatch[0]));
                // Only report mails that were sent record which items were sent and refresh their
                // flags in the list.
                if (result && category==MAIL_MEASURE) {
                    // Records the items checked when the send finishes, writing them to the
                    // project area's properties before the adapter marks them as sent.
                    List<String> list = prAdapter.getCheckedItemList();
                    Utils.EmailWriteToProperty(Const.DIR_PROJECT_AREA_PATH, list);
                    prAdapter.updateEmailSended();
                    prAdapter.notifyDataSetChanged();
                }
                closeProgressDlg();
            }
        }.execute();
    }
    
    /**
     * Builds the zip for a measurement or log mail on a background task. On the main thread it
     * then passes the zip to sendMail, or deletes the partial zip and shows a failure toast.
     * object must be a List of record names for MAIL_MEASURE and a folder path String for
     * MAIL_LOG.
     */
    private void makeZip(final String title, final Object object, final int category) {
        new AsyncTask<Void, Void, Boolean>() {
            // Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
            // the main thread.
            String zipPath;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDlg = Utils.getProgressDialog(getContext(), "파일 압축 중");
                progressDlg.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = true;
                if (category==MAIL_MEASURE) {
                    try {
                        List<String> list = (List<String>) object;
                        String fileName = title;

                        String pdfPath;
                        String csvPath;
                        // Each name fills two slots, pdf then csv: names A and B give A.pdf,
                        // A.csv, B.pdf and B.csv under the project area path.
                        String[] _files = new String[list.size() * 2];
                        for (int i = 0; i < list.size(); i++) {
                            String pdfName = list.get(i);
                            pdfPath = Const.DIR_PROJECT_AREA_PATH + "/" + pdfName + ".pdf";
                            csvPath = Const.DIR_PROJECT_AREA_PATH + "/" + pdfName + ".csv";

                            _files[i * 2] = pdfPath;
                            _files[i * 2 + 1] = csvPath;
                        }

                        // The zip is written into the project area folder and named after the mail
                        // title.
                        zipPath = Const.DIR_PROJECT_AREA_PATH + "/" + fileName + ".zip";

                        ZipManager zipManager = new ZipManager();
                        result = zipManager.zip(_files, zipPath);
                    } catch (Exception e) {
                        Log.e("SendMail", e.getMessage(), e);
                        result = false;
                    }
                } else if (category==MAIL_LOG) {
                    try {
                        String logFilePath = (String) object;
                        // Log zips go to the app's top folder rather than the project area.
                        zipPath = Const.DIR_PILETESTER + "/" + title + ".zip";

                        ZipManager zipManager = new ZipManager();
                        result = zipManager.zipFolder(logFilePath, zipPath);

                    } catch (Exception e) {
                        Log.e("SendMail", e.getMessage(), e);
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The compression dialog is dismissed before sendMail opens its own.
                closeProgressDlg();
                if(result) {
                    String[] zipFile = { zipPath };
                    sendMail(title, zipFile, category);
                } else {
                    Utils.deleteDir(new File(zipPath));
                    Toast toast = Toast.makeText(getContext(), "압축 실패", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        }.execute();
    }
    
    /**
     * Returns false and keeps the current adapter when there is no data or no record. Otherwise it
     * replaces the adapter with a fresh one filled from every ViewerData, resets the selected
     * size, and binds the adapter to the list.
     */
    private boolean loadListItem(DataViewData data) {
        if (data == null) return false;
        int dataSize = data.size;
        if (dataSize == 0) return false;
        prAdapter = null;
        prAdapter = new ProjectListAdapter();
        prAdapter.setCallback(callback);
        mSize = 0L;
        // Reports an empty deselection so the size label is redrawn from the reset total.
        callback.selectPdfMail("", false);
        for (int i = 0; i < dataSize; i++) {
            DataViewData.ViewerData viewerData = data.viewrDataList.get(i);
            String no = viewerData.no;
            String blow = viewerData.blow;
            String avg = viewerData.avg;
            String result = viewerData.result;
            String emailSended = viewerData.emailSended;
            prAdapter.addItem(no, blow, avg, result, emailSended);
        }
        prListView.setAdapter(prAdapter);
        // limit the list height to about ten rows
        if (prAdapter.getCount() > 10) {
            // Measures the first row with unspecified size specs and sizes the list to 10.4 such
            // rows. For example, a 48 px row gives 499 px, so part of an eleventh row shows.
            View v = prAdapter.getView(0, null, prListView);
            v.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (v.getMeasuredHeight() * 10.4));
            prListView.setLayoutParams(params);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Every button needs a network connection first; without one, nothing is zipped or sent.
        if (!checkNetworkStatus()) {
            return;
        }
        switch (view.getId()) {
        case R.id.btn_view_menu_data_project_excel:

            // Mails result.csv from the project area directly, titled with the project and area
            // names joined by an underscore.
            String lot_num = Const.DIR_PROJECT_NAME + "_" + Const.DIR_PROJECT_AREA;
            String[] mArray = new String[1];
            mArray[0] = Const.DIR_PROJECT_AREA_PATH + "/" + "result.csv";
            sendMail(lot_num, mArray, MAIL_EXCEL);

            break;
        case R.id.btn_view_menu_data_project_mail:

            List<String> checked_list = prAdapter.getCheckedItemList();
            
            // With no checked records, the mail button does nothing.
            if (checked_list.size()<=0) break;
                
            String nowTime = "";

            // Puts the send time, to the second, as 14 digits into the zip and mail title.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date time = new Date();

            nowTime = sdf.format(time);
            
            String projectName = Const.DIR_PROJECT_NAME;
            String AreaName = Const.DIR_PROJECT_AREA;
            
            String title = projectName+"_"+AreaName+"_reports_"+nowTime;

            makeZip(title, checked_list, MAIL_MEASURE);
            
            break;

        case R.id.btn_view_menu_data_project_bug:
            // title reuses the variable declared in the mail case. The whole log folder is zipped
            // to BUG_LOG.zip in the app's top folder.
            title = "BUG_LOG";
            String path = Const.DIR_PILETESTER + "/" + Const.DEFAULT_FOLDER_DATA_LOG;
            makeZip(title, path, MAIL_LOG);
            break;

        default:
            break;
        }
    }

    private boolean checkNetworkStatus() {
        // status 3 means no network connection
        if (Utils.getConnectivityStatus(getContext()) == 3) {
            Utils.showToast(getContext(), "메일 전송을 위해 네트워크 연결을 확인해 주세요.");
            return false;
        }
        return true;
    }
    
    @Override
    public void clearUI() {
    }
    
    @Override
    public void onBack() {
    }
}
