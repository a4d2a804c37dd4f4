/*
 * Runs ZXing's detector on the bitmap's black matrix, then decodes the sampled bits. It rebuilds
 * the result so that each finder-pattern point also carries its estimated module size, in this
 * package's FinderPattern type. Each instance reads one fixed image, and decodeScan is its only
 * entry point.
 */
package com.alritor.delta4a.checker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.util.Map;

/**
 * Finds and decodes one QR code with ZXing's detector and decoder, and reports its finder patterns
 * as this package's FinderPattern.
 */
public class FinderPatternChecker {
    private final BinaryBitmap image;

    public FinderPatternChecker(BinaryBitmap image) {
        this.image = image;
    }

    /**
     * The result points are the bottom-left, top-left and top-right finder patterns, then the
     * alignment pattern, or where there is none the corner that completes the parallelogram.
     * Throws when no code is found or it cannot be read.
     */
    public Result decodeScan(Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
        // Decoding runs before any point is copied, so a code that is found but cannot be read
        // throws here and nothing is returned.
        DecoderResult decoderResult = new Decoder().decode(detectorResult.getBits(), hints);

        ResultPoint[] found = detectorResult.getPoints();
        ResultPoint[] points = new ResultPoint[4];
        for (int i = 0; i < 3; i++) {
            // The detector's first three points are ZXing finder patterns, so the cast holds; each
            // module size is carried over with its point.
            float moduleSize = ((com.google.zxing.qrcode.detector.FinderPattern) found[i]).getEstimatedModuleSize();
            points[i] = new FinderPattern(found[i].getX(), found[i].getY(), moduleSize);
        }
        // The same parallelogram rule as GmxDelta.corners: top-right minus top-left plus
        // bottom-left.
        points[3] = found.length > 3 ? found[3]
                : new ResultPoint(found[2].getX() - found[1].getX() + found[0].getX(),
                found[2].getY() - found[1].getY() + found[0].getY());

        // The decoder's raw bytes are passed on, and the format is always QR_CODE.
        return new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
    }
}
