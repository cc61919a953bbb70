package Commons;

import java.awt.image.BufferedImage;
import java.util.function.IntUnaryOperator;

/**
 * Channel operations on RGB images; each returns a new TYPE_INT_RGB image.
 */
public class ImageColors {

    // keeps the chosen channels and zeroes the others
    public static BufferedImage RGB2R_G_B(BufferedImage img, boolean red, boolean green, boolean blue) {
        int keep = (red ? 0xFF0000 : 0) | (green ? 0xFF00 : 0) | (blue ? 0xFF : 0);
        return map(img, rgb -> rgb & keep);
    }

    // the grey image whose value is the chosen channel (red first, then green, then blue)
    public static BufferedImage forceWhite(BufferedImage img, boolean red, boolean green, boolean blue) {
        int shift = red ? 16 : green ? 8 : 0;
        return map(img, rgb -> ((rgb >> shift) & 0xFF) * 0x010101);
    }

    // blue kept, red and green zeroed
    public static BufferedImage RGB2B(BufferedImage img) {
        return RGB2R_G_B(img, false, false, true);
    }

    // red and blue swapped
    public static BufferedImage RGB2BGR(BufferedImage img) {
        return map(img, rgb -> (rgb & 0x00FF00) | ((rgb >> 16) & 0xFF) | ((rgb & 0xFF) << 16));
    }

    // green and blue swapped
    public static BufferedImage RGB2RBG(BufferedImage img) {
        return map(img, rgb -> (rgb & 0xFF0000) | ((rgb >> 8) & 0xFF) | ((rgb & 0xFF) << 8));
    }

    // applies f to the RGB of each pixel
    private static BufferedImage map(BufferedImage img, IntUnaryOperator f) {
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                out.setRGB(x, y, f.applyAsInt(img.getRGB(x, y) & 0xFFFFFF));
        return out;
    }
}
