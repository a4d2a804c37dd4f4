/*
 * A view that redraws whenever a new level angle is set. setLevelAngle stores the angle and queues
 * a redraw; onDraw picks the colour, rotates the canvas about the centre given to init, and draws
 * the line and the angle. init must run before the first draw, because the paints are created
 * there.
 */
package com.alritor.piletester.controller.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.alritor.piletester.R;

/**
 * Tilt guide: a level line through the screen centre turned by the level angle, with the angle as
 * text. Blue while the tilt passes the tester's check (10 degrees at most), red otherwise.
 */
public class DrawSensor extends View implements DrawController.DrawBase {
    /**
     * In degrees; the check is inclusive, so exactly 10 still passes.
     */
    private static final double PASS_ANGLE = 10;

    private Context mContext;
    private int centerX;
    private int centerY;
    private double levelAngle;
    private Paint linePaint;
    private Paint textPaint;

    public DrawSensor(Context context) {
        super(context);
        mContext = context;
    }

    public void init(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(48);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * x is the angle in [0, 360) and y the same angle in (-180, 180]; y is drawn.
     */
    public void setLevelAngle(double x, double y) {
        // x is ignored and only the signed angle is kept, so a tilt of 350 degrees shows as -10.
        levelAngle = y;
        // postInvalidate rather than invalidate, so this may be called from a thread other than
        // the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The absolute value is compared, so -9.5 is blue and 10.2 is red.
        int color = mContext.getColor(Math.abs(levelAngle) <= PASS_ANGLE ? R.color.dist_correct_blue : R.color.dist_far_red);
        linePaint.setColor(color);
        textPaint.setColor(color);

        canvas.save();
        // Canvas rotation is clockwise for positive degrees, so a positive angle turns the line
        // anticlockwise; save and restore limit the rotation to the line, so the text stays
        // upright.
        canvas.rotate((float) -levelAngle, centerX, centerY);
        // The line reaches half of centerX to each side of the centre: with centerX 540, x runs
        // from 270 to 810.
        canvas.drawLine(centerX - centerX / 2f, centerY, centerX + centerX / 2f, centerY, linePaint);
        canvas.restore();
        // Drawn 40 px above the centre with the one-decimal angle, in the same colour as the line.
        canvas.drawText(String.format("%.1f°", levelAngle), centerX, centerY - 40, textPaint);
    }
}
