/*
 * Stand-in for the shape canvas library used by the project, which no registry serves.
 * Only the members that the project's files call are written here.
 */
package fr.weldalor.swingstates.canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag made, at each use, of the shapes of its canvas that meet its criterion.
 */
public abstract class CIntentionalTag extends CExtensionalTag {

	public CIntentionalTag(Canvas canvas) {
		super(canvas);
	}

	/**
	 * Tells whether a shape belongs to this tag.
	 */
	public abstract boolean criterion(CShape s);

	@Override
	protected List<CShape> getShapes() {
		List<CShape> result = new ArrayList<CShape>();
		for (CShape s : canvas.getShapes()) {
			if (criterion(s)) result.add(s);
		}
		return result;
	}
}
