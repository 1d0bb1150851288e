/*
 * Each test writes SVG files into a fresh temporary folder and starts TokenBuilder on it. It then
 * works the canvases with mouse events dispatched straight to them and with button clicks, and
 * checks outlines, notches, finger template points, saving and reopening, export and panel
 * removal. The helpers at the end hold the shared steps: start finds the builder through the shown
 * frame, and notch, drawSquare and click send fixed press, drag and release sequences. Frames are
 * disposed after each test so that the next start finds only its own window.
 */
package fr.weldalor.hcc.ilda.tokenBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.weldalor.swingstates.canvas.CShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives TokenBuilder as its main starts it, on small SVG files written in a temporary folder.
 */
class TokenBuilderTest {

	// a 300 x 200 body with a disc on it: centred in a 400 x 300 canvas, the outline spans
	// x 50..350 and y 50..250
	static final String BODY_SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\"><style>.body{fill:#ffcc00}</style>"
			+ "<rect class=\"body\" x=\"10\" y=\"20\" width=\"300\" height=\"200\"/>"
			+ "<circle fill=\"#0000ff\" cx=\"160\" cy=\"120\" r=\"40\"/></svg>";
	/**
	 * A radius-40 disc gives an 80 x 80 outline, and centred in the 400 x 300 canvas it spans
	 * 160..240 and 110..190.
	 */
	static final String DISC_SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\"><circle cx=\"50\" cy=\"50\" r=\"40\"/></svg>";

	/**
	 * JUnit gives each test an empty folder, so a folder holds only the files that test writes.
	 */
	@TempDir
	File dir;

	/**
	 * Disposed frames are no longer displayable, which keeps start from returning a builder left
	 * over from an earlier test.
	 */
	@AfterEach
	void disposeFrames() {
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	void folderGivesOneCentredCanvasPerSVGFile() throws Exception {
		// A file that is not SVG sits in the folder, and the count of 2 checks that only the .svg
		// files become canvases.
		Files.writeString(new File(dir, "notes.txt").toPath(), "not a token");
		TokenBuilder builder = start("body", "disc");
		assertEquals(2, builder.tokenCanvases.size());
		TokenCanvas body = canvas(builder, "body");
		// Without any click, the notched outline still equals the plain one.
		assertBounds(50, 50, 300, 200, body.tokenWithoutNotches.getAbsShape());
		assertBounds(50, 50, 300, 200, body.tokenWithNotches.getAbsShape());
		// The disc's centre (160, 120) is the rect's centre (10+150, 20+100), so once the body is
		// centred it should sit at the canvas centre (200, 150).
		assertEquals(2, body.allCShapes.size());
		assertEquals(200, body.allCShapes.get(1).getCenterX(), 1e-6);
		assertEquals(150, body.allCShapes.get(1).getCenterY(), 1e-6);
		// Styles are expected one per shape in file order, each with its leading space, and the
		// style element's text is kept as cssClass.
		assertEquals(Arrays.asList(" class=\"body\"", " fill=\"#0000ff\""), body.allSVGStyles);
		assertEquals(".body{fill:#ffcc00}", body.cssClass);
		assertTrue(body.getFingers().isEmpty());
		// A canvas and its panel share the same index in their lists, and the name field is
		// expected in the panel's north slot.
		JPanel panel = builder.panels.get(builder.tokenCanvases.indexOf(body));
		assertSame(body.tokenNameTF, ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.NORTH));
		assertBounds(160, 110, 80, 80, canvas(builder, "disc").tokenWithoutNotches.getAbsShape());
	}

