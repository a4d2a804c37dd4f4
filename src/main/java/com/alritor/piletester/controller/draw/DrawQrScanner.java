/*
 * Overlay view that draws the QR scan window and distance guides. At the idle guide level it draws
 * detected corner brackets and an outline box, colored by a distance value, then lays a
 * translucent wall bitmap over the screen with SCAN_AREA cut out. At any other level it draws only
 * the list of guide steps, highlighting those up to the current level. init must run before the
 * first draw, because it creates the wall bitmap and paints. setFeaturePoints and
 * setGuideTextHighlightLevel store state and invalidate to trigger a redraw.
 */
package com.alritor.piletester.controller.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.alritor.delta4a.vo.FeaturePoint;
import com.alritor.piletester.R;
import com.alritor.piletester.controller.Controller;
import com.alritor.piletester.util.Const;

import java.util.ArrayList;

public class DrawQrScanner extends View implements DrawController.DrawBase {

    private Context mContext;
    private DrawController.QrScannerEventListener mListener;



    public DrawQrScanner(Context context, DrawController.QrScannerEventListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    private ArrayList<FeaturePoint> featurePoints;
    private Paint curvedPaint;
    private Paint boxPaint;
    private Path curvedPath;
    private Path boxPath;
    private int nearColor, farColor, correctColor;


    private Bitmap wall;


    /**
     * Index 0 is a placeholder. drawText starts at index 1, so only two lines are drawn.
     */
    private String[] guideText = {"", "이미지 Crop 사이즈 검사", "공동점 검사"};
    private Controller.GUIDE_LEVEL guide_level = Controller.GUIDE_LEVEL.GUIDE_LEVEL_IDLE;

    public void init(int centerX, int centerY) {
        // Loads the plain background first. onDraw and drawQR later recycle it and swap in the
        // colored variants.
        wall = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trans_background);

        featurePoints = null;


        curvedPaint = null;
        curvedPaint = new Paint();
        curvedPaint.setStyle(Paint.Style.STROKE);
        curvedPaint.setStrokeWidth(10);
        curvedPaint.setColor(Color.WHITE);

        boxPaint = null;
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setAlpha(96);

        curvedPath = null;


        correctColor = mContext.getColor(R.color.dist_correct_blue);
        nearColor = mContext.getColor(R.color.dist_near_orange);
        farColor = mContext.getColor(R.color.dist_far_red);

        mContext.getDrawable(R.drawable.trans_bg_correct);
        mContext.getDrawable(R.drawable.trans_bg_far);
        mContext.getDrawable(R.drawable.trans_bg_near);
        mContext.getDrawable(R.drawable.trans_background);

    }

