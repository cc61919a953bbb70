package Dialogs;

import Commons.ImageColors;
import Commons.MyBufferedImage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import obfuscated.ClickHistory;
import obfuscated.ColorMapper;
import obfuscated.FloodFill;
import obfuscated.ImageBlender;
import obfuscated.ImageUtils;
import obfuscated.SubImage;

/*
 * Panneau graphique d'affichage d'une image, composé de plusieurs calques
 * empilés dans un JLayeredPane : l'image originale, le masque, un panneau en
 * surimpression ("glasspane"), le curseur et les ROIs.
 * 
 * Il permet de tracer à la souris dans un masque binaire. Les objets
 * dynamiques (le curseur) étant sur leur propre calque, ils ne modifient pas
 * les pixels de l'image et du masque.
 */

@SuppressWarnings("serial")
public class ImagePane extends JLayeredPane implements MouseListener, MouseMotionListener{

	ClickHistory lastClicks = new ClickHistory(); 

	public static final long serialVersionUID = 7388556966064154108L; 

	// demi-taille de la brosse (forme ronde)
	double semi_stroke;

	// déterminera quels canaux de couleur seront utilisés
	// (voir les méthodes setColorModel)
	public boolean showGreen = true;
	public boolean showRed   = true;
	public boolean showBlue  = true;

	// si  vrai et qu'un seul canal est sélectionné,  remplacera  l'image
	// par une version monochrome
	public boolean convertSingleChannelToGray = true;

	// ROImode
	public boolean ROImodeActive = false;

	// transparence du panneau en surimpression ("glasspane")
	public float glassPaneTransparency = 0.3F;

	// si  vrai,  le  panneau  en  surimpression ("glasspane")
	// sera utilisé
	public boolean glasspane_activated = false;

	// panneau  permettant  de tracer diverses  formes  géométriques ainsi
	// qu'un texte
	public static ROIpanel ROIS = new ROIpanel();

	/**
	 * Static and shared by all panes; setMaskColor and setColor replace it.
	 */
	public static Color leftClickColor = new Color(0xFFFF0000);
	public static Color rightClickColor = new Color(0x00000000, true);
	public int maskColor = 0xFF0000;

	// selon le bouton utilisé, on "assigne" une variable temporaire soit
	// à leftClickColor soit à rightClickColor
	private Color currentColor = leftClickColor;

	// couleur du pixel désigné lors du dernier clic
	public static Color colorPickerColor = new Color(0);

	// si vrai, affiche l'image originale
	// (permet de désactiver temporairement le "calque" de transparence qui
	// se superpose à l'image originale)
	public boolean show_orig = false;

	// valeur du zoom utilisé pour afficher l'image
	public static double zoom_factor = 1.;

	// quelques variables diverses :
	// (X_click,Y_click)    coordonnées du dernier clic de la souris
	// (X_dragged,Y_dragged) coordonnées du point de "drag" en cours (
	// déplacement tout en maintenant le bouton de la souris pressée)
	// (last_X_dragged,last_Y_dragged) permet de voir où était la souris
	// juste avant d'effectuer  le point de
	// "drag" en cours
	int X_click, Y_click, X_dragged, Y_dragged, last_X_dragged,
	last_Y_dragged;

	// coordonnées du curseur
	public double current_mouse_pos_x;
	public double current_mouse_pos_y;

	int timeout = 200;

	// pour savoir si la souris se trouve sur la zone de travail (
	// instance de  cursor_pane) ou non, ce qui permet une gestion plus
	// précise des interactions avec l'utilisateur
	public boolean is_the_mouse_in = false;

	//
	// VARIABLES RELATIVES AU DESSIN
	//

	// premier outil, simple tracé de courbe "au vol"
	public static final int POINT = 0;
	// second outil, une ligne droite
	public static final int LINE = 1;

	// outil utilisé par défaut. Les seules valeurs possibles sont pour
	// l'instant celles déclarées plus
	// avant : POINT,LINE,
	private int CUR_DRAWING_TOOL = POINT;

	// le clic enregistré par la méthode mousePressed
	public Point clickPoint;

	// le point de "drag" enregistré par la méthode mouseDragged
	public Point dragPoint;

	// Objet de type Stroke permettant de fignoler l'aspect du coup de crayon
	private float stroke_value = 3.0f;

	// on commence avec un stroke de type rond et de taille 3.
	BasicStroke stroke = new BasicStroke(stroke_value, BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_ROUND);

	int mouse_posx = -1;
	int mouse_posy = -1;

	// image affichée sur le panneau graphique.
	public BufferedImage buf_img = null;

	// objet graphique servant aux tracés dans le masque
	public Graphics2D buf_graphics = null;
	
	public BufferedImage glasspane_img; 
	
	// masque binaire
	public BufferedImage mask = null;

	ArrayList cross_pts = new ArrayList();

	public boolean swappingModeActivated = false;

	public int current_frame = -1;

	ArrayList list_of_points = new ArrayList();

