/*
 * Replays a scripted left-button press, drag and release on one component half a second after the
 * user clicks it. A mouse listener added in the constructor records where the click landed, in the
 * target component's coordinates, and starts a one-shot Swing timer. When the timer fires, its
 * action builds the three synthetic events from that stored point and dispatches them in order.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Simulates a click, drag, release by calling events.
 *
 */

public class PressDragReleaseSimulator implements ActionListener{
    /**
     * Target of the synthetic events; the click listener stays on the component given to the
     * constructor, while the click point is converted into whatever this field holds at click
     * time.
     */
    protected Component component;
    /**
     * Written by each click and read when the timer fires, so a second click before firing
     * replaces the first point.
     */
    protected Point clickPoint;
    protected Timer timer;

    public PressDragReleaseSimulator(Component component){
        this.component = component;
        // Fires 500 ms after start on the event dispatch thread, calling actionPerformed on this
        // object.
        timer = new Timer(500, this);   
        component.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // The event source must be a JComponent inside a root pane, otherwise the cast or
                // the getRootPane call fails.
                Container container = ((JComponent) e.getComponent())
                .getRootPane().getContentPane();
                Point eventPointInContainer = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), container);
                //find the deepest component at the mouse event point
                Component component = SwingUtilities.getDeepestComponentAt(container, eventPointInContainer.x, eventPointInContainer.y);
                // The local variable shadows the field; the two conversions pass through the
                // deepest component and end in the target's frame, giving the same point as a
                // direct conversion from the event source to the target.
                Point eventPointInComponent = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), component);
                //compute event point in target component
                eventPointInComponent = SwingUtilities.convertPoint(component, eventPointInComponent, PressDragReleaseSimulator.this.component);
                clickPoint = eventPointInComponent;
                // Set before each start so the timer fires once per click rather than every 500
                // ms.
                timer.setRepeats(false);
                timer.start();
           }                       
        });        
    }
    
    /**
     * clickPoint is null until the first click, so an earlier call throws. The drag ends 100
     * pixels right of and below the press.
     */
    public void simulatePressDragRelease(){
        MouseEvent press = new MouseEvent(component,
                MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(),
                MouseEvent.BUTTON1_MASK,
                clickPoint.x,
                clickPoint.y,
                0,
                false);

        // dispatchEvent delivers synchronously, so the press is fully handled before the drag
        // event is built.
        component.dispatchEvent(press);                    

        MouseEvent drag = new MouseEvent(component,
                MouseEvent.MOUSE_DRAGGED,
                System.currentTimeMillis(),
                MouseEvent.BUTTON1_MASK,
                clickPoint.x + 100,
                clickPoint.y + 100,
                0,
                false);

        // Only one drag step is sent, jumping straight to the end point.
        component.dispatchEvent(drag);                    

        MouseEvent release = new MouseEvent(component,
                MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(),
                MouseEvent.BUTTON1_MASK,
                clickPoint.x + 100,
                clickPoint.y + 100,
                0,
                false);
        // Released where the drag ended, so listeners see a whole gesture from (x, y) to (x + 100,
        // y + 100).
        component.dispatchEvent(release);                            
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Changing the target does not move the click listener off the first component.
     */
    public void setComponent(Component component) {
        this.component = component;
    }

    /**
     * Timer callback; it runs on the event dispatch thread, so the synthetic events join the
     * normal Swing event flow.
     */
    public void actionPerformed(ActionEvent e) {
        simulatePressDragRelease();
    }  

}
