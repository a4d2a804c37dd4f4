/*
 * A home screen where the user picks a project and an area from directories on storage, gets the
 * last measurement's settings restored into the form, and starts a rebound measurement.
 * onCreateView wires the spinners and calls init, which lists project directories into the name
 * spinner and selects the remembered one. Selecting a name fills the area list and selects an
 * area; selecting an area reads the area's stored properties back into the fields. The measure
 * button validates the form, writes a lastMeasure property in saveData, copies values into Const
 * in setConstData, then adds MeasureView in moveMain. saveData must run before setConstData, since
 * it sets the dataSetType and seriesKey fields that setConstData reads.
 */
package com.alritor.piletester.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Range;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.data.view.SelectorSpinner;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.CustomDialogFragment;
import com.alritor.piletester.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener; onClick only reacts to the rebound button's id.
 */
public class MenuViewHome extends BaseFragment implements View.OnClickListener {
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    SelectorSpinner sp_name, sp_area, sp_hammer;
    /**
     * The name and area adapters wrap prNameList and prAreaList directly, so those lists are
     * refilled in place and must not be reassigned; the hammer adapter wraps the HammerType
     * resource array.
     */
    ArrayAdapter sp_name_adapter, sp_area_adapter, sp_hammer_adapter;

    // 프로젝트 이름, 프로젝트 지역 strings to List
    List<String> prNameList, prAreaList;

    EditText etv_pile_num, etv_pile_type, etv_pile_len, etv_hammer_weigh, etv_drop_height;
    EditText etv_stand_avg_set, etv_stand_blow_cnt;
    TextView tv_superintendent, tv_supervisor;

    RadioGroup rgDataSetType;

    Button btnMeasure;

    // 데이터 타입 선택시 (sv, sv+reb) 전역변수 입력
    String dataSetType = "";
    /**
     * Set by saveData from Utils.getSeriesKey; setConstData copies it to Const.PILE_NUMBER and
     * parses the number after its last "__".
     */
    String seriesKey = "";

    /**
     * Filled in the area listener to map a stored hammer name back to a spinner position.
     */
    String hammerArray[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.view_menu_home, container, false);


        // Page Moving
        rootView.findViewById(R.id.btn_view_menu_home_rebound).setOnClickListener(this);

        sp_name =  (SelectorSpinner) rootView.findViewById(R.id.sp_view_menu_home_project_name);
        sp_area =  (SelectorSpinner) rootView.findViewById(R.id.sp_view_menu_home_project_area);
        sp_hammer =  (SelectorSpinner) rootView.findViewById(R.id.sp_view_menu_home_hammer_type);

        tv_supervisor = (TextView) rootView.findViewById(R.id.tv_view_home_supervisor);
        tv_superintendent = (TextView) rootView.findViewById(R.id.tv_view_menu_home_superintendent);
        etv_pile_num = (EditText) rootView.findViewById(R.id.edt_view_menu_home_pile_num);
        etv_pile_type = (EditText) rootView.findViewById(R.id.edt_view_menu_home_pile_type);
        etv_pile_len = (EditText) rootView.findViewById(R.id.edt_view_menu_home_pile_length);
        etv_hammer_weigh = (EditText) rootView.findViewById(R.id.edt_view_menu_home_hammer_weigh);
        etv_drop_height = (EditText) rootView.findViewById(R.id.edt_view_menu_home_drop_height);
        etv_stand_avg_set = (EditText) rootView.findViewById(R.id.edt_view_home_stand_avg_set);
        etv_stand_blow_cnt = (EditText) rootView.findViewById(R.id.edt_view_home_stand_blow_count);
        btnMeasure = (Button) rootView.findViewById(R.id.btn_view_menu_home_rebound);

        // 측정 데이터 선택(revert) 표출 (sv, sv+reb) includes radiogroup
        rgDataSetType = (RadioGroup) rootView.findViewById(R.id.rg_view_home_data_set);

        btnMeasure.setOnClickListener(this);
        // '측정' 데이터 표출 -- end

        prNameList = new ArrayList<>();
        prAreaList = new ArrayList<>();

