/*
 * Coordinates a measuring session. The constructor builds the preview, camera, tester and drawing
 * controllers, or in report mode only a tester that is stopped at once; a one-permit semaphore
 * orders their start-up. start() waits for a permit, starts the preview, then in the background
 * waits for another before giving the preview surface and window to the tester and camera; its
 * last step adds the overlay views, registers the tilt sensor and starts the tester.
 * Sub-controllers report back through one ControllerCallback, which turns UI requests into Handler
 * messages and routes frames, sensor readings and QR results. stop() closes the sensor, tester and
 * camera and drops them.
 */
package com.alritor.piletester.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alritor.delta4a.vo.FeaturePoint;
import com.alritor.piletester.controller.UIController.UI_TYPE;
import com.alritor.piletester.controller.camera.CameraController;
import com.alritor.piletester.controller.camera.CameraController.CAMERA_STATE;
import com.alritor.piletester.controller.draw.DrawController;
import com.alritor.piletester.controller.preview.PreviewController;
import com.alritor.piletester.controller.tester.TesterController;
import com.alritor.piletester.controller.tester.TesterController.TEST_STATE;
import com.alritor.piletester.sensor.AccelerSensor;
import com.alritor.piletester.sensor.MSensorEventListener;
import com.alritor.piletester.util.Const;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Controller {
    private Context mContext;
    private Activity mActivity;
    private AccelerSensor accelerSensor;
    /**
     * Set only when the constructor gets a non-null handler; every UI method of the callback posts
     * to it.
     */
    private Handler uiHandler;
    private PreviewController previewController;
    private CameraController cameraController;
    private TesterController testerController;
    private DrawController drawController;
    /**
     * Created with one permit, which the constructor takes. Every later acquire therefore waits
     * for a release from process() with NOT_ERROR, OPEN_SUCCESS or OK_PREVIEW, and start()
     * consumes two such releases.
     */
    private Semaphore mControllerCloseLock = new Semaphore(1);

    /**
     * One callback shared by all sub-controllers. Each UI method builds a message whose what is a
     * UI_TYPE ordinal and whose obj is the value, then sends it to uiHandler, so the change is
     * applied on that handler's thread whatever thread made the call.
     */
    private ControllerCallback controllerCallback = new ControllerCallback() {
        @Override
        public void process(CALLBACK_TYPE callBackType) {
            switch (callBackType) {
                case NOT_ERROR:
                    mControllerCloseLock.release();
                    break;
                case OPEN_SUCCESS:
                    mControllerCloseLock.release();
                    break;
                case OK_PREVIEW:
                    mControllerCloseLock.release();
                    break;
                case SEND_FRAME:
                        // Runs the tester synchronously on the thread that reported the frame.
                        testerController.test();
                    break;
                case STOP:
                    // Any sub-controller can end the whole session this way.
                    stop();
                    break;
            }
        }

        @Override
        public void setText(CALLBACK_TYPE callBackType, String text) {
            switch (callBackType) {
                case TEXT_STATE:
                    Message handle_state = uiHandler.obtainMessage(UI_TYPE.TEXT_STATE.ordinal());
                    handle_state.obj = text;
                    uiHandler.sendMessage(handle_state);
                    break;
                case TEXT_TIME:
                    Message handle_time = uiHandler.obtainMessage(UI_TYPE.TEXT_TIME.ordinal());
                    handle_time.obj = text;
                    uiHandler.sendMessage(handle_time);
                    break;
                case TEXT_ACT:
                    Message handle_act = uiHandler.obtainMessage(UI_TYPE.TEXT_ACT.ordinal());
                    handle_act.obj = text;
                    uiHandler.sendMessage(handle_act);
                    break;
                case TEXT_FAIL:
                    Message handle_fail = uiHandler.obtainMessage(UI_TYPE.TEXT_FAIL.ordinal());
                    handle_fail.obj = text;
                    uiHandler.sendMessage(handle_fail);
                    break;
            }
        }
        
        @Override
        public void setAble(CALLBACK_TYPE callBackType, boolean enable){
        	// The type argument is ignored; the message is always ABLE_ACT, with the boolean boxed
        	// into obj.
        	Message handle_State = uiHandler.obtainMessage(UI_TYPE.ABLE_ACT.ordinal());
            handle_State.obj = enable;
            uiHandler.sendMessage(handle_State);
        }
        
        @Override
        public void setPress(CALLBACK_TYPE callBackType, boolean press){
        	// Like setAble, the type is ignored and PRESS_ACT is always sent.
        	Message handle_State = uiHandler.obtainMessage(UI_TYPE.PRESS_ACT.ordinal());
            handle_State.obj = press;
            uiHandler.sendMessage(handle_State);
        }

        @Override
        public void setOnClickListener(CALLBACK_TYPE callBackType, View.OnClickListener clickListener) {
            // Only CLICK_ACT and CLICK_MODIFY are forwarded; the listener itself travels in obj.
            switch (callBackType) {
                case CLICK_ACT:
                    Message handle_state = uiHandler.obtainMessage(UI_TYPE.CLICK_ACT.ordinal());
                    handle_state.obj = clickListener;
                    uiHandler.sendMessage(handle_state);
                    break;
                case CLICK_MODIFY:
                    Message modify_act = uiHandler.obtainMessage(UI_TYPE.CLICK_MODIFY.ordinal());
                    modify_act.obj = clickListener;
                    uiHandler.sendMessage(modify_act);
                    break;
            }
        }

        @Override
        public void setVisible(CALLBACK_TYPE callBackType, int visible) {
            switch (callBackType) {
                case VISIBLE_MODIFY:
                    Message modify_act = uiHandler.obtainMessage(UI_TYPE.VISIBLE_MODIFY.ordinal());
                    modify_act.obj = visible;
                    uiHandler.sendMessage(modify_act);
                    break;
                case VISIBLE_ACT:
                    Message handle_state = uiHandler.obtainMessage(UI_TYPE.VISIBLE_ACT.ordinal());
                    handle_state.obj = visible;
                    uiHandler.sendMessage(handle_state);
                    break;

            }
        }

        @Override
        public void addFragment(CALLBACK_TYPE callBackType, Fragment fragment) {
            Message handle_state = uiHandler.obtainMessage(UI_TYPE.ADD_FRAG.ordinal());
            handle_state.obj = fragment;
            uiHandler.sendMessage(handle_state);
        }

        @Override
        public void addView(CALLBACK_TYPE callBackType, View vi) {
            Message addviewMsg = uiHandler.obtainMessage(UI_TYPE.ADD_VIEW.ordinal());
            addviewMsg.obj = vi;
            uiHandler.sendMessage(addviewMsg);
        }

        /**
         * 顯示錯誤
         * @param errMessage
         */
        @Override
        public void showAlert(String errMessage){
            Message uiMsg = uiHandler.obtainMessage(UI_TYPE.SHOW_ALERT.ordinal());
            uiMsg.obj = errMessage;
            uiHandler.sendMessage(uiMsg);
        }

        @Override
        public void changeColor(CALLBACK_TYPE callBackType, int color) {
            Message handle_state = uiHandler.obtainMessage(UI_TYPE.CHANGE_COLOR_CTRL.ordinal());
            handle_state.obj = color;
            uiHandler.sendMessage(handle_state);
        }

        @Override
        public void distance(String distance, boolean isQR) {
            // Shows the distance text and also tells the tester whether the QR check passed.
            Message handle_state = uiHandler.obtainMessage(UI_TYPE.TEXT_DISTANCE.ordinal());
            handle_state.obj = distance;
            uiHandler.sendMessage(handle_state);
            testerController.setPassQR(isQR);
        }

        @Override
        public void scan(ArrayList<FeaturePoint> qrScanPoint) {
            // Unlike the UI setters, this and guid() call the draw controller directly on the
            // caller's thread.
            drawController.drawScanArea(qrScanPoint);
        }

        @Override
        public void guid(GUIDE_LEVEL level) {
            drawController.setGuideTextHighlightLevel(level);
        }
        /**
         * 移除傾斜感應器
         */
        @Override
        public void preCheking() {
            // The sensor view reference is taken before clearSensor runs, so the removal message
            // carries the view that is on screen. The distance text is then hidden through
            // VISIBLE_DIST.
            accelerSensor.onStopSensor();

            Message removeView = uiHandler.obtainMessage(UI_TYPE.REMOVE_VIEW.ordinal());
            removeView.obj = drawController.getDrawSensorView();
            uiHandler.sendMessage(removeView);

            drawController.clearSensor();

            Message enableSend = uiHandler.obtainMessage(UI_TYPE.VISIBLE_DIST.ordinal());
            enableSend.obj = View.INVISIBLE;
            uiHandler.sendMessage(enableSend);
        }

        @Override
        public void measuring() {
            // After the scanner overlay is removed, drawController is set to null, so any later
            // drawing call, such as a sensor change, scan or guide update, has nothing to draw on.
            Message removeView = uiHandler.obtainMessage(UI_TYPE.REMOVE_VIEW.ordinal());
            removeView.obj = drawController.getDrawQrSacannerView();
            uiHandler.sendMessage(removeView);

            drawController.clearScanner();
            drawController = null;
        }
    };

    /**
     * 傾斜感應器
     */
    private MSensorEventListener mSensorEventListener = new MSensorEventListener() {
        @Override
        public void onSensorChanged(double x, double y) {
            drawController.changeSensor(x, y);
            testerController.changeSensor(y);
        }
    };

    /**
     * @param activity
     * @param context
     */
    public Controller(Activity activity, Context context, Handler mMainHandler) {
        // The UIController is built only with a non-null handler and is not kept.
        this.mActivity = activity;
        this.mContext = context;
        if (mMainHandler != null) {
            uiHandler = mMainHandler;
            new UIController(mContext, mMainHandler);
        }
        try {
            // Takes the only permit, so start() waits for a callback release; if interrupted, the
            // stack trace is printed and the permit is not held.
            mControllerCloseLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // start() uses the preview, camera and draw controllers, which exist only outside report
        // mode.
        if (!Const.IS_REPORT) {
            previewController = new PreviewController(mContext, controllerCallback);
            cameraController = new CameraController(mContext, controllerCallback);
            testerController = new TesterController(mActivity, mContext, controllerCallback);
            drawController = new DrawController(mActivity, mContext, controllerCallback);
        } else {
            testerController = new TesterController(mActivity, mContext, controllerCallback);
            testerController.stopMeasure();
        }
    }

    public void start() {
        try {
            // Gives up silently if no callback releases the permit within 3 seconds.
            if (!mControllerCloseLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                return;
            }
            new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the thread that calls execute(), before the background
                    // wait, so the preview is already starting when that wait begins.
                    previewController.start();
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        // A second release is needed here; on a 3 s timeout the task returns null,
                        // and the final step does nothing.
                        if (!mControllerCloseLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                            return null;
                        }
                        // Tester and camera get the same preview surface, and the camera receives
                        // it before it starts.
                        testerController.setWindow(previewController.getWindow(), previewController.getWindowSize());
                        testerController.setSurface(previewController.getSurface());

                        cameraController.setSurface(previewController.getSurface());
                        cameraController.start();
                        return true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object[] values) {
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Nothing starts when the background step timed out, or when stop() has already
                    // run.
                    if (result == null || testerController == null) return;
                    // Runs on the main thread; the overlay views still go through addView so they
                    // are attached via the handler. The sensor is registered only after the camera
                    // has started.
                    for (View v : drawController.getViews()) {
                        controllerCallback.addView(ControllerCallback.CALLBACK_TYPE.ADD_VIEW, v);
                    }
                    registSensorManager();
                    testerController.start();
                    super.onPostExecute(result);
                }
            }.execute();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 1:accelerSensor
     * 2:testerController
     * 3:cameraController
     * 4:previewController 
     */
    public void stop() {
        if (accelerSensor != null) {
            accelerSensor.onStopSensor();
        }
        if (testerController != null) {
            testerController.setState(TEST_STATE.CLOSING);
        }
        if (cameraController != null) {
            cameraController.setState(CAMERA_STATE.CLOSING);
            cameraController.stop();
        }
        accelerSensor = null;
        cameraController = null;
        previewController = null;
        testerController = null;
    }

    /**
     * 傾斜感應器
     */
    private void registSensorManager()
    {
        // Each call creates and starts a new sensor, which stop() or preCheking later stops.
        accelerSensor = new AccelerSensor(mContext, mSensorEventListener);
        accelerSensor.onStartSensor();
    }
    
    /**
     * Passed through guid() to set the draw controller's highlight level.
     */
    public enum GUIDE_LEVEL {
        GUIDE_LEVEL_IDLE,
        GUIDE_LEVEL_ACTIVE,
        GUIDE_LEVEL_IMAGE,
        GUIDE_LEVEL_POINT
    }

}
