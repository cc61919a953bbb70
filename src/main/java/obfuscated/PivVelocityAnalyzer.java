package obfuscated;

import Commons.GenericFunctionTools;
import Commons.ImageColors;
import Commons.MyWriter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * PIV Velocity Analyzer
 *
 * <p>Computes velocity, shear, vorticity and compression fields from a sequence of images.
 *
 */
public class PivVelocityAnalyzer extends GenericFunctionTools {

    @Override
    public Object call() {
        // Exactly 24 parameters, in processSequence's parameter order, run the sequence; any other
        // count skips it. The returned value is always super.call().
        if (callableParameters.length == 24) {
            this.processSequence ( (ArrayList) callableParameters[ 0],
                    ImageUtils.String2Int(callableParameters[ 1]),
                    ImageUtils.String2Int(callableParameters[ 2]),
                    ImageUtils.String2Double(callableParameters[ 3]),
                    ImageUtils.String2Double(callableParameters[ 4]),
                    ImageUtils.String2Double(callableParameters[ 5]),
                    ImageUtils.String2Double(callableParameters[ 6]),
                    ImageUtils.String2Int(callableParameters[ 7]),
                    ImageUtils.String2Int(callableParameters[ 8]),
                    ImageUtils.String2Int(callableParameters[ 9]),
                    ImageUtils.String2Int(callableParameters[ 10]),
                    (ArrayList) callableParameters[ 11],
                    ImageUtils.String2Boolean(callableParameters[ 12]),
                    ImageUtils.String2String(callableParameters[ 13]),
                    ImageUtils.String2Int(callableParameters[ 14]),
                    ImageUtils.String2Int(callableParameters[ 15]),
                    ImageUtils.String2Int(callableParameters[ 16]),
                    ImageUtils.String2Int(callableParameters[ 17]),
                    (java.awt.Point) callableParameters[ 18],
                    (java.awt.Point) callableParameters[ 19],
                    ImageUtils.String2Boolean(callableParameters[ 20]),
                    ImageUtils.String2Boolean(callableParameters[ 21]),
                    ImageUtils.String2Boolean(callableParameters[ 22]),
                    ImageUtils.String2Boolean(callableParameters[ 23]));
        }
        return super .call();
    }

    /**
     * Default constructor.
     */
    public PivVelocityAnalyzer() {

    }

    public PivVelocityAnalyzer(Object... callableParameters) {
        setCallableParameters(callableParameters);
    }

