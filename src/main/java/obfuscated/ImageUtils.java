package obfuscated;

import Commons.MyBufferedImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ImageUtils {

    // number of threads the analyses run their tasks on
    public static int nb_of_processors_to_use = Runtime.getRuntime().availableProcessors();

    public static void setMaxNbOfProcessorsToMaxPossible() {
        nb_of_processors_to_use = Runtime.getRuntime().availableProcessors();
    }

    /**
     * A deep copy; a MyBufferedImage stays one, with a copy of each of its pages.
     */
    public static BufferedImage copyImg(BufferedImage img) {
        if (img instanceof MyBufferedImage) {
            ArrayList<BufferedImage> pages = new ArrayList<>();
            for (BufferedImage page : ((MyBufferedImage) img).pages) {
                pages.add(copyPage(page));
            }
            return new MyBufferedImage(pages);
        }
        return copyPage(img);
    }

    private static BufferedImage copyPage(BufferedImage img) {
        return new BufferedImage(img.getColorModel(), img.copyData(null), img.isAlphaPremultiplied(), null);
    }

    // true when the image has 16 bits a sample
    public static boolean is16Bits(BufferedImage img) {
        return img.getSampleModel().getSampleSize(0) == 16;
    }

    /**
     * Asks for an image file in a chooser titled with the class's simple name; null when cancelled.
     */
    public static BufferedImage loadImage(Class c) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(c.getSimpleName());
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return new ImageLoader().load(chooser.getSelectedFile().getPath());
    }

    // shows the image in a new window, disposed when closed
    public static void showImage(BufferedImage img) {
        JFrame frame = new JFrame();
        frame.add(new JScrollPane(new JLabel(new ImageIcon(img))));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    // the path without its extension
    public static String getName(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
    }

    // A Number or a Boolean is taken as it is; anything else is parsed from its toString().
    public static int String2Int(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public static double String2Double(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
    }

    public static boolean String2Boolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString().trim());
    }

    public static String String2String(Object value) {
        return value.toString();
    }
}
