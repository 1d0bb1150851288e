/*
 * Extends the undo handle's tag with a list of secondary handle shapes. These stay hidden until
 * showSecondaryHandles makes them drawable and pickable.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.ApplicationHistory;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.Group;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TransparentOverlay;
import fr.weldalor.swingstates.canvas.CElement;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The tag of the main handle of a group, which undoes its last move. Its secondary handles, which
 * undo more moves, show when the pointer reaches it.
 */
public class MainSpringHandleTag extends SpringHandleTag {

  /**
   * Filled through addSecondaryHandle. Showing the handles never empties the list, so a repeated
   * call only sets the same flags again.
   */
  protected ArrayList<CElement> secondaryHandles = new ArrayList<CElement>();

  public MainSpringHandleTag(TransparentOverlay overlay,
      ApplicationHistory history, Point refForSpring, Group group,
      Group refObject, ArrayList<TimedPoint> deltas) {
    // The superclass takes refForSpring before history, the opposite of this constructor's order.
    super(overlay, refForSpring, history, group, refObject, deltas);
  }

  public void addSecondaryHandle(CElement handle) {
    secondaryHandles.add(handle);
  }

  public void showSecondaryHandles() {
    for (CElement handle : secondaryHandles) {
      // Each handle is also made pickable, so a pick on the overlay can find it and a release
      // there can reach its tag.
      handle.setDrawable(true).setPickable(true);
    }
  }
}
