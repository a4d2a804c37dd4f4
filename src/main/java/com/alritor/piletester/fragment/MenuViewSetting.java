/*
 * Runs a settings screen where the user picks or adds a project and a work area from two spinners
 * whose items are subdirectory names, edits pile-test parameters, and saves or removes them.
 * Choosing a name stores it in Const and lists that project's directory into the area spinner.
 * Choosing an area loads its stored values when the area's directory exists, otherwise it opens a
 * blank form. saveData writes preferences, a result.csv and a property map whose "lastMeasure"
 * entry settingData later splits back in the same field order. prNameList and prAreaList back the
 * adapters and are changed in place, and three button layouts follow whether the selected area
 * already holds saved data.
 */
package com.alritor.piletester.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.Toast;

import com.alritor.piletester.R;
import com.alritor.piletester.data.view.SelectorSpinner;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.CustomDialogFragment;
import com.alritor.piletester.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Also acts as the click listener for the add, save and remove buttons; the spinner listeners are
 * fields so that onCreateView and init can register the same instances.
 */
public class MenuViewSetting extends BaseFragment implements View.OnClickListener {

    /**
     * The two spaces are shown only in the save-only layout, where the remove button is gone, and
     * hidden in the other two layouts.
     */
    Space space_save_left, space_save_right;
    SelectorSpinner sp_name, sp_area, sp_hammer;
    ArrayAdapter sp_name_adapter, sp_area_adapter, sp_hammer_adapter;
    EditText etv_supervisor, etv_superintendent, etv_pile_num, etv_pile_type, etv_pile_len, etv_ham_weigh, etv_drop_height, etv_stand_set, etv_stand_blow_cnt, etv_email;
    ImageButton btn_add_prName, btn_add_prArea;
    Button btn_save, btn_remove;
    RadioGroup rgDataSetType;
    /**
     * Backing lists of the name and area adapters. settingList clears and refills them in place,
     * and ArrayAdapter.add/remove/clear change them too, so these references must never be
     * replaced by new lists.
     */
    List<String> prAreaList, prNameList;

    /**
     * Records which spinner the text from the shared add dialog belongs to.
     */
    private enum PROJECT_ITEM {
        PROJECT_NAME,
        PROJECT_AREA
    }

