/*
 * Runs the data tab: two spinners choose a project folder under Const.DIR_PILETESTER and one of
 * its area subfolders, and a bottom navigation switches between a project fragment and a map
 * fragment that share one DataViewData. updateUI lists the project folders and selects the project
 * stored in Const. Selecting a project fills the area spinner with its subfolders and selects the
 * stored area. Selecting an area writes the choice to Const, reloads DataViewData and hands it to
 * both fragments. The first area selection opens the project tab through the navigation; later
 * ones refresh both fragments directly.
 */
package com.alritor.piletester.fragment;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.alritor.piletester.R;
import com.alritor.piletester.data.vo.DataViewData;
import com.alritor.piletester.util.Const;

import java.io.File;
import java.util.ArrayList;

public class MenuViewData extends BaseFragment {
	
	/**
     * Fragment Data 메뉴뷰 클래스
     */

    String currentProject;
    String currentProjectArea;
    String currentProjectAreaPath;

    String currentProjectPath;

    Spinner prNameSpinner;
    Spinner prAreaSpinner;

    /**
     * One adapter field, rebuilt for whichever spinner is filled last.
     */
    ArrayAdapter prArrayAdapter;

    /**
     * True until the first area selection finishes; while true, showFragment skips
     * makeViewerDataSet, and the area listener selects the project tab instead of refreshing.
     */
    boolean isAdded = true;

