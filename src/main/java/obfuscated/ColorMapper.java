package obfuscated;

import java.awt.image.BufferedImage;

public class ColorMapper {

    /**
     * A new ARGB image: a pixel whose RGB (alpha ignored) equals one of the table's entries but
     * the last becomes fully transparent (0); every other pixel keeps its RGB, OR-ed with the last
     * entry.
     */
    public static BufferedImage map(BufferedImage img, int... table) {
        int last = table.length > 0 ? table[table.length - 1] : 0;
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                int value = rgb | last;
                for (int i = 0; i < table.length - 1; i++) {
                    if (rgb == (table[i] & 0xFFFFFF)) {
                        value = 0;
                    }
                }
                out.setRGB(x, y, value);
            }
        }
        return out;
    }
}
