/*
 * Pairs a created object's string identifier with the UndoProtocol application it came from, for
 * delivery to GUIObjectListener.objectCreated.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo;

public class CreateEvent {
	
	protected UndoProtocol source;
	protected String object;
	
	public CreateEvent(UndoProtocol source, String object) {
		this.source = source;
		this.object = object;
	}
	
	public UndoProtocol getSource(){
		return this.source;
	}
	
	public String getObject() {
		return this.object;
	}
}
