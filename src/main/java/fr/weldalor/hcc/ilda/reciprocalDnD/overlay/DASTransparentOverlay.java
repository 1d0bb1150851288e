package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.UndoProtocol;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.DwellAndSpring;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.HandleShape;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.MainSpringHandleTag;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.SpringHandleTag;
import fr.weldalor.swingstates.canvas.CElement;
import fr.weldalor.swingstates.canvas.CExtensionalTag;
import fr.weldalor.swingstates.canvas.CIntentionalTag;
import fr.weldalor.swingstates.canvas.CShape;
import fr.weldalor.swingstates.canvas.Canvas;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This class implements a transparent overlay that implements the
 * Dwell-and-Spring feed forward for the graphical undo.
 */
public class DASTransparentOverlay extends TransparentOverlay implements ActionListener {

  /**
   * The overlay turns a press-and-hold into Dwell-and-Spring undo handles. Holding still until the
   * dwell timer fires shows the handles. Moving away earlier hands the whole gesture to the
   * application underneath.
   */
  private static final long serialVersionUID = 1L;

  /**
   * This tag selects the spring handles (SpringHandleTag and
   * MainSpringHandleTag) whose center lies within the tolerance area
   * around the current mouse location.
   */
  protected class ActiveHandles extends CIntentionalTag {
    protected Point mouseLocation;

    public ActiveHandles(Canvas c) {
      super(c);
    }

    /**
     * Matches both main and secondary handles, because the test is instanceof SpringHandleTag. The
     * shape centre is truncated to int before measuring. Half of DAS_TOLERANCE_AREA is used as a
     * radius.
     */
    public boolean criterion(CShape s) {
      // Stays null until the first drag sets it, so before then no handle counts as active.
      if (mouseLocation == null)
        return false;
      LinkedList<CExtensionalTag> tags = s.getTags();
      for (Iterator<CExtensionalTag> iterator = tags.iterator(); iterator
          .hasNext();) {
        CExtensionalTag tag = iterator.next();
        if (tag instanceof SpringHandleTag
            && mouseLocation.distance(new Point((int) s.getCenterX(),
                (int) s.getCenterY())) < DwellAndSpring.DAS_TOLERANCE_AREA / 2)
          return true;

      }
      return false;
    }

    public Point getMouseLocation() {
      return mouseLocation;
    }

    public void setMouseLocation(Point mouseLocation) {
      this.mouseLocation = mouseLocation;
    }
  }

  protected SpringHandleTag currentSpringHandle = null;

  protected ActiveHandles activeHandles;
  protected MouseEvent mousePress;

  protected Timer dwell;

  /**
   * The overlay is created with both dwell-and-spring timer and press event unset. They are set by
   * the first press while the feature is enabled.
   */
  public DASTransparentOverlay(int w, int h) {
    super(w, h);
    activeHandles = new ActiveHandles(this);

  }

