/*
 * Names the two orders in which the groups of a history can be listed.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

/**
 * The order in which the groups of an application history are listed.
 */
public enum Ordering {
  ASCENDANT, DESCENDANT
}
