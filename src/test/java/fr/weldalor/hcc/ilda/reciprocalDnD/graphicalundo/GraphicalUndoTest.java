/*
 * Drives UndoExample under the graphical undo manager with synthetic mouse events. It checks the
 * recorded history, the group bookkeeping, the Dwell-and-Spring handles and the Utils helpers.
 * Each test gets a new frame, example and overlay, joined as main joins them, and close reverses
 * each registration so the singleton manager carries nothing into the next test. Swing work runs
 * through onEdt, which waits until it is done, so each assertion sees the effects of the events
 * sent before it.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.ApplicationHistory;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.DASTransparentOverlay;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.GraphicalUndoManager;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.Group;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TimedPoint;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.UndoListener;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.DwellAndSpring;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.MainSpringHandleTag;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.SpringHandleTag;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.UndoWidget;
import fr.weldalor.hcc.ilda.reciprocalDnD.utils.PressDragReleaseSimulator;
import fr.weldalor.hcc.ilda.reciprocalDnD.utils.Utils;
import fr.weldalor.swingstates.canvas.CExtensionalTag;
import fr.weldalor.swingstates.canvas.CShape;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.geom.Point2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The graphical undo library, joined as UndoExample.main joins it: the example registered with
 * the manager, under a Dwell-and-Spring overlay in the frame's glass pane.
 */
public class GraphicalUndoTest {

	JFrame frame;
	UndoExample example;
	DASTransparentOverlay overlay;
	/**
	 * The same singleton serves every test, which is why close must undo what open registers.
	 */
	GraphicalUndoManager manager = GraphicalUndoManager.getInstance();
	/**
	 * Receives the source widget of each undo the manager reports.
	 */
	ArrayList<UndoWidget> undoSources = new ArrayList<UndoWidget>();
	UndoListener listener = (app, group, deltas, source) -> undoSources.add(source);

	@BeforeEach
	void open() throws Exception {
		onEdt(() -> {
			frame = new JFrame();
			example = new UndoExample();
			frame.setContentPane(example);
			manager.registerApplication(example);
			// The overlay matches the example's preferred size of 600 by 400, not the whole
			// screen.
			overlay = new DASTransparentOverlay(600, 400);
			frame.setGlassPane(overlay);
			overlay.setVisible(true);
			manager.setOverlay(overlay);
			manager.enableDwellAndSpring();
			manager.addUndoListener(listener);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			manager.unregisterApplication(example);
			manager.disableDwellAndSpring();
			manager.removeUndoListener(listener);
			frame.dispose();
		});
	}

	static void onEdt(Runnable r) throws Exception {
		// invokeAndWait blocks the test thread until the task has run on the event dispatch
		// thread.
		SwingUtilities.invokeAndWait(r);
	}

