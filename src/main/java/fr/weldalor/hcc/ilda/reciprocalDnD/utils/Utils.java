package fr.weldalor.hcc.ilda.reciprocalDnD.utils;

import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.UndoProtocol;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.Group;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.DwellAndSpring;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Utility class
 *
 */

public class Utils {
    
	
    /** Association type Inverse map : retrieve key based on a value. */
    public static <T, E> T getKeyByValue(
            Map<T, E> map,
            E value) {
        // Linear scan; with duplicate values the first key in the map's iteration order wins.
        // value must not be null.
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        // Also the result when the matching key is itself null, so that case looks like a miss.
        return null;
    }
    
    /** Point2D to Point conversion (truncating) **/
    public static Point toPoint(Point2D point) {
        // Casts truncate toward zero: (-1.7, 2.9) becomes (-1, 2).
        return new Point ((int) point.getX(), (int) point.getY());
    }
        
    /** Returns the endpart of a sequence of Delta points that are within a set 
    of spring Loops. 
    @param t, the stretch of path to consider (0–1)
    @param nLoops, a list to store the number of spring loops (/!\ added
    to previous ones !)
     */
    public static ArrayList<Point> getSubpath(
            ArrayList<Point> deltas, 
            double t,
            ArrayList<Integer> nLoops){
        // Walks the deltas backwards from the path end, keeping whole deltas while their summed
        // length stays strictly below t times the total. The delta that crosses that bound is
        // added scaled to the length still missing and ends the walk. With lengths 30, 40, 50 and
        // t = 0.5 the bound is 60: 50 is kept whole and 40 is scaled to 10. Results stay in path
        // order, but nLoops receives its entries from the end backwards.
        ArrayList<Point> results = new ArrayList<Point>();
        
        // compute length of transiting path
        double overallDistance = 0;
        for (ListIterator<Point> iterator = deltas.listIterator(); iterator.hasNext(); ) {
            Point point = iterator.next(); 
            overallDistance += Math.sqrt(point.x * point.x + point.y * point.y);
        }
        double distance = t * overallDistance;
        
        // prepare iterators
        double d = 0;
        ListIterator<Point> iterator;
        // iterate backwards from the end of the path
        for (iterator = deltas.listIterator(deltas.size()); iterator.hasPrevious(); ) {
            Point point = iterator.previous();
            double dist = Math.sqrt(point.x * point.x + point.y * point.y);
            // Add if within loop
            if (d + dist < distance){
                results.add(0, point);
                // Whole spring loops in this delta, truncated.
                nLoops.add((int) (dist/DwellAndSpring.SPRING_LOOP_LENGTH));
                d+= dist;
            } // stop otherwise (after adding last needed point) and return
            else {
                double localDist = distance - d;
                // A zero-length delta makes this 0/0; NaN casts to 0, giving a (0,0) point.
                double ratio = localDist/dist;
                results.add(0, new Point((int) (ratio*point.x),(int) (ratio*point.y)));
                nLoops.add((int) (dist/DwellAndSpring.SPRING_LOOP_LENGTH));
                return results;
            }
        }
        // Reached only when every delta fit below the bound, or when deltas is empty; in that case
        // nLoops is untouched.
        return results;
    }

    /**
     * Simulates a drag and drop of each object of the group on the transparent
     * overlay, moving it by the negated sum of the deltas.
     */
    public static void dragAndDrop(
            UndoProtocol application,
            Group objects,
            ArrayList<TimedPoint> deltas,
            JComponent transparentOverlay){
       
        // compute overall delta (negated sum of deltas)
        Iterator<TimedPoint> iteratorDeltas = deltas.iterator();
        // TimedPoint is a Point, so the subtractions below stay whole-valued.
        Point resultingDelta = new Point(0,0);
        while(iteratorDeltas.hasNext()){
            Point delta = iteratorDeltas.next();
            resultingDelta.x -= delta.getX();
            resultingDelta.y -= delta.getY();
        }
        
        Iterator<String> iterator = objects.iterator();
                
        while(iterator.hasNext()){
        	String compID = iterator.next();
	
            // Each object gets its own grab point and its own press, drag and release, all moved
            // by the same delta.
            Group singleton = new Group();
            singleton.add(compID);  
            Point p = application.getGrabPoint(singleton);
            // convert point to transparent overlay frame of ref. 
            SwingUtilities.convertPointFromScreen(p, transparentOverlay);

            // press
            MouseEvent press = new MouseEvent(transparentOverlay,
                                        MouseEvent.MOUSE_PRESSED,
                                        System.currentTimeMillis(),
                                        MouseEvent.BUTTON1_MASK,
                                        p.x,
                                        p.y,
                                        0,
                                        false);
            transparentOverlay.dispatchEvent(press);

            // drag
            MouseEvent drag = new MouseEvent(transparentOverlay,
                                MouseEvent.MOUSE_DRAGGED,
                                System.currentTimeMillis(),
                                MouseEvent.BUTTON1_MASK,
                                p.x + resultingDelta.x,
                                p.y + resultingDelta.y,
                                0,
                                false);
            // One drag event carries the whole movement, with no intermediate positions.
            transparentOverlay.dispatchEvent(drag);        
            // release at the final point
            MouseEvent release = new MouseEvent(transparentOverlay,
                                    MouseEvent.MOUSE_RELEASED,
                                    System.currentTimeMillis(),
                                    MouseEvent.BUTTON1_MASK,
                                    p.x + resultingDelta.x,
                                    p.y + resultingDelta.y,  
                                    0, 
                                    false);
            transparentOverlay.dispatchEvent(release);
        }
    }        
	
}
