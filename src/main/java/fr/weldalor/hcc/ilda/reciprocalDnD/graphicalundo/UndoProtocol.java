package fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.Group;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * The UndoProtocol interface defines methods to be implemented by graphics applications that are linked to this module. 
 *
 */
public interface UndoProtocol {

	
	/**
	 * Listeners added here receive this application's create, move and delete events.
	 */
	public void addGraphicalMoveListener(GUIObjectListener l);
	/**
	 * Takes a listener previously passed to addGraphicalMoveListener.
	 */
	public void removeGraphicalMoveListener(GUIObjectListener l);
	
	/**
	 * User has grabbed a point within the application
	 * Determine who the object is that is grabbed.
	 */
	public String pick(Point point, Point grabPointFromWindow);


	/**
	 * Asks an application to translate a set of objects 
	 */
	public void translate(Group g, ArrayList<TimedPoint> deltas);

	/**
	 * A set of objects belonging to this application needs its bounds 
	 **/
	public Rectangle getBounds(Group g);
	
	
	public Point getGrabPoint(Group g);
	
}
