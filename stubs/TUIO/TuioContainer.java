/*
 * Stand-in for the TuioContainer class of the outside TUIO library, which no registry serves.
 * It holds only what TuioCursor needs: the session id, the position and the start time.
 */
package TUIO;

/**
 * The Class TuioContainer holds the session id, position and start time of a TUIO element.
 */
public class TuioContainer {

	/** The session id of this element. */
	protected long session_id;

	/** The position on the x-axis. */
	protected float xpos;

	/** The position on the y-axis. */
	protected float ypos;

	/** The time this element was first seen. */
	protected TuioTime startTime;

	/**
	 * Instantiates a new TuioContainer.
	 *
	 * @param ttime the initial TuioTime
	 * @param si the session id
	 * @param xp the position on the x-axis
	 * @param yp the position on the y-axis
	 */
	public TuioContainer(TuioTime ttime, long si, float xp, float yp) {
		// Only these four values are stored, whereas the TUIO library's constructor also zeroes
		// the speeds and starts the path at this position.
		startTime = ttime;
		session_id = si;
		xpos = xp;
		ypos = yp;
	}

	/**
	 * Instantiates a new TuioContainer that starts now.
	 *
	 * @param si the session id
	 * @param xp the position on the x-axis
	 * @param yp the position on the y-axis
	 */
	public TuioContainer(long si, float xp, float yp) {
		this(new TuioTime(System.currentTimeMillis()), si, xp, yp);
	}

	/**
	 * Instantiates a new TuioContainer with the values of another.
	 *
	 * @param tcon the TuioContainer to copy
	 */
	public TuioContainer(TuioContainer tcon) {
		this(tcon.startTime, tcon.session_id, tcon.xpos, tcon.ypos);
	}
}