    /**
     * Processes a sequence of images to compute velocity, vorticity, shear, and compression.
     * Optionally saves analysis visualizations and CSV files.
     *
     * @param files list of file paths in the sequence
     * @param forwardOverlap number of preceding frames included in the temporal average
     * @param backwardOverlap number of following frames included in the temporal average
     * @param velocity_factor scaling factor for velocity
     * @param vorticity_factor scaling factor for vorticity
     * @param shear_factor scaling factor for shear
     * @param compression_factor scaling factor for compression
     * @param vectorField_range first size parameter of the correlation task
     * @param vectorField_step second size parameter of the correlation task
     * @param sub_widthSize first parameter passed to the correlation task
     * @param sub_heightSize second parameter passed to the correlation task
     * @param timeStamps list of time values, or null if not used
     * @param show display option (not used here)
     * @param channel color channel to analyze ("red", "green", "blue")
     * @param threshold threshold passed to the correlation task
     * @param v_x_length rendering parameter
     * @param v_x_component rendering color
     * @param v_x_y_component rendering color
     * @param arrow_from_and_to rendering parameter
     * @param color_From_and_To rendering parameter
     * @param saveVelocity whether to save velocity field visualization
     * @param saveShear whether to save shear field visualization
     * @param saveVorticity whether to save vorticity field visualization
     * @param saveCompression whether to save compression field visualization
     *
     */
    public void processSequence(ArrayList files,
            int forwardOverlap, int backwardOverlap,
            double velocity_factor, double vorticity_factor, double shear_factor, double compression_factor,
            int vectorField_range, int vectorField_step,
            int sub_widthSize, int sub_heightSize, ArrayList timeStamps,
            boolean show, String channel, int threshold,
            int v_x_length, int v_x_component, int v_x_y_component,
            java.awt.Point arrow_from_and_to, java.awt.Point color_From_and_To,
            boolean saveVelocity, boolean saveShear, boolean saveVorticity, boolean saveCompression) {

        ArrayList<Point2D.Double[][]> analysisResults = new ArrayList<>();
        ArrayList<Rectangle[][]> correlationAreas = new ArrayList<>();

        // Check time data validity
        if ((timeStamps == null) || timeStamps.isEmpty() || (timeStamps.size() != files.size())) {
            System.err.println("invalid time data --> will calculate average displacement instead");
        } else System.out.println("correct time data --> using real time");

        // Step 1: Compute displacement field for each pair of consecutive images
        Callable[] threads = createEmptyCallable(ImageUtils.nb_of_processors_to_use);
        // One task per consecutive pair, so n files give n-1 fields; with fewer than two files no
        // task is queued.
        for (int i = 0; i < files.size() - 1; i++) {

            // report the progression
            fireProgress( (i * 100 / (files.size() - 1)));

            // Cancellation is checked once per pair, before its images are loaded.
            if (cancel) return;

            String firstImageLink = (String) files.get(i);
            String lastImageLink = (String) files.get(i + 1);

            // === Load images and extract the selected color channel ===

            BufferedImage imageA = null;
            BufferedImage imageB = null;
            // Matched by substring in this order, so any name containing "ed" selects the first
            // branch. The first two branches reorder channels before the same RGB2B call that the
            // blue branch applies directly.
            if (channel.contains ("ed")) {
                imageA = ImageColors.RGB2B(ImageColors.RGB2BGR(new ImageLoader().load(firstImageLink)));
                imageB = ImageColors.RGB2B(ImageColors.RGB2BGR(new ImageLoader().load(lastImageLink)));
            } else if (channel.contains("een")) {
                imageA = ImageColors.RGB2B(ImageColors.RGB2RBG(new ImageLoader().load(firstImageLink)));
                imageB = ImageColors.RGB2B(ImageColors.RGB2RBG(new ImageLoader().load(lastImageLink)));
            } else if (channel.contains("ue")) {
                imageA = ImageColors.RGB2B(new ImageLoader().load(firstImageLink));
                imageB = ImageColors.RGB2B(new ImageLoader().load(lastImageLink));
            }

            // --- Pixel data of image B ---

            int[] rgb = imageB.getRGB(0, 0, imageB.getWidth(), imageB.getHeight(),
                    null, 0, imageB.getWidth());
            CorrelationTask c = new CorrelationTask(imageA, vectorField_range, vectorField_step, 2);
            // Positional parameters: image B's pixels as packed ARGB ints in row-major order, with
            // a scan width equal to the image width, then the two sub sizes, the threshold and the
            // bounds 0 and 255.
            c.setCallableParameters(new Object[]{rgb, sub_widthSize, sub_heightSize, threshold, 0, 255});
            threads = addCallableOrExecuteIfFullAndSaveOutput(threads, c);
        }

        // wait for results
        finalizeAndGetOutPut(threads);
        ArrayList<Object[]> outputs = getCallableOutputs();
        if (outputs != null) {
            for (int i = 0; i < outputs.size(); i++) {
                Object[] object = outputs.get(i);
                // Each output holds the vector field at [0] and its window rectangles at [1];
                // adding both in the same step keeps analysisResults and correlationAreas
                // index-aligned.
                Point2D.Double[][] result = (Point2D.Double[][]) object[0];
                Rectangle[][] region = (Rectangle[][]) object[1];
                analysisResults.add(result);
                correlationAreas.add(region);
            }
        }

        // Step 2: Temporal averaging of displacement field
        ArrayList<Point2D.Double[][]> averagedFields = new ArrayList<>();
        int n = analysisResults.size();
        for (int i = 0; i < n; i++) {

            Point2D.Double[][] vectorField_im = analysisResults.get(i);
            Point2D.Double[][] sum_of_values = new Point2D.Double[vectorField_im.length][vectorField_im[0].length];

            for (int l = 0; l < vectorField_im.length; l++) {
                for (int c = 0; c < vectorField_im[0].length; c++) {
                    Point2D.Double ptTemp = vectorField_im[l][c];
                    // Copies into new points because the overlap loop below adds into them in
                    // place; summing straight into the objects held in analysisResults would
                    // change the raw fields that later frames read as neighbours. Every raw vector
                    // must be non-null here.
                    sum_of_values[l][c] = new Point2D.Double(ptTemp.x, ptTemp.y);
                }
            }

            double cpt = 1;

            // Overlap loop
            for (int k = i - forwardOverlap; k < i + backwardOverlap; k++) {
                // we don't consider this value
                if ((k >= n) || (k < 0) || (k == i)) {
                    continue;
                }
                // cpt counts the summed fields, starting at 1 for frame i itself. The upper bound
                // is exclusive: with forwardOverlap=2, backwardOverlap=2, i=5 and n=10, k takes 3,
                // 4 and 6 (5 skipped), so cpt=4. Near the ends out-of-range k are skipped, so i=0
                // sums only k=1 and cpt=2.
                cpt++;

                Point2D.Double[][] y = analysisResults.get(k);

                for (int l = 0; l < y.length; l++) {
                    for (int c = 0; c < y[0].length; c++) {
                        Point2D.Double p1 = y[l][c];
                        Point2D.Double p2 = sum_of_values[l][c];

                        p2.x += p1.x;
                        p2.y += p1.y;
                    }
                }

            }

            // we check if we have timeStamps
            // Temporal normalization using real time or frame average
            double diff;
            if (timeStamps == null || timeStamps.isEmpty() || (timeStamps.size() != files.size())) {
                diff = cpt;
            } else {
                // Only a list with one time per file reaches this branch. The span is clamped
                // inside timeDifference, so with overlaps of 2 and i=5 it is t[7]-t[3], while four
                // fields were summed.
                diff = timeDifference(timeStamps, i - forwardOverlap, i + backwardOverlap);

                // Only an exact zero is caught; dividing a double by 0.0 would give infinities or
                // NaN rather than an exception, so the count is used instead.
                if (diff == 0) {
                    diff = cpt;
                    System.err.println("real time difference = 0 --> will calculate average displacement instead");
                }
            }

            // normalize
            for (int l = 0; l < sum_of_values.length; l++) {
                for (int c = 0; c < sum_of_values[0].length; c++) {
                    Point2D.Double p = sum_of_values[l][c];
                    if (p != null) {
                        p.x = p.x / diff;
                        p.y = p.y / diff;
                    }
                }
            }

            averagedFields.add(sum_of_values);
        }

        // Step 3: Prepare the output images
        threads = createEmptyCallable(threads, ImageUtils.nb_of_processors_to_use);

        // Frame 0 is only the first image of the first pair, so no field ends on it; it is saved
        // unchanged under each selected name, while below field i-1 is drawn on frame i.
        String firstImage = (String) files.get(0);
        BufferedImage visu = new ImageLoader().load(firstImage);

        // Save the first image under each requested output name
        resetCallable(threads);

        if (saveVelocity) {
            ImageSaveTask out = new ImageSaveTask(visu, ImageUtils.getName(firstImage) + "/velocity.tif");
            threads = addCallableAndExecuteIfFull(threads, out);
        }
        if (saveShear) {
            ImageSaveTask out = new ImageSaveTask(visu, ImageUtils.getName(firstImage) + "/shear.tif");
            threads = addCallableAndExecuteIfFull(threads, out);
        }
        if (saveVorticity) {
            ImageSaveTask out = new ImageSaveTask(visu, ImageUtils.getName(firstImage) + "/vorticity.tif");
            threads = addCallableAndExecuteIfFull(threads, out);
        }
        if (saveCompression) {
            ImageSaveTask out = new ImageSaveTask(visu, ImageUtils.getName(firstImage) + "/compression.tif");
            threads = addCallableAndExecuteIfFull(threads, out);
        }

        // === Step 4: Loop over frames and compute stats + render ===
        ArrayList vec = new ArrayList();
        // Each list starts with one entry from compute, using the same type code as the per-frame
        // calls below.
        vec.add ( (new FieldMetricsCalculator()).compute(FieldMetricsCalculator.VELOCITY));
        ArrayList vort = new ArrayList();
        vort.add ( (new FieldMetricsCalculator()).compute(FieldMetricsCalculator.VORTICITY));
        ArrayList shear = new ArrayList();

        shear.add ( (new FieldMetricsCalculator()).compute(FieldMetricsCalculator.SHEAR));

        ArrayList comp = new ArrayList();

        comp.add ( (new FieldMetricsCalculator()).compute(FieldMetricsCalculator.COMPRESSION));

        for (int i = 1; i < files.size(); i++) {

            fireProgress ( (i * 100 / (files.size())));

            if (cancel) return;

            String name = (String) files.get(i);
            // === Load Image ===

            // Reload visualization image
            BufferedImage backGround = new ImageLoader().load(name);

            // === Load Mask ===
            BufferedImage mask = null;
            // temporarily disable cancel button (to avoid exception when we kill the callable)
            ImageLoader.loaderCanCancel = false;

            // if the wing mask does not exist, we take the global mask
            if (new File(ImageUtils.getName(name) + "/wing_mask.tif").exists()) {
                mask = new ImageLoader().load(ImageUtils.getName(name) + "/wing_mask.tif");
            } else {
                mask = new ImageLoader().load( ImageUtils.getName(name) + "/mask.tif");
            }
            // re-enable the cancel button
            ImageLoader.loaderCanCancel = true;

            // === Apply Mask to Average Displacement Field ===
            Point2D.Double[][] field = averagedFields.get(i - 1);
            // Field and windows at i-1 belong to the pair ending at frame i and are drawn over
            // that frame's own image.
            Rectangle[][] r = correlationAreas.get(i - 1);

            // apply the mask to the map of points
            field = applyMask(field, r, mask);

            // === Compute Shear, Vorticity, Compression ===
            ArrayList gradients = computeGradients(field, r);
            // === Velocity ===
            if (saveVelocity) {
                // compute and render receive the same factor and type code; vectors removed by the
                // mask are null in field.
                vec.addAll ( (new FieldMetricsCalculator()).compute(i, backGround.getWidth(),backGround.getHeight(), field, null, null, velocity_factor, FieldMetricsCalculator.VELOCITY, r));
                threads = addCallableAndExecuteIfFull(threads,  new ImageSaveTask( (new FieldMetricsCalculator()).render(backGround, field, null, null, velocity_factor, FieldMetricsCalculator.VELOCITY, v_x_length, v_x_component, v_x_y_component, arrow_from_and_to, color_From_and_To, r), ImageUtils.getName(name) + "/velocity.tif"));
            }
            // === Shear (from gradients.get(0)) ===
            if (saveShear) {
                shear.addAll ((new FieldMetricsCalculator()).compute(i, backGround.getWidth(),backGround.getHeight(), field, null, (Point2D.Double[][])gradients.get(0), shear_factor, FieldMetricsCalculator.SHEAR, r));
                threads = addCallableAndExecuteIfFull(threads,new  ImageSaveTask( (new FieldMetricsCalculator()).render(backGround, field, null, (Point2D.Double[][])gradients.get(0), shear_factor, FieldMetricsCalculator.SHEAR, v_x_length, v_x_component, v_x_y_component, arrow_from_and_to, color_From_and_To, r), ImageUtils.getName(name) + "/shear.tif"));
            }

            // === Vorticity (from gradients.get(1)) ===
            if (saveVorticity) {
                vort.addAll ( (new FieldMetricsCalculator()).compute(i, backGround.getWidth(),backGround.getHeight(), field, (double[][])gradients.get(1), null, vorticity_factor, FieldMetricsCalculator.VORTICITY, r));
                threads = addCallableAndExecuteIfFull(threads,  new ImageSaveTask( (new FieldMetricsCalculator()).render(backGround, field, (double[][])gradients.get(1), null, vorticity_factor, FieldMetricsCalculator.VORTICITY, v_x_length, v_x_component, v_x_y_component, arrow_from_and_to, color_From_and_To, r), ImageUtils.getName(name) + "/vorticity.tif"));
            }

            // === compression (from gradients.get(2)) ===
            if (saveCompression) {
                comp.addAll ( (new FieldMetricsCalculator()).compute(i, backGround.getWidth(),backGround.getHeight(), field, (double[][])gradients.get(2), null, compression_factor, FieldMetricsCalculator.COMPRESSION, r));
                threads = addCallableAndExecuteIfFull(threads,  new ImageSaveTask( (new FieldMetricsCalculator()).render(backGround, field, (double[][])gradients.get(2), null, compression_factor, FieldMetricsCalculator.COMPRESSION, v_x_length, v_x_component, v_x_y_component, arrow_from_and_to, color_From_and_To, r), ImageUtils.getName(name) + "/compression.tif"));
            }
        }
        // === Finalize all callables ===
        finalize ( (threads));

        // save csv

        if (saveVelocity) {
            // Written only if the per-frame calls added something beyond the first entry, which is
            // always present.
            if (vec.size() != 1) {
                new MyWriter().apply(ImageUtils.getName((String) files.get(0)) + "/velocity.csv", vec);
            }
        }

        // === Export Shear CSV ===
        if (saveShear) {
            if (shear.size() != 1) {
                new MyWriter().apply(ImageUtils.getName((String) files.get(0)) + "/shear.csv", shear);
            }
        }

        // === Export Vorticity CSV ===
        if (saveVorticity) {
            if (vort.size() != 1) {
                new MyWriter().apply(ImageUtils.getName((String) files.get(0)) + "/vorticity.csv", vort);
            }
        }

        // === Export compression CSV ===
        if (saveCompression) {
            if (comp.size() != 1) {
                new MyWriter().apply(ImageUtils.getName((String) files.get(0)) + "/compression.csv", comp);
            }
        }
    }

