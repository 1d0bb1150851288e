package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import fr.weldalor.hcc.ilda.reciprocalDnD.graphicalundo.UndoProtocol;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.DwellAndSpring;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.HandleShape;
import fr.weldalor.hcc.ilda.reciprocalDnD.undowidgets.Spring;
import fr.weldalor.swingstates.canvas.CElement;
import fr.weldalor.swingstates.canvas.CEllipse;
import fr.weldalor.swingstates.canvas.CExtensionalTag;
import fr.weldalor.swingstates.canvas.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Manages:
 * 1) where to send on the events received
 * 2) interactions with a canvas in the the lower layer
 */
public class TransparentOverlay extends Canvas
{
    private static final long serialVersionUID = 1L;
    
    protected Component pressedComponent;
    protected Point pressedPoint;
    protected BufferedImage pressedScreen;

    protected CExtensionalTag undoFeedforward;
    protected boolean permeable=true;
    
    //-----Parameters for Undo buttons and feedforward-------------------------------
    /** 
     * Color of the object selected
     */
    public static Color SELECTION_COLOR = new Color(146, 158, 193); 
    
    public static final float[] DASH_1 = { 10.0f };
    
    public static final Color OUTLINE_COLOR_FEEDFORWARD_1 = Color.BLACK;
    public static final Color OUTLINE_COLOR_FEEDFORWARD_2 = Color.WHITE;

    public static final Stroke OUTLINE_STROKE_FEEDFORWARD_1 = new BasicStroke(1.5f, BasicStroke.CAP_BUTT,
	    BasicStroke.JOIN_MITER, 10.0f, DASH_1, 0.0f);
    public static final Stroke OUTLINE_STROKE_FEEDFORWARD_2 = new BasicStroke(1.5f);
    
    
    /**
     * Creates an overlay for the application
     * @param w width of the overlay width
     * @param h height of the overlay height
     */
    public TransparentOverlay(int w,int h)
    {
	super(w,h);

	// Every feedforward shape carries this tag, so removeShapes can clear them all at once.
	undoFeedforward = new CExtensionalTag(this) {};

	// Not opaque, so the lower layer stays visible under the overlay.
	setOpaque(false);
	setVisible(true);
	// The overlay listens to itself, so every input event it receives is relayed by passThrough.
	addMouseListener(this);
	addMouseMotionListener(this);
	addKeyListener(this);
	addMouseWheelListener(this); 
    }
    

    /**
     * @param overlayPoint position of a point in this overlay
     * @return visible component (from the lower layer) at this screen position
     */
    public Component pick(Point overlayPoint)
    {
	// This needs the overlay to be inside a root pane. Points are converted to content-pane
	// coordinates before the deepest component is looked up.
	Container container=getRootPane().getContentPane();
	Point containerPoint=SwingUtilities.convertPoint(this, overlayPoint, container);
	Component component=SwingUtilities.getDeepestComponentAt(container, containerPoint.x, containerPoint.y);
	return component;
    }

    
    /**
     * 
     * @param overlayPoint position of a point in this overlay
     * @return an undoprotocol component (from the lower layer) at that position
     */
    public UndoProtocol getUndoApp(Point overlayPoint)
    {
	Container container=getRootPane().getContentPane();
	Point containerPoint=SwingUtilities.convertPoint(this, overlayPoint, container);
	Component component=SwingUtilities.getDeepestComponentAt(container, containerPoint.x, containerPoint.y);
	// Only the deepest component is checked, so a child inside an UndoProtocol component yields
	// null.
	if(component instanceof UndoProtocol)
	    return (UndoProtocol)component;
	return null;
    }

