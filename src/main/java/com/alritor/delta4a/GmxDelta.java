/*
 * Calibration and per-frame measurement share three fields. setCommonPoint runs once on whole
 * camera frames and a crop box; it fixes the code's size, the centre point in crop coordinates,
 * and that point's reference height in the code's plane. fullFrameCalcDisplacement then takes gray
 * crops of the same box and subtracts from that height. Both reach the code through decode, which
 * reads it with FinderPatternChecker, and through corners, which adds the fourth corner
 * Matrix.transForm takes. setCommonPoint must have succeeded before any displacement or
 * getCommonPoint call.
 */
package com.alritor.delta4a;

import android.graphics.Bitmap;

import com.alritor.delta4a.checker.FinderPatternChecker;
import com.alritor.delta4a.image.ImageProcess;
import com.alritor.delta4a.math.Matrix;
import com.alritor.delta4a.vo.FeaturePoint;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;

/**
 * Measures how far the QR code on the pile has moved, in mm, from where it stood when the common
 * point was fixed. The common point is the QR's centre in the crop at that time; in each frame it
 * is mapped into the QR's own plane, so its shift there is the pile's movement (downward positive).
 */
public class GmxDelta {
    /**
     * In crop coordinates, not frame coordinates, since both calibration and measurement decode
     * crops.
     */
    private FeaturePoint commonPoint;
    /**
     * Read from the leading number of the code's text; every frame that decodes overwrites it, so
     * the last one found wins.
     */
    private int qrSizeMm;
    private double referenceY;

    /**
     * crop is {top-left of the crop box in the frame, (width, height)}. The finder patterns are
     * averaged over the frames in which the code is found; throws if it is found in none.
     */
    public void setCommonPoint(ArrayList<Bitmap> frames, FeaturePoint[] crop) throws Exception {
        ImageProcess imageProcess = new ImageProcess();
        // Running sums of x and y for the three finder patterns, in the order bottom-left,
        // top-left, top-right.
        double[] sum = new double[6];
        int found = 0;

        for (Bitmap frame : frames) {
            int x = (int) crop[0].x, y = (int) crop[0].y;
            // Clamps the crop to the frame's edge: with a frame 1080 wide, x at 900 and a crop
            // width of 300, width becomes 180. If x or y lies beyond the frame, width or height is
            // not positive and createBitmap throws.
            int width = Math.min((int) crop[1].x, frame.getWidth() - x);
            int height = Math.min((int) crop[1].y, frame.getHeight() - y);
            Bitmap cropped = Bitmap.createBitmap(frame, x, y, width, height);
            Result result = decode(imageProcess.rgbToGray(cropped), width, height);
            if (result == null) continue;

            // A text such as "150_P1" gives 150. A text not starting with a number throws
            // NumberFormatException out of this method, since only decoding failures are skipped.
            qrSizeMm = Integer.parseInt(result.getText().split("_")[0]);
            ResultPoint[] points = result.getResultPoints();
            for (int i = 0; i < 3; i++) {
                sum[i * 2] += points[i].getX();
                sum[i * 2 + 1] += points[i].getY();
            }
            found++;
        }
        if (found == 0) throw new Exception("QR code not found in any frame");

        // The centres are averaged before the corners are built, which smooths per-frame jitter;
        // with three good frames each sum is divided by 3.
        ResultPoint[] corners = corners(new ResultPoint((float) (sum[0] / found), (float) (sum[1] / found)),
                new ResultPoint((float) (sum[2] / found), (float) (sum[3] / found)),
                new ResultPoint((float) (sum[4] / found), (float) (sum[5] / found)));
        // The centre of the code: the middle of the bottom-left to top-right diagonal.
        commonPoint = new FeaturePoint((corners[0].getX() + corners[2].getX()) / 2.0, (corners[0].getY() + corners[2].getY()) / 2.0);
        // Element 4 of the transform's result is read as the common point in the code's plane; its
        // y here is the zero of every later displacement.
        referenceY = Matrix.transForm(corners, commonPoint, qrSizeMm)[4].y;
    }

    /**
     * Returns a new array on each call; throws NullPointerException until setCommonPoint has
     * succeeded.
     */
    public double[] getCommonPoint() {
        return new double[]{commonPoint.x, commonPoint.y};
    }

    /**
     * gray is the crop of one frame, width x height. Item 0 is the displacement in mm, or
     * Float.MIN_VALUE when the code is not found or its transform is rejected.
     */
    public ArrayList<Float> fullFrameCalcDisplacement(byte[] gray, int width, int height) {
        float displacement = Float.MIN_VALUE;
        Result result = decode(gray, width, height);
        if (result != null) {
            ResultPoint[] points = result.getResultPoints();
            try {
                // The common point fixed at calibration is mapped through this frame's corners, so
                // when the code moves in the crop, the point's position in the code's plane shifts
                // the other way.
                FeaturePoint mapped = Matrix.transForm(corners(points[0], points[1], points[2]), commonPoint, qrSizeMm)[4];
                // A mapped y below the reference gives a positive value: reference 75 and mapped
                // 71 give 4.
                displacement = (float) (referenceY - mapped.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayList<Float> list = new ArrayList<>();
        list.add(displacement);
        return list;
    }

    /**
     * Frames per second over the measurement; 0 when no time has passed.
     */
    public int getFPS(long elapsedMs, int frames) {
        if (elapsedMs <= 0) return 0;
        // For example, 480 frames in 2000 ms gives round(240.0) = 240.
        return Math.round(frames * 1000f / elapsedMs);
    }

    /**
     * The finder patterns' centres (bottom-left, top-left, top-right) and the corner completing
     * their parallelogram, the order Matrix.transForm takes.
     */
    private static ResultPoint[] corners(ResultPoint bottomLeft, ResultPoint topLeft, ResultPoint topRight) {
        // Parallelogram rule, bottom-right = top-right - top-left + bottom-left: with top-left
        // (0,0), top-right (10,0) and bottom-left (0,10) it is (10,10).
        ResultPoint bottomRight = new ResultPoint(topRight.getX() - topLeft.getX() + bottomLeft.getX(),
                topRight.getY() - topLeft.getY() + bottomLeft.getY());
        return new ResultPoint[]{bottomLeft, topLeft, topRight, bottomRight};
    }

    private static Result decode(byte[] gray, int width, int height) {
        // The bytes are read as a plain luminance plane of width x height, row by row with no
        // offset, so gray must hold at least width*height bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false);
        try {
            // Any failure to find or read the code, including runtime errors from the detector,
            // becomes null, so callers only test for null.
            return new FinderPatternChecker(new BinaryBitmap(new HybridBinarizer(source))).decodeScan(null);
        } catch (Exception e) {
            return null;
        }
    }
}
