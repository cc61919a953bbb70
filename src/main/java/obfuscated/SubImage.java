package obfuscated;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A part of an image that remembers where it was taken from.
 */
public class SubImage {

    private BufferedImage image;
    private Rectangle place;

    // copies the part of source inside the rectangle (clipped to the source)
    public void extract(BufferedImage source, Rectangle rectangle) {
        place = rectangle.intersection(new Rectangle(source.getWidth(), source.getHeight()));
        image = new BufferedImage(place.width, place.height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, place.width, place.height,
                source.getRGB(place.x, place.y, place.width, place.height, null, 0, place.width), 0, place.width);
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    // writes the image back where it was taken, replacing the destination's pixels
    public void paste(BufferedImage destination) {
        Rectangle r = new Rectangle(place.x, place.y, image.getWidth(), image.getHeight())
                .intersection(new Rectangle(destination.getWidth(), destination.getHeight()));
        destination.setRGB(r.x, r.y, r.width, r.height,
                image.getRGB(0, 0, r.width, r.height, null, 0, r.width), 0, r.width);
    }
}
