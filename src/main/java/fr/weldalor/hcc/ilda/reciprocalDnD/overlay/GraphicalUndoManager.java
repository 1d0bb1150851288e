package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.CreateEvent;
import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.DeleteEvent;
import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.GUIObjectListener;
import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.MoveEvent;
import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.UndoProtocol;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.DwellAndSpring;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.Feedforward;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.Ordering;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.UndoWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * The coordinator class for recording the graphical history of actions
 * and performing graphical undo. It implements the protocol for an
 * application to use graphical undo with this framework.
 */
public class GraphicalUndoManager implements GUIObjectListener {
  /**
   * This is a lazily created, process-wide single instance.
   */
  private static GraphicalUndoManager instance = null;
  public final static int SPLIT_GROUP_THRESHOLD = 0;
  protected ArrayList<ApplicationHistory> applications;
  public static Ordering ORDERING = Ordering.ASCENDANT;

  // *************** Graphical elements ***************

  /**
   * Whether the Dwell and Spring feed forward is activated or not for
   * this application.
   */
  protected boolean dwellAndSpringEnabled = false;

  /**
   * The dwell and spring feed forward itself.
   */
  protected DwellAndSpring dwellAndSpring;

  /**
   * The transparent overlay on which the feed forward is drawn.
   */
  protected TransparentOverlay overlay;

  protected boolean removingCycles = true;
  protected boolean breakingGroups = true;

  /**
   * The type of feed forward to use.
   */
  protected Feedforward feedforward;

  // *************** History and Undo Methods Management ***************

  protected ArrayList<UndoListener> undoListeners = new ArrayList<UndoListener>();

  private GraphicalUndoManager() {
    applications = new ArrayList<ApplicationHistory>();
    // By default the Line feed forward is used.
    feedforward = Feedforward.LINE;
    // The instance is also set here, so getInstance returns this object even if the constructor is
    // reached another way.
    instance = this;
  }

  public static GraphicalUndoManager getInstance() {
    if (instance == null) {
      instance = new GraphicalUndoManager();
    }
    return instance;
  }

  public void addUndoListener(UndoListener listener) {
    undoListeners.add(listener);
  }

  public void removeUndoListener(UndoListener listener) {
    undoListeners.remove(listener);
  }

  protected void fireUndo(UndoProtocol application, Group group,
      ArrayList<TimedPoint> deltas, UndoWidget undoWidget) {
    // fireUndo iterates over a copy, so listeners may add or remove listeners during dispatch
    // without a ConcurrentModificationException.
    final ArrayList<UndoListener> undoListenersCopy = new ArrayList<UndoListener>(
        undoListeners);
    for (Iterator<UndoListener> iterator = undoListenersCopy.iterator(); iterator
        .hasNext();) {
      UndoListener listener = iterator.next();
      listener.undo(application, group, deltas, undoWidget);
    }
  }

  public void clean() {
    for (Iterator<ApplicationHistory> iterator = applications.iterator(); iterator
        .hasNext();) {
      ApplicationHistory ah = iterator.next();
      ah.clean();
    }
  }

  /**
   * Registers an application to the GraphicalUndoManager framework.
   * DON'T FORGET TO REGISTER.
   * 
   * @param application
   *          The application to be registered.
   */
  public void registerApplication(UndoProtocol application) {
    // Moves are recorded only for applications registered here. The listener attached here routes
    // their events to this manager.
    applications.add(new ApplicationHistory(application));
    application.addGraphicalMoveListener(this);
  }

  /**
   * Unregisters an application.
   * 
   * @param application
   *          The application to be unregistered.
   */
  public void unregisterApplication(UndoProtocol application) {
    ApplicationHistory appHistory = null;
    for (Iterator<ApplicationHistory> iterator = applications.iterator(); iterator
        .hasNext();) {
      ApplicationHistory ah = iterator.next();
      // If the same application was registered twice, only the last match is removed. An unknown
      // application leaves the list unchanged.
      if (ah.application == application)
        appHistory = ah;
    }
    applications.remove(appHistory);
    application.removeGraphicalMoveListener(this);
  }

  /**
   * The application is matched by identity, not equals. Returns null if it was never registered.
   */
  public ApplicationHistory getApplicationHistory(UndoProtocol application) {
    for (Iterator<ApplicationHistory> iterator = applications.iterator(); iterator
        .hasNext();) {
      ApplicationHistory ah = iterator.next();
      if (ah.application == application)
        return ah;
    }
    return null;
  }

