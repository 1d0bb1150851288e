/*
 * Shows three labelled squares that the user drags with the mouse, and exposes them to the
 * graphical undo through UndoProtocol. A press records the square under the pointer, where that
 * square was and where the press was. Each drag places the square from those two points, and the
 * release reports the whole drag as one MoveEvent to the registered listeners. The undo side runs
 * the other way: pick, getBounds and getGrabPoint convert between screen and component
 * coordinates, and translate moves a group back by its negated deltas and reports that move as
 * well. main joins the panel to the manager under a Dwell-and-Spring overlay set in the frame's
 * glass pane.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.DASTransparentOverlay;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.GraphicalUndoManager;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.Group;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TransparentOverlay;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.UndoListener;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.UndoWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An example application of the graphical undo: labelled squares that the user drags. Pressing
 * on a square that was moved and holding still shows springs back to where it was; releasing on
 * a handle moves it back.
 */
public class UndoExample extends JPanel implements UndoProtocol {

	private static final long serialVersionUID = 1L;

	// the squares, by name, in this component's coordinates
	protected LinkedHashMap<String, Rectangle> objects = new LinkedHashMap<String, Rectangle>();
	/**
	 * Notified in the order they were added, once for each finished drag and once for each
	 * translate.
	 */
	protected ArrayList<GUIObjectListener> listeners = new ArrayList<GUIObjectListener>();

	// the square being dragged, where it was at the press, and the press point
	protected String dragged;
	protected Point startLocation, pressPoint;

