package obfuscated;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * CSV lines and pictures of a vector field and of the values derived from it. Type codes: 0
 * velocity, 1 vorticity, 2 compression, 3 shear.
 */
public class FieldMetricsCalculator {

    public static final int VELOCITY = 0;
    public static final int VORTICITY = 1;
    public static final int COMPRESSION = 2;
    public static final int SHEAR = 3;

    private static final String[] HEADERS = {"frame,x,y,vx,vy,norm", "frame,x,y,vorticity",
            "frame,x,y,compression", "frame,x,y,shear_x,shear_y"};

    // the CSV header line of that type
    public String compute(int type) {
        return HEADERS[type];
    }

    /**
     * One line "frame,x,y,values" a window whose vector is not null (for shear, whose shear too)
     * and whose centre (x,y) lies inside width x height; the values are multiplied by factor.
     */
    public ArrayList<String> compute(int frame, int width, int height, Point2D.Double[][] field,
            double[][] scalar, Point2D.Double[][] shear, double factor, int type, Rectangle[][] windows) {
        ArrayList<String> lines = new ArrayList<>();
        for (int l = 0; l < windows.length; l++) {
            for (int c = 0; c < windows[l].length; c++) {
                if (isShown(l, c, width, height, field, shear, type, windows)) {
                    StringBuilder line = new StringBuilder(frame + "," + windows[l][c].getCenterX() + ","
                            + windows[l][c].getCenterY());
                    for (double v : values(l, c, field, scalar, shear, factor, type)) {
                        line.append(',').append(v);
                    }
                    lines.add(line.toString());
                }
            }
        }
        return lines;
    }

    /**
     * A new RGB copy of the background with, for the windows compute keeps, lines lineWidth wide:
     * velocity, an arrow from the window's centre coloured from arrowColors.x to arrowColors.y;
     * vorticity and compression, the window filled half-transparent with the colour between
     * fillColors.x and fillColors.y at 0.5 + 0.5 * clamp(value, -1, 1); shear, a line of its x
     * component in xColor and one of the whole shear in xyColor. Lengths and values are
     * multiplied by factor.
     */
    public BufferedImage render(BufferedImage background, Point2D.Double[][] field, double[][] scalar,
            Point2D.Double[][] shear, double factor, int type, int lineWidth, int xColor, int xyColor,
            Point arrowColors, Point fillColors, Rectangle[][] windows) {
        BufferedImage out = new BufferedImage(background.getWidth(), background.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(background, 0, 0, null);
        g.setStroke(new BasicStroke(lineWidth));
        for (int l = 0; l < windows.length; l++) {
            for (int c = 0; c < windows[l].length; c++) {
                if (!isShown(l, c, out.getWidth(), out.getHeight(), field, shear, type, windows)) {
                    continue;
                }
                Rectangle w = windows[l][c];
                double x = w.getCenterX();
                double y = w.getCenterY();
                double[] v = values(l, c, field, scalar, shear, factor, type);
                if (type == VELOCITY) {
                    double hx = x + v[0];
                    double hy = y + v[1];
                    g.setPaint(new GradientPaint((float) x, (float) y, new Color(arrowColors.x),
                            (float) hx, (float) hy, new Color(arrowColors.y)));
                    g.draw(new Line2D.Double(x, y, hx, hy));
                    double angle = Math.atan2(v[1], v[0]);
                    double head = 0.25 * v[2];
                    g.draw(new Line2D.Double(hx, hy, hx - head * Math.cos(angle - 0.5), hy - head * Math.sin(angle - 0.5)));
                    g.draw(new Line2D.Double(hx, hy, hx - head * Math.cos(angle + 0.5), hy - head * Math.sin(angle + 0.5)));
                } else if (type == SHEAR) {
                    g.setColor(new Color(xColor));
                    g.draw(new Line2D.Double(x, y, x + v[0], y));
                    g.setColor(new Color(xyColor));
                    g.draw(new Line2D.Double(x, y, x + v[0], y + v[1]));
                } else {
                    double t = 0.5 + 0.5 * Math.max(-1, Math.min(1, v[0]));
                    Color from = new Color(fillColors.x);
                    Color to = new Color(fillColors.y);
                    g.setColor(new Color((int) Math.round(from.getRed() + t * (to.getRed() - from.getRed())),
                            (int) Math.round(from.getGreen() + t * (to.getGreen() - from.getGreen())),
                            (int) Math.round(from.getBlue() + t * (to.getBlue() - from.getBlue())), 128));
                    g.fill(w);
                }
            }
        }
        g.dispose();
        return out;
    }

    private static boolean isShown(int l, int c, int width, int height, Point2D.Double[][] field,
            Point2D.Double[][] shear, int type, Rectangle[][] windows) {
        Rectangle w = windows[l][c];
        return w != null && field[l][c] != null && (type != SHEAR || shear[l][c] != null)
                && w.getCenterX() >= 0 && w.getCenterX() < width && w.getCenterY() >= 0 && w.getCenterY() < height;
    }

    // the values of a window, multiplied by factor: vx, vy and norm; the shear's two components;
    // or the scalar
    private static double[] values(int l, int c, Point2D.Double[][] field, double[][] scalar,
            Point2D.Double[][] shear, double factor, int type) {
        if (type == VELOCITY) {
            Point2D.Double p = field[l][c];
            return new double[]{p.x * factor, p.y * factor, Math.hypot(p.x, p.y) * factor};
        }
        if (type == SHEAR) {
            return new double[]{shear[l][c].x * factor, shear[l][c].y * factor};
        }
        return new double[]{scalar[l][c] * factor};
    }
}
