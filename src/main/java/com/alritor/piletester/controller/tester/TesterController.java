/*
 * Runs an on-device pile test that reads its input from screen pixels copied with PixelCopy on a
 * private background handler thread. In the PREPARATION state, each call to test() feeds short
 * bursts of QR-area frames to the Checker. The act button turns on only when both the tilt check
 * and the QR result pass. Pressing it collects one batch of preview frames to find feature points
 * and a crop rectangle, then a second batch to set the common point on GmxDelta. After that it
 * stops GPS, and the GPS stop event switches to MEASURE, which starts two analysis threads fed
 * through a shared queue. Stopping waits for that queue to drain, sorts the collected rebound
 * values, analyses them and shows a GraphView on the main looper; report mode loads a JSON or text
 * file instead.
 */
package com.alritor.piletester.controller.tester;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.Size;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alritor.delta4a.GmxDelta;
import com.alritor.delta4a.checker.Checker;
import com.alritor.delta4a.dataAnalysis.DataAnalysis;
import com.alritor.delta4a.vo.FeaturePoint;
import com.alritor.piletester.R;
import com.alritor.piletester.controller.Controller;
import com.alritor.piletester.controller.ControllerCallback;
import com.alritor.piletester.data.vo.MeasureResultData;
import com.alritor.piletester.fragment.GraphView;
import com.alritor.piletester.gps.GpsEventListener;
import com.alritor.piletester.gps.GpsManager;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.CustomDialogFragment;
import com.alritor.piletester.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Control flow is spread across boolean flags that each test() call reads, while the click
 * listener, the sensor and QR callbacks, and the GPS listener switch those flags and the state.
 */
public class TesterController {
    private static final String TAG = "TesterController";
    /**
     * Created when GPS is being stopped and dismissed by the GPS listener, which uses it without a
     * null check, so unregistGpsManager must run before a type 1 GPS event arrives.
     */
    protected AlertDialog progressDlg;
    private Context mContext;
    private ControllerCallback controllerCallback;

    //Rebound Algorithm variables
    private ThreadErrorImage threadErrorImage;
    /**
     * Two analysis threads created by startMeasure; they share bitmapQueue, gmxDelta and
     * reboundList, and stopBackgroundThread interrupts them.
     */
    private ThreadAnalysis[] threads;
    /**
     * Source for QR-area copies; setSurface must be called before the first qrScan.
     */
    private Surface mSurface;
    /**
     * Shared with the analysis threads; pointCheck gives it the common point, the stop click asks
     * it for the frame rate, and the CSV export reads the common point back.
     */
    private GmxDelta gmxDelta;
    private Checker checker;

    //Report Algorithm variables

    private GraphView graphView;