	/**
	 * The squares are 60 by 60 and are put in the order A, B, C, which is also their paint order.
	 * One adapter serves as both the mouse listener and the motion listener, so press, drag and
	 * release share the dragged, startLocation and pressPoint fields.
	 */
	public UndoExample() {
		setPreferredSize(new Dimension(600, 400));
		setBackground(Color.WHITE);
		objects.put("A", new Rectangle(60, 60, 60, 60));
		objects.put("B", new Rectangle(260, 160, 60, 60));
		objects.put("C", new Rectangle(460, 260, 60, 60));
		MouseAdapter dragger = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press that misses every square leaves dragged null, so the drag and release
				// that follow do nothing.
				dragged = objectAt(e.getPoint());
				if (dragged != null) {
					startLocation = objects.get(dragged).getLocation();
					pressPoint = e.getPoint();
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragged == null) return;
				// The position comes from the start location plus the whole offset since the
				// press, not from the last step, so a lost event does not build up error. For
				// example, A at (60,60) pressed at (90,90) and dragged to (190,90) goes to
				// (160,60).
				objects.get(dragged).setLocation(startLocation.x + e.getX() - pressPoint.x, startLocation.y + e.getY() - pressPoint.y);
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (dragged == null) return;
				// Applies the release point too, so a release away from the last drag point still
				// counts.
				mouseDragged(e);
				// one move a drag, reported when the square is dropped
				Rectangle r = objects.get(dragged);
				ArrayList<String> moved = new ArrayList<String>();
				moved.add(dragged);
				// The delta is the whole displacement of the drag, for example (160,60) minus
				// (60,60) gives (100,0). A press and release with no motion still fires, with a
				// (0,0) delta.
				fireMove(new MoveEvent(UndoExample.this, moved, new TimedPoint(r.x - startLocation.x, r.y - startLocation.y, System.currentTimeMillis()), pressPoint));
				// Clearing dragged ends the drag, so motion without a new press is ignored.
				dragged = null;
			}
		};
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}

	// the name of the topmost square under a point of this component, or null
	protected String objectAt(Point p) {
		// Every entry is checked and the last match is kept. Iteration follows insertion order,
		// which is also paint order, so the last match is the square drawn on top.
		String found = null;
		for (Map.Entry<String, Rectangle> e : objects.entrySet()) {
			if (e.getValue().contains(p)) found = e.getKey();
		}
		return found;
	}

	protected void fireMove(MoveEvent event) {
		// Iterates a copy, so a listener may add or remove listeners while being notified without
		// breaking the loop.
		for (GUIObjectListener l : new ArrayList<GUIObjectListener>(listeners)) {
			l.objectMoved(event);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (Map.Entry<String, Rectangle> e : objects.entrySet()) {
			Rectangle r = e.getValue();
			g.setColor(new Color(120, 170, 220));
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setColor(Color.BLACK);
			g.drawRect(r.x, r.y, r.width, r.height);
			// The label is offset so that a single character sits near the middle of the square.
			g.drawString(e.getKey(), r.x + r.width/2 - 3, r.y + r.height/2 + 5);
		}
	}

	public void addGraphicalMoveListener(GUIObjectListener l) {
		listeners.add(l);
	}

	public void removeGraphicalMoveListener(GUIObjectListener l) {
		listeners.remove(l);
	}

	/**
	 * The name of the square under a point on the screen; grabPointFromWindow gets that point in
	 * this component's coordinates.
	 */
	public String pick(Point point, Point grabPointFromWindow) {
		// Works on a copy, so the caller's point is left unchanged; the converted point is handed
		// back through grabPointFromWindow.
		Point p = new Point(point);
		SwingUtilities.convertPointFromScreen(p, this);
		grabPointFromWindow.setLocation(p);
		return objectAt(p);
	}

	/**
	 * Moves the squares of the group by the negated sum of the deltas, and reports that move.
	 */
	public void translate(Group g, ArrayList<TimedPoint> deltas) {
		// The deltas are summed and negated. For example, (10,0) and (0,20) move the squares by
		// (-10,-20). An empty list moves nothing but still reports a (0,0) move.
		int dx = 0, dy = 0;
		for (TimedPoint delta : deltas) {
			dx -= delta.x;
			dy -= delta.y;
		}
		// Every name in the group must be a key of objects. The move is reported with a null press
		// point, unlike a drag.
		for (String name : g) {
			objects.get(name).translate(dx, dy);
		}
		repaint();
		fireMove(new MoveEvent(this, new ArrayList<String>(g), new TimedPoint(dx, dy, System.currentTimeMillis()), null));
	}

	/**
	 * The bounds of the squares of the group, on the screen.
	 */
	public Rectangle getBounds(Group g) {
		// The group must hold at least one name, because bounds stays null until the first union.
		Rectangle bounds = null;
		for (String name : g) {
			Rectangle r = objects.get(name);
			bounds = bounds == null ? new Rectangle(r) : bounds.union(r);
		}
		// Only the corner is converted: moving into screen coordinates is a translation, so the
		// width and height stay the same.
		Point topLeft = bounds.getLocation();
		SwingUtilities.convertPointToScreen(topLeft, this);
		bounds.setLocation(topLeft);
		return bounds;
	}

	/**
	 * The centre of the group, on the screen.
	 */
	public Point getGrabPoint(Group g) {
		Rectangle bounds = getBounds(g);
		// The centre is truncated to whole pixels.
		return new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("Graphical undo example");
		UndoExample example = new UndoExample();
		frame.setContentPane(example);
		GraphicalUndoManager.getInstance().registerApplication(example);

		// the overlay on which the springs are drawn
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The overlay is sized to the whole screen, not to the frame.
		TransparentOverlay overlay = new DASTransparentOverlay(screenSize.width, screenSize.height);
		frame.setGlassPane(overlay);
		overlay.setVisible(true);
		GraphicalUndoManager.getInstance().setOverlay(overlay);
		GraphicalUndoManager.getInstance().enableDwellAndSpring();
		// This listener only prints each undo that the manager performs.
		GraphicalUndoManager.getInstance().addUndoListener(new UndoListener() {
			public void undo(UndoProtocol undoApp, Group refObject, ArrayList<TimedPoint> sequence, UndoWidget source) {
				System.out.println("undo " + refObject + " by " + sequence);
			}
		});

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
