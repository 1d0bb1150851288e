package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.UndoProtocol;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.Ordering;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class records all the translations that an application has received from users
 * This history is used to extract delta changes expressing how they can be undone.
 *
 */
public class ApplicationHistory {
	
	public static int MIN_MOVEMENT_DISTANCE = 2; 

	
	/*
	 * points to the application whose history is stored
	 */
	protected  UndoProtocol application;
	
	/** 
	 * represents all moves that have been performed originating from this application
	 */
	protected HashMap<Group, ArrayList<TimedPoint>> moves = null;
	
	public ApplicationHistory(UndoProtocol a){
		application = a;
		moves = new HashMap<Group, ArrayList<TimedPoint>>();		
	}
	
	/**
	 * Clean all the moves stored from the application
	 */
	public void clean(){
		// Replaces the map rather than emptying it, so a map obtained earlier from getMoves keeps
		// the old entries.
		moves = new HashMap<Group, ArrayList<TimedPoint>>();
	}
	
	/**
	 * Throws NullPointerException for a group with no entry in moves, and returns Long.MIN_VALUE
	 * for an empty history.
	 */
	public long getLastMovedTime(Group g){
		ArrayList<TimedPoint> h = moves.get(g);
		long maxTime = Long.MIN_VALUE;
		for (TimedPoint timedPoint : h) {
			maxTime = Math.max(maxTime, timedPoint.getTime());
		}
		return maxTime;
	}
	
	/**
	 * The group with fewer objects sorts first; equal sizes compare last move times, e.g. 5000 and
	 * 3000 give 2000.
	 */
	public long compareGroups(Group g1, Group g2){
		if (g1.size() < g2.size()){
			return -1;
		}
		else if (g1.size() > g2.size()){
			return 1;
		}
		
		return getLastMovedTime(g1) - getLastMovedTime(g2);	
	}
	
	/**
	 * Gets all the groups stored sorted by size, then by when their last delta
	 * took place
	 */
	public ArrayList<Group> getAllGroupsOrdered(Ordering ordering){
		ArrayList<Group> l = new ArrayList<Group>();
		//insert groups in a sorted order
		ArrayList<Group> unsorted = getAllGroups();
		for (Group group : unsorted) {
			int index = l.size();
			for (int i = 0; i < l.size(); i++){
				Group g = l.get(i);
				// DESCENDANT inserts before the first group not smaller, so smaller groups come
				// first; otherwise larger come first. Ties put the later-inserted group ahead.
				boolean here = ordering == Ordering.DESCENDANT ? (compareGroups(g, group) >= 0) : (compareGroups(g, group) <= 0); 

				if (here){
					index = i;
					break;
				}
			}

			if (index >= 0){
				l.add(index, group);
			}
			else {
				l.add(0, group);
			}
		}
		return l ;
	}
	
		
	/**
	 * Gets the stored group equal to g, or g itself if none is stored
	 * @param g
	 * @return
	 */
	public Group getExistingGroup(Group g){
		//Get all groups 
		ArrayList<Group> l = getAllGroups();
		
		// Returns the stored instance so callers can use != to tell whether an equal group is
		// already recorded.
		int indexGroup = l.indexOf(g);
		if (indexGroup != -1)
			return l.get(indexGroup);
		return g;
	}
	
	/*
	 * Records a group's move (delta of changes delta) 
	 */
	public void updateGroup(Group group, TimedPoint move) {
		ArrayList<TimedPoint> history = moves.get(group);
		if (history == null){
			history = new ArrayList<TimedPoint>();
			moves.put(group, history);
		}
	
		history.add(move);
	}
	
	
	/**
	 * g2 is the group that just moved by move, and g1 must have an entry in moves. g1's moved and
	 * unmoved objects each become a group inheriting g1's history.
	 */
	public void breakGroup(Group g1, Group g2, TimedPoint move){
		ArrayList<String> removedObjects = new ArrayList<String>();
		ArrayList<String> commonObjects = new ArrayList<String>();
		
		// Split g1 into objects that are also in the moved group and the others
		for (String s : g1) {
			if (g2.contains(s)){
				commonObjects.add(s);
			} else {
				removedObjects.add(s);
			}
		}
		
		//Moved group has nothing in common with g1
		if (commonObjects.size() == 0)
			return;	
		
		if (removedObjects.size() == 0){
			// g1 lies inside g2: remove before add so the move is stored once, then restore sorted
			// order.
			ArrayList<TimedPoint> h = moves.get(g1);
			h.remove(move);
			h.add(move);
			Collections.sort(h);
		}
		else {
			if (move.distance(new Point(0,0)) < 0){
				return;
			}
			
			ArrayList<TimedPoint> historyG1 = moves.get(g1);
				
			Group removedGroup = new Group(removedObjects); 
			//Update history for the group with removedObjects
			ArrayList<TimedPoint> h = null;
			Group g = getExistingGroup(removedGroup);
			
			if (g != removedGroup){
						h = moves.get(g);
						// removeAll before addAll keeps g1's entries from appearing twice in the
						// existing history.
						h.removeAll(historyG1);
						h.addAll(historyG1);
						Collections.sort(h);

			}
			else {

					h = new ArrayList<TimedPoint>();
					h.addAll(historyG1);
					Collections.sort(h);
					moves.put(g, h);			
			}
			
			//Intersection

			Group commonGroup = new Group(commonObjects);
			g = getExistingGroup(commonGroup);
			
			if (g != commonGroup){
						h = moves.get(g);
						h.remove(move);
						h.removeAll(historyG1);
						h.addAll(historyG1);
						h.add(move);
						Collections.sort(h);
				}
			else {
						
						h = new ArrayList<TimedPoint>();
						h.addAll(historyG1);
						h.add(move);
						Collections.sort(h);
						moves.put(g, h);

			}
		}
	}
	
