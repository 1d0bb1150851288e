package fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;

import java.awt.Point;
import java.util.ArrayList;

/**
 * This class represents the translation of a group of objects from a source UndoProtocol-compatible application
 * to a target UndoProtocol-compatible application 
 *
 */
public class MoveEvent {

	protected UndoProtocol source;
	protected UndoProtocol target;

	protected ArrayList<String> objects; 
	protected TimedPoint delta;
	
	/*
	 * Gives the location of the grab point relative to the window containing the movable objects  
	 */
	protected Point relativeGrabPoint = new Point(0, 0);
	
	/**
	 * Every argument is stored as given, so a null relativeGrabPoint replaces the (0, 0) default.
	 */
	public MoveEvent(UndoProtocol source, 
			UndoProtocol target, 
			ArrayList<String> objects, 
			TimedPoint delta, Point relativeGrabPoint){
		this.source = source;
		this.target = target;
		this.objects = objects;
		this.delta = delta;
		this.relativeGrabPoint = relativeGrabPoint;
	}
	
	
	public MoveEvent(UndoProtocol source, 
			ArrayList<String> objects, 
			TimedPoint delta, Point relativeGrabPoint){
		// A move inside one application: target is the same object as source.
		this(source, source, objects, delta, relativeGrabPoint);
		
	}
	
	public UndoProtocol getSource(){
		return this.source;
	}
	public UndoProtocol getTarget(){
		return this.target;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller show in this event.
	 */
	public ArrayList<String> getObjects() {
		return this.objects;
	}

	public TimedPoint getDelta() {
		return this.delta;
	}
	
	public Point getRelativeGrabPoint() {
		return this.relativeGrabPoint;
	}
	
	public void setRelativeGrabPoint(Point p){
		this.relativeGrabPoint = p;
	}
	
}
