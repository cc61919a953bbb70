/*
 * A task for an executor that writes one image as a TIFF file at a path, creating the parent
 * folders first.
 */
package obfuscated;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Writes an image as TIFF, making the missing folders.
 */
public class ImageSaveTask implements Callable<Object> {

    private final BufferedImage image;
    private final String path;

    public ImageSaveTask(BufferedImage image, String path) {
        this.image = image;
        this.path = path;
    }

    @Override
    public Object call() throws Exception {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when no installed writer takes this image as TIFF; the
        // exception makes that failure reach whoever gets the task's result.
        if (!ImageIO.write(image, "tiff", file)) {
            throw new IOException("no TIFF writer for " + path);
        }
        return null;
    }
}
