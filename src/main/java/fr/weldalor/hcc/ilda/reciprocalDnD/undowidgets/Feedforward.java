/*
 * Lists the kinds of feed forward; LINE is the only one.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

/**
 * The kinds of feed forward that show where an undo takes the objects.
 */
public enum Feedforward {
  LINE
}
