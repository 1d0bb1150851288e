package TUIO;

/**
 * The Class TuioCursor represents a TUIO cursor.
 */
public class TuioCursor extends TuioContainer {
	
	/** The cursor id of the TUIO cursor. */
	protected int cursor_id = 0;
	
	/**
	 * Instantiates a new TUIO cursor.
	 *
	 * @param ttime the initial TuioTime
	 * @param si the session id
	 * @param ci the cursor id
	 * @param xp the position on the x-axis
	 * @param yp the position on the y-axis
	 */
	public TuioCursor(TuioTime ttime, long si, int ci, float xp, float yp) {
		// The container fields are set first; cursor_id is kept apart from the session id passed
		// as si.
		super(ttime,si,xp,yp);
		cursor_id=ci;
	}
	
	/**
	 * Instantiates a new TUIO cursor.
	 *
	 * @param si the session id
	 * @param ci the cursor id
	 * @param xp the position on the x-axis
	 * @param yp the position on the y-axis
	 */
	public TuioCursor(long si, int ci, float xp, float yp) {
		// No TuioTime is given, so the start time is whatever this TuioContainer constructor
		// assigns.
		super(si,xp,yp);
		cursor_id=ci;
	}
	
	/**
	 * Instantiates a new TUIO cursor.
	 *
	 * @param tcur the TUIO cursor to clone
	 */
	public TuioCursor(TuioCursor tcur) {
		super(tcur);
		cursor_id=tcur.getCursorID();
	}
	
	/**
	 * Returns the cursor id of this TUIO cursor.
	 * @return the cursor id of this TUIO cursor	 */
	public int getCursorID() {
		return cursor_id;
	}
	
}
