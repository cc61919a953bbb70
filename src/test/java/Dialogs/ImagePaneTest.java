/*
 * Drives an ImagePane through synthetic mouse events and direct setter calls, then reads back its
 * mask, glass pane, shown image and zoom to check coordinate mapping, mask colouring and image
 * loading. Each test gets a fresh pane in setUp, but the zoom factor is static and shared, so
 * setUp resets it first. Mouse events go through dispatchEvent, which reaches the pane's handlers
 * because setUp registers the pane as its own listener. Mask pixels are stored in the mask colour
 * with full alpha, while getMask reports them as white on black.
 */
package Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obfuscated.ImageLoader;
import obfuscated.SubImage;

public class ImagePaneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ImagePane pane;

	@Before
	public void setUp() {
		// The best-fit test leaves this static at 1.25; without the reset, later tests would map
		// screen points at the wrong scale.
		ImagePane.zoom_factor = 1.;
		pane = new ImagePane();
		pane.addMouseListener(pane);
		pane.addMouseMotionListener(pane);
		// Yellow, with full alpha added, is why drawn mask pixels read back as 0xFFFFFF00.
		pane.setMaskColor(0xFFFF00);
	}

	void mouse(int id, int button, int x, int y) {
		// Pairs the button with its own down-mask so the event carries the same modifiers as a
		// real press or drag.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK
				: InputEvent.BUTTON3_DOWN_MASK;
		pane.dispatchEvent(new MouseEvent(pane, id, 0, mask, x, y, 1, false, button));
	}

	@Test
	public void drawingAtZoomAndTranslationLandsUnderThePointerAndRightErases() {
		pane.setStroke(3);
		pane.setZoom(2);
		pane.translate(10, 5);
		BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		img.setRGB(300, 25, 0xFFFFFF);
		pane.setImage(img);
		// screen (100,60) is image (40,25); screen (1140,60) is image (560,25), past the 512 placeholder
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 100, 60);
		// A stroke-3 drag along y 25 from image x 40 to 560 reaches beyond 512, so the mask must
		// have grown to the 600-pixel image width.
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 1140, 60);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1140, 60);
		BufferedImage mask = pane.getMask();
		assertEquals(600, mask.getWidth());
		for (int x : new int[]{40, 300, 560})
			assertEquals(0xFFFFFF, mask.getRGB(x, 25) & 0xFFFFFF);
		assertEquals(0, mask.getRGB(300, 40) & 0xFFFFFF);
		assertTrue(pane.getMaskPoints(0xFFFFFF00).contains(new Point(300, 25)));
		// Only the press is recorded as a click; the drag and release add nothing.
		assertEquals(Arrays.asList(new Point(40, 25)), pane.getLastClicks());
		BufferedImage screen = new BufferedImage(1220, 810, BufferedImage.TYPE_INT_ARGB);
		pane.maskPane.paint(screen.createGraphics());
		// Screen = (image + translation) × zoom, so (600,60) maps back to image (290,25), on the
		// drawn line.
		assertTrue(screen.getRGB(600, 60) != 0);
		pane.original_pane.paint(screen.createGraphics());
		// The white source pixel at (300,25) lands at screen ((300+10)×2, (25+5)×2) = (620,60) and
		// covers a 2×2 block, so (621,61) still shows it.
		assertEquals(0xFFFFFFFF, screen.getRGB(621, 61));

		// A right drag from image (290,25) to (340,25) erases the line over x 300 but leaves x
		// 200.
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 600, 60);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 700, 60);
		assertEquals(0, pane.getMask().getRGB(300, 25) & 0xFFFFFF);
		// Erased pixels become fully transparent in the mask, while getMask reports them as black.
		assertEquals(0, pane.mask.getRGB(300, 25));
		assertEquals(0xFFFFFF, pane.getMask().getRGB(200, 25) & 0xFFFFFF);
		// The right-button press is not added to the last clicks.
		assertEquals(1, pane.getLastClicks().size());

		pane.resetMask();
		// After a reset the left button still paints at the same mapped point.
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 100, 60);
		assertEquals(0xFFFFFF, pane.getMask().getRGB(40, 25) & 0xFFFFFF);
	}

	@Test
	public void setMaskColoursDrawnPixelsAndUpdateMaskColourRecolours() {
		BufferedImage binary = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
		binary.setRGB(7, 9, 0xFFFFFF);
		// White pixels of the binary mask become the mask colour at full alpha; black ones stay
		// transparent.
		pane.setMask(binary, true);
		assertEquals(0xFFFFFF00, pane.mask.getRGB(7, 9));
		assertEquals(0, pane.mask.getRGB(8, 9));
		// Changing the colour alone leaves existing pixels as they are; updateMaskColor repaints
		// them in the new one.
		pane.setMaskColor(0x00FF00);
		assertEquals(0xFFFFFF00, pane.mask.getRGB(7, 9));
		pane.updateMaskColor();
		assertEquals(0xFF00FF00, pane.mask.getRGB(7, 9));
		assertEquals(0, pane.mask.getRGB(8, 9));
	}

	@Test
	public void subMaskRoundTripPastesBackAtItsPlace() {
		// The rectangle runs past the 512-pixel initial mask, so the sub-image is clipped to 512 −
		// 500 = 12 columns.
		SubImage sub = pane.getSubMask(new Rectangle(500, 10, 40, 20));
		assertEquals(12, sub.getImage().getWidth());
		sub.getImage().setRGB(3, 4, 0xFFFFFFFF);
		// Sub-image pixel (3,4) goes back at the rectangle's origin plus (3,4), that is (503,14).
		pane.setSubMask(sub, true);
		assertEquals(0xFFFFFF00, pane.mask.getRGB(503, 14));
		assertEquals(0, pane.mask.getRGB(502, 14));
		assertEquals(0xFFFFFF, pane.getMask().getRGB(503, 14) & 0xFFFFFF);
	}

	@Test
	public void glassPaneIsShiftedByItsOffsetsAndMappedByItsTable() {
		BufferedImage glass = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		glass.setRGB(0, 0, 0xFF0000);
		glass.setRGB(1, 0, 0x0000FF);
		// The image grows by the offsets, to 4+2 by 3+1; red moves by (2,1), the blue pixel ends
		// transparent, and the horizontal offset becomes the translation.
		pane.setGlassPane(glass, 2, 1, 0, 0x0000FF, 0xFF000000);
		assertEquals(6, pane.glasspane_img.getWidth());
		assertEquals(4, pane.glasspane_img.getHeight());
		assertEquals(0xFFFF0000, pane.glasspane_img.getRGB(2, 1));
		assertEquals(0, pane.glasspane_img.getRGB(3, 1));
		assertEquals(0, pane.glasspane_img.getRGB(0, 0));
		assertEquals(2, pane.translation_x);
	}

	@Test
	public void colourModelKeepsChosenChannelsAndA16BitImageIsStretchedToGrey() throws Exception {
		BufferedImage rgb = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, 0x123456);
		// Keeping the first and third channels zeroes green: 0x123456 becomes 0x120056.
		pane.setColorModel(true, false, true, false);
		pane.setImage(rgb);
		assertEquals(0x120056, pane.getImage().getRGB(0, 0) & 0xFFFFFF);
		// With the second and fourth flags set, green 0x34 fills all three channels.
		pane.setColorModel(false, true, false, true);
		pane.setImage(rgb);
		assertEquals(0x343434, pane.getImage().getRGB(0, 0) & 0xFFFFFF);

		BufferedImage deep = new BufferedImage(3, 1, BufferedImage.TYPE_USHORT_GRAY);
		deep.getRaster().setSample(0, 0, 0, 1000);
		deep.getRaster().setSample(1, 0, 0, 2000);
		deep.getRaster().setSample(2, 0, 0, 3000);
		File file = tmp.newFile("deep.tif");
		ImageIO.write(deep, "tiff", file);
		// Samples 1000, 2000 and 3000 are stretched from their minimum to their maximum: 1000 → 0,
		// 2000 → 127.5 shown as 0x80, 3000 → 255.
		pane.setImage(new ImageLoader().load(file.getPath()));
		assertEquals(0x000000, pane.getImage().getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x808080, pane.getImage().getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0xFFFFFF, pane.getImage().getRGB(2, 0) & 0xFFFFFF);
		// The mask is resized to the new image's width.
		assertEquals(3, pane.getMask().getWidth());
	}

	@Test
	public void aTwoPageTiffIsAStack() throws Exception {
		File file = tmp.newFile("stack.tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			// Two pages written as one sequence make a multi-page file, which the loader reports
			// as a stack.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 2; i++)
				writer.writeToSequence(new IIOImage(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.endWriteSequence();
		}
		pane.setImage(new ImageLoader().load(file.getPath()));
		assertTrue(pane.isStack());
		// Setting a single plain image clears the stack state.
		pane.setImage(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB));
		assertFalse(pane.isStack());
	}

	@Test
	public void bestFitZoomTakesTheSmallerRatioAfterTheMargin() {
		pane.setImage(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB));
		// Of the two fit ratios, 1.25 is the smaller, and the preferred width follows as 400 ×
		// 1.25 = 500.
		pane.bestFitZoom(535, 635);
		assertEquals(1.25, ImagePane.zoom_factor, 1e-9);
		assertEquals(500, pane.getPreferredSize().width);
	}
}