    /**
     * Applies a binary mask to a 2D vector field.
     * Sets vectors to null where the mask indicates background.
     * Keeps vectors only where the mask is white (rgb color 16777215).
     *
     * @param field input vector field.
     * @param area correlation areas corresponding to each vector.
     * @param mask mask image indicating valid (white) regions, or null.
     *
     * @return the masked vector field with invalid areas set to null.
     */
    public Point2D.Double[][] applyMask(Point2D.Double[][] field, Rectangle[][] area, BufferedImage mask) {
        // nothing to do, we keep the original field
        if (mask == null) {
            // A null mask keeps every vector, including those whose window lies outside the image.
            return field;
        }

        final int mask_width = mask.getWidth();
        final int mask_height = mask.getHeight();
        final int width = field.length;
        // Assumes a non-empty rectangular field and an area array of the same shape.
        final int height = field[0].length;

        for (int l = 0; l < width; l++) {
            for (int c = 0; c < height; c++) {
                Rectangle r = area[l][c];
                // A vector survives only when its window exists, the window centre (truncated to
                // int, so x=0 and width 9 give 4) lies inside the mask, and that pixel's RGB bits
                // are exactly 0xFFFFFF. For example 0xFFFEFFFF masks to 0xFEFFFF and is removed.
                if (r != null && ((int) r.getCenterX()) >= 0 && ((int) r.getCenterX()) < mask_width && ((int) r.getCenterY()) >= 0 && ((int) r.getCenterY()) < mask_height) {
                    // we remove the value if the mask is not white (alpha ignored)
                    if ((mask.getRGB( (int) r.getCenterX(), (int) r.getCenterY()) & 0XFFFFFF) !=
                            (0XFFFFFF)) {
                        field[l][c] = null;
                    }
                } else {
                    field[l][c] = null;
                }
            }
        }
        // The array is modified in place and returned as is, so the caller's averagedFields entry
        // loses the removed vectors too.
        return field;
    }

