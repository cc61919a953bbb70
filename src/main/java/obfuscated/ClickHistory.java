package obfuscated;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The left clicks made on an image pane, in order.
 */
@SuppressWarnings("serial")
public class ClickHistory extends ArrayList<Point> {
}