	static void mouse(Component c, int id, int x, int y) throws Exception {
		// Every event carries button 1 pressed and a click count of 1, and is dispatched straight
		// to the component.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	static void drag(Component c, int x0, int y0, int x1, int y1) throws Exception {
		// One press, two drag steps (the midpoint, then the end), and a release at the end. For
		// example, drag(c, 90, 90, 190, 90) drags through (140,90) and then (190,90).
		mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0);
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x0 + x1)/2, (y0 + y1)/2);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x1, y1);
		mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1);
	}

	Point locationOf(String name) {
		return example.objects.get(name).getLocation();
	}

	static Group group(String... names) {
		return new Group(Arrays.asList(names));
	}

	static List<Point> points(List<TimedPoint> deltas) {
		ArrayList<Point> result = new ArrayList<Point>();
		// Timestamps are dropped, so only the offsets are compared.
		for (TimedPoint p : deltas) result.add(new Point(p.x, p.y));
		return result;
	}

	@Test
	void dragsAreRecordedAndTheHistoryLeavesCyclesOut() throws Exception {
		// A starts at (60,60). It goes right by 100 to (160,60), down by 80 to (160,140), then up
		// by 80 back to (160,60).
		drag(example, 90, 90, 190, 90);
		drag(example, 190, 90, 190, 170);
		drag(example, 190, 170, 190, 90);
		// a click moves nothing, so it is not recorded
		drag(example, 190, 90, 190, 90);
		ApplicationHistory history = manager.getApplicationHistory(example);
		Group a = history.getGroup("A");
		// The three recorded moves are (100,0), (0,80) and (0,-80); the click's (0,0) is not among
		// them.
		assertEquals(3, history.getMoves().get(a).size());
		// going down then up again is a cycle: the way back is one step, or the first drag
		ArrayList<ArrayList<TimedPoint>> steps = history.getHistoryWithoutCycle(a);
		// The first step holds the last move and the second holds the first drag; the down move
		// (0,80) appears in neither.
		assertEquals(List.of(new Point(0, -80)), points(steps.get(0)));
		assertEquals(List.of(new Point(100, 0)), points(steps.get(1)));
		assertEquals(2, steps.size());
	}

	@Test
	void aGroupMoveBreaksIntoItsObjectsAndDeletionMarksGroupsInactive() throws Exception {
		drag(example, 90, 90, 190, 90);
		// translate negates (-10,-20) into (10,20): A goes from (160,60) to (170,80), and B from
		// (260,160) to (270,180).
		onEdt(() -> example.translate(group("A", "B"), new ArrayList<TimedPoint>(List.of(new TimedPoint(-10, -20, 1)))));
		assertEquals(new Point(170, 80), locationOf("A"));
		assertEquals(new Point(270, 180), locationOf("B"));
		ApplicationHistory history = manager.getApplicationHistory(example);
		Group ab = history.getExistingGroup(group("A", "B"));
		// The move is recorded for the A+B group and also for each member. A's list starts with
		// its earlier drag.
		assertEquals(List.of(new Point(10, 20)), points(history.getMoves().get(ab)));
		assertEquals(List.of(new Point(100, 0), new Point(10, 20)), points(history.getMoves().get(history.getGroup("A"))));
		assertEquals(List.of(new Point(10, 20)), points(history.getMoves().get(history.getGroup("B"))));

		manager.objectDeleted(new DeleteEvent(example, "B"));
		assertFalse(ab.isAllActive());
		assertFalse(history.getGroup("B").isAllActive());
		assertTrue(history.getGroup("A").isAllActive());
		manager.objectCreated(new CreateEvent(example, "B"));
		assertTrue(ab.isAllActive());
	}

	@Test
	void groupsCompareInAnyOrderAndKeepOneFlagAnObject() {
		Group ba = new Group();
		ba.add("B");
		ba.add("A");
		// Groups compare equal whatever the order of their names, but the list keeps the order in
		// which names were added.
		assertTrue(group("A", "B").equals(ba));
		assertEquals(List.of("B", "A"), ba);
		ba.setActive("A", false);
		ba.remove("A");
		// Once the inactive name is removed, the rest of the group counts as all active.
		assertTrue(ba.isAllActive());
	}

	@Test
	void dragsThroughTheOverlayReachTheExample() throws Exception {
		// The counter is an array so the anonymous listener can change it.
		int[] drags = new int[1];
		example.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				drags[0]++;
			}
		});
		// The events are sent to the overlay, yet the example's own listener sees both drag steps.
		// A moves by (100,40), from (60,60) to (160,100).
		drag(overlay, 90, 90, 190, 130);
		assertEquals(2, drags[0]);
		assertEquals(new Point(160, 100), locationOf("A"));
		assertEquals(List.of(new Point(100, 40)), points(manager.getApplicationHistory(example).getMoves().get(group("A"))));
		assertTrue(undoSources.isEmpty());
	}

	/**
	 * Drags A right then down, then presses on it through the overlay and holds still.
	 */
	void dwellOnA() throws Exception {
		drag(example, 90, 90, 190, 90);
		drag(example, 190, 90, 190, 170);
		dwell(190, 170);
	}

	/**
	 * Presses on the overlay and holds still past the dwell time.
	 */
	void dwell(int x, int y) throws Exception {
		int timeOut = DwellAndSpring.DAS_TIME_OUT;
		// The timeout is static and shared, so it is shortened only for this press and then
		// restored. The sleep runs on the test thread, which leaves the event thread free to fire
		// the dwell.
		DwellAndSpring.DAS_TIME_OUT = 50;
		mouse(overlay, MouseEvent.MOUSE_PRESSED, x, y);
		Thread.sleep(400);
		DwellAndSpring.DAS_TIME_OUT = timeOut;
	}

	/**
	 * The tag of the undo handle under a point of the overlay, or null.
	 */
	SpringHandleTag handleAt(int x, int y) throws Exception {
		SpringHandleTag[] handle = new SpringHandleTag[1];
		onEdt(() -> {
			// If the picked shape carries several SpringHandleTags, the last one wins.
			CShape picked = overlay.pick(new Point2D.Double(x, y));
			if (picked != null)
				for (CExtensionalTag tag : picked.getTags())
					if (tag instanceof SpringHandleTag) handle[0] = (SpringHandleTag) tag;
		});
		return handle[0];
	}

	@Test
	void aDwellShowsAHandleThatUndoesTheLastMove() throws Exception {
		dwellOnA();
		// the main handle stands SPRING_OFFSET from the pointer, toward where A came from
		int y = 170 - DwellAndSpring.SPRING_OFFSET;
		SpringHandleTag main = handleAt(190, y);
		assertTrue(main instanceof MainSpringHandleTag);
		assertFalse(overlay.isPermeable());

		mouse(overlay, MouseEvent.MOUSE_DRAGGED, 190, y);
		mouse(overlay, MouseEvent.MOUSE_RELEASED, 190, y);
		// The last move (0,80) is undone: A goes from (160,140) back to (160,60).
		assertEquals(new Point(160, 60), locationOf("A"));
		assertEquals(List.of(main), undoSources);
		// The feed forward is gone and the overlay lets events through again.
		assertEquals(0, overlay.getUndoFeedforward().size());
		assertTrue(overlay.isPermeable());
	}

	@Test
	void aDwellThatShowsNoHandleLeavesTheDragToTheExample() throws Exception {
		// B was never moved, so the dwell shows no handle
		dwell(290, 190);
		// B starts at (260,160), so the press at (290,190) and the drags to (390,190) move it by
		// (100,0).
		mouse(overlay, MouseEvent.MOUSE_DRAGGED, 340, 190);
		mouse(overlay, MouseEvent.MOUSE_DRAGGED, 390, 190);
		mouse(overlay, MouseEvent.MOUSE_RELEASED, 390, 190);
		assertEquals(new Point(360, 160), locationOf("B"));
		assertEquals(List.of(new Point(100, 0)), points(manager.getApplicationHistory(example).getMoves().get(group("B"))));

		// C was only nudged: the move is recorded, but there is nothing to undo
		drag(example, 490, 290, 492, 290);
		dwell(492, 290);
		mouse(overlay, MouseEvent.MOUSE_DRAGGED, 592, 290);
		mouse(overlay, MouseEvent.MOUSE_RELEASED, 592, 290);
		assertEquals(new Point(562, 260), locationOf("C"));
	}

	@Test
	void aSecondaryHandleShowsOnTheMainOneAndUndoesTwoMoves() throws Exception {
		dwellOnA();
		// the secondary handle stands one handle diameter left of the main one, hidden at first
		int x = 190 - 2 * DwellAndSpring.SPRING_HANDLE_RADIUS, y = 170 - DwellAndSpring.SPRING_OFFSET;
		assertNull(handleAt(x, y));
		// Reaching the main handle is what shows the secondary one.
		mouse(overlay, MouseEvent.MOUSE_DRAGGED, 190, y);
		SpringHandleTag secondary = handleAt(x, y);
		assertFalse(secondary instanceof MainSpringHandleTag);
		mouse(overlay, MouseEvent.MOUSE_DRAGGED, x, y);
		mouse(overlay, MouseEvent.MOUSE_RELEASED, x, y);
		// Both moves are undone, so A is back at its start, (60,60).
		assertEquals(new Point(60, 60), locationOf("A"));
		assertEquals(List.of(secondary), undoSources);
	}

	@Test
	void utilsDragAndDropMovesEachObjectBackThroughTheOverlay() throws Exception {
		onEdt(() -> manager.disableDwellAndSpring());
		ArrayList<TimedPoint> deltas = new ArrayList<TimedPoint>(List.of(new TimedPoint(10, 0, 1), new TimedPoint(0, 20, 2)));
		onEdt(() -> Utils.dragAndDrop(example, group("A", "B"), deltas, overlay));
		// The deltas sum to (10,20), and each square moves by the negated sum: A from (60,60) to
		// (50,40), and B from (260,160) to (250,140).
		assertEquals(new Point(50, 40), locationOf("A"));
		assertEquals(new Point(250, 140), locationOf("B"));
		assertEquals(List.of(new Point(-10, -20)), points(manager.getApplicationHistory(example).getMoves().get(group("B"))));
	}

	@Test
	void utilsSubpathAndInverseMap() {
		ArrayList<Point> deltas = new ArrayList<Point>(List.of(new Point(30, 0), new Point(0, 40), new Point(50, 0)));
		ArrayList<Integer> loops = new ArrayList<Integer>();
		// half of 120 is 60: the last delta whole, then 10 of the 40 before it
		assertEquals(List.of(new Point(0, 10), new Point(50, 0)), Utils.getSubpath(deltas, 0.5, loops));
		// Integer division gives one loop for each delta taken: 50/40 and 40/40 are both 1. The
		// second entry uses the whole 40, not the 10 actually taken from it.
		assertEquals(List.of(50 / DwellAndSpring.SPRING_LOOP_LENGTH, 40 / DwellAndSpring.SPRING_LOOP_LENGTH), loops);
		// A ratio of 1 returns every delta.
		assertEquals(deltas, Utils.getSubpath(deltas, 1, new ArrayList<Integer>()));

		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		assertEquals("b", Utils.getKeyByValue(map, 2));
		// A value held by no key gives null.
		assertNull(Utils.getKeyByValue(map, 3));
	}

	@Test
	void theSimulatorDragsTheClickedObjectHalfASecondLater() throws Exception {
		new PressDragReleaseSimulator(example);
		mouse(example, MouseEvent.MOUSE_CLICKED, 90, 90);
		// Right after the click, A has not moved.
		assertEquals(new Point(60, 60), locationOf("A"));
		Thread.sleep(900);
		// The empty task waits until the event thread has handled everything queued before it, so
		// the simulated drag has finished: A has moved by (100,100).
		onEdt(() -> {});
		assertEquals(new Point(160, 160), locationOf("A"));
	}
}
