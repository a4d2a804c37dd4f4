/*
 * Turns a batch of bitmaps into QR-based coordinates using the ZXing pipeline. Each bitmap is
 * converted to grayscale, wrapped as a luminance plane, binarized with HybridBinarizer and scanned
 * by FinderPatternChecker. imageChecker builds one crop rectangle per decoded image and returns a
 * representative one, recycling every bitmap it is given. qr2TestScan instead averages the QR
 * corners across images, expands them outward and appends the printed size and a pixel-based
 * offset, storing the size in the shared QRSIZEMM field.
 */
package com.alritor.delta4a.checker;

import android.graphics.Bitmap;

import com.alritor.delta4a.image.ImageProcess;
import com.alritor.delta4a.math.MathUtils;
import com.alritor.delta4a.vo.FeaturePoint;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class Checker {
    /**
     * Set by qr2TestScan from the text prefix of each decoded code, so the last successfully
     * decoded image wins; it stays 0 until then.
     */
    private int QRSIZEMM = 0;

    /**
     * Images whose decode or crop step throws are skipped. Every bitmap is recycled on both paths,
     * so callers must not draw or reuse them afterwards.
     */
    public FeaturePoint[] imageChecker(ArrayList<Bitmap> images){
        ArrayList<FeaturePoint[]> commonPoints = new ArrayList<>();
        ArrayList<List<FinderPattern>> totalPossibleFinderPatterns = new ArrayList<>();
        ImageProcess imgProcess = new ImageProcess();

        Bitmap image;

        Result tmp_result;
        ResultPoint[] tmp_resultPoints;

        for(int i = 0 ; i < images.size() ; i++){
            try {
                image = images.get(i);

                List<FinderPattern> finderPatterns = new ArrayList<>();
                byte[] gray = imgProcess.rgbToGray(image);
                // The gray buffer is used as a full-frame luminance plane, so it must hold width ×
                // height bytes.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                FinderPatternChecker finder = new FinderPatternChecker(bitmap);

                // decodeScan throws when nothing is found, and the catch below then skips this
                // image.
                tmp_result = finder.decodeScan(null);

                // Only the first length − 1 points are kept and cast to FinderPattern; a failed
                // cast is caught like a failed decode.
                tmp_resultPoints = tmp_result.getResultPoints();

                //get finder pattern position
                for (int j = 0; j < tmp_resultPoints.length - 1; j++)
                    finderPatterns.add((FinderPattern) tmp_resultPoints[j]);

                // imageCropCoord reads the first two patterns, so an image with fewer points
                // throws and is skipped.
                commonPoints.add(imageCropCoord(finderPatterns, image.getHeight()));

                totalPossibleFinderPatterns.add(finderPatterns);

                images.get(i).recycle();
            }
            catch (Exception e) {
                images.get(i).recycle();
            }
        }

        // Reads patterns 0 and 2 of every stored list, so each successful image must have yielded
        // at least three points.
        setStdDistancePerQR(totalPossibleFinderPatterns);

        return avgCropCoordinate(commonPoints);
    }

    /**
     * Builds the bounding box of the pattern centres and uses the distance between the first two
     * patterns as the margin. For example, (100,100), (200,100) and (100,200) give a margin of 100
     * and a top-left of (−50,0), clamped to (0,0). The bottom is 100 + 3·100 = 400, so the result
     * is [(0,0), (350,400)]; the second point is a width and height, not a corner.
     */
    public FeaturePoint[] imageCropCoord(List<FinderPattern> finderPatterns, int yLimit){
        FeaturePoint[] fPCoord = new FeaturePoint[finderPatterns.size()];

        for (int j = 0; j < fPCoord.length; j++)
            fPCoord[j] = new FeaturePoint(finderPatterns.get(j).getX(), finderPatterns.get(j).getY());

        FeaturePoint[] qualifiedFPCoord = new FeaturePoint[2];
        double topleftX , topleftY, width, height, bottom;

        double QRMaxX = fPCoord[0].x, QRMinX = fPCoord[0].x, QRMaxY = fPCoord[0].y, QRMinY = fPCoord[0].y;

        for (int j = 1; j < fPCoord.length; j++) {
            if (fPCoord[j].x > QRMaxX)
                QRMaxX = fPCoord[j].x;
            if (fPCoord[j].x < QRMinX)
                QRMinX = fPCoord[j].x;
            if (fPCoord[j].y > QRMaxY)
                QRMaxY = fPCoord[j].y;
            if (fPCoord[j].y < QRMinY)
                QRMinY = fPCoord[j].y;
        }

        double FPSize = MathUtils.distance(fPCoord[0].x, fPCoord[0].y, fPCoord[1].x, fPCoord[1].y) * 1.0;

        topleftX = QRMinX - FPSize * 1.5;
        topleftY = QRMinY - FPSize * 1.0;
        bottom = QRMinY + (Math.abs(QRMaxY - QRMinY) * 3.0 );

        // keep the crop inside the image height
        if (bottom > yLimit)
            bottom = yLimit;

        if (topleftX < 0)
            topleftX = 0;

        if (topleftY < 0)
            topleftY = 0;

        // The right edge stays at QRMaxX + 1.5·margin even after the left edge is clamped, and it
        // is not limited to the image width.
        width = QRMaxX + FPSize * 1.5 - topleftX;
        height = bottom - topleftY;

        qualifiedFPCoord[0] = new FeaturePoint(topleftX, topleftY);
        qualifiedFPCoord[1] = new FeaturePoint(width, height);

        return qualifiedFPCoord;
    }

    /**
     * Computes the mean and population standard deviation of the top-left corners, then returns
     * the first rectangle within 1.5 deviations on both axes. With x values 0, 10 and 20, the mean
     * is 10 and the tolerance is 1.5·8.16 ≈ 12.2, so the first rectangle is chosen. An empty list
     * gives NaN and returns two nulls.
     */
    private FeaturePoint[] avgCropCoordinate(ArrayList<FeaturePoint[]> commonPoints){
        double numAlive, std = 1.5;
        numAlive = (double)commonPoints.size();
        FeaturePoint[] result = new FeaturePoint[2];
        FeaturePoint tmp, std_p;
        double tmp_x = 0, tmp_y = 0;

        for (int i = 0; i < commonPoints.size(); i++){
            tmp_x += commonPoints.get(i)[0].x;
            tmp_y += commonPoints.get(i)[0].y;
        }

        tmp = new FeaturePoint(tmp_x/numAlive, tmp_y/numAlive);
        tmp_x = 0; tmp_y = 0;

        for (int i = 0; i < commonPoints.size(); i++){
            tmp_x += Math.pow((tmp.x - commonPoints.get(i)[0].x), 2);
            tmp_y += Math.pow((tmp.y - commonPoints.get(i)[0].y), 2);
        }

        std_p = new FeaturePoint(Math.sqrt(tmp_x/numAlive)*std, Math.sqrt(tmp_y/numAlive)*std);

        for (int i = 0; i < commonPoints.size(); i++){
            if(Math.abs(commonPoints.get(i)[0].x - tmp.x) <= std_p.x &&
                    Math.abs(commonPoints.get(i)[0].y - tmp.y) <= std_p.y){
                result = commonPoints.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when fewer than two images decode; these bitmaps are not recycled. Otherwise it
     * returns four expanded corners, then (size, pixel side), then the offset from
     * calcDistanceUsingPixel.
     */
    public ArrayList<FeaturePoint> qr2TestScan(ArrayList<Bitmap> images){
        ArrayList<FeaturePoint> result = new ArrayList<>();
        ArrayList<FeaturePoint[]> allFound = new ArrayList<>();
        ImageProcess ip = new ImageProcess();

        for(int i = 0 ; i < images.size() ; i++){
            byte[] data = ip.rgbToGray(images.get(i));
            int dataWidth = images.get(i).getWidth();
            int dataHeight = images.get(i).getHeight();
            PlanarYUVLuminanceSource source  = new  PlanarYUVLuminanceSource
                    (data,dataWidth,dataHeight,0,0,dataWidth,dataHeight,false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result centerPos = null;
            FinderPatternChecker finder = new FinderPatternChecker(bitmap);

            try{
                centerPos = finder.decodeScan(null);
            }catch(Exception e){
                continue;
            }

            // The decoded text must begin with an integer followed by "_"; a parse failure here is
            // not caught.
            QRSIZEMM = Integer.parseInt(centerPos.getText().split("_")[0]);
            ResultPoint[] points = centerPos.getResultPoints();

            // The fourth corner completes the parallelogram as p0 + p2 − p1. For example,
            // p1=(0,0), p0=(0,100) and p2=(100,0) give (100,100).
            double QRCenterXp = points[2].getX() - points[1].getX() + points[0].getX(),
                    QRCenterYp = points[2].getY() - points[1].getY() + points[0].getY();

          allFound.add(new FeaturePoint[] {new FeaturePoint(points[1].getX(), points[1].getY()),
                  new FeaturePoint(points[2].getX(), points[2].getY()),
                        new FeaturePoint(QRCenterXp, QRCenterYp),
                        new FeaturePoint(points[0].getX(), points[0].getY())});
        }

        if(allFound.size() < 2)
            return null;

        // m is 4, the number of corners stored per image.
        int n = allFound.size(), m = allFound.get(0).length;
        double dist;

        for(int i = 0; i < m; i++){
            ArrayList<FeaturePoint> tmp = new ArrayList<>();
            for(int j = 0; j < n; j++){
                tmp.add(allFound.get(j)[i]);
            }
            // Each corner is averaged separately with outlier rejection and is null only if no
            // sample passes the tolerance.
            result.add(avgCommonPoint(tmp));
        }

        // The side length is measured between averaged corners 0 and 1, and half of it pushes each
        // corner outward. A side of 100 moves index 0 by (−50,−50), index 1 by (+50,−50), index 2
        // by (+50,+50) and index 3 by (−50,+50).
        float distance = MathUtils.distance((float) result.get(0).x, (float) result.get(0).y, (float) result.get(1).x, (float) result.get(1).y);
        dist = distance/2.0F;
        result.set(0, new FeaturePoint(result.get(0).x - dist, result.get(0).y - dist));
        result.set(1, new FeaturePoint(result.get(1).x + dist, result.get(1).y - dist));
        result.set(2, new FeaturePoint(result.get(2).x + dist, result.get(2).y + dist));
        result.set(3, new FeaturePoint(result.get(3).x - dist, result.get(3).y + dist));

        FeaturePoint calcPixelDist = new FeaturePoint(QRSIZEMM, distance);
        result.add(calcPixelDist);
        result.add(calcDistanceUsingPixel(QRSIZEMM, distance));

        return result;
    }



    /**
     * Takes the distance between patterns 0 and 2 per image, then its mean and population
     * deviation, and compares each distance with 1.1 deviations. An empty list yields NaN.
     */
    private void setStdDistancePerQR(ArrayList<List<FinderPattern>> totalFP){
        int numData = totalFP.size();
        double avg, std, QRStd = 1.1;
        ArrayList<Double> effectData = new ArrayList<>();
        double tmp = 0;

        for (int i = 0; i < numData; i++) {
            double Distance = MathUtils.distance((double) totalFP.get(i).get(0).getX(), (double) totalFP.get(i).get(0).getY(), (double) totalFP.get(i).get(2).getX(), (double) totalFP.get(i).get(2).getY());
            effectData.add(Distance);
            tmp += Distance;
        }

        avg = tmp / (double)numData;
        tmp = 0;

        for (int i = 0; i < numData; i++)
            tmp += Math.pow((avg - effectData.get(i)), 2);

        std = Math.sqrt(tmp / (double)numData);

        for (int i = 0; i < numData; i++)
            if ( Math.abs(effectData.get(i) - avg) <= std * QRStd)
                effectData.get(i);

        return;
    }

    /**
     * Scales the pixel side's distance from 165 by per-axis factors, which are chosen by whether
     * the size is 150, and divides the result by 100. A size of 150 and 265 pixels give (4.26,
     * 2.39).
     */
    private FeaturePoint calcDistanceUsingPixel(int sizeMeter, float sizePixel){
        double coordX = 0, coordY = 0;
        if(sizeMeter == 150){
            coordX = Math.abs(sizePixel-165)*4.26;
            coordY = Math.abs(sizePixel-165)*2.39;
        }else{
            coordX = Math.abs(sizePixel-165)*1.7;
            coordY = Math.abs(sizePixel-165)*0.97;
        }
        return new FeaturePoint(coordX/100, coordY/100);
    }

    /**
     * Averages only the points within 1.5 population deviations on both axes. For x values 0, 0, 0
     * and 30, the mean is 7.5 and the tolerance is ≈ 19.5, so 30 is dropped and the average is 0.
     */
    private FeaturePoint avgCommonPoint(ArrayList<FeaturePoint> finalChecks){
        double devX = 0, devY = 0, avgX = 0, avgY = 0, multiplier = 1.5, count = 0;
        double sumX = 0, sumY = 0;
        double size = finalChecks.size();

        for(int i = 0; i < size; i++){
            avgX += finalChecks.get(i).x;
            avgY += finalChecks.get(i).y;
        }

        avgX = avgX/size;
        avgY = avgY/size;

        for(int i = 0; i < size; i++){
            devX += Math.pow((avgX - finalChecks.get(i).x), 2);
            devY += Math.pow((avgY - finalChecks.get(i).y), 2);
        }

        devX = Math.sqrt(devX/size)*multiplier;
        devY = Math.sqrt(devY/size)*multiplier;

        for(int i = 0; i < size; i++){
            if(Math.abs(finalChecks.get(i).x - avgX) <= devX && Math.abs(finalChecks.get(i).y - avgY) <= devY){
                count++;
                sumX += finalChecks.get(i).x;
                sumY += finalChecks.get(i).y;
            }
        }

        if(count != 0){
            return new FeaturePoint(sumX/count, sumY/count);
        }
        else
            return null;
    }
}
