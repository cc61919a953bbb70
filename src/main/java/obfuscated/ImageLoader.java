package obfuscated;

import Commons.MyBufferedImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads PNG, JPEG, BMP, GIF and TIFF images with ImageIO.
 */
public class ImageLoader {

    // cleared by a caller while a load must not be cancelled
    public static boolean loaderCanCancel = true;

    /**
     * @return the image; a 16-bit image or one of several pages as a MyBufferedImage holding every
     *         page; null, with a line on standard error, when the file is missing or unreadable.
     */
    public BufferedImage load(String path) {
        File file = new File(path);
        if (!file.canRead()) {
            System.err.println("cannot read " + path);
            return null;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            ImageReader reader = readers.next();
            reader.setInput(in);
            ArrayList<BufferedImage> pages = new ArrayList<>();
            for (int i = 0; i < reader.getNumImages(true); i++) {
                pages.add(reader.read(i));
            }
            reader.dispose();
            if (pages.size() > 1 || ImageUtils.is16Bits(pages.get(0))) {
                return new MyBufferedImage(pages);
            }
            return pages.get(0);
        } catch (Exception e) {
            System.err.println("cannot read " + path + ": " + e);
            return null;
        }
    }
}
