package obfuscated;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

public class FloodFill {

    /**
     * Fills with color the 4-connected region that has the RGB of the seed pixel (x,y). A seed
     * outside the image, or one that already has that RGB, changes nothing.
     */
    public void fill(BufferedImage img, int x, int y, int color) {
        if (x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight()) {
            return;
        }
        int target = img.getRGB(x, y) & 0xFFFFFF;
        if (target == (color & 0xFFFFFF)) {
            return;
        }
        ArrayDeque<Point> todo = new ArrayDeque<>();
        todo.push(new Point(x, y));
        while (!todo.isEmpty()) {
            Point p = todo.pop();
            if (p.x < 0 || p.y < 0 || p.x >= img.getWidth() || p.y >= img.getHeight()
                    || (img.getRGB(p.x, p.y) & 0xFFFFFF) != target) {
                continue;
            }
            img.setRGB(p.x, p.y, color);
            todo.push(new Point(p.x + 1, p.y));
            todo.push(new Point(p.x - 1, p.y));
            todo.push(new Point(p.x, p.y + 1));
            todo.push(new Point(p.x, p.y - 1));
        }
    }
}
