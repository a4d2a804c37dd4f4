/*
 * Three checks on the QR pipeline, using synthetic frames. The first covers the scan that locates
 * the code and its size. The second covers calibration and frame-by-frame displacement through
 * GmxDelta, together with the analysis and error-image threads. The third covers the gray
 * conversion's contrast stretch. Every frame renders a known code at a known pixel position, so
 * each expected value follows from MODULE and the offsets.
 */
package com.alritor.delta4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.alritor.delta4a.checker.Checker;
import com.alritor.delta4a.vo.FeaturePoint;
import com.alritor.piletester.controller.draw.DrawQrScanner;
import com.alritor.piletester.controller.tester.ThreadAnalysis;
import com.alritor.piletester.controller.tester.ThreadErrorImage;
import com.alritor.piletester.util.Const;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

/**
 * A 150 mm QR code of version 2 (25 modules of 12 px, so 0.5 mm a pixel) drawn by ZXing's own
 * writer, found and followed the way the measurement does.
 */
@RunWith(RobolectricTestRunner.class)
public class QrMeasurementTest {
    private static final int MODULE = 12;
    /**
     * 150 mm over 25 modules of 12 px, which is 300 px: 0.5 mm a pixel.
     */
    private static final float MM_PER_PX = 150f / (25 * MODULE);