	public void breakGroups(Group g, TimedPoint move) {
		//Get all groups 
		ArrayList<Group> l = getAllGroups();
		
		for (Group group : l) {
				if (group != g){
					breakGroup(group, g, move);
				}
		}
	}

	public void pushMove(Group group, TimedPoint move) {
		//Discard null moves
		if (move.x == 0 && move.y == 0){
			return;
		}
		updateGroup(group, move);
			
		if (group.size() > 1){
			for (String s : group){
				Group g = getGroup(s);
				ArrayList<TimedPoint> h = null;

				if (g == null){
					g = new Group();
					g.add(s);
					h = new ArrayList<TimedPoint>();
				}
				else {
					h = moves.get(g);
				}
				moves.put(g, h);
				
				// When groups are broken, single-object histories get this move through
				// breakGroups instead, since each lies inside group.
				if (!GraphicalUndoManager.getInstance().isBreakingGroups()){
					h.add(move);
				}
			}
		}
		if (GraphicalUndoManager.getInstance().isBreakingGroups()){
			breakGroups(group, move);
		}
	}
	

	/**
	 * Finds the single-object group containing obj
	 * @param obj
	 * @return
	 */
	public Group getGroup(Object obj){
		// Returns the first single-object match in HashMap order, or null.
		for (Group objects : moves.keySet()){
			if (objects.contains(obj)) {
				if (objects.size() == 1){
					return objects;
				}
			}
		}
		return null;
	}
	
	/**
	 * Get groups whose size is larger than g and that contain g
	 */
	public ArrayList<Group> getLargerGroups(Group g) {
		ArrayList<Group> groups = new ArrayList<Group>();
		
		for (Group h: moves.keySet()){
			if (h.size() > g.size() && (h.containsAll(g))){
				groups.add(h);
			}
		}
		return groups;
	}

	
	/**
	 * Finds all groups containing an element
	 * @param obj
	 * @return
	 */
	public ArrayList<Group> getGroups(Object obj){
		ArrayList<Group> result = new ArrayList<Group>();
		for (Group objects : moves.keySet()){
			if (objects.contains(obj)) {
				result.add(objects);
			}
		}
		return result;
	}
	
	/**
	 * A copy of the keys, so callers may add to moves while iterating it.
	 */
	public ArrayList<Group> getAllGroups(){
		ArrayList<Group> result = new ArrayList<Group>();
		for (Group objects : moves.keySet()){
				result.add(objects);
		}
		return result;
	}
	
	/**
	 * Creates an object. Mark all groups containing this object as active for it.
	 * @param objectID
	 */
	public void createObject(String objectID){
		ArrayList<Group> groups = getGroups(objectID);
		for (Group group : groups) {
			group.setActive(objectID, true);
		}
	}
	
	/**
	 * Delete an object. Mark all groups containing this object as inactive for it.
	 * @param objectID
	 */
	public void deleteObject(String objectID) {
		ArrayList<Group> groups = getGroups(objectID);
		for (Group group : groups) {
			group.setActive(objectID, false);
		}
	}
	
	public HashMap<Group, ArrayList<TimedPoint>> getMoves() {
		return this.moves;
	}
	
	@Override
	public String toString(){
		String res = "";
		
		for (Map.Entry<Group, ArrayList<TimedPoint>> e : moves.entrySet()){
			Group key = e.getKey();
			res += key + "\n";
			
			ArrayList<TimedPoint> deltaMoves = getMoves().get(key);
	
			if(deltaMoves != null) {
				for (TimedPoint delta : deltaMoves) {
					res += "\t" + delta + "\n";
				}
			}
			else
				res += "\tnull\n";
		}
		
		return res;
		
	}
	
