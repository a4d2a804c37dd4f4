/*
 * Hosts the app's main bottom navigation, whose three child fragments (home, data, settings) share
 * one container and are switched by hiding and showing rather than replacing. On the first view
 * creation it copies the saved project name and area from preferences into Const and adds the
 * three fragments once. Every navigation selection records the item in menuStack and calls
 * showFragment, which calls clearUI on each child and updateUI on the chosen one. The back key
 * walks menuStack backwards, then falls back to home, and from home closes the task.
 */
package com.alritor.piletester.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import java.util.ArrayList;

public class MenuView extends BaseFragment {

    /**
     * Fragment 메인 메뉴뷰 클래스
     * Home, Data, Dev에 대한 프래그먼트의 컨테이너
     */

    private boolean isAdded = false;

    BottomNavigationView bottomNavigationView;
    /**
     * Holds the three children in creation order; showFragment finds the chosen one by its type.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * Selection history, newest last, with each item present at most once; recreated for every new
     * view.
     */
    private ArrayList<MenuItem> menuStack;
    private MenuViewHome fragmentHome;
    private MenuViewData fragmentData;
    private MenuViewSetting fragmentSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setOnKeyBackPressedListener(this);
        View view = inflater.inflate(R.layout.view_menu, container, false);

        // onCreateView can run again for the same instance. The flag keeps preferences and fragments
        // from being set up twice; each new view gets its own navigation listener.
        if(!isAdded) {
            // Project Config Import
            String name = Utils.getPreferenceString("pref_pr_name", null);
            // The area is read only when a project name was saved; it may still be null if only
            // the name was stored.
            if(name != null) {
                Const.setProjectName(name);
                Const.setProjectArea(Utils.getPreferenceString("pref_pr_area", null));
            }

            // Menu Frag Create
            createMenu();
            isAdded = true;
        }

        bottomNavigationView = (BottomNavigationView) view.findViewById(R.id.layout_view_menu_navigation);

        menuStack = new ArrayList<>();

        // Menu Listener
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // 백버튼을 처리하기 위해 메뉴 스택 생성
                if (menuStack.contains(item))
                    menuStack.remove(item);
                menuStack.add(item);
                // 메뉴 fragment 변경
                showFragment(item.getItemId());

                return true;
            }
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Default 설정 (Home)
        bottomNavigationView.setSelectedItemId(R.id.nav_item_home);

        return view;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void clearUI() {

    }

    @Override
    public void onBack() {
        // 메뉴 스택에 따른 back 버튼 처리
        int idx = menuStack.size()-1;
        if(menuStack.size() > 1) {
            menuStack.remove(idx);
            bottomNavigationView.setSelectedItemId(menuStack.get(idx - 1).getItemId());
        } else {
            if(menuStack.get(idx).getItemId() != R.id.nav_item_home) {
                menuStack.remove(idx);
                bottomNavigationView.setSelectedItemId(R.id.nav_item_home);
            } else {
                // finishAffinity finishes this activity and every activity below it in the same
                // task.
                getActivity().finishAffinity(); // 메인 액티비티 종료
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) context).setOnKeyBackPressedListener(this);
    }

    /**
     * All three are added to the same container in one transaction, tagged by class name;
     * showFragment hides all but one afterwards.
     */
    private void createMenu() {
        fragments = new ArrayList<>();
        fragmentHome = new MenuViewHome();
        fragmentData = new MenuViewData();
        fragmentSetting = new MenuViewSetting();

        // 클래스 추가 (메인 메뉴)
        fragments.add(fragmentHome);
        fragments.add(fragmentData);
        fragments.add(fragmentSetting);

        // Fragment Add
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.layout_view_menu_container, fragmentHome, fragmentHome.getClass().getName());
        transaction.add(R.id.layout_view_menu_container, fragmentData, fragmentData.getClass().getName());
        transaction.add(R.id.layout_view_menu_container, fragmentSetting, fragmentSetting.getClass().getName());
        transaction.commit();
    }

    private void showFragment(int itemId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Stays -1 when itemId matches none of the three menu ids.
        int idx = -1; // Item의 Index 값

        for (int i=0; i<fragments.size(); i++) {
            fragments.get(i).clearUI();
            // Every child is cleared and hidden, so only the chosen one ends up visible.
            transaction.hide(fragments.get(i));

            switch (itemId) {
                case R.id.nav_item_home:
                    if(fragments.get(i) instanceof MenuViewHome) idx = i;
                    break;
                case R.id.nav_item_history:
                    if(fragments.get(i) instanceof MenuViewData) idx = i;
                    break;
                case R.id.nav_item_config:
                    if(fragments.get(i) instanceof MenuViewSetting) idx = i;
                    break;
            }
        }

        // 선택된 Fragment를 show
        fragments.get(idx).updateUI();
        // Show comes after hide in the same transaction, so the chosen fragment ends up visible.
        transaction.show(fragments.get(idx));
        transaction.commit();
    }

}
