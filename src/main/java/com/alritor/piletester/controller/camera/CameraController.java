/*
 * Checks that the first back-facing camera can run constrained high-speed capture, then streams
 * preview frames from it and reports each new frame to a ControllerCallback. The constructor runs
 * the checks at once and reports failure through showAlert or success through process(NOT_ERROR).
 * start() launches a daemon handler thread and opens the camera asynchronously. Its onOpened
 * callback builds a preview request aimed at mSurface, creates a high-speed session, and sets a
 * repeating burst whose capture callback sends SEND_FRAME for each newer frame number. stop()
 * stops the burst, closes the session and the device under a one-permit semaphore shared with
 * openCamera, and then ends the thread, while a CLOSING state keeps late callbacks silent.
 */
package com.alritor.piletester.controller.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.alritor.piletester.controller.ControllerCallback;
import com.alritor.piletester.util.Const;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraController {

    /**
     * Log tag used by openCamera and closeCamera.
     */
    private static final String TAG = "ContentValues";

    private Context mContext;
    private ControllerCallback mControllerCallback;

    //for camera preview
    private CameraManager mSCameraManager;
    private CameraDevice mSCameraDevice;
    private CameraConstrainedHighSpeedCaptureSession mSCameraSession;
    private String mCameraId;
    /**
     * Has one permit. openCamera takes it with a 3 s timeout, and whichever device callback fires
     * first gives it back. closeCamera blocks on it, so a close waits until a pending open has
     * reported.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    private Handler mCameraListenerHandler;
    private HandlerThread mCameraListenerHandlerThread;
    private Surface mSurface;
    private CameraCharacteristics mCharacteristics;
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * The device and session callbacks check for CLOSING and return early without alerting.
     * openCamera resets this to IDLE on every start.
     */
    private CAMERA_STATE mState = CAMERA_STATE.IDLE;


    public CameraController(Context context, ControllerCallback cb){
        mContext = context;
        mControllerCallback = cb;
        // The checks run inside the constructor and report through cb, so the callback must be
        // ready to handle alerts before construction returns.
        checkRequiredFeatures();
    }

    public enum CAMERA_STATE{
        IDLE, PREPARATION, MEASURE, CLOSING
    }
    private CAMERA_STATE getState(){
        return mState;
    }
    public synchronized void setState(CAMERA_STATE state){
        mState = state;
    }

    /**
     * Must be called before start(), because onOpened adds mSurface as the preview request's
     * target and session output.
     */
    public void setSurface(Surface surface){
        mSurface = surface;
    }


    public void start(){
        openCamera();
    }

    /**
     * The order matters. Repeating stops first, then closeCamera takes the lock and closes the
     * session before the device. The handler thread goes last, because the camera callbacks are
     * delivered on it.
     */
    public void stop(){
        stopSession();
        closeCamera();
        stopBackgroundThread();
    }



    /**
     * Check required features and constraints.
     * Camera need to support HighSpeedCaptureSession and has the following features.
     * 1. AF_MODE_CONTINUOUS_PICTURE
     * 2. Support Resolution : CAMERA_WIDTH * CAMERA_HEIGHT
     * 3. Support Fps : TARGET_FPS_RANGE
     */
    private void checkRequiredFeatures() {


        try {
            mCameraId = null;

            // Get available cameras
            mSCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

            StreamConfigurationMap _config = null;
            // Takes the first camera that reports LENS_FACING_BACK and stops looking. Its stream
            // configuration map is then used for the resolution and fps checks.
            for(String cameraId : mSCameraManager.getCameraIdList()){
                CameraCharacteristics cameraCharacteristics = mSCameraManager.getCameraCharacteristics(cameraId);
                int cOrientation = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (cOrientation == CameraCharacteristics.LENS_FACING_BACK){
                    mCameraId = cameraId;
                    mCharacteristics = mSCameraManager.getCameraCharacteristics(mCameraId);
                    _config = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    break;
                }
            }

            System.out.println("카메라 정보  : " + _config);

            // With no back camera, _config stays null, so this early return is what keeps the
            // later checks from reading it.
            if (mCameraId == null) {
                mControllerCallback.showAlert("No back-facing camera exist.");
                return;
            }

            //Check af_mode
            int[] availableAfModes = mCharacteristics
                    .get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            // This alerts but does not return. The resolution and fps checks still run, and
            // NOT_ERROR can still be sent.
            if (!contains(availableAfModes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                mControllerCallback.showAlert("Required AF mode is not supported.");
            }

            //Check proper resolution
            Size targetResolution = new Size(Const.CAMERA_WIDTH, Const.CAMERA_HEIGHT);
            boolean resolution_check = false;
            // Only the high-speed video sizes are searched, not the ordinary output sizes, because
            // the session used later is a constrained high-speed one.
            for (Size resolution : _config.getHighSpeedVideoSizes()) {
                if (resolution.equals(targetResolution)) {
                    resolution_check = true;
                }
            }
            if (!resolution_check) {
                mControllerCallback.showAlert("Required resoulution is not supported.");
                return;
            }

            //Check proper fps
            boolean terget_fps_check = false;
            for (Range<Integer> range : _config.getHighSpeedVideoFpsRanges()) {
                // Range.equals needs both bounds to match exactly. A wider advertised range that
                // merely contains TARGET_FPS_RANGE does not count.
                if (range.equals(Const.TARGET_FPS_RANGE)) {
                    terget_fps_check = true;
                }
            }
            if (!terget_fps_check) {
                mControllerCallback.showAlert("Required fps is not supported.");
                return;
            }

        } catch (CameraAccessException e) {
            // Any camera access failure during the checks ends in this one generic alert, and
            // success is not reported.
            mControllerCallback.showAlert("Required featurese is not supported");
            return;
        }
        // Reached only when no check returned early.
        mControllerCallback.process(ControllerCallback.CALLBACK_TYPE.NOT_ERROR);


    }

    /**
     * Linear scan of the advertised mode constants. Returns true on the first equal entry.
     */
    private boolean contains(int[] modes, int mode) {
        for (int i : modes) {
            if (i == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * The thread is a daemon, so it does not keep the process alive. The Handler built on its
     * looper receives the device, session and capture callbacks.
     */
    private void startBackgroundThread() {
        mCameraListenerHandlerThread = new HandlerThread("Background Camera Thread");
        mCameraListenerHandlerThread.setDaemon(true);
        mCameraListenerHandlerThread.start();
        mCameraListenerHandler = new Handler(mCameraListenerHandlerThread.getLooper());
    }

    private void stopBackgroundThread() {

        if(mCameraListenerHandlerThread != null){
            // quitSafely lets messages already queued finish, and join waits for the thread to
            // end. The fields are cleared only after join returns, so an interrupt leaves them
            // set.
            mCameraListenerHandlerThread.quitSafely();
            try {
                mCameraListenerHandlerThread.join();
                mCameraListenerHandlerThread = null;
                mCameraListenerHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the camera-open sequence: reset state, start the thread, take the lock, fetch the
     * manager, and request the device with callbacks on the background handler.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            setState(CAMERA_STATE.IDLE);
            startBackgroundThread();

            // On a 3 s timeout this only alerts and returns. The background thread started above
            // is left running until stop().
            if (!mCameraOpenCloseLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                mControllerCallback.showAlert("Camera open timeout.");
                return;
            }
            // closeCamera drops the manager, so a start after stop fetches it again.
            mSCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // Each callback releases the lock before anything else, so closeCamera can proceed
            // even when the state is CLOSING and the callback returns early.
            mSCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onDisconnected(CameraDevice device) {
                    mCameraOpenCloseLock.release();
                    if( getState() == CAMERA_STATE.CLOSING )
                        return;
                    mControllerCallback.showAlert("Camera disconnected.");
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    mCameraOpenCloseLock.release();
                    if( getState() == CAMERA_STATE.CLOSING )
                        return;
                    mControllerCallback.showAlert("Error while camera open. " + device.getId() + "  " + error);
                }

                @Override
                public void onOpened(CameraDevice device) {
                    mCameraOpenCloseLock.release();
                    if( getState() == CAMERA_STATE.CLOSING )
                        return;
                    // The device must be stored before setupPreviewbuild, which creates its
                    // request and session from mSCameraDevice.
                    mSCameraDevice = device;
                    setupPreviewbuild();
                    // OPEN_SUCCESS is sent as soon as the session creation has been requested. The
                    // session itself is configured later, in connectPreivew's onConfigured.
                    mControllerCallback.process(ControllerCallback.CALLBACK_TYPE.OPEN_SUCCESS);
                }
            }, mCameraListenerHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Cannot open the camera.", e);
            mControllerCallback.showAlert("Cannot open the camera.");
        } catch (InterruptedException e) {
            // An interrupt while waiting for the lock is rethrown unchecked, so start() can throw.
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    private void closeCamera() {
        try {
            // Waits with no timeout, so this blocks until an in-flight open has delivered one of
            // its callbacks.
            mCameraOpenCloseLock.acquire();

            // The session is closed before its device. Both references are then cleared, so a
            // later stop() skips them.
            if (null != mSCameraSession) {
                mSCameraSession.close();
                mSCameraSession = null;
            }

            if (null != mSCameraDevice) {
                mSCameraDevice.close();
                mSCameraDevice = null;
            }
            mSCameraManager = null;
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Builds one preview request: the fixed fps range for auto-exposure, continuous-picture AF,
     * auto white balance, AE unlocked, lens shading map output off and the AF trigger idle. It
     * then opens the session on the same surface.
     */
    private void setupPreviewbuild() {
        try {
            mPreviewBuilder = mSCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(mSurface);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Const.TARGET_FPS_RANGE);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
            // In camera2's diopter units, 0.0f means focus at infinity.
            mPreviewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
            mPreviewBuilder.set(CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE, CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE_OFF);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

            connectPreivew(mSurface);
        }catch (CameraAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a constrained high-speed session whose only output is the given surface. The builder
     * must already exist, so this depends on setupPreviewbuild having run.
     */
    public void connectPreivew(Surface surface){
        mPreviewBuilder.addTarget(surface);
        List<Surface> list = Arrays.asList(surface);
        try {
            mSCameraDevice.createConstrainedHighSpeedCaptureSession(
                    list,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(
                                CameraCaptureSession session) {
                            // A session that arrives while closing, or with no camera id, is
                            // ignored and never stored, so no burst is started on it.
                            if( getState() == CAMERA_STATE.CLOSING )
                                return;
                            if(mCameraId == null)
                                return;

                            // A constrained high-speed capture session delivers this subtype here,
                            // and createHighSpeedRequestList is only available on it.
                            mSCameraSession = (CameraConstrainedHighSpeedCaptureSession) session;
                            createRepeatingBurst();
                        }
                        @Override
                        public void onConfigureFailed(
                                CameraCaptureSession session) {
                            if( getState() != CAMERA_STATE.CLOSING )
                                mControllerCallback.showAlert("Fail to create camera capture session.");
                            return;
                        }
                    },  mCameraListenerHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void createRepeatingBurst(){
        try {
            // Expands the single preview request into the batch list a high-speed session
            // requires. setRepeatingBurst then replays that list until stopRepeating.
            List<CaptureRequest> mPreviewBuilderBurst = mSCameraSession.createHighSpeedRequestList(mPreviewBuilder.build());
            mSCameraSession.setRepeatingBurst(mPreviewBuilderBurst, mSessionCaptureCallback, mCameraListenerHandler);
        } catch (CameraAccessException e) {
            mControllerCallback.showAlert("Preview can't start");
        }
    }

    /**
     * Only halts the repeating burst. The session object stays open until closeCamera.
     */
    private void stopSession(){
        try {
            if(mSCameraSession!=null){
                mSCameraSession.stopRepeating();
            }
        }catch (CameraAccessException e){
            mControllerCallback.showAlert("Fail to stop preview.");
        }
    }

    //for receive preview frames
    private CameraCaptureSession.CaptureCallback mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        // Highest frame number already reported, starting at 0. Results numbered at or below it
        // are dropped, so results for frames 5, 7, 6 report only 5 and 7. It is held for as long
        // as the controller exists.
        long last_process_frame_number = 0;

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            if(result.getFrameNumber() <= last_process_frame_number)
                return;
            last_process_frame_number = result.getFrameNumber();
            // Only the event type is passed; no image or capture result goes with it.
            mControllerCallback.process(ControllerCallback.CALLBACK_TYPE.SEND_FRAME);
       }
    };




}
