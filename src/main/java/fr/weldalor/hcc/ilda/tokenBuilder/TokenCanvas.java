/*
 * Edits one token: an outline, either read from an SVG file or drawn with the mouse, plus three
 * finger discs (thumb, middle, index) placed on it. Each time a disc is placed, tokenWithNotches
 * is rebuilt as the outline less the placed discs; that is what gets drawn, and the plain outline
 * is kept only for the subtraction. Mouse input works as a small state machine. With no outline, a
 * press, drag and release draws one. Otherwise a press grabs a placed disc or places the next one
 * not yet placed, and drags move it. saveCanvas and loadSavedCanvas write and read the same block
 * of lines, so one workspace file can hold several canvases in a row.
 */
package fr.weldalor.hcc.ilda.tokenBuilder;

import fr.weldalor.swingstates.canvas.CExtensionalTag;
import fr.weldalor.swingstates.canvas.CPolyLine;
import fr.weldalor.swingstates.canvas.CShape;
import fr.weldalor.swingstates.canvas.Canvas;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The canvas of one token: its outline, the artwork of its SVG file, and the three finger discs
 * whose notches are cut into the outline.
 */
public class TokenCanvas extends Canvas {

	// the diameter of a finger disc, in millimeters
	protected static final double FINGER_DIAMETER = 15;

	// the mark written in the workspace file for a finger that is not placed
	protected static final String NOT_PLACED = "-";

	/**
	 * Carried by each finger disc; holds where that finger touches the token.
	 */
	public static class FingerTag extends CExtensionalTag {

		// the disc's centre, in canvas coordinates
		protected Point2D notchTemplatePointCoords;

		public FingerTag(Canvas canvas) {
			super(canvas);
		}
	}

	/**
	 * Told on every press, so it can make this canvas the focused one.
	 */
	protected TokenBuilder builder;
	// the panel that holds this canvas, its name field and its "-" button
	protected JPanel panel;

	// this is the number of pixels per millimeter on the screen.
	protected double screenResolution = 1;

	/**
	 * Set from the SVG file name and from a saved workspace, and written first by saveCanvas.
	 */
	protected JTextField tokenNameTF = new JTextField();

	// the finger discs, not drawable until placed
	protected CShape thumb, middle, index;

	// the outline, null until it is read or drawn; it is not itself drawn
	protected CShape tokenWithoutNotches;
	// the outline with the placed discs cut out, drawn over the artwork
	protected CPolyLine tokenWithNotches = new CPolyLine();

	// the artwork, as SVGHandler reads it; empty for a drawn token
	protected ArrayList<CShape> allCShapes = new ArrayList<CShape>();
	protected ArrayList<String> allSVGStyles = new ArrayList<String>();
	protected String cssClass = "";

	// the SVG file the token comes from, null for a drawn token
	protected File svgFile;

	// the outline being drawn between press and release
	protected CPolyLine drawnOutline;
	// the disc that follows the mouse between press and release
	protected CShape draggedFinger;

