/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A panel that draws a list of shapes, the last one on top. Its listener methods do nothing:
 * subclasses override those they need and register themselves.
 */
public class Canvas extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {

	private static final long serialVersionUID = 1L;

	// the shapes in drawing order
	protected ArrayList<CShape> shapes = new ArrayList<CShape>();

	protected boolean antialiased = false;

	public Canvas(int w, int h) {
		setPreferredSize(new Dimension(w, h));
	}

	/**
	 * The shapes of this canvas, at the time of the call.
	 */
	protected List<CShape> getShapes() {
		return new ArrayList<CShape>(shapes);
	}

	public CShape addShape(CShape shape) {
		shape.canvas = this;
		shapes.add(shape);
		repaint();
		return shape;
	}

	public CRectangle newRectangle(double x, double y, double w, double h) {
		return (CRectangle) addShape(new CRectangle(x, y, w, h));
	}

	public CEllipse newEllipse(double x, double y, double w, double h) {
		return (CEllipse) addShape(new CEllipse(x, y, w, h));
	}

	public CShape newSegment(double x1, double y1, double x2, double y2) {
		return addShape(new CShape(new Line2D.Double(x1, y1, x2, y2)));
	}

	/**
	 * Removes the shapes of a tag from this canvas, and from every tag.
	 */
	public void removeShapes(CExtensionalTag tag) {
		for (CShape s : tag.getShapes()) {
			shapes.remove(s);
			for (CExtensionalTag t : new ArrayList<CExtensionalTag>(s.getTags())) s.removeTag(t);
		}
		repaint();
	}

	/**
	 * The tag of every shape that carries a tag of the given class, subclasses included.
	 */
	public CExtensionalTag getTag(final Class<?> tagClass) {
		return new CIntentionalTag(this) {
			public boolean criterion(CShape s) {
				for (CExtensionalTag t : s.getTags()) {
					if (tagClass.isInstance(t)) return true;
				}
				return false;
			}
		};
	}

	/**
	 * The topmost drawable and pickable shape under the point (within a few pixels), or null.
	 */
	public CShape pick(Point2D p) {
		for (int i = shapes.size() - 1; i >= 0; i--) {
			CShape s = shapes.get(i);
			if (s.drawable && s.pickable && s.getAbsShape().intersects(p.getX() - 2, p.getY() - 2, 4, 4)) return s;
		}
		return null;
	}

	public void setAntialiased(boolean antialiased) {
		this.antialiased = antialiased;
		repaint();
	}

	/**
	 * Makes p the parent of every other shape of this canvas.
	 */
	public void setParent(CShape p) {
		for (CShape s : getShapes()) {
			if (s != p) s.setParent(p);
		}
	}

	/**
	 * Moves every shape that has no parent.
	 */
	public void translateBy(double dx, double dy) {
		for (CShape s : getShapes()) {
			if (s.parent == null) s.translateBy(dx, dy);
		}
	}

	// the drawn shapes, whose bounds the canvas's centre is read from
	protected CExtensionalTag getDrawnShapes() {
		return new CIntentionalTag(this) {
			public boolean criterion(CShape s) {
				return s.drawable;
			}
		};
	}

	/**
	 * The centre of the bounds of the drawn shapes.
	 */
	public double getCenterX() {
		return getDrawnShapes().getCenterX();
	}

	public double getCenterY() {
		return getDrawnShapes().getCenterY();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (CShape s : getShapes()) {
			if (!s.drawable) continue;
			Graphics2D g2 = (Graphics2D) g.create();
			if (antialiased || s.antialiased)
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Shape abs = s.getAbsShape();
			if (s.filled) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, s.transparencyFill));
				g2.setPaint(s.fillPaint);
				g2.fill(abs);
			}
			if (s.outlined) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, s.transparencyOutline));
				g2.setPaint(s.outlinePaint);
				g2.setStroke(s.stroke);
				g2.draw(abs);
			}
			g2.dispose();
		}
	}

	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void mouseWheelMoved(MouseWheelEvent e) {}

	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}
}
