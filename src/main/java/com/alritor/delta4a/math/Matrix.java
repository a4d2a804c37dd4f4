/*
 * Maps four detected corner points onto a square of side squareSize with a margin, using an OpenCV
 * perspective transform. The matrix is read into a row-major double array and checked by
 * supplementProjection, which throws when the mapping looks implausible. The same matrix is then
 * applied to the four corners and to the extra point. Five points come back, with the extra point
 * last.
 */
package com.alritor.delta4a.math;

import com.alritor.delta4a.vo.FeaturePoint;
import com.google.zxing.ResultPoint;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class Matrix {

    /**
     * 4頂点と追加点を矩形上に変換する処理. 射影変換
     *
     * @param point4 変換元の四角形の4頂点
     * @param point 同じ変換を適用する追加点
     * @param squareSize 変換先の矩形の大きさ
     * @return 矩形上に変換された射影変換済みの座標点
     * @throws Exception 射影変換行列が異常値の場合
     */
    public static FeaturePoint[] transForm(ResultPoint[] point4, FeaturePoint point, int squareSize) throws Exception   {
        double[] iptDst0,iptDst1 ;

        double[] ipt0 = new double[4];//変換したい画像の四角形の各頂点のx座標
        double[] ipt1 = new double[4];//変換したい画像の四角形の各頂点のy座標

        // The margin is 3.5/25 of the side; e.g. squareSize 250 gives margin 35 and far edge 215.
        double margin = squareSize / 25.0 * 3.5;
        double count = squareSize - margin;

        for (int i = 0; i < 4; i++) {
            ipt0[i] = point4[i].getX();
            ipt1[i] = point4[i].getY();
        }

        // The targets are, with y pointing down, bottom-left, top-left, top-right and
        // bottom-right, so point4 must list its corners in that same order.
        iptDst0 = new double[] { margin, margin, count, count };
        iptDst1 = new double[] { count, margin, margin, count };

        Point[] corners = new Point[]   {
                new Point(ipt0[0],ipt1[0]),
                new Point(ipt0[1],ipt1[1]),
                new Point(ipt0[2],ipt1[2]),
                new Point(ipt0[3],ipt1[3])
        };

        Point[] cornersDst = new Point[]  {
                new Point(iptDst0[0],iptDst1[0]),
                new Point(iptDst0[1],iptDst1[1]),
                new Point(iptDst0[2],iptDst1[2]),
                new Point(iptDst0[3],iptDst1[3])
        };

        MatOfPoint2f poss = new MatOfPoint2f(corners[0],corners[1],corners[2],corners[3]);
        MatOfPoint2f resultPoint = new MatOfPoint2f(cornersDst[0], cornersDst[1], cornersDst[2], cornersDst[3]);

        Mat mat3x3 = Imgproc.getPerspectiveTransform(poss, resultPoint);

        // mat3x3 to double
        double[] mat3x3Array = new double[9];
        // Reading from row 0, column 0 fills all 9 entries row by row; getPerspectiveTransform
        // yields a double matrix, so the double read matches.
        mat3x3.get(0, 0, mat3x3Array);
        // The native matrices are released at once, as this runs for every frame.
        mat3x3.release(); poss.release(); resultPoint.release();
        supplementProjection(mat3x3Array);

        // 変換処理
        FeaturePoint[] pts = new FeaturePoint[5];
        double[] ptsPlane = new double[4];
        for (int i = 0; i < 4; i++) {
            // Applies the homography with division by the third row; since the matrix was solved
            // from these corners, the results land close to the target corners.
            double newX=(mat3x3Array[0]*ipt0[i]+mat3x3Array[1]*ipt1[i]+mat3x3Array[2])/(mat3x3Array[6]*ipt0[i]+mat3x3Array[7]*ipt1[i]+mat3x3Array[8]);
            ptsPlane[0]=newX;
            double newY=(mat3x3Array[3]*ipt0[i]+mat3x3Array[4]*ipt1[i]+mat3x3Array[5])/(mat3x3Array[6]*ipt0[i]+mat3x3Array[7]*ipt1[i]+mat3x3Array[8]);
            ptsPlane[1]=newY;

            pts[i] = new FeaturePoint(ptsPlane[0],ptsPlane[1]);
        }

        // 追加点の変換
        double newX = (mat3x3Array[0]*point.x + mat3x3Array[1]*point.y + mat3x3Array[2])  /(mat3x3Array[6]*point.x + mat3x3Array[7]*point.y + mat3x3Array[8]);
        ptsPlane[0] = newX;
        double newY = (mat3x3Array[3]*point.x + mat3x3Array[4]*point.y + mat3x3Array[5] ) /(mat3x3Array[6]*point.x + mat3x3Array[7]*point.y + mat3x3Array[8]);
        ptsPlane[1] = newY;

        pts[4] = new FeaturePoint(ptsPlane[0],ptsPlane[1]);

        return pts;
    }

    /**
     * OpenCV が返す射影変換行列を検査し、異常値が出る場合は例外を投げて検出しない。
     *
     * @param mat3x3Array 3x3の射影変換行列
     */
    private static void supplementProjection(final double mat3x3Array[]) throws Exception {
        final double m0 = mat3x3Array[0];
        final double m1 = mat3x3Array[1];
        final double m2 = mat3x3Array[2];
        final double m3 = mat3x3Array[3];
        final double m4 = mat3x3Array[4];
        final double m5 = mat3x3Array[5];
        final double m6 = mat3x3Array[6];
        final double m7 = mat3x3Array[7];

        // column0 and column1 measure how much the linear part stretches x and y, and row2
        // measures the perspective terms. The matrix is rejected when the perspective exceeds
        // 0.002, a stretch lies outside 0.1 to 4, or m0*m4 - m1*m3 is not positive (a mirrored or
        // flattened mapping). E.g. a pure scale by 2 gives 2, 2, determinant 4 and row2 0, and
        // passes.
        final double column0 = Math.sqrt(m0*m0 + m3*m3);
        final double column1 = Math.sqrt(m1*m1 + m4*m4);
        final double row2 = Math.sqrt(m6*m6 + m7*m7);

        boolean result = (row2 > 0.002) |
                (column0 > 4 || m0*m4 - m1*m3 <= 0 || column0 < 0.1) |
                (column1 < 0.1 || column1 > 4);

        if (result) {
            throw new Exception();
        }
    }
}
