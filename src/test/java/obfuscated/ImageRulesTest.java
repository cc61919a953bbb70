/*
 * Checks two image helpers directly on small in-memory images: a flood fill seeded inside, outside
 * and on a white square ring, and an overlay blend at 75 percent opacity with black as the colour
 * to skip.
 */
package obfuscated;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

// the rules behind the pane's double clicks and clipboard picture, which need a screen there
public class ImageRulesTest {

    @Test
    public void floodFillStaysInsideTheSeedsRegionAndIgnoresBadSeeds() {
        BufferedImage img = new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB);
        for (int i = 1; i < 6; i++) {
            img.setRGB(i, 1, 0xFFFFFF);
            img.setRGB(i, 5, 0xFFFFFF);
            img.setRGB(1, i, 0xFFFFFF);
            img.setRGB(5, i, 0xFFFFFF);
        }
        // Seeded inside the ring, the fill covers the black interior up to the white border and
        // does not cross it.
        new FloodFill().fill(img, 3, 3, 0xFFFFFF);
        assertEquals(0xFFFFFF, img.getRGB(2, 4) & 0xFFFFFF);
        assertEquals(0, img.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0, img.getRGB(6, 3) & 0xFFFFFF);

        // A seed at x 9 lies outside the 7-pixel image and changes nothing.
        new FloodFill().fill(img, 9, 3, 0x00FF00);
        new FloodFill().fill(img, 3, 3, 0xFFFFFF);
        assertEquals(0, img.getRGB(0, 0) & 0xFFFFFF);

        // Seeding on the ring turns it black, and since the filled interior is now white and
        // touches it, (3,3) turns black as well.
        new FloodFill().fill(img, 1, 1, 0);
        assertEquals(0, img.getRGB(3, 3) & 0xFFFFFF);
    }

    @Test
    public void blendMixesOnlyWhereTheOverlayIsNotTheIgnoredColour() {
        BufferedImage base = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        base.setRGB(0, 0, 0x0000FF);
        base.setRGB(1, 0, 0x0000FF);
        base.setRGB(2, 0, 0x0000FF);
        BufferedImage overlay = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        overlay.setRGB(0, 0, 0xFF0000);
        BufferedImage out = new ImageBlender().blend(base, overlay, 0.75f, 0);
        // 0.75 of red 255 gives 0xBF and 0.25 of base blue 255 gives 0x40; x 1 is the skipped
        // black and x 2 lies beyond the overlay.
        assertEquals(0xBF0040, out.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, out.getRGB(1, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, out.getRGB(2, 0) & 0xFFFFFF);
    }
}
