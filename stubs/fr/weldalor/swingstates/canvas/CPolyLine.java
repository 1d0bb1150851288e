/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A shape built point by point.
 */
public class CPolyLine extends CShape {

	public CPolyLine() {
		super(new Path2D.Double());
	}

	public CPolyLine moveTo(Point2D p) {
		((Path2D) shape).moveTo(p.getX(), p.getY());
		changed();
		return this;
	}

	public CPolyLine lineTo(Point2D p) {
		((Path2D) shape).lineTo(p.getX(), p.getY());
		changed();
		return this;
	}

	public CPolyLine close() {
		((Path2D) shape).closePath();
		changed();
		return this;
	}
}