    /**
     * Calculates the difference between two entries of a timeline.
     *
     * @param time list of timestamps corresponding to image indices.
     * @param indexA start index (clamped to 0).
     * @param indexB end index (clamped to the last entry).
     * @return time difference.
     */
    public double timeDifference(ArrayList time, int indexA, int indexB) {
        // Only the lower end of indexA and the upper end of indexB are clamped, matching the
        // window bounds i-forwardOverlap and i+backwardOverlap. With ten entries, (-2, 12) gives
        // t[9]-t[0]. An empty list fails at get; processSequence calls this only with a non-empty
        // list.
        if (indexA < 0) {
            indexA = 0;
        }
        if (indexB >= time.size()) {
            indexB = time.size() - 1;
        }
        // Entries must be Double or these casts throw; the result is the later entry minus the
        // earlier one.
        Double a = (Double) time.get(indexB);
        Double b = (Double) time.get(indexA);
        return (a - b);
    }

    /**
     * Computes shear, vorticity and compression at each point of a vector field
     * using finite differences between neighbouring vectors.
     *
     * @param field the 2D displacement vector field.
     * @param area the window areas around each vector.
     *
     * @return a list containing:
     *         - [0] = shear (Point2D.Double[][]),
     *         - [1] = vorticity (double[][]),
     *         - [2] = compression (double[][]);
     *         empty if an error occurred.
     */
    public ArrayList computeGradients(Point2D.Double[][] field, Rectangle[][] area) {

        // === Step 1: Prepare data structures ===
        // value to return
        ArrayList result = new ArrayList();

        // Any exception, such as an empty field or a null window, is reported through fireError
        // and leaves the returned list empty.
        try {
            int width = field.length;
            int height = field[0].length;

            // === Step 2: Loop over all points using finite differences ===
            double[][] compression = new double[width][height];
            double[][] vorticity = new double[width][height];
            Point2D.Double[][] shear = new Point2D.Double[width][height];

            for (int l = 0; l < width; l++) {
                for (int c = 0; c < height; c++) {

                    // === Step 3: Collect the 4 neighbors ===
                    Point2D.Double pt_l_plus = null;
                    if (l + 1 < width) {
                        pt_l_plus = field[l + 1][c];
                    }
                    Point2D.Double pt_l_minus = null;
                    if (l - 1 >= 0) {
                        pt_l_minus = field[l - 1][c];
                    }

                    Point2D.Double pt_c_plus = null;
                    if (c + 1 < height) {
                        pt_c_plus = field[l][c + 1];
                    }
                    Point2D.Double pt_c_minus = null;
                    if (c - 1 >= 0) {
                        pt_c_minus = field[l][c - 1];
                    }
                    Point2D.Double pt_c = field[l][c];

                    // === Step 4: Handle edge conditions (missing neighbors) ===
                    // number of available neighbors
                    int availableNeighbors = 4;
                    // Each missing neighbour, whether out of range or null, is replaced by the
                    // centre vector, making that difference one-sided; availableNeighbors counts
                    // the real neighbours. At a corner two remain, so the point is still computed.
                    if (pt_l_plus == null) {
                        pt_l_plus = pt_c;
                        availableNeighbors--;
                    }
                    if (pt_l_minus == null) {
                        pt_l_minus = pt_c;
                        availableNeighbors--;
                    }
                    if (pt_c_plus == null) {
                        pt_c_plus = pt_c;
                        availableNeighbors--;
                    }
                    if (pt_c_minus == null) {
                        pt_c_minus = pt_c;
                        availableNeighbors--;
                    }

                    // 0 gradient if we don't have at least two neighbors
                    if (availableNeighbors < 2 || pt_l_plus == null || pt_l_minus == null || pt_c_plus == null || pt_c_minus == null) {
                        // A skipped point leaves shear null and vorticity and compression at 0.0.
                        // A null centre gets past this check only when all four neighbours exist,
                        // because otherwise the substituted null fails it.
                        continue;
                    }

                    // === Step 5: Compute finite differences ===
                    double dudy = (pt_l_plus.x - pt_l_minus.x) * 0.5d;
                    double dudx = (pt_c_plus.y - pt_c_minus.y) * 0.5d;
                    double dvdy = (pt_l_plus.y - pt_l_minus.y) * 0.5d;
                    double dvdx = (pt_c_plus.x - pt_c_minus.x) * 0.5d;

                    // Normalisation
                    Rectangle rec = area[l][c];
                    double pixel_width = rec.width;
                    double pixel_height = rec.height;

                    // First-index differences are divided by the window width and second-index
                    // differences by its height, in double arithmetic: width 16 turns 1.0 into
                    // 0.0625, and a zero size gives infinity or NaN instead of an exception.
                    dudy = dudy / pixel_width;
                    dvdy = dvdy / pixel_width;
                    dudx = dudx / pixel_height;
                    dvdx = dvdx / pixel_height;

                    // Compute derivatives
                    shear[l][c] = new Point2D.Double(0.5 * (dudy - dudx), 0.5 * (dvdy + dvdx));
                    compression[l][c] = 0.5 * (dudy + dudx);
                    vorticity[l][c] = 0.5 * (dvdy - dvdx);
                }
            }

            // This order (shear, vorticity, compression) is what processSequence reads through
            // gradients.get(0), get(1) and get(2).
            result.add(shear);
            result.add(vorticity);
            result.add(compression);

        } catch (Exception e) {
            // catch the exception to print it in a text format
            StringWriter errors = new StringWriter();
            PrintWriter printer = new PrintWriter(errors);
            e.printStackTrace(printer);
            String exception = errors.toString();
            printer.close();
            fireError("\nError:\n" + exception);
        }

        // return the result
        return result;
    }

