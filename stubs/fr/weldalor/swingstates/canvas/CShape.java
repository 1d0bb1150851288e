/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * A shape of a canvas: its geometry, a transform (translation, scale and rotation about its
 * reference point), an optional parent whose transform applies on top, its style and its tags.
 */
public class CShape implements CElement {

	protected Shape shape;
	protected Canvas canvas;
	protected CShape parent;

	// the transform: the reference point is moved by (tx, ty), then the shape is scaled and
	// rotated about it
	protected double tx = 0, ty = 0, scale = 1, angle = 0;
	// the reference point, as fractions of the bounds of the geometry
	protected double refX = 0.5, refY = 0.5;

	protected boolean drawable = true, pickable = true, filled = true, outlined = true, antialiased = false;
	protected Paint fillPaint = Color.WHITE, outlinePaint = Color.BLACK;
	protected Stroke stroke = new BasicStroke(1);
	protected float transparencyFill = 1, transparencyOutline = 1;

	protected LinkedList<CExtensionalTag> tags = new LinkedList<CExtensionalTag>();

	public CShape(Shape shape) {
		this.shape = shape;
	}

	/**
	 * The geometry, in the shape's own coordinates.
	 */
	public Shape getShape() {
		return shape;
	}

	protected void changed() {
		if (canvas != null) canvas.repaint();
	}

	protected Point2D getReferencePoint() {
		Rectangle2D b = shape.getBounds2D();
		return new Point2D.Double(b.getX() + refX*b.getWidth(), b.getY() + refY*b.getHeight());
	}

	protected AffineTransform getTransform() {
		Point2D ref = getReferencePoint();
		AffineTransform at = AffineTransform.getTranslateInstance(ref.getX() + tx, ref.getY() + ty);
		at.rotate(angle);
		at.scale(scale, scale);
		at.translate(-ref.getX(), -ref.getY());
		return at;
	}

	/**
	 * The transform from the shape's own coordinates to the canvas's, parents included.
	 */
	protected AffineTransform getAbsTransform() {
		AffineTransform at = parent == null ? new AffineTransform() : parent.getAbsTransform();
		at.concatenate(getTransform());
		return at;
	}

	/**
	 * The shape in canvas coordinates.
	 */
	public Shape getAbsShape() {
		return getAbsTransform().createTransformedShape(shape);
	}

	public double getMinX() {
		return getAbsShape().getBounds2D().getMinX();
	}

	public double getMaxX() {
		return getAbsShape().getBounds2D().getMaxX();
	}

	public double getMinY() {
		return getAbsShape().getBounds2D().getMinY();
	}

	public double getMaxY() {
		return getAbsShape().getBounds2D().getMaxY();
	}

	public double getWidth() {
		return getAbsShape().getBounds2D().getWidth();
	}

	public double getHeight() {
		return getAbsShape().getBounds2D().getHeight();
	}

	public double getCenterX() {
		return getAbsShape().getBounds2D().getCenterX();
	}

	public double getCenterY() {
		return getAbsShape().getBounds2D().getCenterY();
	}

	public CShape setParent(CShape parent) {
		this.parent = parent;
		changed();
		return this;
	}

	/**
	 * Changes the reference point without moving the shape.
	 */
	public CShape setReferencePoint(double fx, double fy) {
		AffineTransform at = getTransform();
		refX = fx;
		refY = fy;
		Point2D ref = getReferencePoint();
		Point2D moved = at.transform(ref, null);
		tx = moved.getX() - ref.getX();
		ty = moved.getY() - ref.getY();
		return this;
	}

	public CShape translateTo(double x, double y) {
		Point2D ref = getReferencePoint();
		tx = x - ref.getX();
		ty = y - ref.getY();
		changed();
		return this;
	}

	public CShape translateBy(double dx, double dy) {
		tx += dx;
		ty += dy;
		changed();
		return this;
	}

	public CShape scaleBy(double s) {
		scale *= s;
		changed();
		return this;
	}

	public CShape rotateBy(double radians) {
		angle += radians;
		changed();
		return this;
	}

	public CShape aboveAll() {
		if (canvas != null) {
			canvas.shapes.remove(this);
			canvas.shapes.add(this);
			changed();
		}
		return this;
	}

	public CShape belowAll() {
		if (canvas != null) {
			canvas.shapes.remove(this);
			canvas.shapes.add(0, this);
			changed();
		}
		return this;
	}

	public boolean isDrawable() {
		return drawable;
	}

	public CShape setDrawable(boolean drawable) {
		this.drawable = drawable;
		changed();
		return this;
	}

	public CShape setPickable(boolean pickable) {
		this.pickable = pickable;
		return this;
	}

	public CShape setFilled(boolean filled) {
		this.filled = filled;
		changed();
		return this;
	}

	public CShape setFillPaint(Paint paint) {
		this.fillPaint = paint;
		changed();
		return this;
	}

	public CShape setTransparencyFill(float alpha) {
		this.transparencyFill = alpha;
		changed();
		return this;
	}

	public CShape setOutlined(boolean outlined) {
		this.outlined = outlined;
		changed();
		return this;
	}

	public CShape setOutlinePaint(Paint paint) {
		this.outlinePaint = paint;
		changed();
		return this;
	}

	public CShape setStroke(Stroke stroke) {
		this.stroke = stroke;
		changed();
		return this;
	}

	public CShape setTransparencyOutline(float alpha) {
		this.transparencyOutline = alpha;
		changed();
		return this;
	}

	public CShape setAntialiased(boolean antialiased) {
		this.antialiased = antialiased;
		changed();
		return this;
	}

	public CShape addTag(CExtensionalTag tag) {
		if (!tags.contains(tag)) {
			tags.add(tag);
			tag.tagged.add(this);
		}
		return this;
	}

	public CShape removeTag(CExtensionalTag tag) {
		tags.remove(tag);
		tag.tagged.remove(this);
		return this;
	}

	public LinkedList<CExtensionalTag> getTags() {
		return tags;
	}
}