	// translations appliquées à l'image
	int translation_x = 0;
	int translation_y = 0;

	/**
	 * Writing this field directly does not change the composite in use; setMaskTransparency
	 * rebuilds it. The same holds for glassPaneTransparency.
	 */
	public float maskTransparency = 0.75f;
	
	AffineTransform zoom = new AffineTransform();

	// vrai si un masque est défini (voir la méthode setMask)
	public boolean maskMode;

	// transparences appliquées lors de l'affichage du masque et du glasspane
	AlphaComposite maskDrawingComposite = AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, maskTransparency);
	AlphaComposite glassPaneComposite = AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, glassPaneTransparency);

	/**
	 * Ce panneau graphique est responsable de l'affichage d'une crosshair sous
	 * la forme d'un cercle encerclant le point sous le pointeur de la
	 * souris. Ce calque étant séparé de l'image, aucun problème de double
	 * traçage n'apparaît lors du déplacement de la souris par-dessus un objet
	 * tel qu'une ligne, un rectangle, etc.
	 */
	JPanel cursor_pane = new JPanel() {
		@Override
		public void paint(Graphics g) {
			if (ROImodeActive) {
				return;
			}
			if (is_the_mouse_in) {
				Graphics2D g2 = (Graphics2D) g;
				final Rectangle bounds = getVisibleRect();
				// The ellipse is built in image units because the graphics are scaled by
				// zoom_factor afterwards. Its top-left is the cursor position plus the
				// translation, minus the radius, plus 0.5 to centre it on the pixel. The
				// -bounds/zoom term is cancelled by the translate below, so scrolling does not
				// move the circle. With semi_stroke 5, cursor (100,40), no translation and zoom 2,
				// the box is (95.5,35.5) 10x10 and is drawn on screen at (191,71) 20x20.
				final Ellipse2D.Double crosshair = new Ellipse2D.Double(-(double) bounds.x
						/ zoom_factor + current_mouse_pos_x - semi_stroke
						+ 0.5 + translation_x, -(double) bounds.y / zoom_factor
						+ current_mouse_pos_y - semi_stroke + 0.5
						+ translation_y, semi_stroke * 2, semi_stroke * 2);
				// Scale must come before translate so the translation is expressed in image units;
				// that is why bounds are divided by zoom_factor.
				g2.scale(zoom_factor, zoom_factor);
				g2.translate((double) bounds.x / zoom_factor,
						(double) bounds.y / zoom_factor);
				g2.setColor(Color.GREEN);
				g2.draw(crosshair);
			}
		}
	};

	public JPanel maskPane = new JPanel() {
		public void paint(Graphics g2D) {
			Graphics2D g = (Graphics2D) g2D;
			if (ROImodeActive) {
				return;
			}
			if (buf_img != null && mask != null) {
				// A copy is taken only when it is drawn on, so the dispose below always has one.
				g = (Graphics2D) g.create();
				g.setComposite(maskDrawingComposite);
				g.scale(zoom_factor, zoom_factor);
				g.drawImage(mask, translation_x, translation_y,
						buf_img.getWidth(), buf_img.getHeight(), null);
				g.dispose();
			}
		}
	};

	/**
	 * affiche les données originales de l'image.
	 */
	public JPanel original_pane = new JPanel() {
		public void paint(Graphics g2D) {
			Graphics2D g = (Graphics2D) g2D;

			if (ROImodeActive) {
				return;
			}
			if (show_orig)
				return;
			// Src overwrites the destination instead of blending.
			g.setComposite(AlphaComposite.Src);
			g.scale(zoom_factor, zoom_factor);
			if (buf_img != null) {
				g.drawImage(buf_img, translation_x, translation_y,
						buf_img.getWidth(), buf_img.getHeight(), null);
			}
		}
	};

	JPanel glasspane = new JPanel(){
		@Override
		public void paint(Graphics g2d) {
			Graphics2D g = (Graphics2D) g2d;
			g.setComposite(glassPaneComposite);
			g.scale(zoom_factor, zoom_factor);
			if (buf_img != null && glasspane_img != null) {
				g.drawImage(glasspane_img, null, 0, 0);
			}			
		}
	};

	// position X  et Y du dernier clic, dans les coordonnées de l'image
	public int X;
	public int Y;

	int defaultMouseX = 0;
	int defaultMouseY = 0;

	// permettent de connaître la position du cercle  définissant le pinceau
	// dans le panneau "crosshair" (voir cursor_pane plus haut)   afin de
	// pouvoir le redessiner une fois que le curseur se déplace
	int oldDrawX;
	int oldDrawY;
	int oldDrawWidth;

	public ImagePane() {

		initComponents();
		initLayers();
		setFocusable(true);
		requestFocus();
		// The placeholder image gives buf_img, mask and buf_graphics non-null values from the
		// start, so drawing works before any real image is set.
		setImage(new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB));
		zoom.scale(zoom_factor, zoom_factor);

	} // end public ImagePane(....)

	/**
	 * The mask made for the 512x512 placeholder is replaced by an empty one sized to the new image,
	 * because setImage makes a new mask when the size differs.
	 */
	public ImagePane(BufferedImage img) {
		this();
		this.setImage(img);
	}

	/**
	 * @return the maskTransparency
	 */
	public float getMaskTransparency() {
		return maskTransparency;
	}

	/**
	 * @param maskTransparency
	 *            the maskTransparency to set
	 */
	public void setMaskTransparency(float maskTransparency) {
		this.maskTransparency = maskTransparency;
		maskDrawingComposite = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, maskTransparency);
	}

	/**
	 * @param glassPaneTransparency
	 *            the glassPaneTransparency to set
	 */
	public void setGlassPaneTransparency(float glassPaneTransparency) {
		this.glassPaneTransparency = glassPaneTransparency;
		glassPaneComposite = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, glassPaneTransparency);
	}

	/**
	 * Returns a new binary image: any non-black RGB becomes white and anything else 0, ignoring
	 * alpha. Changing it does not affect the displayed mask.
	 */
	public BufferedImage getMask() {
		if (mask != null) {
			int width = mask.getWidth();
			int height = mask.getHeight();
			BufferedImage copy = new MyBufferedImage(width, height);
			for (int i = 0; i < width; i++)
				for (int j = 0; j < height; j++) {
					final int curColor =
						mask.getRGB(i,j) & 0xFFFFFF;
					if (curColor != 0x000000)
						copy.setRGB(i, j, 0xFFFFFF);
					else
						copy.setRGB(i, j, 0);
				}
			return copy;
		} else {
			return null;
		}
	}

	/**
	 * Compares the full ARGB value, alpha included; points come out column by column, ordered by x
	 * then y.
	 */
	public ArrayList getMaskPoints(int argb) {
		if (mask == null) {
			return null;
		}
		ArrayList points = new ArrayList();
		int width = mask.getWidth();
		int height = mask.getHeight();
		for (int j = 0; j < width; j++) {
			for (int k = 0; k < height; k++) {
				if (mask.getRGB(j, k) == argb) {
					points.add(new Point(j, k));
				}
			}
		}
		return points;
	}

	public void configure(Object... paramsFromXMLfile) {
	}

	/**
	 * efface le masque courant
	 */
	public void resetMask() {
		setMask(null, false);
	}

	/**
	 * @param userMask
	 *            : masque binaire (null pour supprimer le masque courant)
	 * @param smoothen
	 *            : si vrai, le masque est colorié avec maskColor
	 */
	public void setMask(BufferedImage userMask, boolean smoothen) {
		if (userMask == null) {
			maskMode = false;
			if (mask != null)
				mask.flush();
			mask = null;
		} else {
			maskMode = true;
			// The old Graphics is disposed before a new one is taken, so drawing always goes to
			// the current mask.
			mask = getTransparentColoredMask(userMask, smoothen);
			if (buf_graphics != null)
				buf_graphics.dispose();
			if (mask != null)
				buf_graphics = mask.createGraphics();
		}
		maskPane.repaint();
	}

	/**
	 * récupère l'image binaire userMask pour créer un masque transparent en
	 * utilisant la couleur RGB maskColor. La transparence s'applique ensuite
	 * lors de la superposition sur l'image originale.
	 */
	private BufferedImage getTransparentColoredMask(BufferedImage userMask,
			boolean aa) {

		// With aa false, the mapped image is used directly as the mask.
		BufferedImage newmask = ColorMapper.map(userMask, new int[]{0,0,0xFF000000});
		if (!aa)
			return newmask;

		// Fill with maskColor, then DstIn keeps only newmask's alpha: each pixel becomes maskColor
		// with the mask's opacity. Alpha 255 gives opaque maskColor, alpha 0 gives a transparent
		// pixel.
		BufferedImage tmp = new BufferedImage(
				newmask.getWidth(), newmask.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tmp.createGraphics();
		g.setColor(new Color(maskColor));
		g.fillRect(0, 0, newmask.getWidth(), newmask.getHeight());
		g.setComposite(AlphaComposite.DstIn);
		g.drawImage(newmask, 0, 0, null);
		g.dispose();
		return tmp;

	}

	public int getMaskColor() {
		return maskColor;
	}

	public void setMaskColor(int newMaskColor) {
		maskColor = newMaskColor;
		// New left-button strokes use the new colour; pixels already in the mask keep the old one
		// until updateMaskColor.
		leftClickColor = new Color(maskColor);
		maskPane.repaint();
	}

	public void sendImageToClipboard() {
		if (buf_img == null)
			return;

		BufferedImage img_copy = ImageUtils.copyImg(buf_img);
		// ROIs are drawn first, so the mask and glass image are blended over them.
		if (ROIS.isVisible() && !ROIS.isEmpty()) {
			Graphics2D g2d = img_copy.createGraphics();
			ROIS.draw(g2d);
			g2d.dispose();
		}
		BufferedImage MyMask = getMask();
		if (MyMask != null) {
			int width = MyMask.getWidth();
			int height = MyMask.getHeight();
			for (int j = 0; j < width; j++)
				for (int k = 0; k < height; k++) {
					// Alpha is dropped and set pixels get maskColor, which has no alpha byte.
					final int curPixel = MyMask.getRGB(j, k) & 0x00FFFFFF;
					if (curPixel != 0)
						MyMask.setRGB(j, k, maskColor);
					else
						MyMask.setRGB(j, k, 0);
				}
			ImageBlender ib = new ImageBlender();
			img_copy = ib.blend(img_copy, MyMask, maskTransparency, 0);
		}
		if(glasspane_activated){
			ImageBlender ib = new ImageBlender();
			img_copy = ib.blend(img_copy, this.glasspane_img,
					this.glassPaneTransparency, 0); 
		}
		ImageUtils.showImage(img_copy);
	}

	public ClickHistory getLastClicks(){
		return this.lastClicks;
	}
	
	public void resetLastClicks(){
		this.lastClicks.clear(); 
	}
	
	public SubImage getSubMask(Rectangle boundingBox) {
		SubImage sub = new SubImage();
		sub.extract(this.mask, boundingBox);
		return sub;
	}

	public SubImage getSubImage(Rectangle boundingBox) {
		SubImage sub = new SubImage();
		sub.extract(buf_img, boundingBox);
		return sub;
	}

	public void setSubMask(SubImage mask_sub_image, boolean smoothen) {
		mask_sub_image.setImage(getTransparentColoredMask(
				mask_sub_image.getImage(), smoothen));
		mask_sub_image.paste(mask);
		repaint();
	}

	public void setSubImage(SubImage sub_image) {
		sub_image.paste(buf_img);
	}

	public boolean isROIMode() {
		return ROImodeActive;
	}

	public void setROIMode(boolean onOff) {
		ROImodeActive = onOff;
	}

	public void setGlassPane(BufferedImage newGlassPaneImage) {
		// Passing dx = dy = 0 also resets the translation to 0.
		this.setGlassPane(newGlassPaneImage, 0, 0, 0, 0xFF000000);
	}
	
	public void setGlassPane(BufferedImage newGlassPaneImage, 
			final int dx, final int dy, final int... table) {
		
		// The translation is stored even when the image is null. It is not followed by a resize;
		// translate() does that.
		translation_x = dx; 
		translation_y = dy; 
		
		if (newGlassPaneImage == null){
			this.glasspane_img = null; 
			return;
		}
		// The glass image is enlarged and shifted so that, drawn at (0,0), it lines up with the
		// image drawn at the translation. A 100x80 image with dx 10, dy 5 becomes 110x85 with its
		// content at (10,5); TYPE_INT_RGB makes the uncovered band black.
		if(dx!=0 || dy!=0){
			BufferedImage translated_img = new BufferedImage(
				newGlassPaneImage.getWidth()+dx, newGlassPaneImage.getHeight()+dy, 
				BufferedImage.TYPE_INT_RGB);

			Graphics2D g = translated_img.createGraphics(); 
			g.drawImage(newGlassPaneImage, dx, dy, null);
			g.dispose();
			newGlassPaneImage = translated_img;
		}
		
		this.glasspane_img = ColorMapper.map(newGlassPaneImage, table);
	}
	
	public void reset_translation(){
		translation_x = 0; 
		translation_y = 0;
		repaint();
	}
	
	public void reset_glasspane(){
		glasspane_img = null;
	}
	
	public void activate_deactivate_glass_pane(boolean b){
		
		glasspane_activated = b;
		// After deactivation the image is gone; setGlassPane must be called again.
		if(!glasspane_activated) glasspane_img = null;
		
	}


	private void initLayers() {

		// Panneaux qui ne sont pas opaques peuvent se superposer les uns
		// par dessus les autres
		cursor_pane.setOpaque(false);
		glasspane.setOpaque(false);
		maskPane.setOpaque(false);

		// ROIS is static, so a single panel is shared by every ImagePane; a Swing component has
		// one parent, so the last pane to add it holds it.
		ROIS.setOpaque(false);

		// ordre d'empilement
		add(original_pane, JLayeredPane.DEFAULT_LAYER);
		add(cursor_pane, JLayeredPane.PALETTE_LAYER);
		add(maskPane, JLayeredPane.PALETTE_LAYER);
		add(glasspane, JLayeredPane.PALETTE_LAYER);
		add(ROIS, JLayeredPane.PALETTE_LAYER);

		// buf_img is still null here, so this does nothing; setImage in the constructor sizes the
		// panels.
		updateJpanelSizeUsingImageData();
	}

	/**
	 * initialise le fond et la mise en page du panneau.
	 */
	private void initComponents() {

		setBackground(UIManager.getDefaults().getColor("Panel.background"));

		GroupLayout ImagePaneLayout = new GroupLayout(this);
		this.setLayout(ImagePaneLayout);
		ImagePaneLayout.setHorizontalGroup(ImagePaneLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 290, Short.MAX_VALUE));
		ImagePaneLayout.setVerticalGroup(ImagePaneLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 214, Short.MAX_VALUE));
	}

	/**
	 * @return objet Point contenant les coordonnées actuelles du curseur.
	 */
	public Point getCurCoords() {
		return new Point((int) Math.rint(current_mouse_pos_x),
				(int) Math.rint(current_mouse_pos_y));
	}

	/**
	 * retourne true si l'image affichée est une stack.
	 */
	public boolean isStack() {

		if (buf_img == null)
			return false;

		// évite le test de type sur buf_img si ce n'est pas un MyBufferedImage
		if (!(buf_img instanceof MyBufferedImage))
			return false;

		if (((MyBufferedImage) buf_img).isStack())
			return true;

		return false;
	}

	/**
	 * ajuste le zoom pour que l'image tienne dans la zone donnée (moins une
	 * marge de 35 pixels), en conservant son ratio.
	 */
	public void bestFitZoom(int newWidth, int newHeight) {
		// The 35-pixel margin is removed from both sizes, then the smaller ratio is used so both
		// sides fit. Area 535x635 with a 400x300 image gives min(500/400, 600/300) = 1.25. The
		// translation is not counted.
		newWidth -= 35;
		newHeight -= 35;

		if (buf_img != null) {
			final double ratioWidth = (double) newWidth
					/ (double) buf_img.getWidth();
			final double ratioHeight = (double) newHeight
					/ (double) buf_img.getHeight();

			final double newRatio = Math.min(ratioHeight, ratioWidth);

			if (newRatio == ratioWidth)
				setZoom(ratioWidth);
			else
				setZoom(ratioHeight);
		}
	}

	/**
	 * permet à l'utilisateur de définir la taille de la zone où l'image sera
	 * affichée
	 */
	public void setDisplaySize(int newWidth, int newHeight) {

		Rectangle newBounding = new Rectangle(0, 0, newWidth, newHeight);

		// Comparing first skips the relayout and repaint that setBounds triggers when nothing
		// changed.
		if (!getBounds().equals(newBounding))
			setBounds(newBounding);

		if (!cursor_pane.getBounds().equals(newBounding))
			cursor_pane.setBounds(newBounding);

		if (!maskPane.getBounds().equals(newBounding))
			maskPane.setBounds(newBounding);

		if (!original_pane.getBounds().equals(newBounding))
			original_pane.setBounds(newBounding);

		if(!glasspane.getBounds().equals(newBounding))
			glasspane.setBounds(newBounding); 
		
		if (!ROIS.getBounds().equals(newBounding))
			ROIS.setBounds(newBounding);
	}

	/**
	 * redimensionne tous les panneaux graphiques via la méthode resizePanel()
	 */
	public void resizePanel(int newWidth, int newHeight) {

		resizePanel(this, newWidth, newHeight);

		resizePanel(maskPane, newWidth, newHeight);

		resizePanel(cursor_pane, newWidth, newHeight);

		resizePanel(original_pane, newWidth, newHeight);
		
		resizePanel(glasspane,newWidth,newHeight);
		
		resizePanel(ROIS, newWidth, newHeight);

	}

	// fixe les tailles courante, préférée, minimale et maximale du panneau
	private void resizePanel(Component pane, int newWidth, int newHeight) {

		Dimension newSize = new Dimension(newWidth, newHeight);

		// Current, preferred, minimum and maximum are all set, so the layout can neither stretch
		// nor shrink the pane.
		if (!(pane.getSize().equals(newSize))) {
			pane.setSize(newSize);
			pane.setPreferredSize(newSize);
			pane.setMinimumSize(newSize);
			pane.setMaximumSize(newSize);
		}
	}

	private void updateJpanelSizeUsingImageData() {

		if (buf_img != null) {
			// The panel covers the translated image after zoom. A 512x512 image, translation
			// (128,0) and zoom 1.2 give 768x614.
			resizePanel(
					(int) Math
							.rint((buf_img.getWidth() + translation_x)
									* zoom_factor),
					(int) Math
							.rint((buf_img.getHeight() + translation_y)
									* zoom_factor));
		}
	}

	/**
	 * applique la translation voulue à l'image à l'écran
	 */
	public void translate(int x, int y) {
		translation_x = x;
		translation_y = y;
		createAtAndResize();
	}

	/**
	 * modifie le zoom appliqué à l'image à l'écran
	 */
	public void setZoom(double f) {
		zoom_factor = f;
		createAtAndResize();
	}

	private void createAtAndResize() {
		// Scale then translate maps an image point p to (p + translation) * zoom, the same mapping
		// the mouse handlers invert.
		zoom = new AffineTransform();
		zoom.scale(zoom_factor, zoom_factor);
		zoom.translate(translation_x, translation_y);

		ROIS.setZoom(zoom_factor);

		if (buf_img != null) {
			updateJpanelSizeUsingImageData();
		}
	}

	/**
	 * règle la valeur de show_orig
	 */
	public void transparency_viewer(boolean hide_shape) {
		this.show_orig = hide_shape;
	}

	/**
	 * change la taille du coup de crayon
	 */
	public void setStroke(float stroke_size) {
		stroke_value = stroke_size;
		stroke = new BasicStroke(stroke_size, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		updateCursor();
	}

	/**
	 * @return les coordonnées du dernier clic (null si aucun clic).
	 */
	public Point getClickCoords() {
		return clickPoint;
	}

	/**
	 * @return les coordonnées du dernier point de "drag" (null si aucun).
	 */
	public Point getDragCoords() {
		return dragPoint;
	}

	/**
	 * @return vrai si au moins un canal de couleur est masqué.
	 */
	private boolean isChangeColors() {
		return !showRed || !showGreen || !showBlue;
	}

	private boolean isSingleChannel() {
		int nb = 0;
		if (showRed)
			nb++;
		if (showGreen)
			nb++;
		if (showBlue)
			nb++;
		return (nb == 1);
	}

	/**
	 * Every mouse listener is removed, including ones added by other code, not only this pane.
	 */
	public void setDrawable(boolean drawable) {

		MouseListener[] ml = getMouseListeners();
		for (MouseListener mouseListener : ml)
			removeMouseListener(mouseListener);

		MouseMotionListener[] mml = getMouseMotionListeners();
		for (MouseMotionListener mouseMotionListener : mml)
			removeMouseMotionListener(mouseMotionListener);

		if (drawable == true) {
			addMouseListener(this);
			addMouseMotionListener(this);
		} else {
			removeMouseMotionListener(this);
			removeMouseListener(this);
		}
	}

	public void setColor(Color col) {
		leftClickColor = col;
	}

	/**
	 * Outils disponibles : POINT et LINE
	 */
	public void setShapeToDraw(int toolType) {
		CUR_DRAWING_TOOL = toolType;
	}

	public BufferedImage getImage() {
		return buf_img;
	}

	public final void setImage(BufferedImage img) {
		lastClicks.clear();
		if (img != null) {
			if (buf_img != null)
				buf_img.flush();

			// A 16-bit image is assumed to be a MyBufferedImage; the cast throws otherwise.
			if (ImageUtils.is16Bits(img))
				img = ((MyBufferedImage) img).get8BitsImage();

			// Si les paramètres d'affichage choisis conduisent à un changement
			// de couleurs, l'image contenue dans buf_img diffère de img
			if (isChangeColors()) {
				// Colour filtering only happens here, so setColorModel affects the next setImage,
				// not the image already shown.
				buf_img = ImageColors.RGB2R_G_B(img, showRed, showGreen,
						showBlue);
				// forceWhite reads the input image, replacing the RGB2R_G_B result rather than
				// refining it.
				if (convertSingleChannelToGray && isSingleChannel())
					buf_img = ImageColors.forceWhite(img, showRed, showGreen,
							showBlue);
			}
			// Sinon, buf_img est une simple copie de img
			else {
				buf_img = ImageUtils.copyImg(img);
			}

			// crée un masque vide si besoin
			if (buf_img != null) {
				// An existing mask is kept only when it has the image's size.
				if (mask == null || mask.getWidth() != buf_img.getWidth()
						|| mask.getHeight() != buf_img.getHeight()) {
					setAnEmptyMask();
				}
			}

			// Mets à jour la taille du panneau
			updateJpanelSizeUsingImageData();
			// APRES updateJpanelSizeUsingImageData
			img.flush();
			repaint();
		}

	}

	// "listener" qui détecte  le clic de la souris
	@Override
	public void mousePressed(MouseEvent evt) {

		// After resetMask there is no mask: a press starts an empty one, so strokes and double
		// clicks have a mask to work on.
		if (mask == null)
			setAnEmptyMask();

		if (ROImodeActive) {
			return;
		}

		// Control with the left button behaves like the right button. rightClickColor is fully
		// transparent and the Src composite set below writes it as is, so the stroke erases.
		if (SwingUtilities.isRightMouseButton(evt)) {
			currentColor = rightClickColor;
		} else if (evt.isControlDown()) {
			currentColor = rightClickColor;
		} else {
			currentColor = leftClickColor;
		}

		// coordonnées du clic relativement au zoom appliqué (scaling)
		// ainsi que la translation appliquée par l'utilisateur
		X_click = (int) Math.rint(evt.getX() / zoom_factor - translation_x);
		Y_click = (int) Math.rint(evt.getY() / zoom_factor - translation_y);

		// on enregistre le clic de souris gauche uniquement
		if (currentColor == leftClickColor)
			lastClicks.add(new Point(X_click, Y_click));

		last_X_dragged = X_click;
		last_Y_dragged = Y_click;
		// point où le clic a été effectué
		clickPoint = new Point(X_click, Y_click);

		current_mouse_pos_x = X_click;
		current_mouse_pos_y = Y_click;

		// pique la couleur du pixel sous le curseur
		// et l'enregistre dans colorPickerColor
		// (valeur RGB lue depuis buf_img)
		if (buf_graphics != null) {
			// getRGB throws for coordinates outside buf_img; the exception is swallowed and
			// colorPickerColor keeps its previous value.
			try {
				colorPickerColor = new Color(buf_img.getRGB(X_click, Y_click));
			} catch (Exception e) {
			}

			if (CUR_DRAWING_TOOL == POINT || CUR_DRAWING_TOOL == LINE) {

				// on trace immédiatement le point où le clic a eu lieu
				Line2D.Double shape = new Line2D.Double(X_click, Y_click, X_click,
						Y_click);

				// Stroke and colour are set only on press. Every segment of the drag that follows
				// reuses them, so a whole stroke keeps one colour and width.
				buf_graphics.setStroke(stroke);
				buf_graphics.setColor(currentColor);
				buf_graphics.setComposite(AlphaComposite.Src);

				// draw and repaint
				buf_graphics.draw(shape);
				repaint();

			}

		}
	}

	// "listener" de drag
	@Override
	public void mouseDragged(MouseEvent evt) {

		if (ROImodeActive) {
			return;
		}

		// (X_dragged, Y_dragged) position courante  du curseur
		// (last_X_dragged, last_Y_dragged) dernière position du curseur
		int newX = evt.getX();
		int newY = evt.getY();

		// position courante dans l'image (zoom et translation pris en compte)
		X_dragged = (int) Math.rint(newX / zoom_factor - translation_x);
		Y_dragged = (int) Math.rint(newY / zoom_factor - translation_y);

		// mémorise ce point
		dragPoint = new Point(X_dragged, Y_dragged);

		current_mouse_pos_x = X_dragged;
		current_mouse_pos_y = Y_dragged;

		// vers le tracé
		if (buf_graphics != null
				&& (CUR_DRAWING_TOOL == POINT || CUR_DRAWING_TOOL == LINE)) {

			// Joining from the previous drag point leaves no gaps when the mouse moves faster than
			// one pixel per event.
			buf_graphics.drawLine(last_X_dragged, last_Y_dragged, X_dragged,
					Y_dragged);

			// repeint l'ancienne zone autour du pinceau
			maskPane.repaint(oldDrawX, oldDrawY, oldDrawWidth, oldDrawWidth);

			// puis la nouvelle
			double tmpStroke = (int) (semi_stroke * 2.0 * zoom_factor);
			// Screen-space box around the brush with a 5-pixel margin. With semi_stroke 5 and zoom
			// 2, tmpStroke is 20 and the box is 50x50, starting 25 left of and above the pointer.
			oldDrawX = (int) (newX - tmpStroke) - 5;
			oldDrawY = (int) (newY - tmpStroke) - 5;
			oldDrawWidth = (int) (2 * tmpStroke) + 10;

			maskPane.repaint(oldDrawX, oldDrawY, oldDrawWidth, oldDrawWidth);

		}

		// Updated even when nothing is drawn, so the next segment starts at the last known
		// position.
		last_X_dragged = X_dragged;
		last_Y_dragged = Y_dragged;

	} // end method mouseDragged

	// listener en cas de relâchement du bouton
	@Override
	public void mouseReleased(MouseEvent evt) {
		if (buf_img != null) {
			X_dragged = (int) Math.rint(evt.getX() / zoom_factor
					- translation_x);
			Y_dragged = (int) Math.rint(evt.getY() / zoom_factor
					- translation_y);
		}
		repaint();
	}

	// met à jour le rayon du cercle-curseur à partir de la taille du trait
	// (au minimum 3)
	public void updateCursor() {

		// The stroke size is clamped to at least 3 and then halved. Stroke 10 gives radius 5,
		// stroke 1 gives 1.5. semi_stroke stays 0 until setStroke or mouseEntered calls this.
		semi_stroke = (stroke_value < 3) ? 3 : stroke_value;
		semi_stroke /= 2.0;

	}

	// true si le curseur entre en contact avec l'image
	@Override
	public void mouseEntered(MouseEvent evt) {
		this.updateCursor();
		is_the_mouse_in = true;
	}

	// false si le curseur quitte l'image
	@Override
	public void mouseExited(MouseEvent evt) {
		is_the_mouse_in = false;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {

		X = (int) Math.rint(evt.getX() / zoom_factor - translation_x);
		Y = (int) Math.rint(evt.getY() / zoom_factor - translation_y);

		// double clic gauche : remplissage de la forme
		if (evt.getClickCount() == 2
				&& SwingUtilities.isLeftMouseButton(evt)) {
			if (JOptionPane.showOptionDialog(this, new JLabel(
					"Double click detected. Do you want to fill the shape ?"),
					"Warning", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, null, null) == JOptionPane.OK_OPTION) {

				BufferedImage tmpMask = getMask();
				final FloodFill ff = new FloodFill();

				// Le nettoyage semble nécessaire
				ff.fill(tmpMask, X, Y, 0x00000000);

				// Puis on remplit avec le bon coloris
				ff.fill(tmpMask, X, Y, 0xFFFFFF);

				setMask(tmpMask, true);
			}
		}

		// double clic droit : effacement de la forme
		if (evt.getClickCount() == 2
				&& SwingUtilities.isRightMouseButton(evt)) {
			if (JOptionPane.showOptionDialog(this, new JLabel(
					"Double click detected. Do you want to delete the shape ?"),
					"Warning", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, null, null) == JOptionPane.OK_OPTION) {
				BufferedImage tmpMask = getMask();
				final FloodFill ff = new FloodFill();

				// Le nettoyage semble nécessaire
				ff.fill(tmpMask, X, Y, 0xFFFFFF);

				// Puis on remplit avec le bon coloris
				ff.fill(tmpMask, X, Y, 0x00000000);

				setMask(tmpMask, true);
			}
		} // end if (SwingUtilities.isRightMouseButton(evt))
	}

	/**
	 * rend visible le panneau graphique où les masques sont affichés. Dans le cas
	 * contraire, l'image masque reste invisible.
	 * 
	 * @param visible
	 */
	public void setMaskPanelVisible(boolean visible) {
		this.maskPane.setVisible(visible);
	}

	/**
	 * rend visible le second panneau graphique : {@link #glasspane}.
	 * 
	 * @param visible
	 */
	public void setGlassPaneVisible(boolean visible) {
		this.glasspane.setVisible(visible); 
	}

	// met à jour la position du curseur et redessine le cercle du pinceau
	// dans cursor_pane
	@Override
	public void mouseMoved(MouseEvent evt) {
		if (ROImodeActive) {
			return;
		}

		if (buf_img == null) {
			return;
		}

		int newX = evt.getX();
		int newY = evt.getY();

		// Truncated to whole image pixels, so the circle snaps to the pixel grid. The mapping is
		// the inverse of the screen mapping: image = screen / zoom - translation.
		current_mouse_pos_x = (int) Math.rint(newX / zoom_factor
				- translation_x);
		current_mouse_pos_y = (int) Math.rint(newY / zoom_factor
				- translation_y);

		// The old area, slightly enlarged, is repainted before oldDraw* is overwritten below;
		// doing it after would leave the previous circle on screen.
		cursor_pane.repaint(oldDrawX - 3, oldDrawY - 3, oldDrawWidth + 6,
				oldDrawWidth + 6);

		// Cast to int first, so the circle diameter on screen is a whole number. With semi_stroke
		// 5 and zoom 2 it is 20, and the repaint box is 44 wide, starting 22 left of the pointer.
		double tmpStroke = (int) (semi_stroke * 2.0 * zoom_factor);
		oldDrawX = (int) (newX - tmpStroke) - 2;
		oldDrawY = (int) (newY - tmpStroke) - 2;
		oldDrawWidth = (int) (2 * tmpStroke) + 4;

		cursor_pane.repaint(oldDrawX, oldDrawY, oldDrawWidth, oldDrawWidth);

	} // end of mouseMoved(MouseEvent e)

	public void updateMaskColor() {
		// Recolours the current mask by running it through getTransparentColoredMask again.
		this.setMask(this.mask, true);
	}

	public void setColorModel(boolean showRed, boolean showGreen,
			boolean showBlue, boolean grayForSingleChannel) {
		this.showRed = showRed;
		this.showGreen = showGreen;
		this.showBlue = showBlue;
		this.convertSingleChannelToGray = grayForSingleChannel;
	}

	public void setAnEmptyMask() {
		BufferedImage img = getImage();
		if (img != null) {
			// A new ARGB image is fully transparent, so this gives an empty mask the size of the
			// image.
			setMask(
					new BufferedImage(img.getWidth(), img.getHeight(),
							BufferedImage.TYPE_INT_ARGB), true);
		}
	}

	public boolean isGlassPaneVisible() {
		return this.glasspane.isVisible();
	}

	public boolean isMaskPaneVisible() {
		return this.maskPane.isVisible();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("Test advanced image panel");
		final ImagePane panel = new ImagePane();
		panel.setStroke(10.0f);
		panel.setMaskColor(0xFFFF00);
		panel.setZoom(1.2);
		// translate replaces rather than adds, so the pane ends at (128,0).
		panel.translate(256, 256);
		panel.translate(128, 0);
		// Set before setImage so the green-only grey conversion applies to the loaded image.
		panel.setColorModel(false, true, false, true);
		panel.setImage(ImageUtils.loadImage(ImagePane.class));
		// The constructor does not register the pane as its own listener; setDrawable(true) would
		// do the same.
		panel.addMouseListener(panel);
		panel.addMouseMotionListener(panel);
		frame.add(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				panel.removeMouseListener(panel);
				panel.removeMouseMotionListener(panel);
			}

		});
		frame.setVisible(true);
	}

} // end of class ImagePane
