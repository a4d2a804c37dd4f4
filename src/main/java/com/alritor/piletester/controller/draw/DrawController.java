/*
 * Creates the sensor and QR-scanner overlay views from the display size and relays the
 * controller's calls to them. Sensor angles go to DrawSensor, while feature points and the guide
 * level go to DrawQrScanner. The scanner reports a distance level back through
 * qrScannerEventListener. That listener turns the level into a message and a correctness flag for
 * ControllerCallback.distance.
 */
package com.alritor.piletester.controller.draw;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.alritor.delta4a.vo.FeaturePoint;
import com.alritor.piletester.controller.Controller;
import com.alritor.piletester.controller.ControllerCallback;

import java.util.ArrayList;

public class DrawController {
    private Context mContext;
    private ControllerCallback mControllerCallback;

    /**
     * Marker interface with no methods, implemented by DrawQrScanner.
     */
    public interface DrawBase {};

    private int mWidth;
    private int mHeight;
    private int centerX;
    private int centerY;

    private DrawSensor drawSensor;
    private DrawQrScanner drawQrScanner;

    public View getDrawSensorView() {
        return drawSensor;
    }

    public View getDrawQrSacannerView() {
        return drawQrScanner;
    }

    /**
     * Only drops this reference. changeSensor checks for null afterwards and does nothing.
     */
    public void clearSensor() {
        drawSensor = null;
    }

    public void clearScanner() {
        drawQrScanner = null;
    }


    public DrawController(Activity activity, Context context, ControllerCallback cb) {
        mContext = context;
        mControllerCallback = cb;
        init();
    }

    /**
     * The scanner view comes first, then the sensor view. Either entry is null after its clear
     * method has run.
     */
    public View[] getViews() {
        return (new View[]{drawQrScanner, drawSensor});
    }

    private void init() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mWidth = displayMetrics.widthPixels;
        mHeight = displayMetrics.heightPixels;
        // Integer halves of the screen in pixels. For example, 1080 by 1920 gives a center of 540,
        // 960, which both views receive in init.
        centerX = mWidth / 2;
        centerY = mHeight / 2;

        drawSensor = new DrawSensor(mContext);
        drawQrScanner = new DrawQrScanner(mContext, qrScannerEventListener);

        drawSensor.init(centerX, centerY);
        drawQrScanner.init(centerX, centerY);
    }

    public void changeSensor(double x, double y) {
        if (drawSensor == null)
            return;
        drawSensor.setLevelAngle(x, y);
    }

    public void drawScanArea(ArrayList<FeaturePoint> result) {
        drawQrScanner.setFeaturePoints(result);
    }

    public void setGuideTextHighlightLevel(Controller.GUIDE_LEVEL level) {
        drawQrScanner.setGuideTextHighlightLevel(level);
    }


    private QrScannerEventListener qrScannerEventListener = new QrScannerEventListener() {
        @Override
        public void calculatedQRDistance(int level, int real_distance) {
            boolean correct = false;
            String runway_distance_msg = "";

            // Level 0 means too far, 1 too near and 2 correct, and only 2 sets the flag. Any other
            // level sends an empty message with false.
            switch (level) {
                case 0:
                    runway_distance_msg = "장비와의 거리가 너무 멉니다. ";
                    break;
                case 1:
                    runway_distance_msg = "장비와의 거리가\n너무 가깝습니다.";
                    break;
                case 2:
                    correct = true;
                    runway_distance_msg = "장비와 적정거리입니다. ";
                    break;
            }

            mControllerCallback.distance(runway_distance_msg, correct);

        }
    };


    public interface QrScannerEventListener {
        //거리 계산 결과 알림
        void calculatedQRDistance(int level, int real_distance);
    }


}