    /**
     * Routes ( dispatches to the actual component) the mouse events received
     */
    public void passThrough(MouseEvent e)
    {
        // A non-permeable overlay keeps all mouse events and forwards nothing.
        if(!permeable)return;// if the overlay is opaque, then the events should be handled by the overlay
	Point glassPanePoint = e.getPoint();
	Component component=pick(glassPanePoint);//reteive the component
	MouseEvent newEvent=e;
	// Drags and releases keep going to the pressed component, even when the pointer has left it.
	// The press point is kept for cancelCurrentMove.
	if(e.getID()==MouseEvent.MOUSE_PRESSED)//the component could change in between mouse press and release events
	{
	    pressedComponent=component;
	    pressedPoint=glassPanePoint;
	} else
	if(e.getID()==MouseEvent.MOUSE_DRAGGED)//the mouse is being dragged, we attach the mouse to the original down component
	    component=pressedComponent;
	else
	if(e.getID()==MouseEvent.MOUSE_RELEASED)//the ungrab the mouse from that component as it has been released
	    component=pressedComponent;
	// Nothing is dispatched when no component was found, when a drag or release comes without a
	// recorded press, or when the target is the event's own source.
	if( (component!=null) && (!component.equals(e.getComponent())) )//special case in convertPoint
	{
	    
	    Point componentPoint = SwingUtilities.convertPoint(e.getComponent(), glassPanePoint, component);
	    // MouseWheelEvent is a subclass of MouseEvent, so it must be tested first, or the wheel
	    // data would be lost.
	    if (e instanceof MouseWheelEvent) {
		MouseWheelEvent mwe=(MouseWheelEvent) e;
		newEvent = new MouseWheelEvent(component, mwe.getID(), mwe.getWhen(), mwe.getModifiers(),
		  componentPoint.x, componentPoint.y, mwe.getClickCount(), mwe.isPopupTrigger(), mwe.getScrollType(), mwe.getScrollAmount(), mwe.getWheelRotation());
		// The target cannot take keyboard focus from the dispatched event. Key events reach the
		// lower layer through passThrough(KeyEvent) instead.
		component.setFocusable(false);
		component.dispatchEvent(newEvent);
	    } else
	      if (e instanceof MouseEvent) {		
		newEvent = new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(),
		  componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger());
		component.setFocusable(false);
		component.dispatchEvent(newEvent);
	    }
	}

    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#contains(int, int)
     */
    @Override
    public boolean contains(int x, int y)
    {
	// The overlay claims a point only when the deepest component under it is an UndoProtocol.
	// Swing's hit testing therefore sends it mouse events only there.
	Point overlayPoint=new Point(x,y);
	Component comp=pick(overlayPoint);
	return comp!=null && comp instanceof UndoProtocol;
    }
    
    /**
     * @return the component over which that the mouse has been pressed
     */
    public Component getPressedComponent()
    {
	return pressedComponent;
    }
    