        // These two listeners form a cascade: the setSelection calls in init pick a name, the name
        // listener picks an area, and the area listener fills the form.
        sp_name.setOnItemSelectedEvenIfUnchangedListener(prNameSpinerSelectedListener);
        sp_area.setOnItemSelectedEvenIfUnchangedListener(prAreaSpinerSelectedListener);
        // The hammer spinner takes focus after the EditTexts in touch mode, so the keyboard opened
        // by a text field is hidden explicitly when focus moves here.
        sp_hammer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // 하단 virtual keyboard 비표시 -- begin
                if(b) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sp_hammer.getWindowToken(), 0);
                }
                // 하단 virtual keyboard 비표시 -- end
            }
        });

        // 스피너 어댑터 설정
        sp_name_adapter = new ArrayAdapter<>(getContext(), R.layout.project_spinner_item, prNameList);
        sp_name.setAdapter(sp_name_adapter);

        sp_area_adapter = new ArrayAdapter<String>(getContext(), R.layout.project_spinner_item, prAreaList);
        sp_area.setAdapter(sp_area_adapter);

        // No drop-down resource is set for this adapter, so ArrayAdapter uses project_spinner_item
        // for its drop-down rows as well.
        sp_hammer_adapter = new ArrayAdapter<String>(getContext(), R.layout.project_spinner_item, getResources().getStringArray(R.array.HammerType));
        sp_hammer.setAdapter(sp_hammer_adapter);

        // spinner layout 변경
        sp_name_adapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);
        sp_area_adapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);

        // spinner drop down offset
        sp_name.setDropDownVerticalOffset((int) dipToPixels(30));
        sp_area.setDropDownVerticalOffset((int) dipToPixels(30));
        sp_hammer.setDropDownVerticalOffset((int) dipToPixels(30));

        // 내부 메소드 호출
        init();

        return rootView;
    }

    @Override
    public void updateUI() {
        // Skips the refresh while the fragment is not attached, since init needs the context and
        // the adapters.
        if (isAdded()) {
            init();
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void clearUI() {

    }

    // 측정(rebound) 버튼
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_view_menu_home_rebound) {
            // Set before validation, so it stays REBOUND even when the checks below stop the flow.
            Const.MEASUREWHAT = Const.MEASURES.REBOUND;

            // 필수 입력 항목 검사
            if (!checkEdtBlank()) return;

            String m_dir_project_area_path = Const.DIR_PROJECT_AREA_PATH;
            String m_pile_number = etv_pile_num.getText().toString().trim();

            // A non-null result is treated as an error message and shown in the dialog; null lets
            // the flow continue.
            String validateResult = Utils.validateFileName(m_pile_number);

            if (validateResult != null) {
                // 말뚝 번호 검사 결과 표시
                CustomDialogFragment.Builder warningBuilder = new CustomDialogFragment.Builder();
                warningBuilder.setTitle("말뚝 번호 검사");
                warningBuilder.setMessage(validateResult);
                warningBuilder.showInput(false);
                warningBuilder.setOkText("확인");
                warningBuilder.setSizeDp(300, 250);
                CustomDialogFragment warningDialog = warningBuilder.build();
                // Both callbacks are empty: the dialog only informs, and the return below keeps
                // the form open for correction.
                warningDialog.setCallback(new CustomDialogFragment.Callback() {
                    @Override
                    public void onCancel(CustomDialogFragment d) {
                    }

                    @Override
                    public void onOk(CustomDialogFragment d, String input) {
                    }
                });
                warningDialog.show(getFragmentManager(), "dlg_input");
                return;
            }

            try {
                // check post 말뚝번호 without suffix
                String nextSeries = Utils.readToProperty(m_dir_project_area_path, "NEXT__" + m_pile_number, "");

                // 값이 없거나 1 이하
                if (nextSeries.equals("") || Integer.parseInt(nextSeries) <= 1 )
                {
                    // saveData runs first because setConstData reads the fields it sets; the
                    // screen changes only when the save succeeded.
                    if ( saveData() ) {
                        setConstData();
                        moveMain();
                    }
                    return ;
                }

                // 동일한 file of pile_num 말뚝번호 - over 2
                CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
                builder.setTitle(m_pile_number);
                builder.setMessage("이 작업구역에 이름이 같은 파일이 있습니다.\n이어서 작업하시겠습니까?");
                builder.showInput(false);
                builder.setIcon(R.drawable.main_button_modify_blue);
                builder.setOkText("확인");
                builder.setTwoButtons(true);
                builder.setSizeDp(300,250);
                CustomDialogFragment dialog = builder.build();

                // OK repeats the save, set and move sequence; Cancel does nothing and leaves the
                // user on the form.
                dialog.setCallback(new CustomDialogFragment.Callback() {
                    @Override
                    public void onOk(CustomDialogFragment d, String input) {
                        if (saveData()) {
                            setConstData();
                            moveMain();
                        }
                        // Dismissed whether or not the save succeeded.
                        d.dismiss();
                    }

                    @Override
                    public void onCancel(CustomDialogFragment d) {
                    }
                });
                dialog.show(getFragmentManager(), "dlg_alert");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    private void init() {

        // moveMain uses this manager, so a measurement can start only after init has run.
        fragmentManager = Const.ACTIVITY.getSupportFragmentManager();

        // Fields stay locked until the area listener finds an area and unlocks them.
        settingFocus(false);

        // spinner 초기화
        sp_name_adapter.clear();
        // adapter > data(null) 초기화
        sp_name.setAdapter(sp_name_adapter);
        sp_area_adapter.clear();
        sp_area.setAdapter(sp_area_adapter);

        // model의 Const 프로젝트 명 리스트 표출
        settingList(Const.DIR_PILETESTER, prNameList);

        // spinner 프로젝트 이름 리프레시
        sp_name_adapter.notifyDataSetChanged();
        // Reselects the project in Const.DIR_PROJECT_NAME if it is still listed, otherwise the
        // first entry; with an empty list nothing is selected, and the listener's null check
        // returns.
        int indexproject = prNameList.indexOf(Const.DIR_PROJECT_NAME);
        if (indexproject > -1) {
            sp_name.setSelection(indexproject);
        } else {
            sp_name.setSelection(0);
        }
    }

    /**
     * '프로젝트 명' 리스너
     */
    AdapterView.OnItemSelectedListener prNameSpinerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 주의 : 스피너 선택시 2 times, 현재는 null처리되어 예외처리용

            try {

                // Guards the case where no item is selected, e.g. when the project list is empty.
                if (sp_name.getSelectedItem() == null) return ;


                // The area listing below reads Const.DIR_PROJECT_NAME_PATH, so it shows whatever
                // directory that field holds after this call.
                Const.setProjectName(sp_name.getSelectedItem().toString());

                // 프로젝트명 선택에 따른 지역 표출
                settingList(Const.DIR_PROJECT_NAME_PATH, prAreaList);

                if (prAreaList == null) {
                    return;
                }

                // 지역 표출
                if (prAreaList.size() > 0) {

                    sp_area_adapter.notifyDataSetChanged();
                    int index_area = prAreaList.indexOf(Const.DIR_PROJECT_AREA);
                    if (index_area > -1) {
                        sp_area.setSelection(index_area);
                    } else {
                        sp_area.setSelection(0);
                    }

                } else {
                    sp_area_adapter.notifyDataSetChanged();
                    settingClear();
                    settingFocus(false);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * view clear
     */
    private void settingClear() {

        // dataset clear
        tv_supervisor.setText("");
        tv_superintendent.setText("");
        etv_pile_num.getText().clear();
        etv_pile_type.getText().clear();
        etv_pile_len.getText().clear();
        etv_hammer_weigh.getText().clear();
        etv_drop_height.getText().clear();
        etv_stand_avg_set.getText().clear();
        etv_stand_blow_cnt.getText().clear();
    }

    /**
     * '지역' 스피너 아이템 리스너
     */
    AdapterView.OnItemSelectedListener prAreaSpinerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {

                 // The directory check and property reads below use Const.DIR_PROJECT_AREA_PATH
                 // after the chosen area has been stored.
                 Const.setProjectArea(sp_area.getSelectedItem().toString());

                // 기존 입력값이 존재할 경우 각 EditText에 데이터 입력
                // 지역 디렉토리 존재 검사 예외처리
                File file = new File(Const.DIR_PROJECT_AREA_PATH);
                String hammerKey = "";
                if (Utils.chkExitsDirectory(file, false)) {
                    // view clear
                    settingClear();

                    String resultKey = Utils.readToProperty(Const.DIR_PROJECT_AREA_PATH, "lastMeasure");
                    String supervisor = Utils.readToProperty(Const.DIR_PROJECT_AREA_PATH, "supervisor");
                    String superintendent = Utils.readToProperty(Const.DIR_PROJECT_AREA_PATH, "superintendent");
                    // Supervisor names reach Const before the lastMeasure check, so they update
                    // even when no earlier measurement exists.
                    Const.SUPERVISOR = supervisor;
                    Const.SUPERINTENDENT = superintendent;

                    // Without lastMeasure the cleared form keeps its locked or unlocked state, and
                    // the measure button's enabled state is left unchanged.
                    if (resultKey == null) return;
                    String arrData[] = resultKey.split(",");
                    if ( arrData ==null ) return ;

                    // 구조체 입력값 checkValue 호출
                    String data[] = Utils.resizedArray(arrData);

                    String m_pile_number        = data[0];      // pile number
                    String m_pile_type          = data[1];      // pile type
                    String m_pile_length        = data[2];      // pile length
                    hammerKey                                   = data[4];      // hammer type
                    String m_hammer_weigh       = data[5];      // hammer weigh
                    String m_drop_height        = data[6];      // drop height
                    String m_stand_avg_set      = data[7];      // stand avg set
                    // Any value other than DATA_TYPE_SV_REB is treated as DATA_TYPE_SV, so one of
                    // the two radio branches below always runs.
                    String data_set_type        = data[3].equals(Const.DATA_TYPE_SV_REB) ? Const.DATA_TYPE_SV_REB : Const.DATA_TYPE_SV; // data set type
                    String m_stand_blow_cnt     = data[8];      // stand blow count

                    // 리버스
                    String plainPile = Utils.getPlainPile(m_pile_number);

                    // save target
                    tv_supervisor.setText(supervisor);
                    tv_superintendent.setText(superintendent);
                    etv_pile_num.setText(plainPile);
                    etv_pile_type.setText(m_pile_type);
                    etv_pile_len.setText(m_pile_length);
                    etv_hammer_weigh.setText(m_hammer_weigh);
                    etv_drop_height.setText(m_drop_height);
                    etv_stand_avg_set.setText(m_stand_avg_set);
                    etv_stand_blow_cnt.setText(m_stand_blow_cnt);

                    // 측정 데이터 type sv or sv_reb 이전 choice revert
                    hammerArray = getResources().getStringArray(R.array.HammerType);
                    if (data_set_type.equals(Const.DATA_TYPE_SV)) {
                        rgDataSetType.check(R.id.rbtn_view_home_data_set_pen);
                    } else if (data_set_type.equals(Const.DATA_TYPE_SV_REB)) {
                        rgDataSetType.check(R.id.rbtn_view_home_data_set_pen_reb);
                    }

                    // index selected
                    for(int i=0; i<hammerArray.length; i++) {
                        if( hammerKey.equals(hammerArray[i]) ) {
                            sp_hammer.setSelection(i);
                        }
                    }

                    //현재 선택한 프로젝트와 지역을 레지스트(Preference)에 파일로 만든다
                    Utils.setPreference("pref_pr_name", sp_name.getSelectedItem().toString());
                    Utils.setPreference("pref_pr_area", sp_area.getSelectedItem().toString());

                    // resume - lastData
                    settingFocus(true);
                    btnMeasure.setEnabled(true);

                } else {
                    // When the area directory check fails, the fields are unlocked and emptied for
                    // fresh input.
                    settingFocus(true);
                    settingClear();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // 선택된 파일 경로를 스트링 배열에 입력
    // 하부 디렉토리 필터링 옵션 적용
    private void settingList(String task, List<String> list) {

        // 입력 adapter clear
        list.clear();


        // 특정 디렉토리 계층
        File file = new File(task);


        // A missing path or a plain file gives an empty list.
        if (!file.isDirectory()) {
            return;
        }

        // 매개변수 file(dir) 하부 sub dir 배열에 담기
        File[] subFiles = file.listFiles();

        // error checking sub_file 존재여부 null 일때
        if (subFiles == null || subFiles.length == 0) {
            return;
        }

        // Matches are collected first and then added to the adapter's list in one call.
        List<String> listResult = new ArrayList<>();

        for (int i = 0; i < subFiles.length; i++) {
            if (subFiles[i].isDirectory() && ( ! subFiles[i].getName().equals(Const.DEFAULT_FOLDER_DATA_LOG) ) ) {
                // step 1. 리스트 담기
                listResult.add(subFiles[i].getName());
            }
        }

        // 표출 : Spinner prName
        list.addAll(listResult);
    }

    /**
     * 항목 focus 설정
     *
     * @param state true면 입력 가능, false면 입력 불가
     */
    private void settingFocus(boolean state) {

        // setFocusableInTouchMode(true) also makes each view focusable, so the fields can be
        // tapped and edited.
        if (state) {
            etv_pile_num.setFocusableInTouchMode(true);
            etv_pile_type.setFocusableInTouchMode(true);
            etv_pile_len.setFocusableInTouchMode(true);
            etv_hammer_weigh.setFocusableInTouchMode(true);
            etv_drop_height.setFocusableInTouchMode(true);
            etv_stand_avg_set.setFocusableInTouchMode(true);
            etv_stand_blow_cnt.setFocusableInTouchMode(true);
            sp_hammer.setFocusableInTouchMode(true);
        } else {
            etv_pile_num.setFocusable(false);
            etv_pile_type.setFocusable(false);
            etv_pile_len.setFocusable(false);
            etv_hammer_weigh.setFocusable(false);
            etv_drop_height.setFocusable(false);
            etv_stand_avg_set.setFocusable(false);
            etv_stand_blow_cnt.setFocusableInTouchMode(false);
            sp_hammer.setFocusableInTouchMode(false);
        }
    }

    /**
     * Holds the measurement fragment that moveMain creates.
     */
    MeasureView measureView;

    /**
     * Drops any earlier MeasureView reference and builds a new one each time.
     * MainActivity.startMain runs before the transaction, which adds (not replaces) the fragment
     * in layout_main_container and records a back-stack entry under the class name.
     */
    private void moveMain() {

        // data clear
        if( measureView != null ) {

            measureView = null;



        }

        measureView = new MeasureView();
        ((MainActivity)getActivity()).startMain();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(MeasureView.class.getName());
        fragmentTransaction.add(R.id.layout_main_container, measureView, MeasureView.class.getName());
        fragmentTransaction.commit();

    }

    /**
     * Builds the lastMeasure line from the trimmed fields and writes it under the current project
     * and area path; returns false only when an IOException occurs.
     */
    private boolean saveData() {

        // 입력값 checkValue 호출
        String pile_number = etv_pile_num.getText().toString().trim();
        String pile_type = etv_pile_type.getText().toString().trim();
        String pile_length = etv_pile_len.getText().toString().trim();
        String hammer_weigh = etv_hammer_weigh.getText().toString().trim();
        String drop_height = etv_drop_height.getText().toString().trim();
        String stand_avg_set = etv_stand_avg_set.getText().toString().trim();
        String stand_blow_count = etv_stand_blow_cnt.getText().toString().trim();

        // 측정 데이터 sv, sv+reb 선택
        int data_type = rgDataSetType.getCheckedRadioButtonId();

        if(data_type == R.id.rbtn_view_home_data_set_pen) {
            dataSetType = Const.DATA_TYPE_SV;

        } else if(data_type == R.id.rbtn_view_home_data_set_pen_reb) {
            dataSetType = Const.DATA_TYPE_SV_REB;
        }

        // data[4] selected hammer spinner에서 선택된 값으로 입력
        String hammerKey = sp_hammer.getSelectedItem().toString();

        // 프로젝트명 선택에 따른 지역 resume
        String path = Const.DIR_PILETESTER + "/" + Const.DIR_PROJECT_NAME + "/" + Const.DIR_PROJECT_AREA;

        // 프로젝트 전역변수
        // 말뚝번호, 시설물종류, 말뚝길이, 데이터종류(sv,sv+reb), 해머타입, 해머무게, 낙하높이, 거부도(cm), 거부도(회)관리횟수

        try {
            this.seriesKey = Utils.getSeriesKey(path, pile_number);

            StringBuilder sbResult = new StringBuilder();

            // The field order here must stay in step with the data[] indexes read in the area
            // listener.
            sbResult.append(seriesKey)                  // pile num 0
                    .append(",")
                    .append(pile_type).append(",")      // pile type 1
                    .append(pile_length).append(",")    // pile length 2
                    .append(dataSetType).append(",")    // data set 3
                    .append(hammerKey).append(",")       // hammer select 4
                    .append(hammer_weigh).append(",")   // hammer weigh 5
                    .append(drop_height).append(",")    // drop height 6
                    .append(stand_avg_set).append(",")  // stand avg set 7
                    .append(stand_blow_count);          // stand stand_blow count 8

            // 해당 resume 데이터 저장
            Utils.writeToProperty(path, "lastMeasure", sbResult.toString());

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns false and shows a toast if any required value is empty after trimming, e.g. "  "
     * becomes "" with byte length 0; the supervisor views must also hold restored text.
     */
    private boolean checkEdtBlank() {

        String pile_supervisor, pile_superintendent, pile_number, pile_type, pile_length;
        String hammer_weigh, drop_height, stand_avg_set, stand_blow_count;

        // 입력값 checkValue 호출
        pile_supervisor = tv_supervisor.getText().toString().trim();
        pile_superintendent = tv_superintendent.getText().toString().trim();
        pile_number = etv_pile_num.getText().toString().trim();
        pile_type =  etv_pile_type.getText().toString().trim();
        pile_length = etv_pile_len.getText().toString().trim();
        hammer_weigh = etv_hammer_weigh.getText().toString().trim();
        drop_height = etv_drop_height.getText().toString().trim();
        stand_avg_set = etv_stand_avg_set.getText().toString().trim();
        stand_blow_count = etv_stand_blow_cnt.getText().toString().trim();

        if (pile_supervisor.getBytes().length <= 0 || pile_superintendent.getBytes().length <= 0 || pile_number.getBytes().length <= 0 || pile_type.getBytes().length <= 0
                || pile_length.getBytes().length <= 0 || hammer_weigh.getBytes().length <= 0 || pile_type.getBytes().length <= 0
                || pile_type.getBytes().length <= 0 || pile_type.getBytes().length <= 0  || drop_height.getBytes().length <= 0
                || stand_avg_set.getBytes().length <= 0 || stand_blow_count.getBytes().length <= 0) {

            Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_fill_item), Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * // 전역변수 정의 구간
     *
     */
    private void setConstData() {

        // The fps preference is parsed as "min,max", e.g. "15,30" gives Range(15, 30); zoom
        // defaults to "1", which becomes 1.
        String fps = Utils.getPreferenceString(getResources().getString(R.string.pref_fps),
                getResources().getString(R.string.pref_default_fps));
        String zoom = Utils.getPreferenceString(getResources().getString(R.string.pref_zoom), "1");

        // prefence 기본값들을 전역변수에 입력
        Const.DIR_PROJECT_NAME_PATH = Const.DIR_PILETESTER + File.separator + Const.DIR_PROJECT_NAME;    // project path
        Const.PILE_NUMBER = this.seriesKey;                                                               // pile number

        // substring --> int

        int pos = Const.PILE_NUMBER.lastIndexOf("__");
        if(pos > -1) {
            Const.PILE_NUMBER_SERIESE = Integer.parseInt( Const.PILE_NUMBER.substring(pos + 2, Const.PILE_NUMBER.length()) );
            Const.PILE_NUMBER_DSP = Utils.getPlainPile(Const.PILE_NUMBER);
        }

        String arrFps[] = fps.split(",");
        Const.TARGET_FPS_RANGE = Range.create(Integer.parseInt(arrFps[0]), Integer.parseInt(arrFps[1]));

        Const.ZOOM = Integer.parseInt(zoom);

        Const.DATA_TYPE = dataSetType;

        // 해머 타입 재차 설정
        if( sp_hammer.getSelectedItemPosition() == Const.HAMMER_TYPE_DROP) {
            Const.HAMMER_TYPE = Const.HAMMER_TYPE_DROP;
        } else if ( sp_hammer.getSelectedItemPosition() == Const.HAMMER_TYPE_ASSIST) {
            Const.HAMMER_TYPE = Const.HAMMER_TYPE_ASSIST;
        }else if ( sp_hammer.getSelectedItemPosition() == Const.HAMMER_TYPE_HYD) {
            Const.HAMMER_TYPE = Const.HAMMER_TYPE_HYD;
        }

    }

    /**
     * Converts dp to pixels using the display density of the current resources.
     */
    private float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
