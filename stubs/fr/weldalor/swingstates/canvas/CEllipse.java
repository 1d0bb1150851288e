/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.geom.Ellipse2D;

/**
 * An ellipse inscribed in the rectangle (x, y, w, h).
 */
public class CEllipse extends CShape {

	public CEllipse(double x, double y, double w, double h) {
		super(new Ellipse2D.Double(x, y, w, h));
	}
}