    /**
     * Passes button event to the corresponding components
     * @param e event received by the overlay
     */
    public void passThrough(KeyEvent e)
    {
	// Key events carry no position, so the target is the component under the current pointer. The
	// original event is dispatched without being retargeted.
	PointerInfo pi=MouseInfo.getPointerInfo();
	Point glassPanePoint = pi.getLocation();
	SwingUtilities.convertPointFromScreen(glassPanePoint, this);
	
	Container container=getRootPane().getContentPane();
	Point containerPoint=SwingUtilities.convertPoint(e.getComponent(), glassPanePoint, container);
	Component component=SwingUtilities.getDeepestComponentAt(container, containerPoint.x, containerPoint.y);
	if(component!=null)
	    component.dispatchEvent(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
	passThrough(e);
    }
    
    @Override
    public void mouseReleased(MouseEvent e)
    {
	passThrough(e);
    }
    
    @Override
    public void mousePressed(MouseEvent e)
    {
	passThrough(e);
    }
    
    @Override
    public void mouseExited(MouseEvent e)
    {
	passThrough(e);
    }
    
    @Override
    public void mouseEntered(MouseEvent e)
    {
	passThrough(e);
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
	passThrough(e);
    }
    
    
    @Override
    public void mouseMoved(MouseEvent e)
    {
	passThrough(e);
    }
    
    @Override
    public void mouseDragged(MouseEvent e)
    {
	passThrough(e);
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
	passThrough(e);
    }


    @Override
    public void keyReleased(KeyEvent e)
    {
	passThrough(e);
    }


    @Override
    public void keyPressed(KeyEvent e)
    {
	passThrough(e);
	System.out.println(">>> key press "+pressedPoint);
    }
    
    
    /**
     * Cancels a drag move that caused by a dwell progress, it consists of firing:
     * 1) a mouse drag a the starting point of the move. This will cancel translucency and disconnect the ghost from the cursor
     * 2) a mouse release event at the starting point of the move
     */
    public void cancelCurrentMove()
    {
	// Nothing is done before the first press. The drag comes before the release so the moved
	// object is back at its start point when the move ends. Both go through passThrough, so they
	// reach the pressed component and are dropped when the overlay is not permeable.
	if(pressedPoint==null)return;
	MouseEvent drag=new MouseEvent(this,MouseEvent.MOUSE_DRAGGED,
	System.currentTimeMillis(),MouseEvent.BUTTON1_MASK,pressedPoint.x,pressedPoint.y,0,false);
	passThrough(drag);

	MouseEvent release=new MouseEvent(this,MouseEvent.MOUSE_RELEASED,
	System.currentTimeMillis(),MouseEvent.BUTTON1_MASK,pressedPoint.x,pressedPoint.y,0,false);
	passThrough(release);
    }

    public void stopCurrentMove(Point pt)
    {
	// pt is in overlay coordinates, the source being this overlay.
	MouseEvent release=new MouseEvent(this,MouseEvent.MOUSE_RELEASED,
	System.currentTimeMillis(),MouseEvent.BUTTON1_MASK,pt.x,pt.y,0,false);
	passThrough(release);
    }
    
    //-----Undo interaction-------------------------------------------------------------------

    /**
     * @return the 'Tag' feedforward
     */
    public CExtensionalTag getUndoFeedforward() { return undoFeedforward; }

    /**
     * @return true if the overlay if permeable
     * a permeable overlay does not accept events. they will be pass-through to the components in the lower layer
     */
    public boolean isPermeable()
    {
        return permeable;
    }
    
    /**
     * sets if the overlay will accept events
     */
    public void setPermeable(boolean permeable)
    {
	this.permeable = permeable;
    }
    
    /**
     * Shows that feedforward
     * @param applicationHistory original
     * @param group object the user that will be added to the group, there is always at least one object in the group
     * @param deltas list of translated
     */
    public void showLineFeedForward(ApplicationHistory applicationHistory, Group group,
	    ArrayList<TimedPoint> deltas,boolean globalBoundingBox)
    {
	// Earlier feedforward shapes are cleared first, so each call redraws from scratch.
	removeShapes(getUndoFeedforward());
	Rectangle bounds=applicationHistory.getApplication().getBounds(group);
	Point topLeft=new Point(bounds.x,bounds.y);
	SwingUtilities.convertPointFromScreen(topLeft, this);
	
	
	// Outlines extend 10 pixels past each side. For example, bounds of 100x50 at (x, y) give a
	// 120x70 rectangle at (x-10, y-10).
	int offset = 10;
	if(globalBoundingBox)
	{
	    // A translucent solid white outline is drawn first and a dashed black one over it, so the
	    // outline shows on both light and dark backgrounds.
	    newRectangle(topLeft.x - offset, topLeft.y - offset, bounds.width + 2 * offset, bounds.height + 2
		* offset).setFilled(false).setPickable(false).setAntialiased(true)
		.setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_2).setTransparencyOutline(0.5f)
		.setStroke(OUTLINE_STROKE_FEEDFORWARD_2).addTag(getUndoFeedforward());
	   
		newRectangle(topLeft.x - offset, topLeft.y - offset, bounds.width + 2 * offset, bounds.height + 2
		* offset).setFilled(false).setPickable(false).setAntialiased(true)
		.setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_1).setTransparencyOutline(0.5f)
		.setStroke(OUTLINE_STROKE_FEEDFORWARD_1).addTag(getUndoFeedforward());
	}
	