    /**
     * For test purposes only
     *
     * @param args
     */
    public static void main(String[] args) {
        ArrayList filesTest = new FileListReader().readList("/home/user/Bureau/test3/list.lst");

        PivVelocityAnalyzer analyzer = new PivVelocityAnalyzer();
        analyzer.show_time = true;
        ImageUtils.setMaxNbOfProcessorsToMaxPossible();

        analyzer.processSequence(filesTest,
       2,            // forwardOverlap
                2,            // backwardOverlap
                80.0,           // velocity_factor
                90.0,            // vorticity_factor
                70.0,             // shear_factor
                36.0,             // compression_factor
                16,             // vectorField_range
                16,             // vectorField_step
                10,             // sub_widthSize
                10,             // sub_heightSize
                null,           // timeStamps
                true,           // show
                "blue",              // channel
                1,             // threshold
                1,            // v_x_length
                0xff0000,            // v_x_component
                0xff0000,            // v_x_y_component
        new Point(0xff0000, 0x00ff00),           // arrow_from_and_to
        new Point(0xff0000, 0x00ff00),           // color_From_and_To
        true,           // saveVelocity
        true,           // saveShear
        true,           // saveVorticity
        true           // saveCompression
                );
        // System.exit ends the JVM even if worker threads are still alive.
        System.exit(0);
    }
}
