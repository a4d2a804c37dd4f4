/*
 * Holds the UI_TYPE codes Controller uses as Handler message values; the constructor stores
 * nothing.
 */
package com.alritor.piletester.controller;

import android.content.Context;
import android.os.Handler;

public class UIController {
    public UIController(Context context, Handler handler) {

    }

    /**
     * Messages carry ordinal(), so reordering these constants changes the codes the handler
     * receives.
     */
    public enum UI_TYPE {
        TEXT_TIME,
        TEXT_STATE,
        TEXT_ACT,
        TEXT_FAIL,
        TEXT_DISTANCE,
        ABLE_ACT,
        CLICK_ACT,
        CLICK_MODIFY,
        PRESS_ACT,
        VISIBLE_ACT,
        VISIBLE_MODIFY,
        VISIBLE_DIST,
        ADD_FRAG,
        ADD_VIEW,
        SHOW_ALERT,
        ENABLE_ACT,
        CHANGE_COLOR_CTRL,
        REMOVE_VIEWS,
        REMOVE_VIEW
    }
}