	for (Iterator<String> iterator = group.iterator(); iterator.hasNext();) {
	    String object = iterator.next();
	    Group singleton=applicationHistory.getGroup(object);
	    // A group entry may name a group. If it names none, it is wrapped in a one-element group
	    // so getBounds can measure it.
	    if(singleton==null)//string is actually an object
	    {
		singleton=new Group();
		singleton.add(object);
	    }
	    Rectangle boundsSingleton=applicationHistory.getApplication().getBounds(singleton);
	    Point topLeftSingleton=new Point(boundsSingleton.x,boundsSingleton.y);
	    SwingUtilities.convertPointFromScreen(topLeftSingleton, this);
	    newRectangle(topLeftSingleton.x-offset, topLeftSingleton.y-offset, boundsSingleton.width+2*offset, boundsSingleton.height+2*offset).setFillPaint(SELECTION_COLOR)
	    			.setTransparencyFill(0.4f).setOutlined(false).setPickable(false).setAntialiased(true).addTag(getUndoFeedforward());
	    	    
	    newRectangle(topLeftSingleton.x-offset, topLeftSingleton.y-offset, boundsSingleton.width+2*offset, boundsSingleton.height+2*offset).setFilled(false).setPickable(false).setAntialiased(true)
		    .setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_2).setTransparencyOutline(0.5f)
		    .setStroke(OUTLINE_STROKE_FEEDFORWARD_2).addTag(getUndoFeedforward());
	    