	/**
	 * Puts the name field at the top of panel; the three fingers wait, hidden, to be placed.
	 */
	public TokenCanvas(TokenBuilder builder, JPanel panel, int width, int height) {
		super(width, height);
		this.builder = builder;
		this.panel = panel;

		// screen resolution is dots per inch. here we set the scale so that we work in mm.
		int pixelsPerInch = Toolkit.getDefaultToolkit().getScreenResolution();
		// For example, 96 pixels per inch gives about 3.78 pixels per millimetre, so a 15 mm disc
		// is about 56.7 pixels across.
		screenResolution = pixelsPerInch/25.4;

		TokenBuilder.customized(tokenNameTF);
		panel.add(tokenNameTF, BorderLayout.NORTH);

		// The thumb, middle, index order fixed here is the order that getFingers, saveCanvas,
		// loadSavedCanvas and mousePressed all rely on.
		thumb = newFinger(new Color(220, 40, 40));
		middle = newFinger(new Color(40, 160, 40));
		index = newFinger(new Color(40, 80, 220));

		setAntialiased(true);
		// The canvas listens to its own mouse events, which the overrides below handle.
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Creates a hidden disc of the finger diameter, centred on (0,0), with its own FingerTag.
	 */
	protected CShape newFinger(Color color) {
		double diameter = FINGER_DIAMETER*screenResolution;
		CShape finger = newEllipse(-diameter/2, -diameter/2, diameter, diameter);
		// The disc is half transparent so the outline beneath it shows through. Being drawable is
		// what marks a disc as placed everywhere in this class, so the disc starts hidden.
		finger.setFillPaint(color).setTransparencyFill(0.5f).setOutlinePaint(color).setDrawable(false);
		finger.addTag(new FingerTag(this));
		return finger;
	}

	/**
	 * The FingerTag of a finger disc.
	 */
	public static FingerTag getFingerTag(CShape finger) {
		// Returns the first FingerTag found. The discs from newFinger always carry one.
		for (CExtensionalTag tag : finger.getTags()) {
			if (tag instanceof FingerTag) return (FingerTag) tag;
		}
		return null;
	}

	/**
	 * The placed discs, in the order thumb, middle, index.
	 */
	public ArrayList<CShape> getFingers() {
		ArrayList<CShape> fingers = new ArrayList<CShape>();
		for (CShape finger : new CShape[] {thumb, middle, index}) {
			if (finger.isDrawable()) fingers.add(finger);
		}
		return fingers;
	}

	public boolean allTemplatePointsDefined() {
		return getFingers().size() == 3;
	}

	/**
	 * The shape in canvas coordinates less the area of each finger disc.
	 */
	public static Shape subtract(CShape shape, ArrayList<CShape> fingers) {
		// The Area is built from the absolute shapes, so the outline and the discs are subtracted
		// in canvas coordinates. With no discs, the result is the outline itself.
		Area area = new Area(shape.getAbsShape());
		for (CShape finger : fingers) {
			area.subtract(new Area(finger.getAbsShape()));
		}
		return area;
	}

	/**
	 * Centres the finger disc on point, shows it and cuts its notch.
	 */
	protected void placeFinger(CShape finger, Point2D point) {
		finger.translateTo(point.getX(), point.getY());
		finger.setDrawable(true);
		// The centre is stored after the move; saveCanvas writes it out.
		getFingerTag(finger).notchTemplatePointCoords = new Point2D.Double(finger.getCenterX(), finger.getCenterY());
		// This runs on every placement, including each drag step, so the notches follow the disc.
		updateTokenWithNotches();
	}

	/**
	 * Remakes tokenWithNotches as the largest outline of the outline less the placed discs; it
	 * stays empty while there is no outline, or when the discs cover all of it.
	 */
	protected void updateTokenWithNotches() {
		// The old polyline is taken out of the drawn shapes first; otherwise each rebuild would
		// leave one more outline on screen.
		shapes.remove(tokenWithNotches);
		tokenWithNotches = new CPolyLine();
		if (tokenWithoutNotches != null) {
			Shape notched = subtract(tokenWithoutNotches, getFingers());
			// The bounds are empty when there is nothing left, for instance when the discs cover
			// the whole outline.
			if (!notched.getBounds2D().isEmpty()) {
				// the subpath is already flattened: only moves, lines and closes
				GeneralPath largest = new SVGHandler(new ArrayList<Point2D>()).getLargestSubpath(notched);
				double[] coords = new double[6];
				PathIterator pi = largest.getPathIterator(null);
				while (pi.isDone() == false) {
					// Any segment type other than move, line or close is skipped.
					int type = pi.currentSegment(coords);
					if (type == PathIterator.SEG_MOVETO) {
						tokenWithNotches.moveTo(new Point2D.Double(coords[0], coords[1]));
					}
					else if (type == PathIterator.SEG_LINETO) {
						tokenWithNotches.lineTo(new Point2D.Double(coords[0], coords[1]));
					}
					else if (type == PathIterator.SEG_CLOSE) {
						tokenWithNotches.close();
					}
					pi.next();
				}
			}
		}
		tokenWithNotches.setFilled(false);
		tokenWithNotches.setStroke(new BasicStroke(2));
		// The new outline is added last, which would put it on top, so the discs are raised above
		// it again.
		addShape(tokenWithNotches);
		// the discs stay on top
		getTag(FingerTag.class).aboveAll();
	}

	/**
	 * Shows whether this is the token being edited.
	 */
	public void hasFocus(boolean focus) {
		// The edited canvas gets a 2 pixel blue border; the others get a 1 pixel light gray one.
		if (focus) {
			panel.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
		}
		else {
			panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		}
	}

	/**
	 * Reads an SVG file as SVGHandler.viewSVG does; its outline and artwork are shown at their own
	 * size and centred on the canvas, and its name less ".svg" names the token.
	 */
	public void loadSVGFile(File file) {
		ArrayList<Point2D> points = new ArrayList<Point2D>();
		// The reader is closed in every case. Any exception is printed and not rethrown, so the
		// caller cannot tell that a load failed.
		try (FileReader r = new FileReader(file)) {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			SVGHandler svgHandler = new SVGHandler(points);
			xr.setContentHandler(svgHandler);
			// External entities are turned off, so parsing reads only the given file.
			xr.setFeature("http://xml.org/sax/features/external-general-entities",
					false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities",
					false);

			InputSource is = new InputSource(r);
			// Gives the parser a name for this input, used in its error reports and for relative
			// references.
			is.setSystemId(file.getName());
			xr.parse(is);

			// These fields are set only once parsing has returned.
			svgFile = file;
			// Only a trailing lowercase ".svg" is removed; a name ending in ".SVG" is kept whole.
			tokenNameTF.setText(file.getName().replaceFirst("\\.svg$", ""));
			tokenWithoutNotches = svgHandler.shape;
			allCShapes = svgHandler.allCShapes;
			allSVGStyles = svgHandler.allSVGStyles;
			cssClass = svgHandler.cssStyle;

			// one SVG unit is one pixel; everything moves so that the outline is centred
			double dx = getPreferredSize().getWidth()/2 - tokenWithoutNotches.getCenterX();
			double dy = getPreferredSize().getHeight()/2 - tokenWithoutNotches.getCenterY();
			tokenWithoutNotches.translateBy(dx, dy);
			for (CShape shape : allCShapes) {
				addShape(shape);
				shape.translateBy(dx, dy);
				// The artwork is drawn in gray, under the black notched outline.
				shape.setOutlinePaint(Color.GRAY);
			}
			updateTokenWithNotches();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes this canvas's lines of the workspace file: the name, the SVG file (empty for a drawn
	 * token), the count of a drawn outline's points then one "x y" line for each, and the centre
	 * "x y" of the thumb, middle and index, or "-" for one not placed.
	 */
	public void saveCanvas(PrintWriter pw) {
		// Lines always end in "\n", whatever the platform.
		pw.write(tokenNameTF.getText()+"\n");
		// A drawn token gets an empty line here, and loadSavedCanvas reads an empty line as "no
		// file".
		pw.write((svgFile == null ? "" : svgFile.getPath())+"\n");
		ArrayList<Point2D> outlinePoints = new ArrayList<Point2D>();
		// An SVG outline is not written out, because it is read again from its file.
		if (svgFile == null && tokenWithoutNotches != null) {
			// a drawn outline is made of moves and lines only, and is closed when read back
			double[] coords = new double[6];
			PathIterator pi = tokenWithoutNotches.getAbsShape().getPathIterator(null);
			while (pi.isDone() == false) {
				// A close segment carries no point, so it is skipped. For example, a drawn outline
				// of 50 points plus its close writes a count of 50.
				if (pi.currentSegment(coords) != PathIterator.SEG_CLOSE) {
					outlinePoints.add(new Point2D.Double(coords[0], coords[1]));
				}
				pi.next();
			}
		}
		// The count is written even when it is 0, so the reader always finds it.
		pw.write(outlinePoints.size()+"\n");
		for (Point2D point : outlinePoints) {
			// Coordinates are written as Java doubles, which readPoint parses back with
			// Double.parseDouble.
			pw.write(point.getX()+" "+point.getY()+"\n");
		}
		for (CShape finger : new CShape[] {thumb, middle, index}) {
			if (finger.isDrawable()) {
				Point2D point = getFingerTag(finger).notchTemplatePointCoords;
				pw.write(point.getX()+" "+point.getY()+"\n");
			}
			else {
				pw.write(NOT_PLACED+"\n");
			}
		}
	}

	/**
	 * Reads the lines that saveCanvas wrote, and no more, and makes the token again.
	 */
	public void loadSavedCanvas(BufferedReader br) throws IOException {
		// The reader must hold a whole block. A missing line comes back as null, and the next call
		// made on it throws.
		String name = br.readLine();
		String svgPath = br.readLine();
		// A file that fails to load is only reported by loadSVGFile; reading continues here.
		if (!svgPath.isEmpty()) {
			loadSVGFile(new File(svgPath));
		}
		// the name may have been changed after the file was read
		tokenNameTF.setText(name);

		int outlinePointCount = Integer.parseInt(br.readLine());
		if (outlinePointCount > 0) {
			CPolyLine outline = new CPolyLine();
			// The first point starts the path and the rest extend it. close then adds back the
			// closing that saveCanvas left out.
			outline.moveTo(readPoint(br.readLine()));
			for (int i = 1; i<outlinePointCount; i++) {
				outline.lineTo(readPoint(br.readLine()));
			}
			// The rebuilt outline is not added to the canvas; only its notched copy is drawn.
			tokenWithoutNotches = outline.close();
			updateTokenWithNotches();
		}

		// Fingers are read in the order they were written. A "-" leaves that finger hidden, as it
		// was on the new canvas.
		for (CShape finger : new CShape[] {thumb, middle, index}) {
			String line = br.readLine();
			if (!line.equals(NOT_PLACED)) {
				placeFinger(finger, readPoint(line));
			}
		}
	}

	/**
	 * Reads a point written as "x y".
	 */
	protected static Point2D readPoint(String line) {
		// Expects exactly the "x y" form with a single space, as saveCanvas writes it.
		String[] parts = line.split(" ");
		return new Point2D.Double(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
	}

	/**
	 * Makes this canvas the one being edited, then starts drawing the outline when there is none,
	 * else picks the placed disc under the mouse, or places the next finger not yet placed.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Focus moves on every press, whatever the press goes on to do.
		builder.updateFocus(this);
		Point2D point = e.getPoint();
		if (tokenWithoutNotches == null) {
			drawnOutline = new CPolyLine().moveTo(point);
			drawnOutline.setFilled(false);
			addShape(drawnOutline);
			return;
		}
		// Only placed discs can be grabbed. They are tried thumb first, so where discs overlap the
		// thumb wins.
		for (CShape finger : getFingers()) {
			if (finger.getAbsShape().contains(point)) {
				draggedFinger = finger;
				return;
			}
		}
		// A press on no disc places the first finger not yet placed. Once all three are placed,
		// such a press does nothing.
		for (CShape finger : new CShape[] {thumb, middle, index}) {
			if (!finger.isDrawable()) {
				placeFinger(finger, point);
				// The new disc also follows the drag until the release.
				draggedFinger = finger;
				return;
			}
		}
	}

	/**
	 * Extends the outline being drawn, or moves the dragged disc.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (drawnOutline != null) {
			// Each drag event adds one vertex to the outline.
			drawnOutline.lineTo(e.getPoint());
		}
		else if (draggedFinger != null) {
			placeFinger(draggedFinger, e.getPoint());
		}
	}

	/**
	 * Closes the drawn outline, which becomes the token's outline unless it encloses nothing, and
	 * lets go of the dragged disc.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (drawnOutline != null) {
			// The closed stroke is removed from the drawn shapes. It becomes the outline only if
			// it encloses some area; a straight stroke is dropped, and the next press starts
			// drawing again.
			drawnOutline.close();
			shapes.remove(drawnOutline);
			if (!new Area(drawnOutline.getShape()).isEmpty()) {
				tokenWithoutNotches = drawnOutline;
			}
			drawnOutline = null;
			updateTokenWithNotches();
		}
		// Cleared in every case, so a later drag moves no disc.
		draggedFinger = null;
	}

}
