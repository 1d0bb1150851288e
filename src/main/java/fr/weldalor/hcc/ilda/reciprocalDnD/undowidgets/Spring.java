/*
 * Builds a coil as a polyline, adds it to a canvas when it is created, and reads back its two ends
 * in canvas coordinates. Its ends are found by walking the shape's absolute path, so they follow
 * any transform applied to the shape after it was built.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

import fr.weldalor.swingstates.canvas.CExtensionalTag;
import fr.weldalor.swingstates.canvas.CPolyLine;
import fr.weldalor.swingstates.canvas.CShape;
import fr.weldalor.swingstates.canvas.Canvas;

import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * A coil drawn on a canvas. In its own coordinates it goes from its start (0, 0) to its end
 * (length, 0), winding about that axis, so its reference point (0, 0.5) is its start.
 */
public class Spring {

  protected CPolyLine shape;

  /**
   * Draws a spring of nLoops loops of pointsPerLoop points each, whose half width goes from
   * originRadius at its start to endRadius at its end.
   */
  public Spring(Canvas canvas, double length, int nLoops, int pointsPerLoop,
      int originRadius, int endRadius) {
    shape = new CPolyLine();
    shape.moveTo(new Point2D.Double(0, 0));
    // Point i sits at t = i/nPoints, at x = t*length and y = radius(t)*sin(2*pi*nLoops*t). With 2
    // loops of 12 points, i = 3 gives t = 0.125 and a sine of 1, a crest at full radius. At t = 1
    // the sine is 0, so the last point is (length, 0). With nLoops of 0 only the start point is
    // drawn.
    int nPoints = nLoops * pointsPerLoop;
    for (int i = 1; i <= nPoints; i++) {
      double t = (double) i / nPoints;
      // The half width changes linearly from originRadius to endRadius along the coil.
      double radius = originRadius + (endRadius - originRadius) * t;
      shape.lineTo(new Point2D.Double(t * length, radius
          * Math.sin(2 * Math.PI * nLoops * t)));
    }
    // Added here, so every Spring is on the canvas as soon as it exists.
    canvas.addShape(shape);
  }

  public CShape getShape() {
    return shape;
  }

  public void addTag(CExtensionalTag tag) {
    shape.addTag(tag);
  }

  /**
   * The start of the spring, in canvas coordinates.
   */
  public Point2D getStartPoint() {
    return getPoint(true);
  }

  /**
   * The end of the spring, in canvas coordinates.
   */
  public Point2D getEndPoint() {
    return getPoint(false);
  }

  // The first and the last points of the coil are its two ends.
  protected Point2D getPoint(boolean first) {
    // currentSegment may write up to six values, but a polyline has only moves and lines, so only
    // the first two are read.
    double[] coords = new double[6];
    Point2D point = null;
    // When asked for the first point the loop stops after one segment; otherwise it runs to the
    // end and keeps the last point read.
    for (PathIterator pi = shape.getAbsShape().getPathIterator(null); !pi
        .isDone(); pi.next()) {
      pi.currentSegment(coords);
      point = new Point2D.Double(coords[0], coords[1]);
      if (first)
        break;
    }
    return point;
  }
}