	@Test
	void clicksCutNotchesAndDraggingMovesThem() throws Exception {
		TokenBuilder builder = start("body", "disc");
		TokenCanvas body = canvas(builder, "body");
		// The clicks land on the left, top and right midpoints of the body outline, and fingers
		// fill in the order thumb, middle, index.
		notch(body);
		assertEquals(Arrays.asList(body.thumb, body.middle, body.index), body.getFingers());
		assertPoint(50, 150, body.thumb);
		assertPoint(200, 50, body.middle);
		assertPoint(350, 150, body.index);
		assertTrue(body.allTemplatePointsDefined());
		// (53, 150) is 3 px inside the left edge: it is still inside the plain outline, but the
		// notch must cut deeper than that.
		assertTrue(body.tokenWithoutNotches.getAbsShape().contains(53, 150));
		assertFalse(body.tokenWithNotches.getAbsShape().contains(53, 150));
		assertFalse(body.tokenWithNotches.getAbsShape().contains(347, 150));
		// the press gave this canvas the focus
		assertFalse(Color.LIGHT_GRAY.equals(border(builder, body)));
		// Only the pressed canvas changes its panel border, and the other keeps light grey.
		assertEquals(Color.LIGHT_GRAY, border(builder, canvas(builder, "disc")));

		// Pressing on the index notch and dragging to the bottom midpoint (200, 250) moves that
		// finger. The right edge is whole again and the bottom edge is cut.
		mouse(body, MouseEvent.MOUSE_PRESSED, 350, 150);
		mouse(body, MouseEvent.MOUSE_DRAGGED, 200, 250);
		mouse(body, MouseEvent.MOUSE_RELEASED, 200, 250);
		assertPoint(200, 250, body.index);
		assertTrue(body.tokenWithNotches.getAbsShape().contains(347, 150));
		assertFalse(body.tokenWithNotches.getAbsShape().contains(200, 247));
	}

	@Test
	void savedWorkspaceOpensTheSameTokens() throws Exception {
		TokenBuilder builder = start("body");
		TokenCanvas body = builder.tokenCanvases.get(0);
		notch(body);
		body.tokenNameTF.setText("renamed");
		TokenCanvas drawn = plus(builder);
		drawSquare(drawn);
		// A click at the top midpoint of the drawn square places its thumb.
		click(drawn, 150, 50);

		File file = new File(dir, "saved.tokens");
		// a chooser that approves the file, in place of the dialog
		builder.fc = new JFileChooser() {
			@Override
			public int showSaveDialog(Component parent) {
				setSelectedFile(file);
				return APPROVE_OPTION;
			}
		};
		// The button uses the builder's fc, which the override above points at the temporary file
		// without showing a dialog.
		press(builder, "Save workspace");
		// After opening there are 2 canvases, not 4, so opening is expected to replace the current
		// tokens rather than add to them.
		builder.openWorkspace(file);

		assertEquals(2, builder.tokenCanvases.size());
		TokenCanvas body2 = builder.tokenCanvases.get(0);
		assertEquals("renamed", body2.tokenNameTF.getText());
		assertEquals(2, body2.allCShapes.size());
		assertBounds(50, 50, 300, 200, body2.tokenWithoutNotches.getAbsShape());
		assertEquals(3, body2.getFingers().size());
		assertPoint(50, 150, body2.thumb);
		assertPoint(200, 50, body2.middle);
		assertPoint(350, 150, body2.index);
		assertFalse(body2.tokenWithNotches.getAbsShape().contains(53, 150));
		TokenCanvas drawn2 = builder.tokenCanvases.get(1);
		assertTrue(drawn2.allCShapes.isEmpty());
		// The drawn canvas keeps no SVG shapes, and its outline is the square drawn from 50..250
		// by 50..200, that is 200 x 150.
		assertBounds(50, 50, 200, 150, drawn2.tokenWithoutNotches.getAbsShape());
		assertEquals(Arrays.asList(drawn2.thumb), drawn2.getFingers());
		assertPoint(150, 50, drawn2.thumb);
	}

