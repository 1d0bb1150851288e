package fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets;

/**
 * What triggers an undo; undo listeners receive it as the source of the undo.
 */
public interface UndoWidget {

}
