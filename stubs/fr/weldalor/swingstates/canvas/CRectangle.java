/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle, with or without rounded corners.
 */
public class CRectangle extends CShape {

	public CRectangle(double x, double y, double w, double h) {
		super(new Rectangle2D.Double(x, y, w, h));
	}

	/**
	 * A rectangle whose corners are rounded with arcs of the given width and height.
	 */
	public CRectangle(double x, double y, double w, double h, double arcW, double arcH) {
		super(new RoundRectangle2D.Double(x, y, w, h, arcW, arcH));
	}
}