    public void onDraw(Canvas canvas) {
        if (guide_level == Controller.GUIDE_LEVEL.GUIDE_LEVEL_IDLE) {
            if (featurePoints != null) {
                // The paths are rebuilt on every draw, so lines from the previous frame do not
                // accumulate.
                curvedPath = null;
                curvedPath = new Path();

                boxPath = null;
                boxPath = new Path();

                // Points arrive relative to SCAN_AREA. Copies of the first four are shifted by its
                // left and top into view coordinates before drawing.
                ArrayList<FeaturePoint> draw_points = new ArrayList<FeaturePoint>();
                draw_points.addAll(featurePoints);
                // Needs at least five entries: corners 0 to 3, which are shifted here, and entry
                // 4, which drawQR reads unshifted as the distance. addAll copies references and
                // set replaces entries, so the caller's list is not changed.
                for(int i=0;i<4;i++) {
                    draw_points.set(i, new FeaturePoint(draw_points.get(i).x + Const.SCAN_AREA.left, draw_points.get(i).y + Const.SCAN_AREA.top));
                }


                drawQR(canvas, curvedPaint, curvedPath, boxPaint, boxPath, draw_points);
            } else {
                // With no points, the paths are emptied and the wall is reset to the plain
                // background. This replaces any distance-colored wall left by the last drawQR.
                if (curvedPath != null)
                    curvedPath.reset();
                if (boxPath != null)
                    boxPath.reset();

                wall.recycle();
                wall = null;

                wall = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trans_background);

            }
            // Drawn after the paths, so it lies on top of them. Only the parts of the brackets
            // inside the cut-out window stay uncovered.
            drawScanBackGround(canvas);
        } else {
            drawText(canvas);
        }


    }



    /**
     * Allocates two preview-sized bitmaps on every draw. The white rectangle on clear_bitmap,
     * drawn with DST_OUT, removes the wall's pixels inside SCAN_AREA and leaves a transparent
     * window.
     */
    private void drawScanBackGround(Canvas canvas) {
        Bitmap bitmap = Bitmap.createBitmap(Const.PREVIEW_WIDTH, Const.PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);


        Bitmap clear_bitmap = Bitmap.createBitmap(Const.PREVIEW_WIDTH, Const.PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas clear_screenCanvas  = new Canvas(clear_bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setARGB(255,255,255,255);

        // The window is SCAN_AREA, 650 px wide (215 to 865) and 1000 px tall (460 to 1460), on a
        // mask the size of the preview.
        clear_screenCanvas.drawRect(Const.SCAN_AREA, p);

        Canvas bitmapCanvas = new Canvas(bitmap);
        // The wall is copied unscaled at the origin, so it covers the mask only as far as its own
        // pixel size.
        bitmapCanvas.drawBitmap(wall, 0, 0, null);


        Paint clearPaint = new Paint();
        clearPaint.setFilterBitmap(false);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(clear_bitmap, 0f, 0f, clearPaint);
        clearPaint.setXfermode(null);


        canvas.drawBitmap(bitmap, 0, 0, null);
    }


    /**
     * Stores the reference without copying. Passing null returns the next draw to the plain
     * background.
     */
    public void setFeaturePoints(ArrayList<FeaturePoint> points) {
        featurePoints = points;
        invalidate();
    }


    /**
     * Draws 40 px bracket legs at each corner and a box offset 5 px outward, which closes back at
     * corner 0. The corners are expected as top-left, top-right, bottom-right, bottom-left. For a
     * corner 0 at (100, 200), the bracket runs (100, 240) to (100, 200) to (140, 200), and the box
     * starts at (95, 195).
     */
    private void drawQR(Canvas canvas,
                        Paint p, Path path,
                        Paint bp, Path boxPath,
                        ArrayList<FeaturePoint> featurePoints) {

        if (featurePoints == null)
            return;

        FeaturePoint pt1 = featurePoints.get(0);
        int pt1_x = (int) pt1.x;
        int pt1_y = (int) pt1.y;

        path.moveTo(pt1_x, pt1_y + 40);
        path.lineTo(pt1_x, pt1_y);
        path.lineTo(pt1_x + 40, pt1_y);
        boxPath.moveTo(pt1_x - 5, pt1_y - 5);

        FeaturePoint pt2 = featurePoints.get(1);
        int pt2_x = (int) pt2.x;
        int pt2_y = (int) pt2.y;

        path.moveTo(pt2_x, pt2_y + 40);
        path.lineTo(pt2_x, pt2_y);
        path.lineTo(pt2_x - 40, pt2_y);
        boxPath.lineTo(pt2_x + 5, pt2_y - 5);

        FeaturePoint pt3 = featurePoints.get(2);
        int pt3_x = (int) pt3.x;
        int pt3_y = (int) pt3.y;

        path.moveTo(pt3_x - 40, pt3_y);
        path.lineTo(pt3_x, pt3_y);
        path.lineTo(pt3_x, pt3_y - 40);
        boxPath.lineTo(pt3_x + 5, pt3_y + 5);

        FeaturePoint pt4 = featurePoints.get(3);
        int pt4_x = (int) pt4.x;
        int pt4_y = (int) pt4.y;

        path.moveTo(pt4_x + 40, pt4_y);
        path.lineTo(pt4_x, pt4_y);
        path.lineTo(pt4_x, pt4_y - 40);
        boxPath.lineTo(pt4_x - 5, pt4_y + 5);

        FeaturePoint pt1_ = featurePoints.get(0);
        int pt1_x_ = (int) pt1_.x;
        int pt1_y_ = (int) pt1_.y;
        boxPath.lineTo(pt1_x_ - 5, pt1_y_ - 5);

        // The y value of the fifth point, truncated to int, is used as the distance.
        int real_distance = (int) featurePoints.get(4).y;

        wall.recycle();
        wall = null;
        // Below 70 counts as far (level 0), above 95 as near (level 1), and 70 to 95 inclusive as
        // correct (level 2). For example, 80 draws in the correct color and reports level 2. The
        // listener is notified on every draw that has points.
        if (real_distance < 70) {
            wall = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trans_bg_far);
            p.setColor(farColor);
            bp.setColor(farColor);
            bp.setAlpha(96);

            mListener.calculatedQRDistance(0, real_distance);
        } else if (real_distance > 95) {
            wall = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trans_bg_near);
            p.setColor(nearColor);
            bp.setColor(nearColor);
            bp.setAlpha(96);
            mListener.calculatedQRDistance(1, real_distance);
        } else {
            wall = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trans_bg_correct);
            p.setColor(correctColor);
            bp.setColor(correctColor);
            bp.setAlpha(96);
            mListener.calculatedQRDistance(2, real_distance);
        }
        canvas.drawPath(path, p);

        canvas.drawPath(boxPath, bp);
    }


    /**
     * Any level other than idle switches onDraw to the text list.
     */
    public void setGuideTextHighlightLevel(Controller.GUIDE_LEVEL level) {
        guide_level = level;
        invalidate();
    }

    /**
     * Draws items 1 onward at x 10 and y 90 + 70i, so at 160 and 230. An item is blue when its
     * index is at most the level's ordinal, so ordinal 1 highlights only the first item.
     */
    public void drawText(Canvas canvas) {

        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setTextSize(40);
        for (int i = 1; i < guideText.length; i++) {
            if (i <= guide_level.ordinal())
                p.setColor(mContext.getResources().getColor(R.color.highlight_blue));
            else
                p.setColor(mContext.getResources().getColor(R.color.deep_gray));
            canvas.drawText(guideText[i], 10, 90 + i * 70, p);

        }
    }
}