    /**
     * A light frame with the code's top-left corner at (left, top), or no code when left is
     * negative; grays vary a little, as a camera's do.
     */
    private static Bitmap frame(int width, int height, int left, int top) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.QR_VERSION, 2);
        hints.put(EncodeHintType.MARGIN, 0);
        // Version 2 is 25 x 25 modules; with no margin and a requested size of 25, the matrix has
        // one cell a module, so matrix.get reads modules directly. The text "150_P1" gives
        // GmxDelta a size of 150 mm.
        BitMatrix matrix = new QRCodeWriter().encode("150_P1", BarcodeFormat.QR_CODE, 25, 25, hints);
        // The generator is seeded anew on each call, so every frame drawn with the same arguments
        // has identical noise.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = (x - left) / MODULE, my = (y - top) / MODULE;
                // The x >= left and y >= top checks are needed because integer division rounds
                // toward zero: x = left - 5 would otherwise fall in module 0.
                boolean dark = left >= 0 && x >= left && y >= top && mx < 25 && my < 25 && matrix.get(mx, my);
                // Dark pixels fall in 30..69 and light ones in 190..229, so the two ranges never
                // overlap.
                int gray = (dark ? 30 : 190) + random.nextInt(40);
                pixels[y * width + x] = Color.rgb(gray, gray, gray);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static ArrayList<Bitmap> frames(int count, int width, int height, int left, int top) throws Exception {
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) frames.add(frame(width, height, left, top));
        return frames;
    }

    @Test
    public void qrScanFindsTheCodesCornersAndSize() throws Exception {
        int width = Const.SCAN_AREA.width(), height = Const.SCAN_AREA.height();
        // The code sits at (150, 300) in frames the size of the scan area, at the same place in
        // all three.
        ArrayList<FeaturePoint> found = new Checker().qr2TestScan(frames(3, width, height, 150, 300));

        assertEquals(6, found.size());
        // Item 4 carries the size in mm read from the code's text in x.
        assertEquals(150, found.get(4).x, 0);
        // Top-left to top-right finder pattern: 18 modules.
        assertEquals(18 * MODULE, found.get(4).y, 1);
        // Corner 0 is the top-left finder pattern (3.5 modules in) moved out by half that distance.
        assertEquals(150 + 3.5 * MODULE - 9 * MODULE, found.get(0).x, 1.5);
        // Expected corner: 150 + 42 - 108 = 84 in x, and 300 + 42 - 108 = 234 in y.
        assertEquals(300 + 3.5 * MODULE - 9 * MODULE, found.get(0).y, 1.5);

        // The scanner overlay draws the corners in view coordinates, as often as it is asked,
        // and leaves the found points as they are.
        double cornerX = found.get(0).x;
        // The listener does nothing; only drawing is exercised.
        DrawQrScanner scanner = new DrawQrScanner(RuntimeEnvironment.getApplication(), (level, distance) -> { });
        scanner.init(540, 960);
        scanner.setFeaturePoints(found);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Const.PREVIEW_WIDTH, Const.PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888));
        scanner.onDraw(canvas);
        scanner.onDraw(canvas);
        assertEquals(cornerX, found.get(0).x, 0);

        // Frames without any code make the scan return null, not an empty list.
        assertNull(new Checker().qr2TestScan(frames(3, width, height, -1, 0)));
    }

    @Test
    public void displacementFollowsThePileDownwardInMillimetres() throws Exception {
        // The OpenCV native library is loaded before any image check runs.
        System.loadLibrary("opencv_java");
        int width = Const.PREVIEW_WIDTH, height = Const.PREVIEW_HEIGHT, left = 440, top = 600;
        FeaturePoint[] crop = new Checker().imageChecker(frames(3, width, height, left, top));
        assertNotNull(crop[0]);
        // The crop box must start above and to the left of the code, so the whole code lies inside
        // it.
        assertTrue(crop[0].x < left && crop[0].y < top);

        GmxDelta gmxDelta = new GmxDelta();
        gmxDelta.setCommonPoint(frames(3, width, height, left, top), crop);
        double[] commonPoint = gmxDelta.getCommonPoint();
        // The code's centre is 12.5 modules, 150 px, in from its corner: 440 + 150 = 590 in the
        // frame, less the crop's x.
        assertEquals(left + 12.5 * MODULE - crop[0].x, commonPoint[0], 2);

        int cropWidth = (int) crop[1].x, cropHeight = (int) crop[1].y;
        // Only rgbToGray is used from this instance, so no queue, error writer or list is given.
        ThreadAnalysis analysis = new ThreadAnalysis(0, null, gmxDelta, null, null);
        float previous = -Float.MAX_VALUE;
        // Shifts of 0, 8, 16 and 24 px move the code down and should read 0, 4, 8 and 12 mm.
        for (int shift = 0; shift <= 24; shift += 8) {
            Bitmap cropped = Bitmap.createBitmap(frame(width, height, left, top + shift), (int) crop[0].x, (int) crop[0].y, cropWidth, cropHeight);
            byte[] gray = new byte[cropWidth * cropHeight];
            // The crop is converted by the same routine the analysis thread uses, so it is
            // measured as the app would measure it.
            analysis.rgbToGray(cropped, new int[256], new int[256], new int[gray.length], new int[gray.length], gray);

            float displacement = gmxDelta.fullFrameCalcDisplacement(gray, cropWidth, cropHeight).get(0);
            assertEquals(shift * MM_PER_PX, displacement, 0.5);
            // Each reading must be strictly larger than the one before, so downward motion reads
            // as growing displacement.
            assertTrue(displacement > previous);
            previous = displacement;
        }

        byte[] blank = new byte[cropWidth * cropHeight];
        // An all-black crop holds no code, so the not-found marker comes back exactly.
        assertEquals(Float.MIN_VALUE, gmxDelta.fullFrameCalcDisplacement(blank, cropWidth, cropHeight).get(0), 0);

        // As TesterController.startMeasure joins them: a crop without the code, among good ones,
        // is counted as failed and written gray, at the crop's size, to the pile's error folder.
        File errorDir = Files.createTempDirectory("P1_error").toFile();
        ThreadErrorImage errorImage = new ThreadErrorImage(errorDir.getPath());
        Queue<Bitmap> queue = new LinkedList<>();
        Map<Long, Float> reboundList = new HashMap<>();
        // The thread drains the queue and fills the rebound map in the background, and hands
        // failed crops to errorImage.
        ThreadAnalysis thread = new ThreadAnalysis(0, queue, gmxDelta, errorImage, reboundList);
        thread.setImgSize(new Rect(0, 0, cropWidth, cropHeight));
        // Good, missing, good: exactly one crop must fail.
        for (int codeLeft : new int[]{left, -1, left}) {
            queue.add(Bitmap.createBitmap(frame(width, height, codeLeft, top), (int) crop[0].x, (int) crop[0].y, cropWidth, cropHeight));
        }
        errorImage.start();
        thread.start();
        long deadline = System.currentTimeMillis() + 20000;
        while ((!queue.isEmpty() || errorDir.list().length == 0) && System.currentTimeMillis() < deadline) Thread.sleep(10);
        // Both threads are stopped by interrupt and joined before their results are read.
        thread.interrupt();
        errorImage.interrupt();
        thread.join();
        errorImage.join();

        assertEquals(1, errorImage.getFailFrameCnt());
        assertFalse(reboundList.isEmpty());
        File[] errors = errorDir.listFiles();
        assertEquals(1, errors.length);
        assertTrue(errors[0].getName().matches("error_\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeByteArray(Files.readAllBytes(errors[0].toPath()), 0, (int) errors[0].length());
        assertEquals(cropWidth, saved.getWidth());
        assertEquals(cropHeight, saved.getHeight());
        int pixel = saved.getPixel(cropWidth / 2, cropHeight / 2);
        // Equal channels show that the image was saved in gray, not in colour.
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        // 480 frames in 2 s gives 240 fps.
        assertEquals(240, gmxDelta.getFPS(2000, 480));
    }

    @Test
    public void pureBlackCountsInTheContrastStretch() throws Exception {
        // Half the crop pure black, half gray 200: black stays 0 and the gray is stretched to 255.
        int[] pixels = new int[100];
        for (int i = 50; i < 100; i++) pixels[i] = Color.rgb(200, 200, 200);
        for (int i = 0; i < 50; i++) pixels[i] = Color.BLACK;
        Bitmap crop = Bitmap.createBitmap(pixels, 10, 10, Bitmap.Config.ARGB_8888);
        byte[] gray = new byte[100];
        new ThreadAnalysis(0, null, new GmxDelta(), null, null).rgbToGray(crop, new int[256], new int[256], new int[100], new int[100], gray);
        // Java bytes are signed, so the mask is needed to read 255 instead of -1.
        assertEquals(0, gray[0] & 0xff);
        assertEquals(255, gray[99] & 0xff);
    }
}
