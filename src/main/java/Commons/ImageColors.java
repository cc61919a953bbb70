package Commons;

import java.awt.image.BufferedImage;

/**
 * Channel operations on RGB images; each returns a new TYPE_INT_RGB image.
 */
public class ImageColors {

    // keeps the chosen channels and zeroes the others
    public static BufferedImage RGB2R_G_B(BufferedImage img, boolean red, boolean green, boolean blue) {
        int keep = (red ? 0xFF0000 : 0) | (green ? 0xFF00 : 0) | (blue ? 0xFF : 0);
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                out.setRGB(x, y, img.getRGB(x, y) & keep);
        return out;
    }

    // the grey image whose value is the chosen channel (red first, then green, then blue)
    public static BufferedImage forceWhite(BufferedImage img, boolean red, boolean green, boolean blue) {
        int shift = red ? 16 : green ? 8 : 0;
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) {
                int v = (img.getRGB(x, y) >> shift) & 0xFF;
                out.setRGB(x, y, (v << 16) | (v << 8) | v);
            }
        return out;
    }

    // blue kept, red and green zeroed
    public static BufferedImage RGB2B(BufferedImage img) {
        return RGB2R_G_B(img, false, false, true);
    }

    // red and blue swapped
    public static BufferedImage RGB2BGR(BufferedImage img) {
        return swap(img, 16, 0);
    }

    // green and blue swapped
    public static BufferedImage RGB2RBG(BufferedImage img) {
        return swap(img, 8, 0);
    }

    private static BufferedImage swap(BufferedImage img, int shiftA, int shiftB) {
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                int a = (rgb >> shiftA) & 0xFF;
                int b = (rgb >> shiftB) & 0xFF;
                rgb &= ~((0xFF << shiftA) | (0xFF << shiftB));
                out.setRGB(x, y, rgb | (a << shiftB) | (b << shiftA));
            }
        return out;
    }
}
