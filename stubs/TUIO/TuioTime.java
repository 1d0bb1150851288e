/*
 * Stand-in for the TuioTime class of the outside TUIO library, which no registry serves.
 * It holds only what TuioCursor needs: a point in time, in seconds and microseconds.
 */
package TUIO;

/**
 * The Class TuioTime holds a time in seconds and microseconds.
 */
public class TuioTime {

	/** The seconds part of this time. */
	protected long seconds = 0;

	/** The microseconds part of this time. */
	protected long micro_seconds = 0;

	/**
	 * Instantiates a new TuioTime from a time in milliseconds.
	 *
	 * @param msec the time in milliseconds
	 */
	public TuioTime(long msec) {
		seconds = msec/1000;
		micro_seconds = 1000*(msec%1000);
	}
}