	@Test
	void exportWritesNotchedTokensInMillimetres() throws Exception {
		TokenBuilder builder = start("body");
		TokenCanvas body = builder.tokenCanvases.get(0);
		notch(body);
		TokenCanvas drawn = plus(builder);
		drawSquare(drawn);
		drawn.tokenNameTF.setText("drawn");
		click(drawn, 50, 125);
		click(drawn, 150, 50);
		click(drawn, 250, 125);

		// The name has no extension; export is expected to write name.txt and name.svg next to
		// each other.
		String name = new File(dir, "set").getPath();
		TokenBuilder.exportAsSVG(null, builder.tokenCanvases, name);

		// screenResolution is used as pixels per millimetre: every expected coordinate is a pixel
		// offset divided by it.
		double mm = body.screenResolution;
		List<String> records = new ArrayList<String>();
		// Blank lines are dropped so that only token records are counted, and one record is
		// expected per token.
		for (String line : Files.readAllLines(new File(name+".txt").toPath())) {
			if (!line.isEmpty()) records.add(line);
		}
		assertEquals(2, records.size());
		String[] parts = records.get(0).split(",");
		assertEquals("body", parts[0]);
		assertEquals("3", parts[1]);
		// The values after the name and finger count are relative to the body's centre (200, 150):
		// the thumb at (50, 150) gives (-150/mm, 0), the middle at (200, 50) gives (0, -100/mm)
		// and the index at (350, 150) gives (150/mm, 0). The fourth pair is expected at (0, 0).
		double[] expected = {-150/mm, 0, 0, -100/mm, 150/mm, 0, 0, 0};
		for (int i = 0; i<expected.length; i++) {
			assertEquals(expected[i], Double.parseDouble(parts[2+i]), 1e-6);
		}
		assertTrue(parts.length > 10);
		// The remaining values are taken as x, y pairs, and each must lie on a side of the 300 x
		// 200 body, where |x| is 150/mm or |y| is 100/mm.
		for (int i = 10; i<parts.length; i += 2) {
			double x = Math.abs(Double.parseDouble(parts[i]));
			double y = Math.abs(Double.parseDouble(parts[i+1]));
			assertTrue(Math.abs(x - 150/mm) < 1e-6 || Math.abs(y - 100/mm) < 1e-6, records.get(0));
		}
		assertTrue(records.get(1).startsWith("drawn,3,"));

		String svg = Files.readString(new File(name+".svg").toPath());
		assertTrue(svg.contains("<style type=\"text/css\"> .body{fill:#ffcc00}</style>"), svg);
		assertTrue(svg.contains("<path  class=\"body\" d=\"M"), svg);
		assertTrue(svg.contains("<path  fill=\"#0000ff\" d=\"M"), svg);
		// Four paths are expected: the body's two shapes, each with its own style attributes, plus
		// one unfilled black outline per token.
		assertEquals(4, svg.split("<path ").length - 1);
		assertEquals(2, svg.split("<path fill=\"none\" stroke=\"#000000\" d=\"M").length - 1);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This Xerces feature turns off fetching of an external DTD, so parsing back only checks
		// that the file is well-formed XML with an svg root.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		assertEquals("svg", factory.newDocumentBuilder().parse(new File(name+".svg")).getDocumentElement().getTagName());
	}

	@Test
	void plusCanvasTakesADrawnOutline() throws Exception {
		TokenBuilder builder = start("body");
		TokenCanvas drawn = plus(builder);
		assertEquals(2, builder.tokenCanvases.size());
		// a click alone encloses nothing, so there is still no outline
		click(drawn, 100, 100);
		// Clicks on a canvas without an outline must neither create one nor fail.
		assertNull(drawn.tokenWithoutNotches);
		drawSquare(drawn);
		assertBounds(50, 50, 200, 150, drawn.tokenWithoutNotches.getAbsShape());
		assertBounds(50, 50, 200, 150, drawn.tokenWithNotches.getAbsShape());
		assertTrue(drawn.allCShapes.isEmpty());
		assertTrue(drawn.getFingers().isEmpty());
		click(drawn, 150, 50);
		// On a drawn outline the first click becomes the thumb, and it cuts a notch without
		// changing the outline's bounds.
		assertEquals(Arrays.asList(drawn.thumb), drawn.getFingers());
		assertBounds(50, 50, 200, 150, drawn.tokenWithoutNotches.getAbsShape());
		assertFalse(drawn.tokenWithNotches.getAbsShape().contains(150, 53));
	}

	@Test
	void minusRemovesTheCanvasOfItsPanel() throws Exception {
		TokenBuilder builder = start("a", "b", "c");
		// Copies are taken first because the minus button changes the builder's own lists.
		List<TokenCanvas> canvases = new ArrayList<TokenCanvas>(builder.tokenCanvases);
		List<JPanel> panels = new ArrayList<JPanel>(builder.panels);
		// The first button found in the second panel is taken as its minus button. Its click must
		// drop the canvas, the panel, the button and the panel's place in canvasPane together.
		find(panels.get(1), JButton.class).get(0).doClick();
		assertEquals(Arrays.asList(canvases.get(0), canvases.get(2)), builder.tokenCanvases);
		assertEquals(Arrays.asList(panels.get(0), panels.get(2)), builder.panels);
		assertEquals(2, builder.minusButtons.size());
		assertEquals(Arrays.asList(panels.get(0), panels.get(2)), Arrays.asList(builder.canvasPane.getComponents()));
	}

