/*
 * Runs the measuring screen: it forces the window to full brightness while the fragment exists and
 * puts automatic brightness back in onDestroy. On each resume while isMeasure is true it binds its
 * widgets and builds a Controller that receives UIHandler. The controller then drives the screen
 * by posting messages: msg.what is an index into UIController.UI_TYPE values and msg.obj carries
 * the payload. On pause the controller is stopped and dropped. After an ADD_FRAG message pushes
 * the graph fragment, isMeasure is false, so later resume and pause calls leave the controller
 * alone. The fragment takes the activity's back-key listener on attach and gives it back in
 * onBack.
 */
package com.alritor.piletester.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.controller.Controller;
import com.alritor.piletester.controller.UIController;
import com.alritor.piletester.util.Const;

public class MeasureView extends BaseFragment {
    /**
     * Fragment 의 메인뷰
     */

    private FrameLayout layout; // 그래프를 담는 그릇 (Drawing Layout)
    /**
     * Control area behind the buttons; its background colour is set only through
     * CHANGE_COLOR_CTRL.
     */
    private RelativeLayout layout_ctrl;
    private TextView tv_state; // 현재 상태
    private TextView tv_time; // 시간
    private TextView tv_distance; // 거리
    private TextView tv_fail_rate; // 불량율
    private ToggleButton btn_act; // 중지 or 측정
    private ImageButton btn_report; // 리포팅하기(수정사항)
    /**
     * The listener the activity had before this fragment attached, saved so that onBack can hand
     * the back key back to it.
     */
    private MainActivity.onKeyBackPressedListener keyBackPressedListener;