    //variables
    private Window mWindow;
    /**
     * Only elements 0 and 1 are read, and they are added as the x and y offsets of the preview
     * inside the window, both for the copy bounds and for cropRect.
     */
    private int[] mWindowSize;
    /**
     * Width and height of every frame copied during the image and point checks.
     */
    private Size mPreviewSize = new Size(Const.PREVIEW_WIDTH, Const.PREVIEW_HEIGHT);
    private GpsManager mGpsManager;
    /**
     * Starts as the project folder; startMeasure reads a property from it and then points it at
     * the per-pile error folder.
     */
    private String dir = Const.DIR_PROJECT_NAME_PATH;
    /**
     * From the code's use, element 0 holds the crop origin within the preview and element 1 holds
     * the crop width and height.
     */
    private FeaturePoint[] featurePoints;
    /**
     * Rebound series in key order, built by saveMeasureResult and passed to the CSV export and
     * DataAnalysis.
     */
    private ArrayList<Float> reboundValues = new ArrayList<>();
    /**
     * bitmaps holds the frames for one image or point check batch; scanBitmaps holds the frames
     * for one QR burst.
     */
    private ArrayList<Bitmap> bitmaps, scanBitmaps;
    /**
     * Window-space area copied for each frame during measuring; set only when imageCheck succeeds.
     */
    private Rect cropRect = null;
    private long startTime = 0;
    /**
     * Filled by the analysis threads. saveMeasureResult copies it into reboundValues in key order.
     */
    private Map<Long, Float> reboundList = new HashMap<>();
    /**
     * The looper thread on which every PixelCopy result is delivered, so the copies never run
     * their callbacks on the UI thread.
     */
    private HandlerThread mPixelCopyListenerHandlerThread;
    private Handler mPixelCopyListenerHandler;
    /**
     * Measuring frames waiting for analysis: the PixelCopy callback adds to it, the analysis
     * threads hold the same reference, and stopping waits until it is empty.
     */
    private Queue<Bitmap> bitmapQueue;
    /**
     * Frames per image or point check batch, and frames per QR burst.
     */
    private int bitmapSize = 30, scanningSize = 10;
    /**
     * Makes the non-report stop path run once; later calls return at once.
     */
    private boolean isFinish = false;
    /**
     * Elapsed seconds at the last time and fail-count update, so the UI is refreshed about once
     * per second.
     */
    private float timer = 0;
    /**
     * total_frame counts only copies that succeeded; fail_frame is read from the error-image
     * thread.
     */
    private int total_frame = 0, fail_frame;
    private SimpleDateFormat dayTime = new SimpleDateFormat("mm:ss");
    private long qrScan_time = 0;
    private boolean isMeasure = false;
    /**
     * Gates in test(): imageChecker_able and pointChecker_able run the two check batches,
     * qrScan_able runs QR scanning, isScanning marks a burst in progress, and isScannedQr and
     * isCheckedDegree are the two readiness conditions.
     */
    private boolean imageChecker_able = false, pointChecker_able = false, qrScan_able = false, isScanning = false, isScannedQr = false, isCheckedDegree = false;
    /**
     * True while the act button is enabled because both readiness conditions hold; passTest uses
     * it to change the UI only when that changes.
     */
    private boolean isProcess = false;
    private CustomDialogFragment cdFlag;
    /**
     * Computed on the stop click and used by the CSV export and DataAnalysis.
     */
    private int fps = 0;
    /**
     * The same listener serves the start/stop button and, after measuring, the modify button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // While measuring, a press stops the test; otherwise it begins the pre-check, image
            // check and point check sequence.
            if (id == R.id.btn_view_main_stop) {
                if (v.isEnabled()) {
                    if (isMeasure) {
                        // Disabling the button first blocks a second stop while the queue drains.
                        v.setEnabled(false);

                        // Cleared before CLOSING so test() stops capturing and
                        // stopBackgroundThread does not return before saving.
                        isMeasure = false;
                        long time = System.currentTimeMillis() - startTime;
                        // Must be computed before CLOSING, because the save step that follows
                        // reads fps.
                        fps = gmxDelta.getFPS(time, total_frame);

                        setState(TEST_STATE.CLOSING);
                    } else {
                        preCheking();
                        controllerCallback.changeColor(ControllerCallback.CALLBACK_TYPE.CHANGE_COLOR_CTRL, mContext.getColor(R.color.black));
                        // A fresh batch list for imageCheck.
                        bitmaps = new ArrayList<>();
                        controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_STATE, Utils.getString(mContext, R.string.main_state_standard_disp));
                        controllerCallback.guid(Controller.GUIDE_LEVEL.GUIDE_LEVEL_ACTIVE);
                        // After half a second the image check starts on the next test() call; the
                        // Handler is bound to the looper of the thread handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageChecker_able = true;

                            }
                        }, 500);
                    }
                }
            } else if (id == R.id.ibtn_view_main_report_modify && graphView != null) {
                String title = Utils.getString(mContext, R.string.dig_main_modify_title), msg = Utils.getString(mContext, R.string.dig_main_modify_msg);

                CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.showInput(true);
                builder.setOkText("확인");
                // Limits the dialog input to numbers.
                builder.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setSizeDp(300, 250);
                builder.setIcon(R.drawable.main_button_modify_blue);
                cdFlag = builder.build();
                cdFlag.setCallback(new CustomDialogFragment.Callback() {
                    @Override
                    public void onOk(CustomDialogFragment dialog, String effectiveValue) {
                        if (graphView != null) {
                            graphView.modifyReport(effectiveValue);
                            cdFlag = null;
                        }
                    }

                    @Override
                    public void onCancel(CustomDialogFragment dialog) {
                    }
                });
                cdFlag.show(graphView.getFragmentManager(), "dlg_modify");
            }
        }
    };

    /**
     * Only builds the checker and GmxDelta; GPS, the handler thread and the state begin in
     * start().
     */
    public TesterController(Activity activity, Context context, final ControllerCallback controllerCallback) {
        this.mContext = context;
        this.controllerCallback = controllerCallback;
        checker = new Checker();
        gmxDelta = new GmxDelta();
    }

    /**
     * The handler thread must exist before PREPARATION turns on QR scanning, because every copy is
     * delivered to its handler.
     */
    public void start() {

        //Start GpsManager
        registGpsManager();

        startBackgroundThread();

        setState(TEST_STATE.PREPARATION);
    }