  /**
   * Shows the springs and the springs handles for a location given.
   * 
   * @param g
   *          The Group to undo.
   * @param refObject
   *          The reference object of the group.
   * @param refForSpring
   *          The reference point where the handlers are attached in
   *          screen coordinates.
   * @param application
   *          The UndoProtocol instance of the application.
   * @param offset
   *          Whether the main handle has to be disposed at the spring
   *          offset.
   * @param yOffset
   *          The Y offset from the previously displayed handles.
   * @return The main spring handle of the group.
   */
  public CElement springsForGroup(Group g, Group refObject, Point refForSpring,
      UndoProtocol application, boolean offset, int yOffset) {
    // Undo history of the group
    ArrayList<ArrayList<TimedPoint>> history = GraphicalUndoManager
        .getInstance().getApplicationHistory(application)
        .getHistoryWithoutCycle(g);

    // Sets the coloring
    Color handleColor = (g.size() == 1) ? Color.RED : Color.ORANGE;
    HandleShape handleShape = (g.size() == 1) ? HandleShape.CIRCLE
        : HandleShape.SQUARE;

    // Displays the springs
    ArrayList<TimedPoint> deltas = history.get(0);
    final MainSpringHandleTag mainSpringHandleTag = new MainSpringHandleTag(
        this, GraphicalUndoManager.getInstance()
            .getApplicationHistory(application), refForSpring, g, refObject,
        deltas);
    final CElement mainSpringHandle = showSpringFeedForward(false,
        (offset ? DwellAndSpring.SPRING_OFFSET : 0), handleColor, handleShape,
        refForSpring, GraphicalUndoManager.getInstance()
            .getApplicationHistory(application), g, refObject, deltas, 1d,
        mainSpringHandleTag.getSprings(), false);
    // The handle carries its tag, but the springs tag is removed from it. Hiding the springs later
    // then leaves the handle visible.
    mainSpringHandle.addTag(mainSpringHandleTag);
    mainSpringHandle.removeTag(mainSpringHandleTag.getSprings());
    mainSpringHandleTag.getSprings().setDrawable(false);
    mainSpringHandle.setDrawable(true);
    mainSpringHandle.translateTo(mainSpringHandle.getCenterX(),
        mainSpringHandle.getCenterY() + yOffset);
    // A single-object group attaches its secondary springs to its own main handle. refForSpring is
    // screen-based, so the centre is converted to screen coordinates.
    if (g.size() == 1) {
      refForSpring = new Point((int) mainSpringHandle.getCenterX(),
          (int) mainSpringHandle.getCenterY());
      SwingUtilities.convertPointToScreen(refForSpring, this);
    }

    // Multiple dwell handler: i = 1 => Go back one step...
    int red = handleColor.getRed();
    int green = handleColor.getGreen();
    int blue = handleColor.getBlue();
    // With n = history.size(), each colour channel moves toward 255 by i/n. For RED and n = 4 this
    // gives (255,63,63), (255,127,127), (255,191,191). Because i < n, the colour never reaches
    // white.
    for (int i = 1; i < history.size(); i++) {
      handleColor = new Color((int) (red + (255 - red) * i * (1d / history
          .size())), (int) (green + (255 - green) * i * (1d / history.size())),
          (int) (blue + (255 - blue) * i * (1d / history.size())));

      deltas = history.get(i);
      final SpringHandleTag springHandleTag = new SpringHandleTag(this,
          refForSpring, GraphicalUndoManager.getInstance()
              .getApplicationHistory(application), g, refObject, deltas);
      final CElement springHandle = showSpringFeedForward(false, 0,
          handleColor, handleShape, refForSpring, GraphicalUndoManager
              .getInstance().getApplicationHistory(application), g, refObject,
          deltas, 1d, springHandleTag.getSprings(), false);

      springHandle.addTag(springHandleTag);
      springHandle.removeTag(springHandleTag.getSprings());
      // Secondary handles stay hidden and unpickable until the main handle reveals them.
      springHandleTag.getSprings().setDrawable(false).setPickable(false);
      springHandle.setDrawable(false).setPickable(false);
      // Secondary handles line up to the left of the main one, one diameter apart per step.
      springHandle.translateTo(mainSpringHandle.getCenterX() - i * 2
          * DwellAndSpring.SPRING_HANDLE_RADIUS, mainSpringHandle.getCenterY());
      mainSpringHandleTag.addSecondaryHandle(springHandle);
    }

    return mainSpringHandle;
  }

