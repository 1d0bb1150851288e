package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.UndoProtocol;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.UndoWidget;

import java.util.ArrayList;

/**
 * Calback to notify that an object should be undone in an application in the low layer
 */
public interface UndoListener
{
    /**
     * Receives the target application, object to undo, its recorded moves and the triggering
     * widget.
     */
    void undo(UndoProtocol undoApp, Group refObject, ArrayList<TimedPoint> sequence, UndoWidget source);
}
