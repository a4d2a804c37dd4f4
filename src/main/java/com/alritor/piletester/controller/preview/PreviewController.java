/*
 * start builds the TextureView and hands it to the host through the callback. Once Android creates
 * its SurfaceTexture, the listener sizes the buffer to the camera's output, wraps it in a Surface
 * and reports OK_PREVIEW; only then does getSurface return something the camera can draw into. The
 * surface goes back to null when the texture is destroyed, so callers must check it again after
 * that.
 */
package com.alritor.piletester.controller.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.Window;
import android.widget.FrameLayout;

import com.alritor.piletester.controller.ControllerCallback;
import com.alritor.piletester.util.Const;

/**
 * Shows the camera preview in a TextureView of PREVIEW_WIDTH x PREVIEW_HEIGHT. The view is drawn
 * into the activity's window, so PixelCopy from the window sees the preview frames.
 */
public class PreviewController {
    private Context mContext;
    private ControllerCallback mControllerCallback;
    private TextureView mTextureView;
    private Surface mSurface;

    public PreviewController(Context context, ControllerCallback cb) {
        mContext = context;
        mControllerCallback = cb;
    }

    /**
     * Must run on the UI thread. OK_PREVIEW is reported once the preview's surface exists.
     */
    public void start() {
        // A fresh view is made on each call, and a second start replaces the reference to the
        // first one.
        mTextureView = new TextureView(mContext);
        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(Const.PREVIEW_WIDTH, Const.PREVIEW_HEIGHT));
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        mControllerCallback.addView(ControllerCallback.CALLBACK_TYPE.ADD_VIEW, mTextureView);
    }

    public Window getWindow() {
        // The context must be an Activity; otherwise this throws ClassCastException.
        return ((Activity) mContext).getWindow();
    }

    /**
     * The preview's top-left corner in the window, as {x, y}.
     */
    public int[] getWindowSize() {
        int[] location = new int[2];
        // Reads the view's current position, so the value is only right once the view has been
        // laid out.
        mTextureView.getLocationInWindow(location);
        return location;
    }

    public Surface getSurface() {
        return mSurface;
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The camera writes frames of CAMERA_WIDTH x CAMERA_HEIGHT, scaled into the view.
            surfaceTexture.setDefaultBufferSize(Const.CAMERA_WIDTH, Const.CAMERA_HEIGHT);
            // Made only here, so getSurface returns null until this callback has run.
            mSurface = new Surface(surfaceTexture);
            mControllerCallback.process(ControllerCallback.CALLBACK_TYPE.OK_PREVIEW);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            mSurface = null;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
}