  /**
   * Lays out the springs and the handlers on the canvas.
   * 
   * @param e
   *          The mouse event for which a Spring feedback must be shown.
   */
  public void layoutSprings(MouseEvent e) {
    // layoutSprings stops the dwell timer so the layout runs once per press.
    dwell.stop();
    UndoProtocol application = getUndoApp(e.getPoint());
    // Returns silently if there is no application, no object under the press, or no group for the
    // object, or nothing of its history to undo.
    if (application == null)
      return;

    Point localPoint = new Point();
    String picked = application.pick(e.getLocationOnScreen(), localPoint);

    if (picked == null)
      return;

    Point refForSpring = new Point(e.getLocationOnScreen());

    Group singleton = GraphicalUndoManager.getInstance()
        .getApplicationHistory(application).getGroup(picked);
    if (singleton == null || GraphicalUndoManager.getInstance()
        .getApplicationHistory(application).getHistoryWithoutCycle(singleton).isEmpty())
      return;
    setPermeable(false);
    dasVisible = true;
    ArrayList<Group> groups = GraphicalUndoManager.getInstance()
        .getApplicationHistory(application).getGroups(picked);
    final int yOffset = 0;
    final CElement mainSpringHandle = springsForGroup(singleton, singleton,
        refForSpring, application, true, yOffset);

    // The singleton is already laid out. Only the other groups containing the picked object
    // remain.
    groups.remove(singleton);

    // The handles of the other groups are attached to the singleton's main handle.
    refForSpring = new Point((int) mainSpringHandle.getCenterX(),
        (int) mainSpringHandle.getCenterY());
    SwingUtilities.convertPointToScreen(refForSpring, this);
    // Each further group is placed one handle diameter lower than the previous one: 2R, 4R, and so
    // on.
    int yOffsetS = yOffset + 2 * DwellAndSpring.SPRING_HANDLE_RADIUS;
    for (Iterator<Group> groupIterator = groups.iterator(); groupIterator
        .hasNext();) {
      Group g = groupIterator.next();
      // Groups with any inactive object, or nothing to undo, get no handles.
      if (g.isAllActive() == false || GraphicalUndoManager.getInstance()
          .getApplicationHistory(application).getHistoryWithoutCycle(g).isEmpty()) {
        continue;
      }
      CElement springHandle = springsForGroup(g, singleton, refForSpring,
          application, false, yOffsetS);
      // Main handles of the other groups start hidden and unpickable.
      springHandle.setDrawable(false).setPickable(false);
      yOffsetS += 2 * DwellAndSpring.SPRING_HANDLE_RADIUS;
    }
  }

  /**
   * Hides the secondary spring handles.
   */
  protected void hideAllSecondaryHandles() {
    getTag(SpringHandleTag.class).setDrawable(false).setPickable(false);
  }

  /**
   * Shows the primary spring handles.
   */
  protected void showAllPrimaryHandles() {
    getTag(MainSpringHandleTag.class).setDrawable(true).setPickable(true);
  }

  /**
   * Hides the primary spring handles.
   */
  protected void hideAllPrimaryHandles() {
    getTag(MainSpringHandleTag.class).setDrawable(false).setPickable(false);
  }

  /**
   * This flag lets the stored press be replayed to the application at most once per gesture.
   */
  protected boolean pressPropagated = false;

