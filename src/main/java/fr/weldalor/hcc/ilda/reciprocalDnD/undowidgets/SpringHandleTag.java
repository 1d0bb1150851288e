/*
 * Tags a handle on the overlay and carries what an undo needs: the application history, the group
 * to move back and its deltas. undo clears the overlay's feed forward and then hands the group,
 * the deltas and this tag to the manager. Undo listeners receive this tag as their source, which
 * is how they learn which handle triggered the undo.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.ApplicationHistory;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.GraphicalUndoManager;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.Group;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TransparentOverlay;
import fr.weldalor.swingstates.canvas.CExtensionalTag;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The tag of an undo handle: releasing the pointer on the handle moves the group back along its
 * deltas.
 */
public class SpringHandleTag extends CExtensionalTag implements UndoWidget {

  protected TransparentOverlay overlay;
  protected Point refForSpring;
  protected ApplicationHistory history;
  protected Group group;
  protected Group refObject;
  /**
   * The moves to reverse. The list passed in is kept as it is, not copied.
   */
  protected ArrayList<TimedPoint> deltas;

  /**
   * The springs drawn for this handle.
   */
  protected CExtensionalTag springs;

  public SpringHandleTag(TransparentOverlay overlay, Point refForSpring,
      ApplicationHistory history, Group group, Group refObject,
      ArrayList<TimedPoint> deltas) {
    super(overlay);
    this.overlay = overlay;
    this.refForSpring = refForSpring;
    this.history = history;
    this.group = group;
    this.refObject = refObject;
    this.deltas = deltas;
    // An empty anonymous subclass gives this handle its own tag on the overlay, to mark the
    // springs drawn for it.
    springs = new CExtensionalTag(overlay) {};
  }

  public CExtensionalTag getSprings() {
    return springs;
  }

  /**
   * Removes the feed forward and has the application move the group back.
   */
  public void undo() {
    // The feed forward is removed before the manager moves anything, so no spring or handle
    // remains on the overlay once the undo runs.
    overlay.removeShapes(overlay.getUndoFeedforward());
    GraphicalUndoManager.getInstance().undo(history.getApplication(), group,
        deltas, this);
  }
}
