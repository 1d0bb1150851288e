/*
 * Pairs an integer point with a long timestamp; ordering uses only the time, while equality
 * requires the same coordinates and the same time.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import java.awt.Point;

/**
 * This class is a point with an associated time.
 */
public class TimedPoint extends Point implements Comparable<TimedPoint> {
  private static final long serialVersionUID = 1L;
  protected long time;

  public TimedPoint(long time) {
    super();
    this.time = time;
  }

  public TimedPoint(int x, int y, long time) {
    super(x, y);
    this.time = time;
  }

  public TimedPoint(TimedPoint p) {
    super(p);
    this.time = p.time;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public int compareTo(TimedPoint o) {
    // Long.compare avoids the overflow that subtracting two longs could cause.
    return Long.compare(this.time, o.time);
  }

  public boolean equals(Object obj) {
    return obj instanceof TimedPoint && super.equals(obj)
        && compareTo((TimedPoint) obj) == 0;
  }
}
