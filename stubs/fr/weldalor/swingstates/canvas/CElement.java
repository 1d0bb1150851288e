/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.Paint;

/**
 * What a shape and a tag (a set of shapes) both take: a setter applies to the shape, or to each
 * shape of the tag, and returns the element so that calls can be chained.
 */
public interface CElement {

	public CElement setDrawable(boolean drawable);

	public CElement setPickable(boolean pickable);

	public CElement setFillPaint(Paint paint);

	public CElement setOutlined(boolean outlined);

	public CElement setAntialiased(boolean antialiased);

	public CElement addTag(CExtensionalTag tag);

	public CElement removeTag(CExtensionalTag tag);

	/**
	 * Sets the point about which the element is moved, scaled and rotated, as fractions of its
	 * bounds: (0, 0) is the top left corner, (0.5, 0.5) the centre.
	 */
	public CElement setReferencePoint(double fx, double fy);

	/**
	 * Puts the reference point at (x, y).
	 */
	public CElement translateTo(double x, double y);

	public CElement aboveAll();

	/**
	 * The centre of the element's bounds in canvas coordinates.
	 */
	public double getCenterX();

	public double getCenterY();
}
