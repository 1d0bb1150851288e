package fr.weldalor.hcc.ilda.tokenBuilder;

import fr.weldalor.swingstates.canvas.CEllipse;
import fr.weldalor.swingstates.canvas.CPolyLine;
import fr.weldalor.swingstates.canvas.CRectangle;
import fr.weldalor.swingstates.canvas.CShape;
import fr.weldalor.swingstates.canvas.Canvas;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JFrame;

import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.ParseException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class SVGHandler extends DefaultHandler{

	ArrayList<Point2D> points;
	CShape shape;
	Shape sh;
	ArrayList<ArrayList<Point2D>> allShapesPoints;
	ArrayList<CShape> allCShapes;
	ArrayList<Shape> allShapes;
	ArrayList<String> allSVGStyles;
	String cssStyle;
	ArrayList<AffineTransform> groupTransforms;

	boolean inStyleTag = false;

	public SVGHandler(ArrayList<Point2D> points){
		this.points = points;
		allShapesPoints = new ArrayList<ArrayList<Point2D>>();
		allCShapes = new ArrayList<CShape>();
		allShapes = new ArrayList<Shape>();
		groupTransforms = new ArrayList<AffineTransform>();
		allSVGStyles = new ArrayList<String>();
		cssStyle = "";
	}

	/** Get the transform borne by the current tag
	 * 
	 * @param atts
	 * @return the transform, the identity if there is none; the transforms of a list apply left
	 * to right, up to the first unknown one
	 */
	protected AffineTransform getTransform(Attributes atts) {
		String transform = atts.getValue("transform");
		AffineTransform at = null;
		if (transform == null) {
			return new AffineTransform(); // identity transform
		}
		// the syntax of the matrix transform is matrix(a,b,c,d,e,f)
		// which is transformed into the AffineTransform(a, b, c, d, e, f)
		if (transform.startsWith("matrix")) {
			// Drops the "matrix(" prefix and the last character, so the value must end right after
			// its closing parenthesis.
			transform = transform.substring("matrix(".length(), transform.length() - 1);
			String[] parts = transform.contains(",")
					? transform.split(",")
							: transform.split(" ");
					at = new AffineTransform(Double.parseDouble(parts[0]),
							Double.parseDouble(parts[1]),
							Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
							Double.parseDouble(parts[4]), Double.parseDouble(parts[5]));
		} else { 
			// try all the other kinds of transforms: translate, scale, rotate, skewX and skewY
			transform = transform.trim();
			at = new AffineTransform();

			while (transform.length() > 0) {
				String transformComponent = "";
				// the inner parts are separated by commas or spaces whereas
				// the transform methods are always separated by closing parenthesis ')'
				if (transform.startsWith("translate")) {
					int indexOpeningParenthesis = transform.indexOf('(');
					int indexClosingParenthesis = transform.indexOf(')');
					transformComponent = 
							transform.substring(indexOpeningParenthesis+1, indexClosingParenthesis);
					String[] parts = transformComponent.contains(",")
							? transformComponent.split(",")
									: transformComponent.split(" ");
							// a translate transform always has at least one parameter, but may have two
							double x = Double.parseDouble(parts[0]);
							double y = 0;
							if (parts.length > 1) {
								y = Double.parseDouble(parts[1]);
							}
							at.concatenate(new AffineTransform(1,0,0,1,x,y));
							transform = transform.substring(indexClosingParenthesis+1).trim();
				} else if (transform.startsWith("scale")) {
					int indexOpeningParenthesis = transform.indexOf('(');
					int indexClosingParenthesis = transform.indexOf(')');
					transformComponent = 
							transform.substring(indexOpeningParenthesis+1, indexClosingParenthesis);
					String[] parts = transformComponent.contains(",")
							? transformComponent.split(",")
									: transformComponent.split(" ");
							// a scale transform always has at least one parameter, but may have two
							double x = Double.parseDouble(parts[0]);
							double y = x;
							if (parts.length > 1) {
								y = Double.parseDouble(parts[1]);
							}
							at.concatenate(new AffineTransform(x,0,0,y,0,0));
							transform = transform.substring(indexClosingParenthesis+1).trim();
				} else if (transform.startsWith("rotate")) {
					int indexOpeningParenthesis = transform.indexOf('(');
					int indexClosingParenthesis = transform.indexOf(')');
					transformComponent = 
							transform.substring(indexOpeningParenthesis+1, indexClosingParenthesis);
					String[] parts = transformComponent.contains(",")
							? transformComponent.split(",")
									: transformComponent.split(" ");
							// a rotate transform always has one or two parameters
							double a = Math.toRadians(Double.parseDouble(parts[0]));
							if (parts.length == 1) {
								// no rotation center, keep it simple
								at.concatenate(new AffineTransform(Math.cos(a), Math.sin(a),
										-Math.sin(a), Math.cos(a),
										0,0));
							} else {
								// rotation center is given for the general case
								double x = Double.parseDouble(parts[1]);
								double y = Double.parseDouble(parts[2]);
								at.concatenate(new AffineTransform(1,0,0,1,x,y));
								at.concatenate(new AffineTransform(Math.cos(a), Math.sin(a),
										-Math.sin(a), Math.cos(a),
										0,0));
								at.concatenate(new AffineTransform(1,0,0,1,-x,-y));

							}
							transform = transform.substring(indexClosingParenthesis+1).trim();
				} else if (transform.startsWith("skewX")) {
					int indexOpeningParenthesis = transform.indexOf('(');
					int indexClosingParenthesis = transform.indexOf(')');
					transformComponent = 
							transform.substring(indexOpeningParenthesis+1, indexClosingParenthesis);
					String[] parts = transformComponent.contains(",")
							? transformComponent.split(",")
									: transformComponent.split(" ");
							// a skewX transform always has one parameter
							double a = Math.toRadians(Double.parseDouble(parts[0]));
							at.concatenate(new AffineTransform(1,0,Math.tan(a),1,
									0,0));
							transform = transform.substring(indexClosingParenthesis+1).trim();
				} else if (transform.startsWith("skewY")) {
					int indexOpeningParenthesis = transform.indexOf('(');
					int indexClosingParenthesis = transform.indexOf(')');
					transformComponent = 
							transform.substring(indexOpeningParenthesis+1, indexClosingParenthesis);
					String[] parts = transformComponent.contains(",")
							? transformComponent.split(",")
									: transformComponent.split(" ");
							// a skewY transform always has one parameter
							double a = Math.toRadians(Double.parseDouble(parts[0]));
							at.concatenate(new AffineTransform(1,Math.tan(a),0,1,
									0,0));
							transform = transform.substring(indexClosingParenthesis+1).trim();
				} else {
					// something is wrong, stop here
					System.err.println("unknown transform: " + transform);
					break;
				}

			}
		}
		return at;
	}

	/**
	 * The number an attribute holds, or 0 when the attribute is missing.
	 */
	protected static double getValueOrZero(Attributes atts, String name) {
		String value = atts.getValue(name);
		return value == null ? 0 : Double.parseDouble(value);
	}

	int cpt = 0;

	StringBuilder strBuilder = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text is collected only inside a style element. strBuilder is never reset, so the text of
		// several style elements builds up into one string.
		if(inStyleTag){
			strBuilder.append(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String name, 
			String qName, Attributes atts){
		// reinitiate the current shape
		sh = null;
		// Any start tag, even one nested inside style, stops text collection until the next style
		// start.
		inStyleTag = false;
		boolean pointsToCompute = false;
		// The shared list is emptied on every element. Only the last shape's contour stays in it
		// until endDocument replaces it with the contour of the union.
		points.clear();
		if(name.compareTo("g") == 0){
			AffineTransform localTransform = getTransform(atts);
			// Pushed at every g start and popped at every g end, so the list always holds the
			// transforms of the currently open groups, outermost first.
			groupTransforms.add(localTransform);
			return;
		}
		
		if(name.compareTo("style") == 0){
			this.inStyleTag = true;
		}

		if(name.compareTo("polygon") == 0 || name.compareTo("polyline") == 0){
			String points = atts.getValue("points");
			String[] couples = points.split(" ");
			shape = new CPolyLine();
			for(int i = 0 ; i < couples.length ; i++){
				String[] coords = couples[i].split(",");
				if(coords.length == 2){
					double x = Double.parseDouble(coords[0]);
					double y = Double.parseDouble(coords[1]);
					this.points.add(new Point2D.Double(x,y));
					if(i == 0){
						((CPolyLine)shape).moveTo(new Point2D.Double(x,y));
					}else{
						((CPolyLine)shape).lineTo(new Point2D.Double(x,y));
					}
				}
			}
			((CPolyLine)shape).close();
			sh = shape.getShape();
			
		}else if(name.compareTo("path") == 0){
			String listOfCoordsString = atts.getValue("d");
			try {
				StringReader reader = new StringReader(listOfCoordsString);
				sh = AWTPathProducer.createShape(reader, PathIterator.WIND_NON_ZERO);
				shape = new CShape(sh);
				pointsToCompute = true;
			} catch (ParseException e) {
				e.printStackTrace();
				// the element is skipped, and the rest of the document is still read
				return;
			}catch (IOException e) {
				e.printStackTrace();
			}
		}else if(name.compareTo("rect") == 0){
			double x = getValueOrZero(atts, "x");
			double y = getValueOrZero(atts, "y");
			double w = Double.parseDouble(atts.getValue("width"));
			double h = Double.parseDouble(atts.getValue("height"));
			String rx = atts.getValue("rx"); //attribute rx
			String ry = atts.getValue("ry"); //attribute ry
			// a missing radius takes the value of the other one
			if (ry == null) ry = rx;
			if (rx == null) rx = ry;
			if(rx == null){ //no rounded corner
				shape = new CRectangle(x,y,w,h);
				this.points.add(new Point2D.Double(x,y));
				this.points.add(new Point2D.Double(x + w,y));
				this.points.add(new Point2D.Double(x + w,y + h));
				this.points.add(new Point2D.Double(x,y + h));
			}else{ //else, we read the two parameters to have the rounded corners
				double rxNumber = Double.parseDouble(rx);
				double ryNumber = Double.parseDouble(ry);
				shape = new CRectangle(x,y,w,h,rxNumber,ryNumber);
				pointsToCompute = true;
			}
			sh = shape.getShape();
			
		}else if(name.compareTo("circle") == 0){
			double cx = getValueOrZero(atts, "cx");
			double cy = getValueOrZero(atts, "cy");
			double r = Double.parseDouble(atts.getValue("r"));
			shape = new CEllipse(cx-r,cy-r,2*r,2*r);
			sh = new Ellipse2D.Double(cx-r,cy-r,2*r,2*r);
			pointsToCompute = true;
		}else if(name.compareTo("ellipse") == 0){
			double cx = getValueOrZero(atts, "cx");
			double cy = getValueOrZero(atts, "cy");
			double rx = Double.parseDouble(atts.getValue("rx"));
			double ry = Double.parseDouble(atts.getValue("ry"));
			shape = new CEllipse(cx-rx,cy-ry,2*rx,2*ry);
			sh = new Ellipse2D.Double(cx-rx,cy-ry,2*rx,2*ry);
			pointsToCompute = true;
		}else{
			return;
		}

		//transform the shape with its own and its enclosing groups' transforms
		AffineTransform localTransform = getTransform(atts);
		if (localTransform == null) {
			localTransform = new AffineTransform(); // identity
		}
		// Outer groups are concatenated first and the element's own transform last, so a point
		// goes through its local transform first and then through each enclosing group, innermost
		// to outermost.
		AffineTransform globalTransform = new AffineTransform();
		for(AffineTransform at : groupTransforms){
			// An unreadable group transform is still pushed on the stack so that endElement's pop
			// stays balanced. It is skipped here.
			if (at != null) {
				globalTransform.concatenate(at);
			}
		}
		globalTransform.concatenate(localTransform);
		sh = globalTransform.createTransformedShape(sh);
		shape = new CShape(sh);
		
		// From here on, every shape element has its contour sampled, whatever the branch above
		// set.
		pointsToCompute = true;

		// Compute the points, one by one, following the contour of the shape
		if(pointsToCompute){
			
			// The full transformed shape is kept here, before it is reduced to its largest
			// subpath.
			allCShapes.add(shape);
			
			// get the largest subpath in case of multiple subpaths
			GeneralPath largestGP = getLargestSubpath(sh);
			float[] coords = new float[6];
			sh = largestGP;
			shape = new CShape(sh);
			// The untransformed vertices of a polygon or a plain rect give way to the contour.
			points.clear();
			
			PathIterator pi = sh.getPathIterator(null);
			while(!pi.isDone()){
				// largestGP is already flattened, so it only holds moveTo, lineTo and close. A
				// close writes no coordinates, so it adds the previous point again.
				pi.currentSegment(coords);
				double x = coords[0];
				double y = coords[1];
				points.add(new Point2D.Double(x, y));
				pi.next();
			}
		}
		
		// A copy is stored because the shared points list is cleared at the next element.
		ArrayList<Point2D> pts = new ArrayList<Point2D>();
		for(Point2D pt : points){
			pts.add(pt);
		}
		// allCShapes, allShapesPoints, allShapes and allSVGStyles each get one entry per shape
		// element, so equal indexes refer to the same element.
		allShapesPoints.add(pts);
		allShapes.add(sh);
	
		// build a svg part with the style and all its properties
		String style = "";
		String[] array = {"g","points","d","x","y","width","height","rx","ry","cx","cy","r","rx","ry", "transform",
			"matrix", "translate", "scale", "rotate", "skewX", "skewY"};
		ArrayList<String> geometricAtts = new ArrayList<String>(Arrays.asList(array));
		int countAtts = atts.getLength();
		// Only non-geometric attributes are kept, each as a leading space plus name="value". For
		// example, fill="red" stroke="none" gives ` fill="red" stroke="none"`.
		for(int i = 0 ; i < countAtts ; i++){
			if(!geometricAtts.contains(atts.getLocalName(i))){
				style += " " + atts.getLocalName(i) + "=\"" + atts.getValue(i) + "\"";
			}
		}
		allSVGStyles.add(style);
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		if(name.compareTo("g") == 0){
			groupTransforms.remove(groupTransforms.size() - 1);
		}
		
		// cssStyle always holds all style text collected so far, not just the last element's.
		if(inStyleTag){
			System.out.println(strBuilder);
			cssStyle = strBuilder.toString();
		}
		inStyleTag = false;
	}

	@Override
	public void endDocument(){
		unionShape();
	}
	
	/** Get the largest subpath among the subpaths of sh
	 * 
	 * @param sh
	 * @return the largest subpath
	 * 
	 * ASSUMPTION: sh will be filled and its CW or CCW orientation determines 
	 * whether the subpath is a positive or a negative (hole) contour. Subpaths that 
	 * are holes of the largest one are lost.
	 */
	protected GeneralPath getLargestSubpath(Shape sh){
		// The flattened path is split into subpaths: each moveTo starts a new GeneralPath.
		// Then, the subpath whose bounding box has the largest area is considered to be
		// the largest one
		FlatteningPathIterator pathIterator = new FlatteningPathIterator(sh.getPathIterator(new AffineTransform()), 0.1);
		float[] coords = new float[6];
		GeneralPath currentGP = new GeneralPath();
		ArrayList<GeneralPath> subPaths = new ArrayList<>();
		while(!pathIterator.isDone()) {
			int type = pathIterator.currentSegment(coords);
			double x = coords[0];
			double y = coords[1];

			// Each moveTo starts and registers a new subpath. Later segments extend the most
			// recent one.
			if (type == PathIterator.SEG_MOVETO) {
				currentGP = new GeneralPath();
				currentGP.moveTo(x, y);
				subPaths.add(currentGP);
			} else if (type == PathIterator.SEG_CLOSE) {
				currentGP.closePath();
			} else {
				if (currentGP.getCurrentPoint() != null) {
					currentGP.lineTo(x, y);
				} else {
					// New path !!
					currentGP.moveTo(x, y);
				}
			}
			pathIterator.next();
		}
		// The shape must contain at least one moveTo, or get(0) throws. With equal bounding-box
		// areas, the earlier subpath wins because the comparison is strict.
		GeneralPath largestGP = subPaths.get(0);
		for (int i = 1 ; i < subPaths.size() ; i++) {
			GeneralPath gp = subPaths.get(i);
			if((gp.getBounds2D().getWidth() * gp.getBounds2D().getHeight()) //arbitrary choice of the bounding box area
					> (largestGP.getBounds2D().getWidth() * largestGP.getBounds2D().getHeight())){
				largestGP = gp;
			}
		}
		return largestGP;
	}
	
	// visualize all shapes on a canvas
	protected void viewAllShapes(){
		JFrame frame = new JFrame("SVG parser");
		Canvas canvas = new Canvas(600,600);
		CShape parent = canvas.newEllipse(0,0,1,1);
		parent.setDrawable(false);
		for(CShape sh : allCShapes){
			canvas.addShape(sh);
			sh.setParent(parent);
			System.out.println("**");
		}
		// The final shape from unionShape is drawn unfilled on top of all the individual shapes.
		this.shape.setFilled(false);
		canvas.addShape(this.shape);
		canvas.setAntialiased(true);
		frame.getContentPane().add(canvas);
		frame.pack();
		frame.setVisible(true);
	}
	
	protected void unionShape(){
		// At least one shape element must have been read before the end of the document, or get(0)
		// throws.
		Area unionShape = new Area(allShapes.get(0));
		for(int i = 1 ; i < allShapes.size() ; i++){
			Shape s = allShapes.get(i);
			// Area merges overlapping shapes into one outline. Disjoint pieces stay separate
			// subpaths, and only the largest is kept below.
			unionShape.add(new Area(s));
		}
		sh = unionShape;
		sh = getLargestSubpath(sh);
		// The points list passed to the constructor ends up holding the flattened contour of the
		// union. shape ends up as that same outline.
		points.clear();
		FlatteningPathIterator pathIterator = new FlatteningPathIterator(sh.getPathIterator(new AffineTransform()),0.1);
		float[] coords = new float[6];
		while(!pathIterator.isDone()){
			pathIterator.currentSegment(coords);
			points.add(new Point2D.Double(coords[0], coords[1]));
			pathIterator.next();
		}
		shape = new CShape(sh);
	}

	static void viewSVG(File svgFile) {
		ArrayList<Point2D> points = new ArrayList<Point2D>();
		try (FileReader r = new FileReader(svgFile)) {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			SVGHandler svgHandler = new SVGHandler(points);
			xr.setContentHandler(svgHandler);
			// External entities are turned off, so parsing reads only the given file.
			xr.setFeature("http://xml.org/sax/features/external-general-entities",
					false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities",
					false);

			InputSource is = new InputSource(r);
			// The file name is used as the system id for resolving relative references and for
			// parser messages.
			is.setSystemId(svgFile.getName());
			xr.parse(is);
			CShape cShape = svgHandler.shape;
			JFrame frame = new JFrame("SVG parser");
			Canvas canvas = new Canvas(600,600);
			canvas.addShape(cShape);
			for(Point2D pt : points){
				// Each sampled point is drawn as a red dot and parented to the shape, so it
				// follows the translate and scale below.
				canvas.newEllipse(pt.getX()-1,pt.getY()-1,2,2).setOutlinePaint(Color.RED).setFillPaint(Color.RED).setParent(cShape); // project the points to test the shape
			}
			canvas.setAntialiased(true);
			cShape.translateTo(canvas.getPreferredSize().getWidth()/2, canvas.getPreferredSize().getHeight()/2);
			double maxSide = Math.max(cShape.getWidth(), cShape.getHeight());
			// Scales so the longer side becomes 400 pixels on the 600-pixel canvas. For example, a
			// 200 by 100 shape gives s = 2.
			double s = 400/maxSide;
			cShape.scaleBy(s);
			frame.getContentPane().add(canvas);
			frame.pack();
			frame.setVisible(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	static void viewAllShapes(File svgFile) {
		ArrayList<Point2D> points = new ArrayList<Point2D>();
		try (FileReader r = new FileReader(svgFile)) {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			SVGHandler svgHandler = new SVGHandler(points);
			xr.setContentHandler(svgHandler);
			xr.setFeature("http://xml.org/sax/features/external-general-entities",
					false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities",
					false);

			InputSource is = new InputSource(r);
			is.setSystemId(svgFile.getName());
			xr.parse(is);
			JFrame frame = new JFrame("SVG parser");
			Canvas canvas = new Canvas(600,600);
			ArrayList<CShape> allShapes = svgHandler.allCShapes;
			// Bounds start at opposite extremes so the first shape sets them.
			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			for (CShape csh : allShapes) {
				csh.setFilled(false);
				canvas.addShape(csh);
				minX = Math.min(minX, csh.getMinX());
				minY = Math.min(minY,  csh.getMinY());
				maxX = Math.max(maxX,  csh.getMaxX());
				maxY = Math.max(maxY,  csh.getMaxY());
			}
			canvas.setAntialiased(true);
			double maxSide = Math.max(maxX - minX, maxY - minY);
			// The scale is chosen so the union of all bounding boxes spans 400 pixels on its
			// longer side.
			double s = 400/maxSide;
			CShape parent = canvas.newEllipse(canvas.getPreferredSize().getWidth()/2, 
					canvas.getPreferredSize().getHeight()/2, 1, 1);
			parent.setDrawable(false);
			// Every shape on the canvas is parented to the invisible ellipse, so one scaleBy
			// resizes them all together.
			canvas.setParent(parent);
			parent.scaleBy(s);
			// After scaling, the canvas content is shifted so its centre sits at the middle of the
			// canvas.
			double dx = canvas.getPreferredSize().getWidth()/2 - canvas.getCenterX();
			double dy = canvas.getPreferredSize().getHeight()/2 - canvas.getCenterY();
			canvas.translateBy(dx,dy);
			frame.getContentPane().add(canvas);
			frame.pack();
			frame.setVisible(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		viewAllShapes(new File(args.length > 0 ? args[0] : "/Users/someuser/Projects/TouchTokensBuilder/SVGTokenPics/domotic-2/light.svg"));
	
	}

}
