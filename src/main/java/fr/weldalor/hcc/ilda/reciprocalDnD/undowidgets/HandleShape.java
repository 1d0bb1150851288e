/*
 * Names the two shapes an undo handle can take.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

/**
 * The shape of an undo handle: a circle for one object, a square for a group.
 */
public enum HandleShape {
  CIRCLE, SQUARE
}