	public UndoProtocol getApplication(){
		return this.application;
	}
	
	
	/**
	 * Gets a history from delta moves without any cycles
	 * @param group
	 * @return
	 */
	public ArrayList<ArrayList<TimedPoint>> getHistoryWithoutCycle(Group group) {
		ArrayList<ArrayList<TimedPoint>> resultHistory = new ArrayList<ArrayList<TimedPoint>>();
		
		ArrayList<TimedPoint> deltaMoves = moves.get(group); // Get the sub-history relative to this particular group
		// Returns null, not an empty list, when the group has no history.
		if (deltaMoves == null) {
			return null;
		}
		ArrayList<Point> visitedLocations = new ArrayList<Point>();
		
		//Look for various moves in the past and identify where the group has been before
		int maxNbStepsBehind = deltaMoves.size();


		for (int i = 1; i <= maxNbStepsBehind; i++){
			ArrayList<TimedPoint> deltaMV = new ArrayList<TimedPoint>();
			// Candidate i holds the last i deltas, newest first, e.g. deltas A, B, C give [C], [C,
			// B], [C, B, A].
			for (int j = deltaMoves.size() - 1; j >= deltaMoves.size() - i; j--){
				deltaMV.add(deltaMoves.get(j));
			}
			Point endingLocation = new Point();
			// getMovements trims cycles from deltaMV in place with a threshold of 3, so contains
			// compares the trimmed list.
			boolean endOnCycle = getMovements(deltaMV, 3, endingLocation);
			// Keeps a candidate only if its last step does not close a cycle and its untrimmed end
			// point is new.
			if (!endOnCycle && !resultHistory.contains(deltaMV) && !visitedLocations.contains(endingLocation)){
				visitedLocations.add(endingLocation);
				resultHistory.add(deltaMV);
			}
		}
	
		return resultHistory;
	}

	/**
	 * <code>
	 * [1; 0]
	 * [0; 1]
	 * [-1; -1]
	 * </code>
	 * become
	 * <code>
	 * </code>
	 * 
	 * or
	 * <code>
	 * [1; 0]
	 * [0; 1]
	 * [-1; -1]
	 * [0; -10]
	 * </code>
	 * become
	 * <code>
	 * 	[0; -10]
	 * </code>
	 * 	 
	 * @param newMoves
	 * @param minMovementDistance
	 */
	public static boolean getMovements(ArrayList<TimedPoint> newMoves, int minMovementDistance, Point endingLocation){
		ArrayList<Point> locationsOnUndoPath = new ArrayList<Point>();
		locationsOnUndoPath.add(new Point(0,0));
		ArrayList<TimedPoint> deltasWithoutCycles = new ArrayList<TimedPoint>();
	
		Point currentPoint = new Point(0,0);
		
		for (int i = 0; i < newMoves.size(); i++){
			TimedPoint delta = newMoves.get(i);
			currentPoint.x+=delta.x;
			currentPoint.y+=delta.y;
			locationsOnUndoPath.add(new Point(currentPoint));
			// endingLocation takes the raw cumulative point, before any cycle is removed.
			endingLocation.x = currentPoint.x;
			endingLocation.y = currentPoint.y;
			deltasWithoutCycles.add(delta);
			int cycleLength = 0;
			// The loop keeps the last match, so the cycle reaches back to the earliest close
			// location. E.g. threshold 3, deltas (10,0),(-10,1): (0,1) is 1 from the origin, so
			// cycleLength is 2 and both deltas drop.
			for (int j = locationsOnUndoPath.size() - 2; j >= 0; j--){
				if (locationsOnUndoPath.get(j).distance(currentPoint) <= minMovementDistance){
					cycleLength = locationsOnUndoPath.size() - j - 1;
				}
			}	
			
			//remove cycles found, if any
			for (int j = 0; j < cycleLength; j++){
				locationsOnUndoPath.remove(locationsOnUndoPath.size() - 1);
				deltasWithoutCycles.remove(deltasWithoutCycles.size() - 1);
			}
			// Returns true only when the last delta closes a cycle.
			if (i == newMoves.size() - 1 && cycleLength != 0){
				newMoves.clear();
				newMoves.addAll(deltasWithoutCycles);
				return true;
			}
		}
		newMoves.clear();
		newMoves.addAll(deltasWithoutCycles);
		return false;
	}
	
	public static boolean isCycling(ArrayList<TimedPoint> newMoves, int minMovementDistance) {
		ArrayList<Point> locationsOnPath = new ArrayList<Point>();
		// Only the origin is ever stored, so this tests whether some cumulative point comes within
		// minMovementDistance of (0, 0).
		locationsOnPath.add(new Point(0,0));
	
		Point currentPoint = new Point(0,0);
		
		for (int i = 0; i < newMoves.size(); i++){
			TimedPoint delta = newMoves.get(i);
			currentPoint.x+=delta.x;
			currentPoint.y+=delta.y;
			for (int j = 0; j < locationsOnPath.size(); j++){
				if (locationsOnPath.get(j).distance(currentPoint) <= minMovementDistance){
					return true;
				}
			}
		}
		return false;
	}
	
	public static void main(String[] args) {
		ArrayList<ArrayList<TimedPoint>> list = new ArrayList<ArrayList<TimedPoint>>();
		ArrayList<TimedPoint> l1 = new ArrayList<TimedPoint>();
		l1.add(new TimedPoint(1,1,1000));
		l1.add(new TimedPoint(2,2,2000));
		l1.add(new TimedPoint(3,3,3000));
		list.add(l1);	
		
		ArrayList<TimedPoint> l2 = new ArrayList<TimedPoint>();
		l2.add(new TimedPoint(1,1,1000));
		l2.add(new TimedPoint(2,2,2000));
		l2.add(new TimedPoint(3,3,3000));
		
		System.out.println(list.contains(l2));
	}
}
