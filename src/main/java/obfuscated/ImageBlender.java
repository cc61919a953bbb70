package obfuscated;

import java.awt.image.BufferedImage;

public class ImageBlender {

    /**
     * A new RGB image the size of base: where the overlay has a pixel whose RGB differs from
     * ignoredColor, each channel is alpha*overlay + (1-alpha)*base; elsewhere, base.
     */
    public BufferedImage blend(BufferedImage base, BufferedImage overlay, float alpha, int ignoredColor) {
        BufferedImage out = new BufferedImage(base.getWidth(), base.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < base.getWidth(); x++) {
            for (int y = 0; y < base.getHeight(); y++) {
                int rgb = base.getRGB(x, y) & 0xFFFFFF;
                if (x < overlay.getWidth() && y < overlay.getHeight()
                        && (overlay.getRGB(x, y) & 0xFFFFFF) != (ignoredColor & 0xFFFFFF)) {
                    int over = overlay.getRGB(x, y);
                    int mixed = 0;
                    for (int shift = 16; shift >= 0; shift -= 8) {
                        double v = alpha * ((over >> shift) & 0xFF) + (1 - alpha) * ((rgb >> shift) & 0xFF);
                        mixed |= ((int) Math.round(v)) << shift;
                    }
                    rgb = mixed;
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }
}
