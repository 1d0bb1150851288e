/*
 * Holds the tunable settings of the Dwell-and-Spring feed forward: timing, pointer tolerances,
 * handle sizes, spring geometry and colours. The fields are public static and not final, so they
 * can be changed at run time; GraphicalUndoTest shortens DAS_TIME_OUT this way and then restores
 * it.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

import java.awt.Color;

/**
 * The settings of the Dwell-and-Spring feed forward: pressing on an object and holding still
 * shows springs back to where the object was, with handles that undo its moves.
 */
public class DwellAndSpring {

  /**
   * How long, in milliseconds, the pointer must dwell before the springs show.
   */
  public static int DAS_TIME_OUT = 700;

  /**
   * How far, in pixels, the pointer may move from the press and still dwell.
   */
  public static int DWELL_TOLERANCE = 5;

  /**
   * The diameter of the area around the pointer in which a handle is active.
   */
  public static int DAS_TOLERANCE_AREA = 200;

  /**
   * The distance between the pointer and the main handle when the springs show.
   */
  public static int SPRING_OFFSET = 30;

  /**
   * The radius of the main handle. The tests expect a secondary handle to stand one diameter,
   * twice this radius, to the left of the main one.
   */
  public static int SPRING_HANDLE_RADIUS = 10;

  public static int SPRING_SECONDARY_HANDLE_RADIUS = 6;

  /**
   * The size of the dot at the far end of a spring.
   */
  public static int SPRING_LAST_HANDLE_RADIUS = 8;

  /**
   * The length of one loop of a spring; it must stay longer than SPRING_OFFSET.
   */
  public static int SPRING_LOOP_LENGTH = 40;

  /**
   * How many polyline points a Spring uses for each loop of its coil.
   */
  public static int SPRING_POINTS_PER_LOOP = 12;

  /**
   * Shorter moves get a plain segment instead of a spring.
   */
  public static int MIN_MOVEMENT_DISTANCE = 3;

  public static Color SPRING_COLOR = new Color(60, 90, 170);

  public static Color SPRING_SECONDARY_HANDLE_COLOR = Color.GRAY;
}
