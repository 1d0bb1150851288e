/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A tag made of the shapes that were given it with addTag. Its setters apply to each of its
 * shapes.
 */
public abstract class CExtensionalTag implements CElement {

	protected Canvas canvas;

	protected ArrayList<CShape> tagged = new ArrayList<CShape>();

	public CExtensionalTag(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * The shapes of this tag, at the time of the call.
	 */
	protected List<CShape> getShapes() {
		return new ArrayList<CShape>(tagged);
	}

	public CExtensionalTag setDrawable(boolean drawable) {
		for (CShape s : getShapes()) s.setDrawable(drawable);
		return this;
	}

	public CExtensionalTag setPickable(boolean pickable) {
		for (CShape s : getShapes()) s.setPickable(pickable);
		return this;
	}

	public CExtensionalTag setFillPaint(Paint paint) {
		for (CShape s : getShapes()) s.setFillPaint(paint);
		return this;
	}

	public CExtensionalTag setOutlined(boolean outlined) {
		for (CShape s : getShapes()) s.setOutlined(outlined);
		return this;
	}

	public CExtensionalTag setAntialiased(boolean antialiased) {
		for (CShape s : getShapes()) s.setAntialiased(antialiased);
		return this;
	}

	public CExtensionalTag addTag(CExtensionalTag tag) {
		for (CShape s : getShapes()) s.addTag(tag);
		return this;
	}

	public CExtensionalTag removeTag(CExtensionalTag tag) {
		for (CShape s : getShapes()) s.removeTag(tag);
		return this;
	}

	public CExtensionalTag setReferencePoint(double fx, double fy) {
		for (CShape s : getShapes()) s.setReferencePoint(fx, fy);
		return this;
	}

	/**
	 * Moves every shape of the tag by the same amount, so that the centre of their bounds goes to
	 * (x, y).
	 */
	public CExtensionalTag translateTo(double x, double y) {
		double dx = x - getCenterX(), dy = y - getCenterY();
		for (CShape s : getShapes()) s.translateBy(dx, dy);
		return this;
	}

	public CExtensionalTag aboveAll() {
		for (CShape s : getShapes()) s.aboveAll();
		return this;
	}

	protected Rectangle2D getBounds() {
		Rectangle2D bounds = null;
		for (CShape s : getShapes()) {
			Rectangle2D b = s.getAbsShape().getBounds2D();
			if (bounds == null) bounds = b;
			else bounds.add(b);
		}
		return bounds == null ? new Rectangle2D.Double() : bounds;
	}

	public double getCenterX() {
		return getBounds().getCenterX();
	}

	public double getCenterY() {
		return getBounds().getCenterY();
	}

	/**
	 * The number of shapes of this tag.
	 */
	public int size() {
		return getShapes().size();
	}
}