	    newRectangle(topLeftSingleton.x-offset, topLeftSingleton.y-offset, boundsSingleton.width+2*offset, boundsSingleton.height+2*offset).setFilled(false).setPickable(false).setAntialiased(true)
		    .setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_1).setTransparencyOutline(0.5f)
		    .setStroke(OUTLINE_STROKE_FEEDFORWARD_1).addTag(getUndoFeedforward());
	}
	
	
	// The trajectory is traced backwards from the group centre, moving by minus each delta. For
	// example, from (100,100), deltas (30,0) then (0,20) give segments to (70,100) and (70,80).
	Point center=new Point(topLeft.x+bounds.width/2,topLeft.y+bounds.height/2);
	for (Iterator<TimedPoint> iterator = deltas.iterator(); iterator.hasNext();) {
	    
	    Point point = iterator.next();

	    newSegment(center.x,center.y, center.x - point.x, center.y - point.y).setFilled(false)
		    .setPickable(false).setAntialiased(true).setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_2)
		    .setTransparencyOutline(0.5f).setStroke(OUTLINE_STROKE_FEEDFORWARD_2)
		    .addTag(getUndoFeedforward());
	    
	    newSegment(center.x,center.y, center.x - point.x, center.y - point.y).setFilled(false)
		    .setPickable(false).setAntialiased(true).setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_1)
		    .setTransparencyOutline(0.5f).setStroke(OUTLINE_STROKE_FEEDFORWARD_1)
		    .addTag(getUndoFeedforward());
	    
	    center.setLocation(center.x-point.x,center.y-point.y);
	}

    }


    /**
     * creates a spring in the overlay
     * @param x position of the spring
     * @param y position of the spring
     * @param springOriginX position of the spring origin
     * @param springOriginY position of the spring origin
     * @param numberOfLoops number of loops of the spring. -1 for adaptive (depend on the length from the current position to the origin)
     * @param offset % offset of the spring. 1 (inverted to -1) means that the spring origin is the origin of the move, -1 mean that it is the destination
     * @param handleColor color of the handle on the current position
     * @param handleShape shape of the handle (circle or rectangle)
     * @param handle if the handle on the current position is 'actionable'
     * @param stretch 0 means that the spring is at it origin, 1 means that it is at its destination
     * @param springs tag for the springs on the current movement
     * @return returns the handle in the current position
     */
    public CElement showSpring(double x, double y, double springOriginX, double springOriginY, int numberOfLoops, double offset,
	    Color handleColor,HandleShape handleShape,  boolean handle, double stretch,CExtensionalTag springs)
    {
	// Uses the default handle radius.
	return showSpring(x, y, springOriginX, springOriginY,numberOfLoops, offset, handleColor, 
		DwellAndSpring.SPRING_HANDLE_RADIUS,handleShape, handle, stretch,springs);
    }
    

    /**
     * creates a spring in the overlay
     * @param x position of the spring
     * @param y position of the spring
     * @param springOriginX position of the spring origin
     * @param springOriginY position of the spring origin
     * @param numberOfLoops number of loops of the spring. -1 for adaptive (depend on the length from the current position to the origin)
     * @param offset % offset of the spring. 1 (inverted to -1) means that the spring origin is the origin of the move, -1 mean that it is the destination
     * @param handleColor color of the handle on the current position
     * @param handleRadius radius of the handle
     * @param handleShape shape of the handle (circle or rectangle)
     * @param handle if the handle on the current position is 'actionable'
     * @param stretch 0 means that the spring is at it origin, 1 means that it is at its destination
     * @param springs tag for the springs
     * @return returns the handle in the current position
     */
    public CElement showSpring(double x, double y, double springOriginX, double springOriginY, int numberOfLoops, double offset,
	    Color handleColor,int handleRadius, HandleShape handleShape, boolean handle, double stretch,CExtensionalTag springs)
    {
	double d = Math.sqrt((x-springOriginX) * (x-springOriginX) + (y-springOriginY) * (y-springOriginY));

	double springLength = d;
	//if numberOfLoops ==-1, set it to an adaptive loop length
	int nLoops=numberOfLoops == -1 ? (int) (springLength / DwellAndSpring.SPRING_LOOP_LENGTH) : numberOfLoops;
	    
	//the shrunk factor of the spring
	double s=stretch;
	
	//offset 
	if(offset>0)
	    s*=(1-offset/springLength);//s between 0 and 1-offset

	springLength *= s;

	if (d > DwellAndSpring.MIN_MOVEMENT_DISTANCE && nLoops !=0 ) {
	    // acos only gives angles from 0 to pi, so the sign is set below from the y direction. d is
	    // non-zero here because of the distance guard.
	    double alpha = Math.acos((x-springOriginX)/d);
	    int originSpringRadius = 10;
	    int endSpringRadius = 10;
	    Spring spring = new Spring(this, springLength, nLoops, DwellAndSpring.SPRING_POINTS_PER_LOOP,
		    originSpringRadius, endSpringRadius);
	    
	    //draws the spring 
	    spring.getShape().setFilled(false).setOutlinePaint(DwellAndSpring.SPRING_COLOR)
		    .setTransparencyOutline(0.5f).setAntialiased(true).setPickable(false);
	    spring.addTag(undoFeedforward);
	    spring.addTag(springs);
	    // The reference point (0, 0.5) is the middle of the spring's start edge. That point is
	    // pinned on the origin, so the rotation below turns the spring around the origin.
	    spring.getShape().setReferencePoint(0, 0.5).translateTo(springOriginX, springOriginY);
	    
	    if (y < springOriginY)alpha = -alpha;
	    
	    spring.getShape().rotateBy(alpha);
	    
	    
	    //draw the handle in front of the spring
	    CElement springHandle=null;
		if(handleShape==HandleShape.CIRCLE)
		{
		    springHandle = newEllipse(0, 0, 2*handleRadius, 2*handleRadius);
		}else{
		       springHandle = newRectangle(0, 0, 2*handleRadius, 2*handleRadius);
		    }
	    // The handle goes on the spring's end point and is raised above the spring. The small
	    // spring-coloured dot goes on the start point, at the origin.
	    Point2D endSpringPoint =  spring.getEndPoint();
	    springHandle.setFillPaint(handleColor).setAntialiased(true).setOutlined(true);
	    springHandle.setReferencePoint(0.5, 0.5).translateTo(endSpringPoint.getX(), endSpringPoint.getY());
	    springHandle.aboveAll();
	    springHandle.setPickable(handle);
	    springHandle.addTag(undoFeedforward).addTag(springs);
		    
	    //draws the handle at the extremity of the spring
	    Point2D startSpringPoint = spring.getStartPoint();
	    CEllipse endHandle = newEllipse(0, 0, DwellAndSpring.SPRING_LAST_HANDLE_RADIUS, DwellAndSpring.SPRING_LAST_HANDLE_RADIUS);
	    endHandle.setFillPaint(DwellAndSpring.SPRING_COLOR).setOutlinePaint(DwellAndSpring.SPRING_COLOR).setAntialiased(true)
		    .setOutlined(true);
	    endHandle.setReferencePoint(0.5, 0.5).translateTo(startSpringPoint.getX(), startSpringPoint.getY());
	    endHandle.aboveAll();
	    endHandle.setPickable(false);
	    endHandle.addTag(undoFeedforward).addTag(springs);

	    return springHandle;
	  
	} else
	{
	    // If the distance is too small or there are no loops, the handle sits on the origin. A
	    // plain segment joins it to (x, y), where the small spring-coloured dot is drawn.
	    CElement springHandle=null;
	    if(handleShape==HandleShape.CIRCLE)
	    {
		springHandle= newEllipse(0, 0, 2*handleRadius, 2*handleRadius);
	    }else{
		   springHandle = newRectangle(0, 0, 2*handleRadius, 2*handleRadius);
	       }

		Point2D endSpringPoint =new Point2D.Double(springOriginX,springOriginY);
	    springHandle.setFillPaint(handleColor).setAntialiased(true).setOutlined(true);
	    springHandle.setReferencePoint(0.5, 0.5).translateTo(endSpringPoint.getX(), endSpringPoint.getY());
	    springHandle.aboveAll();
	    springHandle.setPickable(handle);
	    springHandle.addTag(undoFeedforward).addTag(springs);
		
	    newSegment(x,y, springOriginX, springOriginY).setAntialiased(true).setPickable(false).aboveAll().addTag(undoFeedforward).addTag(springs);
	    
	    CEllipse endHandle = newEllipse(0, 0, DwellAndSpring.SPRING_LAST_HANDLE_RADIUS, DwellAndSpring.SPRING_LAST_HANDLE_RADIUS);
	    endHandle.setFillPaint(DwellAndSpring.SPRING_COLOR).setOutlinePaint(DwellAndSpring.SPRING_COLOR).setAntialiased(true)
		    .setOutlined(true);
	    endHandle.setReferencePoint(0.5, 0.5).translateTo(x, y);
	    endHandle.aboveAll();
	    endHandle.setPickable(false);
	    endHandle.addTag(undoFeedforward).addTag(springs);
	    return springHandle;
	}

    }

    /**
     * Shows a spring in a continuous interaction;
     * when the group is moving, the spring will show where the corresponding undo handle will stand if the user were do dwell
     * @param cleanUndoFeedForward tells if the springs must be removed before creating new ones
     * @param offset % offset of the spring. 1 (inverted to -1) means that the spring origin is the origin of the move, -1 mean that it is the destination
     * @param handleColor color of the handles
     * @param handleShape handle shape of the handle (circle or rectangle)
     * @param mouseOnScreen handle of the mouse position 
     * @param applicationHistory original
     * @param group layout object that will be selected, there is always at least one object in the group
     * @param refObject if not null, than the system will provide undo feedforward for that refObject (when the user enumerates the object)
     * @param deltas list of trajectories
     * @param stretch fraction of the dwell gone 
     * @return the handle undo
     */
    public CElement showSpringFeedForward(boolean cleanUndoFeedForward, int offset, Color handleColor, HandleShape handleShape, Point mouseOnScreen, 
	    ApplicationHistory applicationHistory, Group group, Group refObject, ArrayList<TimedPoint> deltas, double stretch,
	    CExtensionalTag springs, boolean globalBoundingBox)
    {
	//if we clear we destroy unpreviewed shapes
	if(cleanUndoFeedForward)
	    removeShapes(getUndoFeedforward());
	
	CElement springHandle=null;
	// A reference object, when given, replaces the whole group as the source of the bounds and
	// centre.
	Rectangle bounds= refObject != null ? applicationHistory.getApplication().getBounds(refObject)
		: applicationHistory.getApplication().getBounds(group);
	
	
	
	Point topLeft=new Point(bounds.x,bounds.y);
	int dx=0,dy=0;

	if(mouseOnScreen!=null)
	{
	    // These offsets are computed while topLeft is still in screen coordinates, matching
	    // mouseOnScreen. They must come before convertPointFromScreen below, or the two points
	    // would be in different spaces.
	    dx=(mouseOnScreen.x-(topLeft.x+bounds.width/2));
	    dy=(mouseOnScreen.y-(topLeft.y+bounds.height/2));
	}

	SwingUtilities.convertPointFromScreen(topLeft, this);
	
	
	int offsetBB = 10;
	if(globalBoundingBox)
	{
	    newRectangle(topLeft.x - offsetBB, topLeft.y - offsetBB, bounds.width + 2 * offsetBB, bounds.height + 2 * offsetBB).setFilled(false)
	    	.setPickable(false).setAntialiased(true).setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_2).setTransparencyOutline(0.5f)
		    .setStroke(OUTLINE_STROKE_FEEDFORWARD_2).addTag(getUndoFeedforward());
	    	
	    newRectangle(topLeft.x - offsetBB, topLeft.y - offsetBB, bounds.width + 2 * offsetBB, bounds.height + 2 * offsetBB).setFilled(false)
		    .setPickable(false).setAntialiased(true).setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_1).setTransparencyOutline(0.5f)
		    .setStroke(OUTLINE_STROKE_FEEDFORWARD_1).addTag(getUndoFeedforward());
	}	

	for (Iterator<String> iterator = group.iterator(); iterator.hasNext();) {
	    String object = iterator.next();
	    Group singleton=applicationHistory.getGroup(object);
	    if(singleton==null)//string is actually an object
	    {
		singleton=new Group();
		singleton.add(object);
	    }
	    Rectangle boundsSingleton = applicationHistory.getApplication().getBounds(singleton);
	    Point topLeftSingleton = new Point(boundsSingleton.x, boundsSingleton.y);
	    SwingUtilities.convertPointFromScreen(topLeftSingleton, this);
	    
	    // These are tagged with springs and sent below all shapes, so they sit behind the springs
	    // and handles drawn next.
	    newRectangle(topLeftSingleton.x-offsetBB, topLeftSingleton.y-offsetBB, boundsSingleton.width+2*offsetBB, boundsSingleton.height+2*offsetBB).setFillPaint(SELECTION_COLOR).setOutlined(false)
		    .setTransparencyFill(0.4f).setPickable(false).setAntialiased(true).addTag(getUndoFeedforward()).addTag(springs).belowAll();
	    
	    newRectangle(topLeftSingleton.x-offsetBB, topLeftSingleton.y-offsetBB, boundsSingleton.width+2*offsetBB, boundsSingleton.height+2*offsetBB).setFilled(false).setPickable(false).setAntialiased(true)
		    .setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_2).setTransparencyOutline(0.5f)
		    .setStroke(OUTLINE_STROKE_FEEDFORWARD_2).addTag(getUndoFeedforward()).addTag(springs).belowAll();
	    
	    newRectangle(topLeftSingleton.x-offsetBB, topLeftSingleton.y-offsetBB, boundsSingleton.width+2*offsetBB, boundsSingleton.height+2*offsetBB).setFilled(false).setPickable(false).setAntialiased(true)
	    	.setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_1).setTransparencyOutline(0.5f)
		    .setStroke(OUTLINE_STROKE_FEEDFORWARD_1).addTag(getUndoFeedforward()).addTag(springs).belowAll();
	}
	
	//calculates the origin of the movement
	Point center=new Point(topLeft.x+bounds.width/2,topLeft.y+bounds.height/2);
	double overallLength = 0;
	for (Iterator<TimedPoint> iterator = deltas.iterator(); iterator.hasNext();) {
	    
	    Point point = iterator.next();	
	    overallLength += Math.sqrt(point.x * point.x + point.y * point.y);
	}
	
	// This is the part of the path, counted from the current position backwards, that gets no
	// spring. For example, with an overall length of 200 and stretch 0.25, 150 stays hidden.
	double invisibleLength = (overallLength - overallLength * stretch);
	
	double lgth = 0;
	center.setLocation(topLeft.x+bounds.width/2,topLeft.y+bounds.height/2);
	center.x+=dx;
	center.y+=dy;
	
	boolean first=true;
	//creates the spring given the list of secondary objects
	for (Iterator<TimedPoint> iterator = deltas.iterator(); iterator.hasNext();) {
	    
	    Point point = new Point(iterator.next());
	    // Only the first delta is extended by the mouse offset, so its segment still ends where it
	    // would without the offset: (center + d) - (point + d) = center - point. This lets the
	    // path start at the pointer while keeping the rest of the trajectory in place.
	    if(first)
	    {
		point = new Point(point.x + dx, point.y + dy);
	    }
	    
	    newSegment(center.x,center.y, center.x - point.x , center.y - point.y)
		    .setFilled(false).setPickable(false).setAntialiased(true).setOutlinePaint(OUTLINE_COLOR_FEEDFORWARD_2)
		    .setTransparencyOutline(0.5f).setStroke(OUTLINE_STROKE_FEEDFORWARD_2)
		    .addTag(getUndoFeedforward()).addTag(springs);
		    
	    double length =  Math.sqrt((point.x) * (point.x) + (point.y) * (point.y));
	    double s = 0;
	    
	    // A segment gets a spring only once the running length passes the hidden part. s is the
	    // visible fraction of that segment. For example, with 150 hidden and two segments of 100,
	    // the first is skipped and the second gets s = 50/100 = 0.5. Later segments give l >
	    // length, so s = 1.
	    if (lgth + length >= invisibleLength) {
		double l = (lgth + length) - invisibleLength;
		if (l > length)
		    s = 1;
		else
		    s = l / length;
		
		// Only the first delta gets the pickable primary handle, and it is the one returned. It
		// stays null when deltas is empty or the first segment lies wholly in the hidden part.
		if (first) {
		    springHandle = showSpring(center.x, center.y, center.x - point.x, center.y - point.y, -1, offset,
			    handleColor,handleShape, true, s, springs);
		    
		} else
	        showSpring(center.x, center.y, center.x - point.x, center.y - point.y, -1,-1,
	    		DwellAndSpring.SPRING_SECONDARY_HANDLE_COLOR, DwellAndSpring.SPRING_SECONDARY_HANDLE_RADIUS,
	    		handleShape, false, s, springs);
    	    }
	    lgth += length;
	    center.setLocation(center.x - point.x, center.y - point.y);
	    first=false;
	    
	}

	
	return springHandle;
    }
    

}
