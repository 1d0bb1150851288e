/*
 * Checks that TuioCursor keeps its cursor id apart from its session id, that the copy constructor
 * carries both, and that the constructor without a time sets the cursor id.
 */
package TUIO;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TuioCursorTest {

	@Test
	void theCursorIdIsKeptApartFromTheSessionIdAndCopied() {
		// The arguments are the time, session id 42, cursor id 3, and the position.
		TuioCursor cursor = new TuioCursor(new TuioTime(1500), 42L, 3, 0.25f, 0.75f);
		assertEquals(3, cursor.getCursorID());
		assertEquals(42L, cursor.session_id);

		TuioCursor copy = new TuioCursor(cursor);
		assertEquals(3, copy.getCursorID());
		assertEquals(42L, copy.session_id);

		assertEquals(7, new TuioCursor(9L, 7, 0f, 0f).getCursorID());
	}
}
