/*
 * Lets sub-controllers report to Controller. process() carries lifecycle events, the UI setters
 * are each tagged with a CALLBACK_TYPE, and further calls carry the distance, QR scan points,
 * guide level and the switches into pre-checking and measuring.
 */
package com.alritor.piletester.controller;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alritor.delta4a.vo.FeaturePoint;

import java.util.ArrayList;

public interface ControllerCallback {
    /**
     * Controller's implementation handles only some values in each method; for example, process()
     * acts on NOT_ERROR, OPEN_SUCCESS, OK_PREVIEW, SEND_FRAME and STOP and ignores the rest.
     */
    enum CALLBACK_TYPE {
        NOT_BACK_LENSE,
        NOT_AF,
        NOT_ACCESS_CAMERA,
        NOT_ERROR,
        TIME_OUT,
        OPEN_SUCCESS,
        OPEN_CLOSING,
        START,
        SEND_FRAME,
        PREPARATION,
        TEXT_TIME,
        TEXT_STATE,
        TEXT_ACT,
        ABLE_ACT,
        TEXT_FAIL,
        VISIBLE_ACT,
        VISIBLE_MODIFY,
        ADD_FRAG,
        STOP,
        NOT_REPEAT,
        NOT_RESULT,
        ADD_VIEW,
        OK_PREVIEW,
        NOT_RESOLUTION,
        NOT_FPS,
        CLICK_ACT,
        CLICK_MODIFY,
        CHANGE_COLOR_CTRL,
        PRESS_ACT,
        GUID_LEVEL
    }



    void process(CALLBACK_TYPE type);

    void setText(CALLBACK_TYPE type, String text);
    
    void setAble(CALLBACK_TYPE type, boolean able);
    
    void setPress(CALLBACK_TYPE type, boolean press);

    void setOnClickListener(CALLBACK_TYPE type, View.OnClickListener listener);

    void setVisible(CALLBACK_TYPE type, int visible);

    void addFragment(CALLBACK_TYPE type, Fragment frag);

    void addView(CALLBACK_TYPE type, View view);

    void showAlert(String errorMsg);

    void changeColor(CALLBACK_TYPE ty, int color);

    void distance(String distance,boolean status);

    void scan(ArrayList<FeaturePoint> point);

    void guid(Controller.GUIDE_LEVEL level);

    void preCheking();

    void measuring();

}
