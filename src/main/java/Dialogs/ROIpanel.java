package Dialogs;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;

import javax.swing.JPanel;

/*
 * Calque des ROIs : les formes de la liste rois, en coordonnées de l'image,
 * dessinées dans la couleur de premier plan du panneau et mises à l'échelle
 * par setZoom. Il n'a pas d'écouteur de souris : les événements vont au
 * panneau qui le contient.
 */
@SuppressWarnings("serial")
public class ROIpanel extends JPanel {

	// formes à dessiner, remplies par l'hôte
	public ArrayList<Shape> rois = new ArrayList<Shape>();

	double zoom = 1.;

	public boolean isEmpty() {
		return rois.isEmpty();
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
		repaint();
	}

	public void draw(Graphics2D g) {
		g.setColor(getForeground());
		for (Shape roi : rois)
			g.draw(roi);
	}

	@Override
	public void paint(Graphics g2D) {
		Graphics2D g = (Graphics2D) g2D;
		g.scale(zoom, zoom);
		draw(g);
	}
}
