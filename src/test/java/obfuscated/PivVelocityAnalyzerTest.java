/*
 * Runs the velocity analyzer end to end on generated TIFF frames whose texture moves a known (3,2)
 * pixels per frame, then reads the CSV and TIFF outputs written into a folder named after the
 * first frame. The helper frames builds the sequence, run passes one fixed set of positional
 * settings, and rows parses a result file, so the sequence tests call them in that order. The
 * smaller tests call the masking, time difference, gradient and correlation steps one by one on
 * hand-made inputs. One test changes the static processor count and restores it at its end.
 */
package obfuscated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PivVelocityAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // frames of 64x48 blue noise whose content moves (3,2) pixels from each frame to the next
    ArrayList<String> frames(int count) throws Exception {
        // A fixed seed makes every run produce the same texture, so the expected shifts do not
        // depend on chance.
        Random random = new Random(7);
        int[][] texture = new int[100][100];
        for (int[] column : texture) {
            for (int y = 0; y < column.length; y++) {
                // Values below 256 set as RGB land in the blue channel only.
                column[y] = random.nextInt(256);
            }
        }
        ArrayList<String> files = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 48; y++) {
                    // Frame k at x reads the texture at x − 3k, so its content moves 3 right and 2
                    // down per frame; the +20 keeps indices in 0..99 for up to 7 frames (20 − 3×6
                    // = 2, 63 + 20 = 83).
                    img.setRGB(x, y, texture[x - 3 * k + 20][y - 2 * k + 20]);
                }
            }
            File file = new File(tmp.getRoot(), "frame" + k + ".tif");
            ImageIO.write(img, "tiff", file);
            files.add(file.getPath());
        }
        return files;
    }

    void run(ArrayList<String> files, int forward, int backward, ArrayList timeStamps) {
        new PivVelocityAnalyzer().processSequence(files, forward, backward, 80, 90, 70, 36, 16, 16, 5, 5,
                timeStamps, false, "blue", 1, 1, 0xFF0000, 0xFF0000, new Point(0xFF0000, 0x00FF00),
                new Point(0xFF0000, 0x00FF00), true, true, true, true);
    }

    // the rows of a CSV file written in the first frame's folder, header dropped
    List<String[]> rows(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        // Outputs go into a folder named frame0, after the first frame, next to the frames.
        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "frame0/" + name).toPath());
        // Starting at index 1 skips the header line.
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.split(","));
        }
        return rows;
    }

    @Test
    public void processSequenceWritesTheFieldsOfEachFrameButTheMaskedOne() throws Exception {
        ArrayList<String> files = frames(4);
        new File(tmp.getRoot(), "frame2").mkdirs();
        // An all-black mask in frame2's folder removes every vector of that frame.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "tiff", new File(tmp.getRoot(), "frame2/mask.tif"));
        run(files, 2, 2, null);

        List<String[]> velocity = rows("velocity.csv");
        // A 64×48 frame cut into 16×16 windows gives 4 × 3 = 12 vectors, and two frames are
        // written.
        assertEquals(2 * 12, velocity.size());
        for (String[] row : velocity) {
            assertFalse(row[0].equals("2"));
            // 240 and 160 are the (3,2) pixel shift multiplied by 80.
            assertEquals(240, Double.parseDouble(row[3]), 1e-9);
            assertEquals(160, Double.parseDouble(row[4]), 1e-9);
        }
        assertEquals("frame,x,y,vorticity", Files.readAllLines(new File(tmp.getRoot(), "frame0/vorticity.csv").toPath()).get(0));
        for (String name : new String[]{"vorticity.csv", "compression.csv"}) {
            for (String[] row : rows(name)) {
                // A uniform translation has no vorticity or compression anywhere.
                assertEquals(0, Double.parseDouble(row[3]), 1e-9);
            }
        }
        assertEquals(24, rows("shear.csv").size());
        for (int k = 0; k < 4; k++) {
            for (String picture : new String[]{"velocity", "shear", "vorticity", "compression"}) {
                assertTrue(new File(tmp.getRoot(), "frame" + k + "/" + picture + ".tif").exists());
            }
        }
        BufferedImage first = ImageIO.read(new File(files.get(0)));
        BufferedImage saved = ImageIO.read(new File(tmp.getRoot(), "frame0/velocity.tif"));
        BufferedImage drawn = ImageIO.read(new File(tmp.getRoot(), "frame1/velocity.tif"));
        BufferedImage second = ImageIO.read(new File(files.get(1)));
        // The first frame's picture is saved unchanged, while the second one's differs from its
        // source frame.
        assertArrayEquals(first.getRGB(0, 0, 64, 48, null, 0, 64), saved.getRGB(0, 0, 64, 48, null, 0, 64));
        assertFalse(Arrays.equals(second.getRGB(0, 0, 64, 48, null, 0, 64), drawn.getRGB(0, 0, 64, 48, null, 0, 64)));
    }

    @Test
    public void callRunsTheSequenceOnlyWith24ParametersGivenAsStrings() throws Exception {
        ArrayList<String> files = frames(2);
        Object[] parameters = {files, "1", "1", "80", "90", "70", "36", "16", "16", "5", "5", null, "false", "blue",
                "1", "1", "16711680", "16711680", new Point(0xFF0000, 0x00FF00), new Point(0xFF0000, 0x00FF00),
                "true", "false", "false", "false"};
        // With 23 values call does nothing, so no output folder appears.
        new PivVelocityAnalyzer(Arrays.copyOf(parameters, 23)).call();
        assertFalse(new File(tmp.getRoot(), "frame0").exists());
        // The 24 values are strings parsed into numbers and flags, 16711680 being 0xFF0000.
        new PivVelocityAnalyzer(parameters).call();
        List<String[]> velocity = rows("velocity.csv");
        assertEquals(12, velocity.size());
        assertEquals(240, Double.parseDouble(velocity.get(0)[3]), 1e-9);
        // With the last three flags false, no shear CSV is written.
        assertFalse(new File(tmp.getRoot(), "frame0/shear.csv").exists());
    }

    @Test
    public void realTimeStampsDivideTheDisplacementOnlyWhenThereIsOneAFile() throws Exception {
        ArrayList<String> files = frames(4);
        // This is static and shared with later tests, hence the reset at the end.
        ImageUtils.nb_of_processors_to_use = 2;
        // No forward frame and one backward frame give vectors for frames 1 to 3, each divided by
        // its time gap: 0.5 − 0, 1.5 − 0.5, 3.0 − 1.5.
        run(files, 0, 1, new ArrayList<>(Arrays.asList(0.0, 0.5, 1.5, 3.0)));
        List<String[]> velocity = rows("velocity.csv");
        double[] expected = {240 / 0.5, 240 / 1.0, 240 / 1.5};
        assertEquals(36, velocity.size());
        for (String[] row : velocity) {
            // Column 0 holds the frame number, so frame 1 indexes the first expected value.
            assertEquals(expected[Integer.parseInt(row[0]) - 1], Double.parseDouble(row[3]), 1e-6);
        }
        // Two stamps for four files do not match, so the stamps are not used and the shift stays
        // 240.
        run(files, 0, 1, new ArrayList<>(Arrays.asList(0.0, 0.5)));
        for (String[] row : rows("velocity.csv")) {
            assertEquals(240, Double.parseDouble(row[3]), 1e-9);
        }
        ImageUtils.setMaxNbOfProcessorsToMaxPossible();
    }

    @Test
    public void applyMaskKeepsVectorsWhoseWindowCentreIsWhite() {
        Point2D.Double[][] field = {{new Point2D.Double(1, 1), new Point2D.Double(2, 2), new Point2D.Double(3, 3)}};
        Rectangle[][] area = {{new Rectangle(0, 0, 4, 4), new Rectangle(0, 4, 4, 4), new Rectangle(0, 8, 4, 4)}};
        BufferedImage mask = new BufferedImage(4, 8, BufferedImage.TYPE_INT_RGB);
        mask.setRGB(2, 2, 0xFFFFFF);
        mask.setRGB(2, 6, 0xFEFFFF);
        PivVelocityAnalyzer analyzer = new PivVelocityAnalyzer();
        // With no mask the field comes back as it was.
        assertEquals(3, analyzer.applyMask(field, area, null)[0][2].x, 0);
        // Window centres are (2,2), (2,6) and (2,10): pure white keeps the first, 0xFEFFFF removes
        // the second, and the third lies below the 8-pixel mask.
        field = analyzer.applyMask(field, area, mask);
        assertNotNull(field[0][0]);
        assertNull(field[0][1]);
        assertNull(field[0][2]);
    }

    @Test
    public void timeDifferenceClampsBothEnds() {
        ArrayList<Double> time = new ArrayList<>(Arrays.asList(0.0, 1.0, 3.0, 6.0));
        // Indices are clamped to 0 and 3, so the gap is 6 − 0; for 1 and 2 it is 3 − 1.
        assertEquals(6, new PivVelocityAnalyzer().timeDifference(time, -2, 9), 0);
        assertEquals(2, new PivVelocityAnalyzer().timeDifference(time, 1, 2), 0);
    }

    @Test
    public void computeGradientsFindsTheVorticityOfARotationAndTheCompressionOfASpreading() {
        Point2D.Double[][] rotation = new Point2D.Double[5][5];
        Point2D.Double[][] spreading = new Point2D.Double[5][5];
        Rectangle[][] area = new Rectangle[5][5];
        for (int l = 0; l < 5; l++) {
            for (int c = 0; c < 5; c++) {
                // Windows sit 16 pixels apart with l along x and c along y, so u = −y and v = x
                // change by one per pixel.
                rotation[l][c] = new Point2D.Double(-16 * c, 16 * l);
                spreading[l][c] = new Point2D.Double(16 * l, 16 * c);
                area[l][c] = new Rectangle(16 * l, 16 * c, 16, 16);
            }
        }
        PivVelocityAnalyzer analyzer = new PivVelocityAnalyzer();
        // Index 1 of the result holds vorticity and index 2 compression; [2][2] is the centre
        // cell, with neighbours on all sides.
        ArrayList turning = analyzer.computeGradients(rotation, area);
        assertEquals(1, ((double[][]) turning.get(1))[2][2], 1e-9);
        assertEquals(0, ((double[][]) turning.get(2))[2][2], 1e-9);
        ArrayList growing = analyzer.computeGradients(spreading, area);
        assertEquals(0, ((double[][]) growing.get(1))[2][2], 1e-9);
        assertEquals(1, ((double[][]) growing.get(2))[2][2], 1e-9);
    }

    @Test
    public void correlationGivesNoShiftWithoutContrastOrUnderTheThreshold() throws Exception {
        BufferedImage a = ImageIO.read(new File(frames(2).get(0)));
        BufferedImage b = ImageIO.read(new File(tmp.getRoot(), "frame1.tif"));
        int[] pixels = b.getRGB(0, 0, 64, 48, null, 0, 64);
        // The interior window at [1][1] finds the true (3,2) shift.
        assertEquals(new Point2D.Double(3, 2), shifts(a, pixels, 1)[1][1]);
        // A threshold of 256, above any 8-bit value, yields no shift.
        assertEquals(new Point2D.Double(0, 0), shifts(a, pixels, 256)[1][1]);
        // A black first frame has no contrast to correlate, so the shift stays zero.
        assertEquals(new Point2D.Double(0, 0), shifts(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), pixels, 1)[1][1]);
    }

    Point2D.Double[][] shifts(BufferedImage a, int[] pixels, int threshold) {
        // Frame a is cut into 16×16 windows; the other settings are passed as they stand.
        CorrelationTask task = new CorrelationTask(a, 16, 16, 2);
        task.setCallableParameters(pixels, 5, 5, threshold, 0, 255);
        // The task returns an array whose first entry is the displacement grid.
        return (Point2D.Double[][]) ((Object[]) task.call())[0];
    }
}