    /**
     * Must be set before the image and point checks, which copy from this window.
     */
    public void setWindow(Window window, int[] windowSize) {
        mWindow = window;
        mWindowSize = windowSize;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Turns off QR scanning before the image check begins.
     */
    private void preCheking() {
        qrScan_able = false;

        controllerCallback.preCheking();
    }

    private void measuring() {
        controllerCallback.measuring();
    }

    /**
     * Synchronized because it is called from the click listener and from the GPS listener.
     */
    public synchronized void setState(TEST_STATE type) {
        switch (type) {
            case PREPARATION: {
                // Resets the act button to visible, unpressed and disabled until passTest enables
                // it.
                controllerCallback.setPress(ControllerCallback.CALLBACK_TYPE.PRESS_ACT, false);
                controllerCallback.setVisible(ControllerCallback.CALLBACK_TYPE.VISIBLE_ACT, View.VISIBLE);
                controllerCallback.setAble(ControllerCallback.CALLBACK_TYPE.ABLE_ACT, false);
                controllerCallback.setOnClickListener(ControllerCallback.CALLBACK_TYPE.CLICK_ACT, onClickListener);

                scanBitmaps = new ArrayList<>();
                // Stamping the current time delays the first QR burst by just over a second.
                qrScan_time = System.currentTimeMillis();
                qrScan_able = true;

                break;
            }
            case MEASURE: {

                startMeasure();
                break;
            }
            case CLOSING: {
                stopMeasure();
                break;
            }
        }
    }

    private void startBackgroundThread() {
        mPixelCopyListenerHandlerThread = new HandlerThread("Background Thread2");
        // As a daemon the thread does not keep the process alive.
        mPixelCopyListenerHandlerThread.setDaemon(true);  // background thread 설정을 한다.
        mPixelCopyListenerHandlerThread.start();
        // A Handler allows you to send and process Message and Runnable objects associated with a thread's MessageQueue.
        mPixelCopyListenerHandler = new Handler(mPixelCopyListenerHandlerThread.getLooper());  // 이미 생성된 Looper(Thread위에서 실행되는 경우)에 대한 새 Handler를 만들고 callback interface와 handler가 메시지를 수신하는 데 필요한 것을 설정합니다.
    }

    /**
     * Waits for the queue to empty, stops the copy thread and the analysis threads, then saves
     * results or shows an alert.
     */
    private void stopBackgroundThread() {
        if (mPixelCopyListenerHandlerThread != null) {
            try {
                Log.d(TAG, "stopMeasure: rrrrrrrrrrrrrrrrrrr2222222");
                long st = System.currentTimeMillis();
                boolean flag = false;
                // Wait up to 60 seconds for the queued frames to be analysed
                while (true) {
                    // Busy-polls without sleeping; flag records whether the queue drained or the
                    // time ran out.
                    if (bitmapQueue.isEmpty()) {
                        flag = true;
                        break;
                    }
                    if (System.currentTimeMillis() - st >= 60000) {
                        Log.d(TAG, "stopBackgroundThread: break");
                        flag = false;
                        break;
                    }
                }
                // quitSafely still delivers messages already due and drops later ones, so copies
                // still pending may never reach the queue.
                mPixelCopyListenerHandlerThread.quitSafely();  // Quits the handler thread's looper safely.

                // Expects startMeasure to have created these threads; otherwise the outer catch
                // absorbs the failure.
                for (ThreadAnalysis thread : threads) thread.interrupt();
                threadErrorImage.interrupt();
                System.out.println(">>>>> TesterController isMeasure : " + isMeasure);
                // Saving happens only after isMeasure has been cleared, as the stop click does.
                if (isMeasure) return;

                if (flag) saveMeasureResult();
                else
                    controllerCallback.showAlert(Utils.getString(mContext, R.string.alert_measure_fail_result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A reading at or below 10 passes; passTest runs only when the pass state changes, for example
     * 12 then 8 flips it to true, and a further 9 returns early.
     */
    public void changeSensor(double value) {
        boolean is = false;
        if (value <= 10) is = true;

        if (isCheckedDegree == is) return;

        isCheckedDegree = is;

        passTest();
    }

    private void registGpsManager() {
        // 위치정보 핸들러 생성 및 수신 실행
        mGpsManager = new GpsManager(mContext, gpsEventListener);
        mGpsManager.onStartGps();
    }

    /**
     * The dialog stays up until the GPS listener reports a type 1 event, which also starts
     * MEASURE.
     */
    private void unregistGpsManager() {
        progressDlg = Utils.getProgressDialog(mContext, "GPS 해제중.");
        if (!progressDlg.isShowing()) {
            progressDlg.show();
        }

        // gps 매니저 제거
        if (mGpsManager != null) {
            mGpsManager.onStopGps();
        }
    }

    private void startMeasure() {

        controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_STATE, Utils.getString(mContext, R.string.main_state_measuring));

        String pileIndexStr = null;
        try {
            Utils.chkExitsDirectory(new File(dir), true);
            // Reads the "pileIndex" property, defaulting to "0".
            pileIndexStr = Utils.readToProperty(dir, "pileIndex", "0");
        } catch (IOException e) {
            e.printStackTrace();
        }
        int pileIndex = Integer.parseInt(pileIndexStr);

        // Error images for this pile go to a folder named after PILE_NUMBER with an "_error"
        // suffix, which is handed to the error-image thread.
        dir = Const.DIR_PROJECT_NAME_PATH + "/" + Const.DIR_PROJECT_AREA + "/" + (Const.PILE_NUMBER) + "_error";
        Utils.chkExitsDirectory(new File(dir), true);

        isMeasure = true;

        startTime = System.currentTimeMillis();
        // The queue is created before the threads because each thread keeps this reference.
        bitmapQueue = new LinkedList<>();

        threads = new ThreadAnalysis[2];
        // Started before the analysis threads, which each receive it.
        threadErrorImage = new ThreadErrorImage(dir);
        threadErrorImage.start();

        // Each thread gets the same start time, queue, GmxDelta, error thread and result map, plus
        // the crop size.
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new ThreadAnalysis(startTime, bitmapQueue, gmxDelta, threadErrorImage, reboundList);
            threads[i].setDaemon(true);
            threads[i].setImgSize(cropRect);
            threads[i].start();
        }
    }

    /**
     * In report mode nothing was captured, so it goes straight to saveMeasureResult; otherwise it
     * drains and stops the threads once and swaps the act button for the modify button.
     */
    public void stopMeasure() {
        if (!Const.IS_REPORT) {
            if (isFinish) {
                return;
            }
            isFinish = true;
            stopBackgroundThread();
            controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_STATE, Utils.getString(mContext, R.string.main_state_finished_measure));
            controllerCallback.setVisible(ControllerCallback.CALLBACK_TYPE.VISIBLE_ACT, View.GONE);
            // The listener moves to the modify button and is removed from the act button, so
            // further presses no longer stop or start anything.
            controllerCallback.setOnClickListener(ControllerCallback.CALLBACK_TYPE.CLICK_MODIFY, onClickListener);
            controllerCallback.setOnClickListener(ControllerCallback.CALLBACK_TYPE.CLICK_ACT, null);
            controllerCallback.setVisible(ControllerCallback.CALLBACK_TYPE.VISIBLE_MODIFY, View.VISIBLE);

            controllerCallback.process(ControllerCallback.CALLBACK_TYPE.STOP);
        } else {
            saveMeasureResult();
        }
    }

    /**
     * One tick of the pipeline, with each step gated by its flag; exceptions are printed so a
     * failing step does not end later ticks.
     */
    public void test() {
        try {
            /** Measure **/
            if (isMeasure) runnableMethod();

            /** QR Scan **/
            if (qrScan_able) qrScan();

            /** Rebound Algorithm **/
            if (imageChecker_able) {
                //Main Image Checker
                controllerCallback.guid(Controller.GUIDE_LEVEL.GUIDE_LEVEL_IMAGE);
                imageCheck();
            }

            if (pointChecker_able) {
                //Common Point Checker
                controllerCallback.guid(Controller.GUIDE_LEVEL.GUIDE_LEVEL_POINT);
                pointCheck();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At most once per second it starts a burst, adds one QR-area copy per call until there are
     * ten, and on the next call hands the ten to qr2TestScan.
     */
    void qrScan() {
        long time = System.currentTimeMillis();
        if (time - qrScan_time > 1000) {
            qrScan_time = time;
            isScanning = true;
        }
        if (isScanning) {
            if (scanBitmaps.size() < scanningSize) {
                Rect rect = Const.SCAN_AREA;
                // Each scan bitmap matches the size of Const.SCAN_AREA.
                Bitmap bitmap = Bitmap.createBitmap(rect.right - rect.left, rect.bottom - rect.top, Bitmap.Config.ARGB_8888);

                Rect bounds = new Rect(rect.left, rect.top, rect.right, rect.bottom);
                // The copy finishes later on the background handler; the bitmap is added to the
                // burst at once.
                PixelCopy.request(mSurface, bounds, bitmap, listener, mPixelCopyListenerHandler);
                scanBitmaps.add(bitmap);
            } else {
                try {
                    ArrayList<FeaturePoint> qrScanPoints = checker.qr2TestScan(scanBitmaps);
                    System.out.println(">>>>>> featurePoints " + qrScanPoints);
                    if (qrScanPoints == null) controllerCallback.scan(null);
                    else controllerCallback.scan(qrScanPoints);

                    // Cleared only after a successful scan; if the scan throws, the list is still
                    // cleared and a new burst starts on the next call.
                    isScanning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanBitmaps.clear();
            }
        }
    }

    /**
     * Records the QR result from outside and re-evaluates readiness.
     */
    public void setPassQR(boolean isPass) {
        isScannedQr = isPass;

        passTest();
    }

    /**
     * Enables the act button only when both conditions hold, and disables it when either fails;
     * isProcess keeps repeat calls from redoing the UI.
     */
    private void passTest() {
        if (!isProcess && (isCheckedDegree && isScannedQr)) {
            isProcess = true;
            controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_STATE, Utils.getString(mContext, R.string.main_state_ready_for_deflection_check));
            controllerCallback.setAble(ControllerCallback.CALLBACK_TYPE.ABLE_ACT, true);
        } else if ((!isCheckedDegree || !isScannedQr) && isProcess) {
            isProcess = false;
            controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_STATE, Utils.getString(mContext, R.string.main_state_ready_for_measure));
            controllerCallback.setAble(ControllerCallback.CALLBACK_TYPE.ABLE_ACT, false);
        }
    }

    /**
     * Adds one preview copy per call until there are 30, then runs imageChecker on the batch and,
     * on success, builds cropRect and turns on the point check.
     */
    void imageCheck() {
        if (bitmaps.size() < bitmapSize) {
            Bitmap bitmap = Bitmap.createBitmap(mPreviewSize.getWidth(), mPreviewSize.getHeight(), Bitmap.Config.ARGB_8888);
            Rect bounds = new Rect(mWindowSize[0], mWindowSize[1], mWindowSize[0] + mPreviewSize.getWidth(), mWindowSize[1] + mPreviewSize.getHeight());
            PixelCopy.request(mWindow, bounds, bitmap, listener, mPixelCopyListenerHandler);
            bitmaps.add(bitmap);
        } else {
            // Turned off before the check so later ticks stop collecting, whether or not it
            // succeeds.
            imageChecker_able = false;
            featurePoints = null;
            try {
                featurePoints = checker.imageChecker(bitmaps);
                if (featurePoints == null) {
                    Toast.makeText(mContext, "특징점 추출에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    // The point check needs the feature points; pressing the button again
                    // collects a new batch.
                } else {
                    // Each value is truncated separately; with offsets (0,100), point 0 at
                    // (50.7,20.2) and point 1 at (200,150), the rectangle is left 50, top 120,
                    // right 250, bottom 270.
                    cropRect = new Rect((int) featurePoints[0].x + mWindowSize[0],
                            (int) featurePoints[0].y + mWindowSize[1],
                            (int) featurePoints[0].x + (int) featurePoints[1].x + mWindowSize[0],
                            (int) featurePoints[0].y + (int) featurePoints[1].y + mWindowSize[1]
                    );
                    pointChecker_able = true;
                }
                // Empties the shared list for pointCheck; if imageChecker throws, the frames stay
                // until the next button press replaces the list.
                bitmaps.removeAll(bitmaps);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Collects a second batch of 30 preview copies, sets the common point from them and the
     * feature points, re-enables the button and stops GPS.
     */
    void pointCheck() {

        if (bitmaps.size() < bitmapSize) {
            Bitmap bitmap = Bitmap.createBitmap(mPreviewSize.getWidth(), mPreviewSize.getHeight(), Bitmap.Config.ARGB_8888);
            Rect bounds = new Rect(mWindowSize[0], mWindowSize[1], mWindowSize[0] + mPreviewSize.getWidth(), mWindowSize[1] + mPreviewSize.getHeight());
            PixelCopy.request(mWindow, bounds, bitmap, listener, mPixelCopyListenerHandler);
            bitmaps.add(bitmap);

        } else {
            try {
                pointChecker_able = false;
                gmxDelta.setCommonPoint(bitmaps, featurePoints);
                bitmaps.removeAll(bitmaps);

                controllerCallback.setAble(ControllerCallback.CALLBACK_TYPE.ABLE_ACT, true);
                controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_STATE, Utils.getString(mContext, R.string.main_state_finish_for_deflection_check));

                // Stopping GPS leads to the type 1 event that moves the controller into MEASURE.
                unregistGpsManager();

                measuring();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies one cropRect frame per call, queues it when the copy succeeds, and refreshes the time
     * and fail text about once per second.
     */
    private void runnableMethod() {
        Bitmap bitmap;
        try {
            // A new bitmap each call, because the queue keeps it until an analysis thread takes
            // it; its size is the crop width and height.
            bitmap = Bitmap.createBitmap((int) featurePoints[1].x, (int) featurePoints[1].y, Bitmap.Config.ARGB_8888);

            PixelCopy.OnPixelCopyFinishedListener onPixelCopyFinishedListener;

            onPixelCopyFinishedListener = copyResult -> {
                if (copyResult == PixelCopy.SUCCESS) {
                    // The callback runs on the background handler thread, so frame counting and
                    // queuing share the queue's lock.
                    synchronized (bitmapQueue) {
                        total_frame++;
                        bitmapQueue.add(bitmap);
                    }
                }
            };

            PixelCopy.request(mWindow, cropRect, bitmap, onPixelCopyFinishedListener, mPixelCopyListenerHandler);

            float time = (System.currentTimeMillis() - startTime) / 1000.0f;

            // For example, at 3.4 s with timer at 2.2 the text is refreshed and timer becomes 3.4.
            if ((time - timer) >= 1) {
                timer = time;
                String showTime = dayTime.format(new Date(System.currentTimeMillis() - startTime));

                fail_frame = threadErrorImage.getFailFrameCnt();
                // For example, 3 fails out of 120 gives 2.5, shown as "3/120 (2)"; with no frames,
                // 0/0 is NaN, which becomes 0 when cast.
                float value = ((float) fail_frame / (float) total_frame) * 100.0f;
                int i = (int) value;
                String showTxt = fail_frame + "/" + total_frame + " (" + Integer.toString(i) + ")";
                controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_TIME, showTime);
                controllerCallback.setText(ControllerCallback.CALLBACK_TYPE.TEXT_FAIL, showTxt);

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the location and the ordered rebound series, runs the analysis, falls back on
     * failure, and shows the result in a GraphView one second later.
     */
    private void saveMeasureResult() {
        MeasureResultData measureResultData = null;
        // Stays "-" when no location was received; otherwise it holds the Double coordinates.
        Object lat = "-";
        Object lon = "-";
        if (Const.CURRENT_LOC != null) {
            lat = Const.CURRENT_LOC.getLatitude();
            lon = Const.CURRENT_LOC.getLongitude();
        }
        // Cleared so a later test starts without this fix.
        Const.CURRENT_LOC = null;
        synchronized (reboundList) {
            // Two threads may add out of order; for example, keys 30, 10 and 20 add their values
            // in the order 10, 20, 30.
            TreeMap<Long, Float> treeMap = new TreeMap<>(reboundList);
            for (Long keySet : treeMap.keySet()) {
                reboundValues.add(treeMap.get(keySet));
            }
        }

        // Report mode shows the JSON file if one loads; otherwise it replaces the series with the
        // text file and goes through the normal analysis.
        if (Const.IS_REPORT) {

            measureResultData = readjson();

            if (measureResultData != null) {
                Looper mLooper = Looper.getMainLooper();
                MeasureResultData finalMeasureResultData = measureResultData;
                // The fragment is built and added on the main looper after one second.
                new Handler(mLooper).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        graphView = new GraphView();
                        graphView.setDataSet(finalMeasureResultData);
                        controllerCallback.addFragment(ControllerCallback.CALLBACK_TYPE.ADD_FRAG, graphView);
                    }
                }, 1000);
                return;
            }

            reboundValues = readtxt();
            Log.d(TAG, "reboundValues: " + reboundValues.size());
        } else {
            // The CSV gets the series, the common point, fps and a fails/frames string such as
            // "3/120".
            fail_frame = threadErrorImage.getFailFrameCnt();
            Utils.createReboundCSV(reboundValues, Const.DIR_PROJECT_AREA_PATH + "/" + (Const.PILE_NUMBER), gmxDelta.getCommonPoint(), fps, fail_frame + "/" + total_frame);
        }


        ArrayList<Float> penList; ArrayList<Object[]> reboundPerPenList;
        ArrayList<ArrayList<Float>> redList;
        // frame is the minimum series length, 240, for the fallback penetration estimate.
        int fileSize, frame = 240;
        DataAnalysis dataAnalysis = new DataAnalysis(Const.HAMMER_TYPE, fps);
        try {
            dataAnalysis.dataAnalysisProcess(reboundValues);

            redList = dataAnalysis.getReboundList();
            penList = dataAnalysis.getPenetrationList();
            Log.d(TAG, "penList " + penList.toString());
            reboundPerPenList = dataAnalysis.dataAnalysisForReboundPerPD(redList, penList);
            // The last argument true marks a full analysis result.
            measureResultData = new MeasureResultData(penList, reboundValues, redList, reboundPerPenList, startTime, lat, lon, true);
        } catch (Exception e) {
            redList = null;
            penList = new ArrayList<>();
            reboundPerPenList = null;
            e.printStackTrace();

            // On failure, for example 200 values with 300 frames captured clears the series and
            // alerts; 200 values with 100 frames clears it silently.
            fileSize = reboundValues.size();
            if (fileSize < frame) {
                reboundValues.clear();
                if (total_frame > frame)
                    controllerCallback.showAlert(Utils.getString(mContext, R.string.alert_fail_graph));
                measureResultData = new MeasureResultData(penList, reboundValues, startTime, lat, lon, false);
            } else {
                // Estimate the penetration from the last frames only
                List<Float> subList = reboundValues.subList(reboundValues.size() - frame, reboundValues.size());
                // Copied because subList is a view over reboundValues, which is also passed to the
                // result.
                ArrayList<Float> tempList = new ArrayList<>(subList);

                try {
                    // For example, with 1000 values only indices 760 to 999 are used; if this also
                    // fails, penList stays empty.
                    float fullFramePen = dataAnalysis.dataAnalysisForFullFramePenetration(tempList);
                    Log.d(TAG, "fullFramePen " + fullFramePen);
                    penList.add(fullFramePen);
                } catch (Exception eFullFrame) {
                    eFullFrame.printStackTrace();
                }
                measureResultData = new MeasureResultData(penList, reboundValues, startTime, lat, lon, false);
            }

        }

        Looper mLooper = Looper.getMainLooper();

        MeasureResultData finalMeasureResultData1 = measureResultData;
        new Handler(mLooper).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper, as the report-mode branch does.
                graphView = new GraphView();
                graphView.setDataSet(finalMeasureResultData1);
                controllerCallback.addFragment(ControllerCallback.CALLBACK_TYPE.ADD_FRAG, graphView);
            }
        }, 1000);

    }

    /**
     * PREPARATION sets up the UI and QR scanning, MEASURE starts the capture threads, and CLOSING
     * runs stopMeasure.
     */
    public enum TEST_STATE {
        PREPARATION, MEASURE, CLOSING
    }
    /**
     * Reads one number per line from Movies/<PILE_NUMBER_DSP>.txt; a missing file gives an empty
     * list, and a line that is not a number throws out of this method.
     */
    private ArrayList<Float> readtxt() {

        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/";

        BufferedReader bufferedReader;
        ArrayList<String> ReadTxtList = new ArrayList<String>();
        ArrayList<Float> floatList = new ArrayList<>();

        File textFile = new File(dirPath, Const.PILE_NUMBER_DSP + ".txt");

        try {
            FileReader filereader = new FileReader(textFile);
            bufferedReader = new BufferedReader(filereader);
            String line = "";

            while ((line = bufferedReader.readLine()) != null) {
                ReadTxtList.add(line);
            }
            bufferedReader.close();
            filereader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < ReadTxtList.size(); i++) {
            String c = ReadTxtList.get(i);
            floatList.add(Float.parseFloat(c));
        }

        return floatList;

    }
    /**
     * Builds report data from Movies/<PILE_NUMBER_DSP>.json and also overwrites shared Const
     * values and the lastMeasure property; a missing file or any parse failure returns null.
     */
    private MeasureResultData readjson() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/";
        String jsonFileName = Const.PILE_NUMBER_DSP + ".json";
        File jsonFile = new File(dirPath, jsonFileName);
        
        if (!jsonFile.exists()) {
            Log.e(TAG, "readjson: file not found - " + jsonFile.getAbsolutePath());
            return null;
        }
        
        try {
            // 파일 읽기
            StringBuilder stringBuilder = new StringBuilder();
            FileReader filereader = new FileReader(jsonFile);
            BufferedReader bufferedReader = new BufferedReader(filereader);
            String line = "";
            
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, which keeps JSON valid because newlines are
                // only whitespace there.
                stringBuilder.append(line);
            }
            bufferedReader.close();
            filereader.close();
            
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            
            // 프로젝트 정보
            String projectName = jsonObject.optString("projectName", Const.DIR_PROJECT_NAME);
            String projectArea = jsonObject.optString("projectArea", Const.DIR_PROJECT_AREA);
            String pileNumber = jsonObject.optString("pileNumber", Const.PILE_NUMBER_DSP);
            String pileType = jsonObject.optString("pileType", "");
            String pileLength = jsonObject.optString("pileLength", "");
            String hammerType = jsonObject.optString("hammerType", "");
            String hammerWeight = jsonObject.optString("hammerWeight", "");
            String dropHeight = jsonObject.optString("dropHeight", "");
            String standardAvgSet = jsonObject.optString("standardAvgSet", "0");
            String supervisor = jsonObject.optString("supervisor", "");
            // The superintendent falls back to the supervisor value when absent.
            String superintendent = jsonObject.optString("superintendent", supervisor);
            String latitude = jsonObject.optString("latitude", "-");
            String longitude = jsonObject.optString("longitude", "-");
            String testDate = jsonObject.optString("testDate", "");
            String testTime = jsonObject.optString("testTime", "");
            
            // penetrationData
            JSONArray penetrationDataArray = jsonObject.optJSONArray("penetrationData");
            ArrayList<Float> penList = new ArrayList<>();
            if (penetrationDataArray != null) {
                for (int i = 0; i < penetrationDataArray.length(); i++) {
                    // Entries that are not numbers become 0.
                    penList.add((float) penetrationDataArray.optDouble(i, 0));
                }
            }
            
            // reboundData
            JSONArray reboundDataArray = jsonObject.optJSONArray("reboundData");
            ArrayList<Float> reboundList = new ArrayList<>();
            if (reboundDataArray != null) {
                for (int i = 0; i < reboundDataArray.length(); i++) {
                    reboundList.add((float) reboundDataArray.optDouble(i, 0));
                }
            }
            
            // 전역 변수 설정
            Const.setProjectName(projectName);
            Const.setProjectArea(projectArea);
            // Both the stored and the displayed pile number take the file's value.
            Const.PILE_NUMBER = pileNumber;
            Const.PILE_NUMBER_DSP = pileNumber;
            Const.SUPERVISOR = supervisor;
            Const.SUPERINTENDENT = superintendent;
            Const.HAMMER_TYPE = parseHammerType(hammerType);
            
            // 디렉토리 생성
            Utils.chkExitsDirectory(new File(Const.DIR_PROJECT_AREA_PATH), true);
            
            // lastMeasure 형식으로 저장
            String lastMeasureValue = pileNumber + "," + pileType + "," + pileLength + "," + penList.size() + "," +
                    hammerType + "," + hammerWeight + "," + dropHeight + "," + standardAvgSet + "," + Integer.toString(penList.size());
            Utils.writeToProperty(Const.DIR_PROJECT_AREA_PATH, "lastMeasure", lastMeasureValue);
            
            // Object 타입으로 lat/lon 처리
            Object lat = "-";
            Object lon = "-";
            // Coordinates are parsed only when both are present; a value that is not a number
            // throws and the method returns null.
            if (!"-".equals(latitude) && !"-".equals(longitude)) {
                lat = Double.parseDouble(latitude);
                lon = Double.parseDouble(longitude);
            }
            
            // redList와 reboundPerPenList는 빈 배열
            ArrayList<ArrayList<Float>> redList = new ArrayList<>();
            ArrayList<Float> reboundPerPenList = new ArrayList<>();
            
            // MeasureResultData 생성
            MeasureResultData measureResultData = new MeasureResultData(penList, reboundList, redList, reboundPerPenList, 
                    System.currentTimeMillis(), lat, lon, !penList.isEmpty());
            
            // 날짜와 시간 설정
            if (!testDate.equals("")) {
                measureResultData.testDate = testDate;
            }
            if (!testTime.equals("")) {
                measureResultData.testTime = testTime;
            }
            
            return measureResultData;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Matching ignores case and checks "assist" before "hyd", so "Hydraulic Assist" gives ASSIST;
     * null or anything else gives DROP.
     */
    private int parseHammerType(String hammerTypeStr) {
        if (hammerTypeStr == null) return Const.HAMMER_TYPE_DROP;
        hammerTypeStr = hammerTypeStr.toLowerCase();
        if (hammerTypeStr.contains("assist") || hammerTypeStr.contains("어시스트")) {
            return Const.HAMMER_TYPE_ASSIST;
        } else if (hammerTypeStr.contains("hyd") || hammerTypeStr.contains("유압")) {
            return Const.HAMMER_TYPE_HYD;
        }
        return Const.HAMMER_TYPE_DROP;
    }
    private GpsEventListener gpsEventListener = new GpsEventListener() {
        @Override
        public void onChangeLocation(Location location) {
            if (location != null) {
                // Keeps the last non-null fix for saveMeasureResult, which reads and clears it.
                Const.CURRENT_LOC = location;
            }
        }

        @Override
        public void onGps(int type, double[] pos) {
            // GPS stopped: close the progress dialog and begin measuring
            if (type == 1) {
                // Relies on progressDlg having been created by unregistGpsManager.
                if (progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
                setState(TesterController.TEST_STATE.MEASURE);

            }
        }
    };

    /**
     * Shared by the QR and check copies; the result is ignored and the bitmaps are read later from
     * their lists.
     */
    PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
        @Override
        public void onPixelCopyFinished(int result) {

        }
    };
}