    /**
     * Set in onClick just before showAddDialog and read by addProjectItem when the dialog's OK
     * fires.
     */
    private PROJECT_ITEM mItem;
    /**
     * Holds the one dialog currently open. Every onCancel callback dismisses it and sets it to
     * null, and showAddDialog's onOk returns early once it is null, so a late second OK is
     * ignored.
     */
    CustomDialogFragment cdFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The hidden flag is not checked, so the input fields are emptied both when the fragment is
     * hidden and when it is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        settingClear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_menu_setting, container, false);

        sp_name = (SelectorSpinner) view.findViewById(R.id.sp_view_dev_project_name);
        sp_area = (SelectorSpinner) view.findViewById(R.id.sp_view_dev_project_area);
        sp_hammer = (SelectorSpinner) view.findViewById(R.id.sp_view_menu_setting_hammer_type);
        // The hammer spinner is focusable in touch mode only while editing is allowed (see
        // settingFocus). When it takes focus, the soft keyboard left open by an EditText is
        // closed.
        sp_hammer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sp_hammer.getWindowToken(), 0);
                }
            }
        });

        etv_supervisor = (EditText) view.findViewById(R.id.edt_view_dev_supervisor);
        etv_superintendent = (EditText) view.findViewById(R.id.edt_view_dev_superintendent);
        etv_email = (EditText) view.findViewById(R.id.edt_view_menu_dev_email);
        etv_pile_num = (EditText) view.findViewById(R.id.edt_view_menu_dev_pile_num);
        etv_pile_type = (EditText) view.findViewById(R.id.edt_view_menu_dev_pile_type);
        etv_pile_len = (EditText) view.findViewById(R.id.edt_view_menu_dev_pile_length);
        etv_ham_weigh = (EditText) view.findViewById(R.id.edt_view_menu_dev_hammer_weigh);
        etv_drop_height = (EditText) view.findViewById(R.id.edt_view_menu_dev_drop_height);
        etv_stand_set = (EditText) view.findViewById(R.id.edt_view_menu_dev_stand_avg_set);
        etv_stand_blow_cnt = (EditText) view.findViewById(R.id.edt_view_menu_dev_stand_blow_count);
        btn_add_prName = (ImageButton) view.findViewById(R.id.btn_view_menu_dev_add_project_name);
        btn_add_prArea = (ImageButton) view.findViewById(R.id.btn_view_menu_dev_add_project_area);

        btn_save = (Button) view.findViewById(R.id.btn_view_dev_save);
        btn_remove = (Button) view.findViewById(R.id.btn_view_dev_remove);

        rgDataSetType = (RadioGroup) view.findViewById(R.id.rg_view_setting_data_set);

        space_save_left = (Space) view.findViewById(R.id.space_view_dev_save_left);
        space_save_right = (Space) view.findViewById(R.id.space_view_dev_save_right);

        btn_add_prName.setOnClickListener(this);
        btn_add_prArea.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_remove.setOnClickListener(this);

        // The lists must exist before the adapters below, which wrap these same list objects.
        prNameList = new ArrayList<String>();
        prAreaList = new ArrayList<String>();

        sp_name_adapter = new ArrayAdapter(getContext(), R.layout.project_spinner_item, prNameList);
        sp_area_adapter = new ArrayAdapter(getContext(), R.layout.project_spinner_item, prAreaList);

        // The hammer choices come from a fixed resource array. settingData matches a stored hammer
        // type against this same array to find the index to select.
        sp_hammer_adapter = new ArrayAdapter(getContext(), R.layout.project_spinner_item, getResources().getStringArray(R.array.HammerType));

        sp_name_adapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);
        sp_area_adapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);
        sp_hammer_adapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);

        // init registers these same listeners again through the plain setOnItemSelectedListener
        // each time it rebuilds the spinners.
        sp_name.setOnItemSelectedEvenIfUnchangedListener(prNameSpinerSelectedListener);
        sp_area.setOnItemSelectedEvenIfUnchangedListener(prAreaSpinerSelectedListener);
        sp_hammer.setOnItemSelectedEvenIfUnchangedListener(prHammerSpinerSelectedListener);
        sp_name.setAdapter(sp_name_adapter);
        sp_area.setAdapter(sp_area_adapter);
        sp_hammer.setAdapter(sp_hammer_adapter);

        // The 30 dp drop-down offset is converted to pixels and truncated. At a density of 2.0 it
        // becomes 60 px.
        sp_name.setDropDownVerticalOffset((int) dipToPixels(30));
        sp_area.setDropDownVerticalOffset((int) dipToPixels(30));
        sp_hammer.setDropDownVerticalOffset((int) dipToPixels(30));

        // Fills both spinners from disk and reselects the stored project, which leads on to its
        // areas.
        init();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack() {

    }

    @Override
    public void updateUI() {
        // init reloads the lists from disk. The isAdded check skips it while the fragment is not
        // attached to an activity.
        if (isAdded()) {
            init();
        }
    }

    @Override
    public void clearUI() {

    }

    /**
     * Stores the chosen project in Const, then lists the directory at Const.DIR_PROJECT_NAME_PATH
     * into prAreaList, so the area spinner always mirrors the selected project's subdirectories.
     */
    AdapterView.OnItemSelectedListener prNameSpinerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Const.setProjectName(sp_name.getSelectedItem().toString());
            settingList(Const.DIR_PROJECT_NAME_PATH, prAreaList);
            // Reselects the last stored area. With areas [A1, A2] and Const.DIR_PROJECT_AREA "A2",
            // index 1 is selected; an unknown name falls back to 0; an empty stored area leaves
            // the selection alone.
            if (prAreaList.size() > 0) {
                sp_area_adapter.notifyDataSetChanged();
                // A null area is normalized to "" so the equals call below cannot throw.
                if (Const.DIR_PROJECT_AREA == null) Const.DIR_PROJECT_AREA = "";
                if (!Const.DIR_PROJECT_AREA.equals("")) {
                    int position2 = prAreaList.indexOf(Const.DIR_PROJECT_AREA);
                    if (position2 > -1) sp_area.setSelection(position2);
                    else sp_area.setSelection(0);
                }
            } else {
                // The project has no areas yet, so the form is emptied and locked, and the
                // save-only layout is shown.
                sp_area_adapter.notifyDataSetChanged();
                settingClear();
                settingFocus(false);
                setSaveStateButtonVisible();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores the chosen area in Const. Whether its directory exists decides between loading saved
     * values and offering a blank form.
     */
    AdapterView.OnItemSelectedListener prAreaSpinerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Const.setProjectArea(sp_area.getSelectedItem().toString());
            if (Utils.chkExitsDirectory(new File(Const.DIR_PROJECT_AREA_PATH), false)) {
                try {
                    // The fields are cleared before loading so that, when no lastMeasure is
                    // stored, values from the previous area do not remain.
                    settingClear();
                    settingFocus(true);
                    settingData(Const.DIR_PROJECT_AREA_PATH);
                    setEditStateButtonVisible();
                } catch (IOException e) {
                    // On a read failure the fields stay cleared but unlocked, and the button
                    // layout is left unchanged because setEditStateButtonVisible is skipped.
                    e.printStackTrace();
                }
            } else {
                // No directory for this area yet: the form is unlocked and blank, and only save is
                // offered.
                settingFocus(true);
                settingClear();
                setSaveStateButtonVisible();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Does nothing; saveData reads the hammer spinner's selection directly.
     */
    AdapterView.OnItemSelectedListener prHammerSpinerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view_menu_dev_add_project_name:
                mItem = PROJECT_ITEM.PROJECT_NAME;
                showAddDialog(Utils.getString(getContext(), R.string.dig_menu_setting_pr_name_title), Utils.getString(getContext(), R.string.dig_menu_setting_pr_name_msg));
                break;
            case R.id.btn_view_menu_dev_add_project_area:
                // An area can only be added under a real project. The selection is null when the
                // name list is empty, and an item whose text is "select" is also refused.
                if (sp_name.getSelectedItem() == null) return;
                if (sp_name.getSelectedItem().toString().equals("select")) return;
                mItem = PROJECT_ITEM.PROJECT_AREA;
                showAddDialog(Utils.getString(getContext(), R.string.dig_menu_setting_pr_area_title), Utils.getString(getContext(), R.string.dig_menu_setting_pr_area_msg));
                break;
            case R.id.btn_view_dev_save:
                saveData();
                break;
            case R.id.btn_view_dev_remove:
                CustomDialogFragment.Builder builder;
                String title;
                String message = "";

                // When only one area is left, deleting it also deletes the whole project, so the
                // dialog text warns about that case. Both titles name the area being removed.
                if (prAreaList.size() == 1) {
                    title = "프로젝트 및 작업영역 삭제\n: " + Const.DIR_PROJECT_AREA;
                    message = "해당 작업영역을 포함한 \n모든 프로젝트 및 데이터가 삭제됩니다.";
                } else {
                    title = "작업영역 삭제\n: " + Const.DIR_PROJECT_AREA;
                    message = "해당 작업영역과 관련된 \n모든 측정 결과가 삭제됩니다.";
                }

                builder = new CustomDialogFragment.Builder();
                builder.setTitle(title);
                builder.setMessage(message);
                builder.showInput(false);
                builder.setOkText("확인");
                builder.setSizeDp(300, 250);
                cdFlag = builder.build();
                cdFlag.setCallback(new CustomDialogFragment.Callback() {
                    public void onOk(CustomDialogFragment dialog, String input) {
                        // The selected area's directory is removed first, with the true flag.
                        Utils.chkRemoveFile(new File(Const.DIR_PROJECT_AREA_PATH), true);
                        settingClear();
                        settingFocus(false);
                        setRemoveStateButtonVisible();
                        // Single-area case: the project directory is removed too, and init then
                        // rebuilds both spinners from disk, so the deleted project disappears from
                        // the list.
                        if (prAreaList.size() == 1) {
                            Utils.chkRemoveFile(new File(Const.DIR_PROJECT_NAME_PATH), true);
                            Toast toast = Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_setting_remove), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            sp_area_adapter.notifyDataSetChanged();
                            init();
                            // Calls the callback's own onCancel to dismiss the dialog and clear
                            // cdFlag, the same path a cancel takes.
                            onCancel(dialog);
                            return;
                        } else {
                            Toast toast = Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_setting_remove), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            // The adapter wraps prAreaList, so this also removes the area from the
                            // list before init lists the directory again.
                            sp_area_adapter.remove(sp_area.getSelectedItem());
                            sp_area_adapter.notifyDataSetChanged();
                            init();
                            onCancel(dialog);
                            return;
                        }
                    }

                    @Override
                    public void onCancel(CustomDialogFragment dialog) {
                        if (cdFlag != null) {
                            cdFlag.dismiss();
                            cdFlag = null;
                        }
                    }
                });

                cdFlag.show(getFragmentManager(), "dlg_del");
                break;
        }
    }

    /**
     * Save order: required-field check, preferences, Const, directories, CSV, pile-number check,
     * then the property file. Any step that fails returns without running the steps after it.
     */
    public void saveData() {
        if (!checkEdtBlank()) return;

        String strPrjName = sp_name.getSelectedItem().toString();
        String strPrjArea = sp_area.getSelectedItem().toString();

        // These preference keys are written again with the current selection whenever settingData
        // loads an area.
        Utils.setPreference("pref_pr_name", strPrjName);
        Utils.setPreference("pref_pr_area", strPrjArea);

        Const.setProjectName(sp_name.getSelectedItem().toString());
        Const.setProjectArea(sp_area.getSelectedItem().toString());

        // Both directories are checked with the true flag, and the save stops if either check
        // fails.
        if (!Utils.chkExitsDirectory(new File(Const.DIR_PROJECT_NAME_PATH), true)) return;
        if (!Utils.chkExitsDirectory(new File(Const.DIR_PROJECT_AREA_PATH), true)) return;

        // Header for a new result.csv: two rows of project and area plus supervisor and
        // superintendent, a blank line, then a 15-column header row.
        ArrayList<String> totalCSVHelperList = new ArrayList<String>();
        totalCSVHelperList.add("Project name" + "," + sp_name.getSelectedItem().toString() + "," + " " + "," + "Supervisor" + "," + etv_supervisor.getText().toString() + "\n");
        totalCSVHelperList.add("Project Area" + "," + sp_area.getSelectedItem().toString() + "," + " " + "," + "Superintendent" + "," + etv_superintendent.getText().toString() + "\n\n");
        totalCSVHelperList.add("N.O" + "," + "Pile Number" + "," + "Pile Type" + "," + "Pile Lengt(m)" + "," + "Blow Count" + "," + "Hammer Type" + "," + "Hammer Weight(ton)" + "," + "Drop Height(m)" + "," + "Final Set(mm)" + "," + "Avg.Set(mm)" + "," + "Rebound Avg.Set(mm)" + "," + "Standard Avg. Set(mm)" + "," + "result" + "," + "Test Date" + "," + " Test Time");

        // A missing result.csv is created with the header. An existing one is passed to
        // modifyTotalCSV with the current supervisor and superintendent. This happens before the
        // pile-number check below, so the CSV is written even when that check then stops the save.
        if (!Utils.chkExitsFile(new File(Const.DIR_PROJECT_AREA_PATH + "/result.csv"), false)) {
            Utils.createTotalCSV(totalCSVHelperList, Const.DIR_PROJECT_AREA_PATH);
        } else {
            Utils.modifyTotalCSV(Const.DIR_PROJECT_NAME_PATH + "/" + Const.DIR_PROJECT_AREA + "/" + "result.csv", etv_supervisor.getText().toString(), etv_superintendent.getText().toString());
        }

        String strSupervisor = etv_supervisor.getText().toString().trim();
        String strSuperintendent = etv_superintendent.getText().toString().trim();
        String strPileNum = etv_pile_num.getText().toString().trim();
        String strPileType = etv_pile_type.getText().toString().trim();
        String strPileLen = etv_pile_len.getText().toString().trim();
        String strHamWeigh = etv_ham_weigh.getText().toString().trim();
        String strDroHeight = etv_drop_height.getText().toString().trim();
        String strStandSet = etv_stand_set.getText().toString().trim();
        String strStandBlowCnt = etv_stand_blow_cnt.getText().toString().trim();
        String strEmail = etv_email.getText().toString().trim();
        String strHamType = sp_hammer.getSelectedItem().toString();

        // validateFileName returns null for an acceptable pile number. Otherwise its message is
        // shown in a dialog and nothing further is saved.
        String fileNameError = Utils.validateFileName(strPileNum);
        if (fileNameError != null) {
            CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
            builder.setTitle("말뚝 번호 검사");
            builder.setMessage(fileNameError);
            builder.showInput(false);
            builder.setOkText("확인");
            builder.setSizeDp(300, 250);
            cdFlag = builder.build();
            cdFlag.setCallback(new CustomDialogFragment.Callback() {
                @Override
                public void onOk(CustomDialogFragment dialog, String input) {
                }

                @Override
                public void onCancel(CustomDialogFragment dialog) {
                    if (cdFlag != null) {
                        cdFlag.dismiss();
                        cdFlag = null;
                    }
                }
            });
            cdFlag.show(getFragmentManager(), "dlg_input");
            return;
        }

        // dataType stays "" when neither radio button is checked. settingData then matches neither
        // constant and leaves the radio group at its default.
        String dataType = "";
        int dataTypeChcekedId = rgDataSetType.getCheckedRadioButtonId();
        if (dataTypeChcekedId == R.id.rbtn_view_setting_data_set_pen) dataType = Const.DATA_TYPE_SV;
        else if (dataTypeChcekedId == R.id.rbtn_view_setting_data_set_pen_reb) dataType = Const.DATA_TYPE_SV_REB;

        // LinkedHashMap keeps the keys in insertion order for writeToProperty.
        LinkedHashMap<String, String> _map = new LinkedHashMap<String, String>();
        _map.put("projectName", sp_name.getSelectedItem().toString());
        _map.put("projectArea", sp_area.getSelectedItem().toString());
        _map.put("supervisor", strSupervisor);
        _map.put("superintendent", strSuperintendent);
        _map.put("email", strEmail);
        // "emailSended" is reset to "1" on every save.
        _map.put("emailSended", "1");

        try {
            // Nine comma-joined fields: the series key from getSeriesKey, pile type, length, data
            // type, hammer type, hammer weight, drop height, standard set, and standard blow
            // count. settingData reads them back by index 0 to 8, so the values must not contain
            // commas.
            _map.put("lastMeasure", Utils.getSeriesKey(Const.DIR_PROJECT_AREA_PATH, strPileNum) + "," + strPileType + "," + strPileLen + "," + dataType + "," + strHamType + "," + strHamWeigh + "," + strDroHeight + "," + strStandSet + "," + strStandBlowCnt);
            Utils.writeToProperty(Const.DIR_PROJECT_AREA_PATH, _map);
            setEditStateButtonVisible();
            Toast toast = Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_setting_save), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            settingFocus(true);
        } catch (Exception e) {
            // Any failure here is only logged, and the buttons and field focus stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Locks the form, hides every button, and empties both adapters, which also empties their
     * backing lists. The spinners and their listeners are then reattached before the lists are
     * filled again.
     */
    private void init() {
        settingFocus(false);
        setRemoveStateButtonVisible();
        sp_name_adapter.clear();
        sp_name.setAdapter(sp_name_adapter);
        sp_area_adapter.clear();
        sp_area.setAdapter(sp_area_adapter);
        sp_name.setOnItemSelectedListener(prNameSpinerSelectedListener);
        sp_area.setOnItemSelectedListener(prAreaSpinerSelectedListener);

        // 리스트 목록 생성
        settingList(Const.DIR_PILETESTER, prNameList);
        // Refreshes the name spinner from the freshly filled prNameList.
        if (prNameList.size() < 0) return;

        sp_name_adapter.notifyDataSetChanged();

        // A null stored project is normalized to "". A blank one returns early, so no name is
        // selected and the area spinner stays empty.
        if (Const.DIR_PROJECT_NAME == null) Const.DIR_PROJECT_NAME = "";
        if (Const.DIR_PROJECT_NAME.trim().equals("")) return;

        // Selecting the stored project makes the name listener fill the areas, which in turn leads
        // to the area listener loading that area's data.
        int position = prNameList.indexOf(Const.DIR_PROJECT_NAME);
        sp_name.setSelection(position, true);
    }

    /**
     * Fills listPath with the names of the subdirectories of dirPath, excluding
     * Const.DEFAULT_FOLDER_DATA_LOG. A directory holding ProjA/, ProjB/, a plain file and the log
     * folder yields [ProjA, ProjB], in the order listFiles returns them.
     */
    private void settingList(String dirPath, List<String> listPath) {
        if (dirPath == null) dirPath = "";
        // A null list or a null or blank path returns before clearing, so the list keeps its old
        // contents. Past this point the list is cleared first, so a missing or empty directory
        // leaves it empty.
        if (listPath == null) return;
        if (dirPath.trim().equals("")) return;
        listPath.clear();
        File dir = new File(dirPath);
        if (!dir.isDirectory()) return;

        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error.
        if (files == null) return;
        if (files.length == 0) return;
        List<String> listFiles = new ArrayList<String>();
        for (int c = 0; c < files.length; c++) {
            if (files[c].isDirectory() && !files[c].getName().equals(Const.DEFAULT_FOLDER_DATA_LOG))
                listFiles.add(files[c].getName());
        }

        listPath.addAll(listFiles);
    }

    /**
     * true uses setFocusableInTouchMode, which also makes the view focusable again after
     * setFocusable(false) had cleared both flags. false leaves the EditTexts unable to take focus,
     * so they cannot be typed into. The hammer spinner only toggles its touch-mode focusability.
     */
    private void settingFocus(boolean value) {
        if (value) {
            etv_supervisor.setFocusableInTouchMode(true);
            etv_superintendent.setFocusableInTouchMode(true);
            etv_email.setFocusableInTouchMode(true);
            etv_pile_num.setFocusableInTouchMode(true);
            etv_pile_type.setFocusableInTouchMode(true);
            etv_pile_len.setFocusableInTouchMode(true);
            etv_ham_weigh.setFocusableInTouchMode(true);
            etv_drop_height.setFocusableInTouchMode(true);
            etv_stand_set.setFocusableInTouchMode(true);
            etv_stand_blow_cnt.setFocusableInTouchMode(true);
            sp_hammer.setFocusableInTouchMode(true);
        } else {
            etv_supervisor.setFocusable(false);
            etv_superintendent.setFocusable(false);
            etv_email.setFocusable(false);
            etv_pile_num.setFocusable(false);
            etv_pile_type.setFocusable(false);
            etv_pile_len.setFocusable(false);
            etv_ham_weigh.setFocusable(false);
            etv_drop_height.setFocusable(false);
            etv_stand_set.setFocusable(false);
            etv_stand_blow_cnt.setFocusable(false);
            sp_hammer.setFocusableInTouchMode(false);
        }
    }

    /**
     * Empties the ten text fields, resets the hammer spinner to its first entry, and checks the
     * default data-type radio button. It does not touch the project and area spinners.
     */
    private void settingClear() {
        etv_supervisor.getText().clear();
        etv_superintendent.getText().clear();
        etv_email.getText().clear();
        etv_pile_num.getText().clear();
        etv_pile_type.getText().clear();
        etv_pile_len.getText().clear();
        etv_ham_weigh.getText().clear();
        etv_drop_height.getText().clear();
        etv_stand_set.getText().clear();
        etv_stand_blow_cnt.getText().clear();
        sp_hammer.setSelection(0);
        rgDataSetType.check(R.id.rbtn_view_setting_data_set_pen);
    }

    /**
     * Only the add-area button is toggled. addProjectItem enables it once a project name has been
     * added.
     */
    private void settingEnable(boolean value) {
        if (value) {
            btn_add_prArea.setEnabled(true);
        } else {
            btn_add_prArea.setEnabled(false);
        }
    }

    /**
     * Restores the form from the area's stored properties. An absent or blank lastMeasure returns
     * at once, leaving the fields as the caller cleared them.
     */
    private void settingData(String dirPath) throws IOException {
        String strLastMeasure = Utils.readToProperty(dirPath, "lastMeasure");
        if (strLastMeasure == null) strLastMeasure = "";
        if (strLastMeasure.trim().equals("")) return;

        String[] lastMeasureArr = Utils.resizedArray(strLastMeasure.split(","));
        // The indices follow the field order written by saveData.
        String strPileNum = lastMeasureArr[0];
        String strPileType = lastMeasureArr[1];
        String strPileLen = lastMeasureArr[2];
        String strDataType = lastMeasureArr[3];
        String strHammerType = lastMeasureArr[4];
        String strHamWeigh = lastMeasureArr[5];
        String strDropHeight = lastMeasureArr[6];
        String strStandSet = lastMeasureArr[7];
        String strStandBlowCnt = lastMeasureArr[8];

        String strSupervisor = Utils.readToProperty(dirPath, "supervisor");
        String strSuperintendent = Utils.readToProperty(dirPath, "superintendent");
        String strEmail = Utils.readToProperty(dirPath, "email");
        // The pile-number field shows Utils.getPlainPile of the stored first field, not the series
        // key as written.
        String strPlainPileNum = Utils.getPlainPile(strPileNum);

        etv_supervisor.setText(strSupervisor);
        etv_superintendent.setText(strSuperintendent);
        etv_email.setText(strEmail);
        etv_pile_num.setText(strPlainPileNum);
        etv_pile_type.setText(strPileType);
        etv_pile_len.setText(strPileLen);
        etv_ham_weigh.setText(strHamWeigh);
        etv_drop_height.setText(strDropHeight);
        etv_stand_set.setText(strStandSet);
        etv_stand_blow_cnt.setText(strStandBlowCnt);

        // An unrecognized data type leaves the radio group on whatever settingClear checked.
        if (strDataType.equals(Const.DATA_TYPE_SV)) {
            rgDataSetType.check(R.id.rbtn_view_setting_data_set_pen);
        } else if (strDataType.equals(Const.DATA_TYPE_SV_REB)) {
            rgDataSetType.check(R.id.rbtn_view_setting_data_set_pen_reb);
        }

        String[] hammerTypes = getResources().getStringArray(R.array.HammerType);
        // The loop does not stop at the first match, so with duplicate entries the last one wins.
        // With no match the spinner stays at index 0 from settingClear.
        for (int a = 0; a < hammerTypes.length; a++) {
            if (strHammerType.equals(hammerTypes[a])) {
                sp_hammer.setSelection(a);
            }
        }

        Utils.setPreference("pref_pr_name", sp_name.getSelectedItem().toString());
        Utils.setPreference("pref_pr_area", sp_area.getSelectedItem().toString());
    }

    /**
     * Adds typed text as a new spinner item and selects it, so the matching selection listener
     * handles it. This method creates no directories itself; they are only checked and created in
     * saveData.
     */
    private void addProjectItem(String input) {
        //프로젝트 이름을 추가하는 곳
        if (mItem == PROJECT_ITEM.PROJECT_NAME) {
            sp_name_adapter.add(input);
            sp_name_adapter.notifyDataSetChanged();
            // The new item was appended, so it sits at the last index. Selecting it leads the name
            // listener to list the new project's areas, which is empty while no directory exists
            // for it.
            int idx = sp_name.getCount() - 1;
            sp_name.setSelection(idx);
            settingEnable(true);
        }
        // 작업영역을 추가하는 곳
        else if (mItem == PROJECT_ITEM.PROJECT_AREA) {
            sp_area_adapter.add(input);
            sp_area_adapter.notifyDataSetChanged();
            int idx = sp_area.getCount() - 1;
            sp_area.setSelection(idx);
            // The area listener also reacts to the new selection. The form is reset here to a
            // blank, editable state for the new area.
            settingClear();
            settingFocus(true);
        }
    }

    /**
     * Nine fields must be non-empty after trimming; email is optional. A byte length of 0 means
     * the trimmed text is empty.
     */
    private boolean checkEdtBlank() {
        String strSupervisor = etv_supervisor.getText().toString().trim();
        String strSuperintendent = etv_superintendent.getText().toString().trim();
        String strPileNum = etv_pile_num.getText().toString().trim();
        String strPileType = etv_pile_type.getText().toString().trim();
        String strPileLen = etv_pile_len.getText().toString().trim();
        String strHamWeigh = etv_ham_weigh.getText().toString().trim();
        String strDroHeight = etv_drop_height.getText().toString().trim();
        String strStandSet = etv_stand_set.getText().toString().trim();
        String strStandBlowCnt = etv_stand_blow_cnt.getText().toString().trim();

        if (strSupervisor.getBytes().length <= 0
                || strSuperintendent.getBytes().length <= 0
                || strPileNum.getBytes().length <= 0
                || strPileType.getBytes().length <= 0
                || strPileLen.getBytes().length <= 0
                || strHamWeigh.getBytes().length <= 0
                || strPileType.getBytes().length <= 0
                || strPileType.getBytes().length <= 0
                || strPileType.getBytes().length <= 0
                || strDroHeight.getBytes().length <= 0
                || strStandSet.getBytes().length <= 0
                || strStandBlowCnt.getBytes().length <= 0) {
            Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_fill_item), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens a text-input dialog used for both new project names and new areas. addProjectItem
     * reads mItem to decide which spinner receives the text.
     */
    private void showAddDialog(String title, String desc) {
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
        builder.setTitle(title); // 제목 지정
        builder.setMessage(desc); // 설명글 지정
        builder.showInput(true); // 입력창 유무 지정
        builder.setOkText("확인"); // 확인 버튼 명칭 지정
        builder.setSizeDp(300, 250); // 다이얼로그 크기 지정
        builder.setIcon(R.drawable.settings_button_plus);
        cdFlag = builder.build();
        cdFlag.setCallback(new CustomDialogFragment.Callback() {
            public void onOk(CustomDialogFragment dialog, String input) {
                if (cdFlag == null) return;
                // Text that fails isValidFileName keeps the dialog open with a toast, so the user
                // can correct it. Duplicate names are not checked here.
                if (Utils.isValidFileName(input)) {
                    addProjectItem(input);
                    onCancel(dialog);
                } else {
                    Toast toast = Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_setting_pr_name_invalid), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onCancel(CustomDialogFragment dialog) {
                if (cdFlag != null) {
                    cdFlag.dismiss();
                    cdFlag = null;
                }
            }
        });
        cdFlag.show(getFragmentManager(), "dlg_add");
    }

    /**
     * Dp to Pixels.
     */
    private float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        return pixels;
    }

    /**
     * Save-only layout for an area with no stored data: save and both spaces slide down into view
     * from one self-height above, and remove slides upward as it is hidden. Only the save
     * animation sets a 100 ms duration.
     */
    public void setSaveStateButtonVisible() {
        btn_save.setVisibility(View.VISIBLE);
        // Y 축 + 시작방향 이동 : translationY = -1 > 0
        final TranslateAnimation animationSave = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animationSave.setDuration(100);
        btn_save.startAnimation(animationSave);

        btn_remove.setVisibility(View.GONE);
        // Y 축 - 시작방향 이동 : translationY = 0 > -1
        final TranslateAnimation animationRemove = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        btn_remove.startAnimation(animationRemove);

        space_save_left.setVisibility(View.VISIBLE);
        // Y 축 + 시작방향 이동 : translationY = -1 > 0
        final TranslateAnimation animationSpaceL = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        space_save_left.startAnimation(animationSpaceL);

        space_save_right.setVisibility(View.VISIBLE);
        // Y 축 + 시작방향 이동 : translationY = -1 > 0
        final TranslateAnimation animationSpaceR = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        space_save_right.startAnimation(animationSpaceR);
    }

    /**
     * Edit layout, with no animation: save and remove are both shown and the spaces are removed.
     */
    public void setEditStateButtonVisible() {
        btn_save.setVisibility(View.VISIBLE);
        btn_remove.setVisibility(View.VISIBLE);
        space_save_left.setVisibility(View.GONE);
        space_save_right.setVisibility(View.GONE);
    }

    /**
     * Layout with no buttons, used while nothing is selected or after a delete: save, remove and
     * both spaces are hidden, each sliding up by its own height.
     */
    public void setRemoveStateButtonVisible() {
        btn_save.setVisibility(View.GONE);
        // Y 축 - 시작방향 이동 : translationY = 0 > -1
        final TranslateAnimation animationSave = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        btn_save.startAnimation(animationSave);

        btn_remove.setVisibility(View.GONE);
        // Y 축 - 시작방향 이동 : translationY = 0 > -1
        final TranslateAnimation animationRemove = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        btn_remove.startAnimation(animationRemove);

        space_save_left.setVisibility(View.GONE);
        // Y 축 - 시작방향 이동 : translationY = 0 > -1
        final TranslateAnimation animationSpaceL = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        space_save_left.startAnimation(animationSpaceL);

        space_save_right.setVisibility(View.GONE);
        // Y 축 - 시작방향 이동 : translationY = 0 > -1
        final TranslateAnimation animationSpaceR = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        space_save_right.startAnimation(animationSpaceR);
    }

}