    BottomNavigationView bottomNavigationView;
    DataViewProject fragmentProject;
    DataViewMap fragmentMap;
    DataViewData dataViewData;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per instance, so they survive a new view and are added to the container
        // only while not yet added.
        fragmentProject = new DataViewProject();
        fragmentMap = new DataViewMap();
        dataViewData = new DataViewData();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_menu_data, container, false);
        // The tab fragments are added once; a view inflated again for this instance reuses them.
        if (!fragmentProject.isAdded()) createMenu();

        bottomNavigationView = view.findViewById(R.id.layout_view_data_navigation);

        // Hide Image
        bottomNavigationView.setItemIconSize(0);

        // Center Align
        adjustGravity(bottomNavigationView);

        // Menu Listener
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // 메뉴 fragment 변경
                showFragment(item.getItemId());
                return true;
            }
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Spinner 초기화
        prNameSpinner = view.findViewById(R.id.sp_view_menu_data_project_name);
        prAreaSpinner = view.findViewById(R.id.sp_view_menu_data_project_area);

        // Align
        prNameSpinner.setDropDownVerticalOffset((int)dipToPixels(30));
        prAreaSpinner.setDropDownVerticalOffset((int)dipToPixels(30));

        // Spinner 아이템 선택 이벤트 리스너
        prNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Set Value
                currentProject = adapterView.getItemAtPosition(i).toString();
                // The project folder is DIR_PILETESTER + "/" + the selected name.
                currentProjectPath = Const.DIR_PILETESTER + "/" +adapterView.getItemAtPosition(i).toString();

                ArrayList<String> tmp = new ArrayList<>();
                File projectFile = new File(currentProjectPath);
                File[] list = projectFile.listFiles();

                // Setting Spinner
                for(int j = 0; j < list.length; j++) {
                    // Only subfolders become area entries; plain files are skipped.
                    if(list[j].isDirectory()) { tmp.add(list[j].getName()); }
                }

                prArrayAdapter = null;
                prArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.project_spinner_item, tmp);
                prAreaSpinner.setAdapter(prArrayAdapter);

                // 기본으로 설정한 프로젝트 선택
                prArrayAdapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);
                // indexOf gives -1 when the area stored in Const is not among this project's
                // folders.
                prAreaSpinner.setSelection(tmp.indexOf(Const.DIR_PROJECT_AREA));
                // A project without areas selects none, so the tabs drop the last area's records.
                // Const keeps that area, which the other screens need to exist.
                if (tmp.isEmpty()) {
                    dataViewData.size = 0;
                    fragmentProject.updateUI();
                    fragmentMap.updateUI();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Spinner 아이템 선택 이벤트 리스너
        prAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currentProjectArea = adapterView.getItemAtPosition(i).toString();
                // The area path is the project path + "/" + the selected area name.
                currentProjectAreaPath = currentProjectPath + "/"
                        + prAreaSpinner.getSelectedItem().toString();
                // Const and the shared data are updated before any fragment is shown or refreshed.
                initMenu();
                if(isAdded) {
                    // On the first pass this selects the project tab, whose listener calls
                    // showFragment while isAdded is still true; only then is the flag cleared.
                    bottomNavigationView.setSelectedItemId(R.id.nav_item_project);
                    isAdded = false;
                } else {
                    fragmentProject.updateUI();
                    fragmentMap.updateUI();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        return view;
    }
	@Override
    public void onBack() { }
	@Override
    public void clearUI() { }
	@Override
    public void updateUI() {
        // Rebuilds the project list each time the parent menu shows this tab.
        init(); // Project List String
    }

    private void createMenu() {
        // Fragment Add
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Both tabs share one container; showFragment keeps exactly one of them visible.
        transaction.add(R.id.layout_view_data_container, fragmentProject, fragmentProject.getClass().getName());
        transaction.add(R.id.layout_view_data_container, fragmentMap, fragmentMap.getClass().getName());
        transaction.commit();
    }

    private float dipToPixels(float dipValue) {
        // applyDimension multiplies the dp value by the display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    // Spinner 데이터 초기화
    // Data 메뉴가 활성화 되었다는 것은 설정값이 적용되었다는 전제하에 동작함.
    private void init() {
        currentProject = Const.DIR_PROJECT_NAME;
        currentProjectArea = Const.DIR_PROJECT_AREA;

        ArrayList<String> tmp = new ArrayList<>();
        File projectFile = new File(Const.DIR_PILETESTER);
        File[] list = projectFile.listFiles();

        // listFiles returns null when the folder is missing or cannot be read; the spinners are
        // then left as they were.
        if(list == null) return;

        // Setting Spinner
        for(int i = 0; i < list.length; i++) {
            if(list[i].isDirectory()) {
                // Log 디렉토리는 포함하지 않음
                if(!list[i].getName().equals(Const.DEFAULT_FOLDER_DATA_LOG))
                    tmp.add(list[i].getName());
            }
        }

        prArrayAdapter = null;
        prArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.project_spinner_item, tmp);

        prArrayAdapter.setDropDownViewResource(R.layout.project_spinner_drop_down_item);
        prNameSpinner.setAdapter(prArrayAdapter);
        // A changed selection reaches the project listener, which fills the area spinner and so on
        // down the chain.
        prNameSpinner.setSelection(tmp.indexOf(currentProject));
    }

    // Menu 설정
    private void initMenu() {
        // These Const fields are global state, so the choice made here is seen by other screens.
        Const.DIR_PROJECT_NAME = currentProject;
        Const.DIR_PROJECT_NAME_PATH = currentProjectPath;
        Const.DIR_PROJECT_AREA = currentProjectArea;
        Const.DIR_PROJECT_AREA_PATH = currentProjectAreaPath;

        // Data Process
        dataViewData.init(currentProjectAreaPath);
        fragmentProject.initData(currentProjectAreaPath, dataViewData);
        fragmentMap.initData(currentProjectAreaPath, dataViewData);
    }

    // BottomNavigationView 정렬
    private static void adjustGravity(View v) {
        // Walks the whole view tree recursively; the parent of each smallLabel loses its padding
        // and is centered, and must have FrameLayout.LayoutParams or the cast throws
        // ClassCastException.
        if (v.getId() == R.id.smallLabel) {
            View p = (View )v.getParent();
            p.setPadding(0,0,0,0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            p.setLayoutParams(lp);
        }
        if (v instanceof ViewGroup) {
            for (int i =0; i< ((ViewGroup) v).getChildCount(); i++) {
                adjustGravity(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * With only two tabs, showing one always means hiding the other.
     */
    private void showFragment(int itemId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        BaseFragment show = null;
        BaseFragment hide = null;

        switch (itemId) {
            case R.id.nav_item_project:
                show = fragmentProject;
                hide = fragmentMap;
                break;
            case R.id.nav_item_map:
                show = fragmentMap;
                hide = fragmentProject;
                break;
        }

        // Skipped on the first tab selection made from the area listener, since initMenu has just
        // loaded the data.
        if(!isAdded)
            dataViewData.makeViewerDataSet(currentProjectAreaPath);

        // 선택된 Fragment를 show
        show.updateUI();
        // Hide and show run in one commit, so the tab switch is applied as one step.
        transaction.hide(hide);
        transaction.show(show);
        transaction.commit();
    }
}