    /**
     * Non-null only between createController in onResume and onPause, which stops it and sets it
     * to null.
     */
    private Controller controller;
    /**
     * Starts true; the ADD_FRAG case sets it false, after which onResume no longer rebuilds the UI
     * or controller and onPause no longer stops it.
     */
    private boolean isMeasure = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screenBrightness of 1f overrides the user setting with full brightness for this window
        // only; onDestroy undoes it.
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // set the brightness of this window
        layoutParams.screenBrightness = 1f;
        // apply attribute changes to this window
        getActivity().getWindow().setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.view_main, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isMeasure) {
            // createUI runs first so that every widget field the handler writes is bound before
            // the controller that posts to it is created and started.
            createUI();
            createController();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(isMeasure) {
            // Stopping and then nulling means the next resume always builds a fresh Controller,
            // not a restarted old one.
            controller.stop();
            controller = null;
        }
    }

    @Override
    public void updateUI() { }

    @Override
    public void clearUI() { }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // BRIGHTNESS_OVERRIDE_NONE drops the override, so the window follows the system brightness
        // again.
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // set the brightness of this window
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; // 밝기 자동
        // apply attribute changes to this window
        getActivity().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onBack() {
        // MainActivity 로 BackKey 설정
        ((MainActivity) getActivity()).stopMain();
        ((MainActivity) getContext()).setOnKeyBackPressedListener(keyBackPressedListener);
        // Pops synchronously, up to and including the back-stack entry named with this class's
        // name if there is one, so a GraphView entry above it goes too; stopMain and the listener
        // swap happen before the pop.
        Const.ACTIVITY.getSupportFragmentManager().popBackStackImmediate(MeasureView.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved before replacing it with this fragment, otherwise onBack would have nothing to
        // restore.
        keyBackPressedListener = ((MainActivity) context).getOnKeyBackPressedListener();
        ((MainActivity) getContext()).setOnKeyBackPressedListener(this);
    }

    /**
     * Runs on every measuring resume, so the distance label is reset to the ready text and made
     * visible each time.
     */
    private void createUI() { // View 초기화
        // 텍스트
        tv_state = (TextView) view.findViewById(R.id.tv_view_main_state);
        tv_time = (TextView) view.findViewById(R.id.tv_view_main_time);
        tv_fail_rate = (TextView) view.findViewById(R.id.tv_view_main_fail_rate);
        // 깊이
        tv_distance = (TextView) view.findViewById(R.id.tv_view_main_distance);

        // 그래프 그릇
        layout = (FrameLayout) view.findViewById(R.id.layout);
        layout_ctrl = (RelativeLayout) view.findViewById(R.id.layout_view_main_ctrl);
        // 버튼
        btn_act = (ToggleButton) view.findViewById(R.id.btn_view_main_stop);
        btn_report = (ImageButton) view.findViewById(R.id.ibtn_view_main_report_modify);

        // 초기화
        tv_distance.setText(R.string.main_state_ready_for_measure);

        tv_distance.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks only while the button is enabled, so the ABLE_ACT state set by the controller also
     * gates this outside trigger; performClick toggles the button and runs the listener given
     * through CLICK_ACT.
     */
    public void clickControlButton() { if(btn_act.isEnabled()) btn_act.performClick(); }

    // 경고창 띄우기
    private void showAlertDialog(final String message, final boolean finish) {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

        dialog.setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.alert_title)
                .setPositiveButton(R.string.dig_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With finish true, OK also closes the activity; the only caller here
                        // passes false.
                        if (finish) getActivity().finish();
                    }
                }).setCancelable(false);

        // Showing via runOnUiThread lets the method be called from a non-UI thread as well.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() { dialog.show(); }
        });

    }
    /** Controller 설정 & Handler 설정 **/

    // 메인 Controller 설정
    private void createController() {
        // The controller gets the activity, a context and UIHandler, which is its only way to
        // change this screen.
        controller = new Controller(getActivity(), getContext(), UIHandler);

        // In report mode the controller is created but never started.
        if(!Const.IS_REPORT) controller.start();
        // 리포팅 연동일 때 측정 중지
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds this
     * fragment, so messages are handled on that thread.
     */
    Handler UIHandler = new Handler() {
        // Cached once; msg.what must be a valid ordinal, e.g. what 0 maps to the first UI_TYPE
        // constant, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        UIController.UI_TYPE[] ui_types = UIController.UI_TYPE.values();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case casts msg.obj to its own type (String, View, View[], Boolean, Integer,
            // listener or Fragment); a mismatched payload throws ClassCastException, and constants
            // without a case are ignored.
            switch(ui_types[msg.what]) {
                case TEXT_TIME: tv_time.setText((String) msg.obj); break; // 시간 텍스트
                case ADD_FRAG:
                    FragmentTransaction fragment_reg = Const.ACTIVITY.getSupportFragmentManager().beginTransaction();
                    Fragment fragment = (Fragment) msg.obj;
                    // The tag and back-stack name are both GraphView's class name, so the entry
                    // can be found by that name later.
                    fragment_reg.add(R.id.layout_view_main_container, fragment, GraphView.class.getName()); // 프래그먼트 등록
                    fragment_reg.addToBackStack(GraphView.class.getName());
                    fragment_reg.commit();

                    // From now on the graph fragment owns the screen, and resume/pause skip
                    // controller work.
                    isMeasure = false;
                    break;
                case ADD_VIEW:
                    View child = (View) msg.obj;
                    layout.addView(child); // View 등록
                    break;
                case REMOVE_VIEW:
                    child = (View) msg.obj;
                    layout.removeView(child); // View 제거
                    break;
                case REMOVE_VIEWS:
                    View[] childs = (View[]) msg.obj;
                    for(View v : childs) layout.removeView(v); // View 제거
                    break;
                case TEXT_FAIL: tv_fail_rate.setText((String) msg.obj); break; // 불량률 텍스트
                // The payload is a boxed Boolean, unboxed here.
                case ABLE_ACT: btn_act.setEnabled((boolean) msg.obj); break; // ACT 활성화 / 비활성화
                // The payload must be a View visibility constant such as View.VISIBLE or
                // View.GONE.
                case VISIBLE_DIST: tv_distance.setVisibility((int) msg.obj); break;
                case TEXT_STATE: tv_state.setText((String) msg.obj); break; // 상태 텍스트
                case TEXT_ACT: btn_act.setText((String) msg.obj); break; // ACT 텍스트
                case PRESS_ACT: btn_act.setChecked((boolean) msg.obj); break; // ACT 체크 on / off
                case TEXT_DISTANCE: tv_distance.setText((String) msg.obj); break; // 깊이 텍스트
                case CLICK_MODIFY: btn_report.setOnClickListener((View.OnClickListener)msg.obj); break; // 변경 버튼
                case CLICK_ACT: btn_act.setOnClickListener((View.OnClickListener)msg.obj); break; // ACT 이벤트 핸들러 설정
                case VISIBLE_ACT: btn_act.setVisibility((int) msg.obj); break; // ACT 버튼 visibility 설정
                case VISIBLE_MODIFY: btn_report.setVisibility((int) msg.obj); break; // 변경 버튼 visibility 설정
                case CHANGE_COLOR_CTRL: layout_ctrl.setBackgroundColor((int) msg.obj); break; // 색깔 변경
                case SHOW_ALERT:
                    // Alert Dialog 형태로 출력
                    showAlertDialog((String) msg.obj, false);
                    break;
            }
        }
    };
}
