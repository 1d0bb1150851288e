package fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo;

/**
 * Callbacks registered on an UndoProtocol through addGraphicalMoveListener and removed through
 * removeGraphicalMoveListener.
 */
public interface GUIObjectListener {
	
	/**
	 * A new object is created somewhere
	 * @param evt
	 */
	public void objectCreated(CreateEvent evt);
	
	/**
	 * An object is moved somewhere, by somebody.
	 * The event specifies who moved this object
	 * @param evt
	 */
	public void objectMoved(MoveEvent evt);

	/**
	 * An object is deleted somewhere
	 * @param evt
	 */
	public void objectDeleted(DeleteEvent evt);
}