	@Test
	void clicksPlaceTheFirstFingersNotPlacedInOrder() throws Exception {
		TokenBuilder builder = start("body");
		TokenCanvas canvas = plus(builder);
		// a saved drawn square whose middle finger only is placed
		canvas.loadSavedCanvas(new BufferedReader(new StringReader(
				"t\n\n4\n50 50\n250 50\n250 200\n50 200\n-\n250 125\n-\n")));
		assertEquals(Arrays.asList(canvas.middle), canvas.getFingers());
		// Clicks fill the first finger still missing in thumb, middle, index order. This click
		// takes the thumb, and the next skips the placed middle and takes the index.
		click(canvas, 150, 50);
		assertEquals(Arrays.asList(canvas.thumb, canvas.middle), canvas.getFingers());
		click(canvas, 150, 200);
		assertEquals(Arrays.asList(canvas.thumb, canvas.middle, canvas.index), canvas.getFingers());
		assertPoint(150, 50, canvas.thumb);
		assertPoint(150, 200, canvas.index);
	}

	/**
	 * Writes the named SVG files in the folder and starts TokenBuilder on it, as its main does.
	 */
	TokenBuilder start(String... names) throws Exception {
		for (String name : names) {
			// Any name other than "body" gets the disc file.
			Files.writeString(new File(dir, name+".svg").toPath(), name.equals("body") ? BODY_SVG : DISC_SVG);
		}
		// The folder path is passed as main's only argument, as a user would start the program.
		TokenBuilder.main(new String[] {dir.getPath()});
		// The builder is reached through the first displayable frame that holds a TokenCanvas,
		// since main does not return it.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isDisplayable() && !find(frame, TokenCanvas.class).isEmpty()) {
				return find(frame, TokenCanvas.class).get(0).builder;
			}
		}
		throw new AssertionError("no token canvas is shown");
	}

	static TokenCanvas canvas(TokenBuilder builder, String name) {
		for (TokenCanvas canvas : builder.tokenCanvases) {
			// The first canvas whose name field matches is returned, so duplicate names give the
			// earliest one.
			if (canvas.tokenNameTF.getText().equals(name)) return canvas;
		}
		throw new AssertionError("no token "+name);
	}

	static void press(TokenBuilder builder, String text) {
		// Every button in the frame's tree whose text matches is clicked, not only the first.
		for (JButton button : find(builder.frame, JButton.class)) {
			if (button.getText().equals(text)) button.doClick();
		}
	}

	static TokenCanvas plus(TokenBuilder builder) {
		press(builder, "+");
		// The plus button is expected to append its new canvas at the end of the list.
		return builder.tokenCanvases.get(builder.tokenCanvases.size()-1);
	}

	static Color border(TokenBuilder builder, TokenCanvas canvas) {
		// The panel's border must be a LineBorder, or the cast throws.
		return ((LineBorder) builder.panels.get(builder.tokenCanvases.indexOf(canvas)).getBorder()).getLineColor();
	}

	static void notch(TokenCanvas canvas) {
		// These are the midpoints of the body outline's left, top and right edges in the centred
		// canvas.
		click(canvas, 50, 150);
		click(canvas, 200, 50);
		click(canvas, 350, 150);
	}

	static void drawSquare(TokenCanvas canvas) {
		// The press, three drags and release trace a 200 x 150 rectangle from (50, 50) to (250,
		// 200).
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 50, 50);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 250, 50);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 250, 200);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 50, 200);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, 50, 200);
	}

	static void click(TokenCanvas canvas, int x, int y) {
		mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y);
	}

	static void mouse(TokenCanvas canvas, int id, int x, int y) {
		// dispatchEvent delivers the event to the canvas's handlers at once, on the calling
		// thread, with button 1 down and a click count of 1.
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void assertPoint(double x, double y, CShape finger) {
		// The placed point is read from the finger's tag, not from the finger shape's own
		// position.
		Point2D point = TokenCanvas.getFingerTag(finger).notchTemplatePointCoords;
		assertEquals(x, point.getX(), 1e-6);
		assertEquals(y, point.getY(), 1e-6);
	}

	static void assertBounds(double x, double y, double w, double h, Shape shape) {
		Rectangle2D bounds = shape.getBounds2D();
		assertEquals(x, bounds.getX(), 1e-6);
		assertEquals(y, bounds.getY(), 1e-6);
		assertEquals(w, bounds.getWidth(), 1e-6);
		assertEquals(h, bounds.getHeight(), 1e-6);
	}

	/**
	 * Descends depth-first, adding each match before the matches inside it; the root itself is
	 * never tested.
	 */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : root.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(find((Container) component, type));
		}
		return found;
	}
}
