/*
 * Parses small SVG strings with SVGHandler through a SAX reader and checks the shapes, transforms
 * and style attributes the handler collects. Each test builds its own handler with parse. It then
 * reads the handler's public lists (allCShapes, allSVGStyles) or its last shape (shape) once
 * parsing has finished.
 */
package fr.weldalor.hcc.ilda.tokenBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.geom.Point2D;
import java.io.StringReader;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SVGHandlerTest {

	/**
	 * The handler gets a fresh, empty point list. The reader calls it back for every element while
	 * parse runs, so its fields are complete only after parse returns.
	 */
	static SVGHandler parse(String svg) throws Exception {
		SVGHandler handler = new SVGHandler(new ArrayList<Point2D>());
		XMLReader xr = XMLReaderFactory.createXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(svg)));
		return handler;
	}

	@Test
	void transformListsApplyLeftToRightAndAnglesAreInDegrees() throws Exception {
		SVGHandler handler = parse("<svg xmlns=\"http://www.w3.org/2000/svg\">"
				+ "<rect x=\"0\" y=\"0\" width=\"1\" height=\"1\" transform=\"translate(10,20) scale(2)\"/>"
				+ "<g transform=\"rotate(90)\"><rect x=\"1\" y=\"0\" width=\"1\" height=\"2\" fill=\"red\"/></g>"
				+ "</svg>");

		// The unit square is scaled to 2 x 2 and then moved by (10, 20), giving bounds (10, 20, 2,
		// 2). In the group, the rect spans x 1..2 and y 0..2, so its corners (1,0), (2,2) map to
		// (0,1), (-2,2), giving bounds (-2, 1, 2, 1).
		TokenBuilderTest.assertBounds(10, 20, 2, 2, handler.allCShapes.get(0).getAbsShape());
		// (x, y) turns to (-y, x)
		TokenBuilderTest.assertBounds(-2, 1, 2, 1, handler.allCShapes.get(1).getAbsShape());
		// The style entry keeps the attribute text with its leading space, and index 1 matches the
		// second shape.
		assertEquals(" fill=\"red\"", handler.allSVGStyles.get(1));
	}

	@Test
	void aRectWithoutPositionOrRyStandsAtTheOriginWithRoundCorners() throws Exception {
		// With no x or y the rect is expected at the origin, and rx alone is expected to round
		// both corner radii.
		SVGHandler handler = parse("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"4\" height=\"2\" rx=\"1\"/></svg>");
		TokenBuilderTest.assertBounds(0, 0, 4, 2, handler.shape.getAbsShape());
		// With a corner radius of 1, the corner arc is centred at (1, 1), and (0.1, 0.1) lies
		// about 1.27 from it, so a rounded corner leaves this point outside.
		assertFalse(handler.shape.getAbsShape().contains(0.1, 0.1));
	}
}