  /*
   * (non-Javadoc)
   * 
   * @see
   * fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TransparentOverlay#mousePressed
   * (java.awt.event.MouseEvent)
   */
  public void mousePressed(MouseEvent e) {
    // All gesture flags reset on each press.
    noDwellAtPress = false;
    dasVisible = false;

    pressPropagated = false;
    if (GraphicalUndoManager.getInstance().isDwellAndSpringEnabled()) {
      // mousePressed copies the press so it can be replayed later with its original location.
      mousePress = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
          e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
          e.isPopupTrigger());
      currentSpringHandle = null;
      // The timer is one-shot. If it is not stopped within DAS_TIME_OUT, it fires actionPerformed.
      dwell = new Timer(DwellAndSpring.DAS_TIME_OUT, this);
      dwell.setRepeats(false);
      dwell.start();
    } else
      super.mousePressed(e);
  }

  // ActionListener implementation for Dwell feedback
  public void actionPerformed(ActionEvent e) {
    // Springs are laid out only when no handle already lies near the pointer. This avoids stacking
    // a second set. While the springs are up, the overlay stops letting events through.
    if (activeHandles.size() == 0) {
      layoutSprings(mousePress);
    }
  }

  protected boolean noDwellAtPress = false, dasVisible = false;

  /**
   * If the mouse has left the press location without a dwell, the
   * default mouseDragged operation is performed.
   * 
   * Otherwise: - if the mouse is not over one of the active handles, the
   * springs are removed and the events are passed through. - if the mouse
   * does not differ too much from the mouse press, just return (to not
   * overcome the Mouse Dwell Tolerance). - If the mouse has moved enough,
   * then stop the dwell timer, and make the spring handle under the mouse
   * (if any) the current one.
   */
  public void mouseDragged(MouseEvent e) {
    // Once the pointer left the press area before any springs appeared, drags go straight to the
    // normal overlay behaviour.
    if (noDwellAtPress && !dasVisible) {
      super.mouseDragged(e);
      return;
    }

    if (GraphicalUndoManager.getInstance().isDwellAndSpringEnabled()) {
      activeHandles.setMouseLocation(e.getPoint());

      // With no handle near the pointer, the feed forward is dropped. The application gets the
      // press, if not yet sent, and then the drag.
      if (activeHandles.size() == 0) {
        removeShapes(getUndoFeedforward());
        currentSpringHandle = null;
        if (!pressPropagated) {
          passThrough(mousePress);
          pressPropagated = true;
        }
        passThrough(e);
      }

      // Movement within DWELL_TOLERANCE of the press keeps the dwell timer running.
      if (e.getPoint().distance(mousePress.getPoint()) < DwellAndSpring.DWELL_TOLERANCE) {
        return;
      }
      noDwellAtPress = true;
      if (!pressPropagated) {
        passThrough(mousePress);
        pressPropagated = true;
      }

      // The dwell timer is stopped so the springs do not pop up after the pointer has left the
      // press area.
      dwell.stop();

      CShape picked = pick(new Point2D.Double(e.getPoint().x, e.getPoint().y));

      if (picked == null) {
        // Over empty overlay space, the previous handle's springs are hidden.
        if (currentSpringHandle != null)
          currentSpringHandle.getSprings().setDrawable(false);
        currentSpringHandle = null;
        // With no handle near, the drag was already passed through above.
        if (activeHandles.size() != 0)
          passThrough(e);
      } else {
        LinkedList<CExtensionalTag> tags = picked.getTags();
        for (Iterator<CExtensionalTag> iterator = tags.iterator(); iterator
            .hasNext();) {
          CExtensionalTag tag = iterator.next();
          if (tag instanceof SpringHandleTag) {
            // When the pointer switches to another handle, the springs of the old handle are
            // hidden first.
            if (currentSpringHandle != tag && currentSpringHandle != null) {
              currentSpringHandle.getSprings().setDrawable(false);

            }
            currentSpringHandle = (SpringHandleTag) tag;
            currentSpringHandle.getSprings().setDrawable(true);
            if (currentSpringHandle instanceof MainSpringHandleTag) {
              // Hovering a main handle resets all handles, then reveals only that handle's
              // secondary ones.
              hideAllSecondaryHandles();
              showAllPrimaryHandles();
              ((MainSpringHandleTag) currentSpringHandle)
                  .showSecondaryHandles();
            }
          }
        }
      }
    } else
      super.mouseDragged(e);
  }

  /**
   * Undoes the move of the current spring handle if released over an
   * active handle, otherwise propagates the event on the object under
   * the mouse.
   */
  public void mouseReleased(MouseEvent e) {
    // mouseReleased restores the pass-through that actionPerformed turned off.
    setPermeable(true);
    if (GraphicalUndoManager.getInstance().isDwellAndSpringEnabled()) {
      // The dwell timer is null when no press happened while dwell-and-spring was enabled.
      if (dwell != null)
        dwell.stop();

      if (activeHandles.size() != 0) {
        // If it is over one of the active Handles when releasing, then
        // it undoes the move.
        cancelCurrentMove();
        // Without a current handle, the release falls through and is handled as a normal release.
        if (currentSpringHandle != null) {
          currentSpringHandle.undo();
          return;
        }
      }

      // The springs are removed and the event propagated...
      removeShapes(getUndoFeedforward());
      // The press is replayed first so the application sees a matching press before the release.
      if (!pressPropagated) {
        passThrough(mousePress);
        pressPropagated = true;
      }

      // Release the underlying object...
      passThrough(e);
    } else
      super.mouseReleased(e);
  }
}
