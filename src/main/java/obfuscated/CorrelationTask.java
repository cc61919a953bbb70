package obfuscated;

import Commons.GenericFunctionTools;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Finds, for each window of image A, the whole-pixel shift at which image B best matches it, by
 * normalised cross-correlation of one colour channel.
 *
 * <p>Parameters: {int[] pixels of image B (packed ARGB, row-major, same size as A), subWidth,
 * subHeight, threshold, low, high}. call() returns {Point2D.Double[][] field, Rectangle[][]
 * windows}, both indexed [column][row].
 */
public class CorrelationTask extends GenericFunctionTools {

    private final BufferedImage imageA;
    private final int range;
    private final int step;
    private final int channel;

    /**
     * @param range   size of the square windows
     * @param step    distance between the starts of two windows
     * @param channel 0 red, 1 green, 2 blue
     */
    public CorrelationTask(BufferedImage imageA, int range, int step, int channel) {
        this.imageA = imageA;
        this.range = range;
        this.step = step;
        this.channel = channel;
    }

    @Override
    public Object call() {
        int[] rgbB = (int[]) callableParameters[0];
        int subWidth = ImageUtils.String2Int(callableParameters[1]);
        int subHeight = ImageUtils.String2Int(callableParameters[2]);
        int threshold = ImageUtils.String2Int(callableParameters[3]);
        int low = ImageUtils.String2Int(callableParameters[4]);
        int high = ImageUtils.String2Int(callableParameters[5]);

        int width = imageA.getWidth();
        int height = imageA.getHeight();
        int[] rgbA = imageA.getRGB(0, 0, width, height, null, 0, width);
        double[] a = values(rgbA, threshold, low, high);
        double[] b = values(rgbB, threshold, low, high);

        int columns = (width + step - 1) / step;
        int rows = (height + step - 1) / step;
        Point2D.Double[][] field = new Point2D.Double[columns][rows];
        Rectangle[][] windows = new Rectangle[columns][rows];
        for (int l = 0; l < columns; l++) {
            for (int c = 0; c < rows; c++) {
                Rectangle w = new Rectangle(l * step, c * step, range, range);
                windows[l][c] = w;
                field[l][c] = bestShift(a, b, width, height, w, subWidth, subHeight);
            }
        }
        return new Object[]{field, windows};
    }

    // the channel's value of each pixel; under threshold it counts as low, above high as high
    private double[] values(int[] rgb, int threshold, int low, int high) {
        int shift = 16 - 8 * channel;
        double[] v = new double[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            int value = (rgb[i] >> shift) & 0xFF;
            v[i] = value < threshold ? low : Math.min(value, high);
        }
        return v;
    }

    // the shift of best correlation; ties go to the smaller shift, no contrast gives (0,0)
    private Point2D.Double bestShift(double[] a, double[] b, int width, int height, Rectangle w,
            int subWidth, int subHeight) {
        Point2D.Double best = new Point2D.Double(0, 0);
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int dx = -subWidth; dx <= subWidth; dx++) {
            for (int dy = -subHeight; dy <= subHeight; dy++) {
                double score = correlation(a, b, width, height, w, dx, dy);
                if (Double.isNaN(score)) {
                    continue;
                }
                if (score > bestScore || (score == bestScore
                        && dx * dx + dy * dy < best.x * best.x + best.y * best.y)) {
                    bestScore = score;
                    best = new Point2D.Double(dx, dy);
                }
            }
        }
        return best;
    }

    // normalised cross-correlation over the window's pixels that lie inside both images; NaN
    // when either side has no contrast
    private double correlation(double[] a, double[] b, int width, int height, Rectangle w, int dx, int dy) {
        int x0 = Math.max(w.x, -dx);
        int y0 = Math.max(w.y, -dy);
        int x1 = Math.min(Math.min(w.x + w.width, width), width - dx);
        int y1 = Math.min(Math.min(w.y + w.height, height), height - dy);
        double n = 0, sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                double va = a[y * width + x];
                double vb = b[(y + dy) * width + x + dx];
                n++;
                sa += va;
                sb += vb;
                saa += va * va;
                sbb += vb * vb;
                sab += va * vb;
            }
        }
        double varA = saa - sa * sa / n;
        double varB = sbb - sb * sb / n;
        if (n == 0 || varA <= 1e-9 || varB <= 1e-9) {
            return Double.NaN;
        }
        return (sab - sa * sb / n) / Math.sqrt(varA * varB);
    }
}
