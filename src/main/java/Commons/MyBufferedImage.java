package Commons;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

/**
 * An image that may hold several pages (a stack); its own pixels are the first page.
 */
public class MyBufferedImage extends BufferedImage {

    // every page, this image first
    public final ArrayList<BufferedImage> pages = new ArrayList<>();

    public MyBufferedImage(int width, int height) {
        super(width, height, TYPE_INT_RGB);
        pages.add(this);
    }

    // takes the pixels of the first page as its own, and the other pages as they are
    public MyBufferedImage(List<BufferedImage> images) {
        super(images.get(0).getColorModel(), images.get(0).getRaster(),
                images.get(0).isAlphaPremultiplied(), null);
        pages.add(this);
        pages.addAll(images.subList(1, images.size()));
    }

    public boolean isStack() {
        return pages.size() > 1;
    }

    /**
     * An 8-bit RGB copy, pages kept: the samples are stretched linearly from the lowest to the
     * highest value of all the pages. A single band gives grey.
     */
    public MyBufferedImage get8BitsImage() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (BufferedImage page : pages) {
            Raster raster = page.getRaster();
            for (int band = 0; band < Math.min(3, raster.getNumBands()); band++)
                for (double v : raster.getSamples(0, 0, page.getWidth(), page.getHeight(), band, (double[]) null)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
        }
        double scale = max > min ? 255 / (max - min) : 0;
        ArrayList<BufferedImage> converted = new ArrayList<>();
        for (BufferedImage page : pages) {
            Raster raster = page.getRaster();
            BufferedImage out = new BufferedImage(page.getWidth(), page.getHeight(), TYPE_INT_RGB);
            for (int x = 0; x < page.getWidth(); x++)
                for (int y = 0; y < page.getHeight(); y++) {
                    int rgb = 0;
                    for (int c = 0; c < 3; c++) {
                        int band = raster.getNumBands() < 3 ? 0 : c;
                        rgb = (rgb << 8) | (int) Math.round((raster.getSampleDouble(x, y, band) - min) * scale);
                    }
                    out.setRGB(x, y, rgb);
                }
            converted.add(out);
        }
        return new MyBufferedImage(converted);
    }
}