  /**
   * The main method for recording an application move.
   * 
   * @param event
   *          The move event for which the move should be recorded.
   */
  public void objectMoved(MoveEvent event) {
    // If there is no move, just return
    if ((event.getDelta().x == 0) && (event.getDelta().y == 0)) {
      // A zero delta is not recorded, so the history never holds empty steps.
      return;
    }

    // If the multi-selection is empty, just return
    if (event.getObjects().size() == 0)
      return;

    // Look for the application instance.
    ApplicationHistory appHistory = null;
    for (Iterator<ApplicationHistory> iterator = applications.iterator(); iterator
        .hasNext();) {
      ApplicationHistory ah = iterator.next();
      if (ah.application == event.getSource())
        appHistory = ah;
    }

    // Finds if the group belongs to application history or create a
    // new one in the application history.
    ArrayList<Group> allGroups = appHistory.getAllGroups();
    // When the moved object set matches an existing group, the move is added to that group's
    // history. Otherwise a new group is started.
    final int indexGroup = allGroups.indexOf(event.getObjects());
    Group moved = null;
    if (indexGroup != -1)
      moved = allGroups.get(indexGroup);
    else
      moved = new Group(event.getObjects());

    // Computes and adds the move to the application history...
    appHistory.pushMove(moved, event.getDelta());
  }

  public void objectDeleted(DeleteEvent event) {
    ApplicationHistory appHistory = null;
    for (Iterator<ApplicationHistory> iterator = applications.iterator(); iterator
        .hasNext();) {
      ApplicationHistory ah = iterator.next();
      if (ah.application == event.getSource())
        appHistory = ah;
    }

    appHistory.deleteObject(event.getObject());
  }

  public void objectCreated(CreateEvent event) {
    ApplicationHistory appHistory = null;
    for (Iterator<ApplicationHistory> iterator = applications.iterator(); iterator
        .hasNext();) {
      ApplicationHistory ah = iterator.next();
      if (ah.application == event.getSource())
        appHistory = ah;
    }

    appHistory.createObject(event.getObject());
  }

  public boolean feedForwardChoosable = false;
  protected Group lastFocusedGroup = null;

  // *************** Graphical History Methods Management ***************
  /**
   * Records the focus group when it changes (when an application updates
   * its selected regions). If the focus is null, then it keeps the last
   * focus group.
   * 
   * @param focusGroup
   *          The group of selection, if null keeps the last focus
   *          group.
   */
  public void updateHistoryWindow(Group focusGroup) {
    // Passing null keeps the previous focus group.
    if (focusGroup != null) {
      lastFocusedGroup = focusGroup;
    }
  }

  public void enableDwellAndSpring() {
    dwellAndSpringEnabled = true;
  }

  public void disableDwellAndSpring() {
    // disableDwellAndSpring needs setOverlay to have been called first.
    overlay.removeShapes(overlay.getUndoFeedforward());
    dwellAndSpringEnabled = false;
  }

  public boolean isDwellAndSpringEnabled() {
    return dwellAndSpringEnabled;
  }

  public boolean isRemovingCycles() {
    return removingCycles;
  }

  public void setRemovingCycles(boolean removeCycles) {
    this.removingCycles = removeCycles;
    // The null argument leaves the last focused group unchanged.
    updateHistoryWindow(null);
  }

  public boolean isBreakingGroups() {
    return breakingGroups;
  }

  public void setBreakingGroups(boolean breakingGroups) {
    this.breakingGroups = breakingGroups;
    updateHistoryWindow(null);
  }

  public Feedforward getFeedforward() {
    return feedforward;
  }

  public void setFeedforward(Feedforward feedforward) {
    this.feedforward = feedforward;
  }

  public TransparentOverlay getOverlay() {
    return overlay;
  }

  public void setOverlay(TransparentOverlay overlay) {
    this.overlay = overlay;
  }

  public void undo(UndoProtocol application, Group group,
      ArrayList<TimedPoint> deltas, UndoWidget undoWidget) {
    // The application moves the objects first. Listeners are notified after that.
    application.translate(group, deltas);
    fireUndo(application, group, deltas, undoWidget);
  }

  /**
   * Returns a list of values, which represent the complexity of the
   * history (one element per group)
   * 
   * @return The complexity of the history
   */
  public ArrayList<Integer> getHistoryComplexity() {
    // The list has one entry per group, across applications in registration order and groups in
    // ORDERING. Each entry is the number of steps, counted without cycles when cycle removal is on
    // and as raw moves otherwise.
    ArrayList<Integer> complexity = new ArrayList<Integer>();
    for (ListIterator<ApplicationHistory> iterator = applications
        .listIterator(); iterator.hasNext();) {
      ApplicationHistory ah = iterator.next();
      ArrayList<Group> orderedGroups = ah.getAllGroupsOrdered(ORDERING);
      for (Iterator<Group> iteratorGroups = orderedGroups.iterator(); iteratorGroups
          .hasNext();) {
        Group group = iteratorGroups.next();
        if (GraphicalUndoManager.getInstance().isRemovingCycles()) {
          ArrayList<ArrayList<TimedPoint>> history = ah
              .getHistoryWithoutCycle(group);
          complexity.add(history.size());
        } else {
          final ArrayList<TimedPoint> deltaMoves = ah.getMoves().get(group);
          complexity.add(deltaMoves.size());
        }
      }
    }
    return complexity;
  }
}
