package org.jalvivik.common.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.FloatMath;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The dynamic picker detector.
 */
public final class NailPickerDetector extends PickerDetector {
    /** Picker listener. */
    NailPickerHost listener;

    /** Action mode.  */
    ActionMode actionMode;

    /** Overlay container. */
    private RelativeLayout container;
    
    /** The nails. Maximum 25. */
    private NailView[] nails;
    
    /** X value. */
    float touchX;
    /** Y value. */
    float touchY;
    
    /** Corner farthest from the touch, clockwise from top left. */
    int corner;
    /** Orientation. 1 when the container is wider than tall. */
    int orientation;
    /** Container width. */
    private int containerWidth;
    /** Container height. */
    private int containerHeight;
    
    /** The view paint. */
    Paint paint;

    /** The padding. */
    private Rect padding;
    
    /** if dismissed. */
    private boolean dismissed;
    
    /** The data table. */
    private String[][] texts;
    
    /** Dimensions obtained. */
    private boolean sized = false;
    
    /** The minimum distance between picks. */
    int minDistance = 1000000;
    /** Selection distance threshold. */
    int threshold;
    /** Time. */
    Time time = new Time();
    /** Current selection index. */
    private int selectedIndex = -1;
    /** Time of the current selection. */
    private long selectedSince = 0;
    /** If action was finished. */
    boolean actionFinished = false;
    
    /** Call back code. */
    private ActionMode.Callback actionCallback = new NailPickerCallback(this);
    
    /**
     * The DPD nail view.
     */
    public class NailView extends View {
	/** Text. */
	private String label;
	/** Text size. */
	private int textSize;
	
	/** Coordinates. */
	protected int centerX, centerY;
	/** Row. */	
	int row;
	/** Column. */	
	int column;

	public NailView(Context context) {
	    super(context);
	}

	/**
	 * Listener callback called when a nail is selected.
	 */
	public void onSelected() {	    
	}

	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
	    // The label starts half a text size in from the left edge, with its baseline three
	    // quarters down.
	    canvas.drawText(label, textSize / 2,
		    textSize * 0.75F, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Always reports 0x0; the visible bounds come only from the explicit layout() calls in
	    // setUp and setNull.
	    setMeasuredDimension(0, 0);
	}

	/**
	 * Removes the nail from the display.
	 */
	public void setNull() {
	    layout(0, 0, 0, 0);
	    // A centerX of 0 marks the nail as unused; onPointerMove stops scanning at the first such
	    // nail.
	    centerX = centerY = 0;
	}

	/**
	 * Sets the nail to the DPD location with the given parameters.
	 * 
	 * @param name
	 *            the text
	 * @param size
	 *            the size
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param rw
	 *            the row
	 * @param col
	 *            the column
	 */
	public void setUp(String name, int size, int x, int y,
		int rw, int col) {
	    label = name;
	    textSize = size;
	    row = rw;
	    column = col;
	    centerX = x;
	    centerY = y;	
	    
	    // A square of side size centred on (x, y): size 40 at (100, 200) spans 80,180 to 120,220.
	    int hs = size / 2;

	    layout(x - hs, y - hs, hs + x, hs + y);
	    // The paint is shared by every nail, so the text size set last applies to all of them when
	    // drawn.
	    paint.setTextSize(size * 0.9F);
	    invalidate();
	}
    }

    public NailPickerDetector(Activity act, NailPickerHost lst,
	    ViewGroup parent) {
	super(act);
	listener = lst;
	container = new RelativeLayout(act);
	parent.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT);
	// Starts invisible; fadeIn and fadeOut animate the alpha between 0 and 0.9.
	container.setAlpha(0.0F);
	container.setBackgroundColor(Color.argb(175, 0, 0, 0));
	paint = listener.createNailTextPaint();

	// A fixed pool of 25 nails is added once and reused, so showPicker must not lay out more than
	// 25 texts in total.
	nails = new NailView[25];
	for (int i = 0; i < 25; i++) {
	    nails[i] = new NailView(getActivity());
	    container.addView(nails[i]);
	}	
	
	// A pointer selects a nail only within 72 dp of its centre.
	threshold = dpToPx(36 * 2);
    }

    /**
     * Calculates distance between two points using Pythagorean theorem.
     * 
     * @param x1
     *            point 1 coordinate
     * @param y1
     *            point 1 coordinate
     * @param x2
     *            point 2 coordinate
     * @param y2
     *            point 2 coordinate
     * @return the distance
     */
    private int distance(float x1, float y1, float x2, float y2) {
	// The distance is truncated to whole pixels.
	return (int) FloatMath.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
		* (y1 - y2));
    }

    /**
     * Stores the point the touch snaps back to.
     * 
     * @param x
     *            x coordinate
     * @param y
     *            y coordinate
     */
    @Override
    public void setAnchor(float x, float y) {
	touchX = x;
	touchY = y;
    }

    /**
     * Set the picker's offset and size.
     * 
     * @param rect
     *            the size rectangle
     */
    public void setTriggerRect(Rect rect) {
	bounds = rect;
    }
    
    /**
     * Fade it out
     */
    private void fadeOut() {
	ObjectAnimator oan = ObjectAnimator.ofFloat(container, "alpha", new float[] { 0.9F, 0.0F });
	oan.setDuration(250);
	oan.start();
    }
    
    /**
     * Get nail x coordinate based on our x coordinate.
     * 
     * @param x
     *            x coordinate
     * @param y
     *            y coordinate
     * @return the correct x coordinate
     */
    int nailX(int x, int y) {
	// Corners 1 and 2 lie on the right, so x is measured from the left padding; for 0 and 3 it is
	// mirrored from the right edge. With orientation 1 the axes are swapped and y supplies the
	// horizontal position.
	if (orientation == 0) {
	    if (corner == 2 || corner == 1) {
		return padding.left + x;
	    }
	    if (corner == 0 || corner == 3) {
		return containerWidth - x - padding.right;
	    }
	}

	if (orientation == 1) {
	    if (corner == 2 || corner == 1) {
		return padding.left + y;
	    } 
	    if (corner == 0 || corner == 3) {
		return containerWidth - padding.right - y;
	    }
	}

	// Reached only when orientation or corner is outside the values above.
	return 0;
    }
    
    /**
     * Get nail y coordinate based on our coordinates.
     * 
     * @param x
     *            x coordinate
     * @param y
     *            y coordinate
     * @return the correct y coordinate
     */
    int nailY(int x, int y) {
	// Corners 2 and 3 lie at the bottom, so y is measured from the top padding; for 0 and 1 it is
	// mirrored from the bottom. With orientation 1, x supplies the vertical position.
	if (orientation == 1) {
	    if (corner == 2 || corner == 3) {
		return padding.top + x;
	    }
	    if (corner == 0 || corner == 1) {
		return containerHeight - x - padding.bottom;
	    }
	}
	if (orientation == 0) {
	    if (corner == 2 || corner == 3) {
		return padding.top + y;
	    }
	    if (corner == 1 || corner == 0) {
		return containerHeight - padding.bottom - y;
	    }
	}

	return 0;
    }
    
    /**
     * Sets the padding. Can also be thought of as the gutter.
     * 
     * @param pad
     *            the padding rectangle
     */
    public void setPickerMargins(Rect pad) {
	padding = pad;
    }
    
    /**
     * Mirror index for properly reading nail directions.
     * 
     * @param i
     *            index
     * @param m
     *            maximum
     * 
     * @return mirroredIndex
     */
    int mirrorIndex(int i, int m) {
	// Reverses the order when the layout is flipped, so labels still read in order: index 0 of 5
	// becomes 4.
	int index = i;
	if (orientation == 0) {
	    if (corner == 2 || corner == 3) {
		index = m - i - 1;
	    }
	} else {
	    if (corner == 1 || corner == 0) {
		index = m - i - 1;
	    }
	}
	
	return index;
    }	
    
    /** 
     * Touched event.
     */
    @Override
    public boolean onPointerMove() {
	boolean ret = false;
	
	// A pointer within 3 px of any container edge counts as leaving, and any active selection is
	// cancelled.
	if (pointerX < 3
		|| pointerY < 3
		|| containerHeight - pointerY < 3
		|| containerWidth - pointerX < 3) {
	    if (selectedIndex != -1) {
		onCancel();
		ret = true;
	    }
	    return ret;
	}

	int dist = 100000;
	int row = 10;
	int index = 0;

	for (int i = 0; i < nails.length && nails[i].centerX != 0; i++) {
	    int camparison = distance(nails[i].centerX, nails[i].centerY,
		    pointerX, pointerY);
	    // Distance is weighted by row + 0.5, which favours inner rows. A row 0 nail at 90 px (45)
	    // beats a row 1 nail at 40 px (60). The starting row of 10 and distance of 100000 let the
	    // first nail always win.
	    if (camparison * (nails[i].row + 0.5) < dist * (row + 0.5)) {
		row = nails[i].row;
		dist = camparison;
		index = i;
	    }
	}

	// The first hit starts timing. Switching nails sets the time to 0, so the next move on the new
	// nail passes the 100 ms check at once. Staying on a nail past 100 ms notifies the listener
	// again on every later move.
	if (dist < threshold) {
	    if (selectedIndex == -1) {
		selectedIndex = index;
		selectedSince = eventTime;
	    } else if (selectedIndex != index) {
		selectedIndex = index;
		selectedSince = 0;
	    } else if (selectedIndex == index) {
		if ((eventTime - selectedSince) > 100) {
		    listener.onNailSelected(nails[index].row,
			    nails[index].column);
		    nails[index].onSelected();
		}
	    }
	    return true;
	} 

	if (selectedIndex != -1) {
	    selectedIndex = -1;
	    selectedSince = 0;
	}
	return true;
    }
    
    /**
     * Lays the nails out around the touch point and shows the picker.
     */
    @Override
    public void showPicker() {
	// A pointer within 5 dp vertically of the anchor snaps to the anchor.
	if (Math.abs(touchY - pointerY) < dpToPx(5)) {
	    pointerX = touchX;
	    pointerY = touchY;
	}
	listener.onNailPickStart(pointerX, pointerY);
	if (!dismissed) {
	    // The container size is read once and cached; later size changes are not picked up.
	    if (!sized) {
		containerWidth = container.getWidth();
		containerHeight = container.getHeight();
		sized = true;
	    }
	    actionMode = getActivity().startActionMode(actionCallback);
	}
	texts = listener.getDpdNailTexts();
    
	// Pick the corner farthest from the touch point.
	int[] cornerDists = new int[] {
		distance(pointerX, pointerY, padding.left, padding.top),
		distance(pointerX, pointerY, containerWidth - padding.right,
			padding.top),
		distance(pointerX, pointerY, containerWidth - padding.right,
			containerHeight - padding.bottom),
		distance(pointerX, pointerY, padding.left, containerHeight
			- padding.bottom) };
    
	// Starts from the previous corner, and the strict comparison keeps the earlier corner on a
	// tie.
	for (int i = 0; i < cornerDists.length; i++) {
	    if (cornerDists[i] > cornerDists[corner]) {
		corner = i;
	    }
	}
    
	int shortDistance = containerWidth - padding.left
		- padding.right;
	int longDistance = containerHeight - padding.bottom
		- padding.top;
    
	// The layout is computed with the short side as the horizontal axis. Wide containers set
	// orientation 1, which swaps the axes, and nailX and nailY swap them back.
	if (shortDistance > longDistance) {
	    orientation = 1;
	    shortDistance = containerHeight - padding.bottom
		    - padding.top;
	    longDistance = containerWidth - padding.left - padding.right;
	} else {
	    orientation = 0;
	}

	int currentNailIndex = 0;
	for (int i = 0; i < texts.length; i++) {
	    Rect currentRect;
	    if (texts.length != 1) {
		// The gap per text row is the short side left after 48 dp per row and a 72 dp margin,
		// spread over the gaps, plus 48 dp, capped at 96 dp. At density 1 with 400 px and 3 rows:
		// (400-144-72)/2+48 = 140, capped to 96.
		int currentGapSpace = (shortDistance
			- texts.length * dpToPx(48) - dpToPx(72))
			/ (texts.length - 1) + dpToPx(48);
		if (currentGapSpace > dpToPx(96)) {
		    currentGapSpace = dpToPx(96);
		}
		// The Rect is used as four insets; top and right grow by one gap per row, moving each row
		// inward.
		currentRect = new Rect(dpToPx(24), dpToPx(24) + currentGapSpace * i, dpToPx(24)
			+ currentGapSpace * i, dpToPx(24));
	    } else {
		currentRect = new Rect(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(24));
	    }
    
	    int usedSpace = (shortDistance
		    - currentRect.left - currentRect.right);
	    // The path length is a quarter-circle arc of radius usedSpace (pi*r/2) plus the straight
	    // rest of the long side. angle below is the path length per step.
	    float radialLength = (float) Math.PI * usedSpace / 2.0F
		    + (longDistance - currentRect.top - currentRect.bottom
		    - usedSpace);
    
	    float angle;
	    int spareEnds;
	    float lastArcIndex;
    
	    spareEnds = 0;	    
	    // Rows with fewer than 4 texts, or a single row of at most 2, get a spare step at each end
	    // instead of touching both ends of the path.
	    if (texts[i].length < 4 && texts.length > 1) {
		spareEnds = 1;
    	    }
    
	    if (texts.length == 1) {
		if (texts[0].length <= 2) {
		    spareEnds = 1;
		}
	    }
    
	    if (spareEnds == 1) {
		angle = radialLength / (texts[i].length + 1);
		// The last index whose position still falls on the arc; later indices go on the straight
		// part.
		lastArcIndex = (float) Math.PI * usedSpace / angle / 2.0F - 1.0F;
	    } else {
		angle = radialLength / (texts[i].length - 1);
		lastArcIndex = (float) Math.PI * usedSpace / angle / 2.0F;
	    }
    
	    for (int ii = 0; ii < texts[i].length; ii++) {
	
		int x;
		int y;

		if (spareEnds == 1) {
		    if (ii <= lastArcIndex) {	
			// Arc length divided by radius gives the angle in radians.
			x = (int) (FloatMath.sin((ii + 1)
				* angle / usedSpace) * usedSpace)
				+ currentRect.left;		
			y = (int) (FloatMath.cos((ii + 1)
				* angle / usedSpace) * usedSpace)
				+ longDistance
				- currentRect.top
				- usedSpace;
		    } else {
			// On the straight part x stays at the right inset and y counts back from the far end.
			x = shortDistance - currentRect.right;
			y = (int) (currentRect.bottom
				+ (texts[i].length - ii)
				* angle);
		    }
		} else {
		    if (ii <= lastArcIndex) {
			x = (int) (FloatMath.sin(ii * angle
				/ usedSpace) * usedSpace)
				+ currentRect.left;
			y = (int) (FloatMath.cos(ii * angle
				/ usedSpace) * usedSpace)
				+ longDistance
				- currentRect.top
				- usedSpace;
		    } else {
			x = shortDistance - currentRect.right;
			y = (int) (currentRect.bottom
				+ (texts[i].length - ii - 1)
				* angle);
		    }		    
		}
		// The mirrored index is used for both the label and the stored column, so the listener
		// receives the text's own position.
		nails[currentNailIndex].setUp(texts[i][mirrorIndex(ii, texts[i].length)], dpToPx(40),
			nailX(x, y), nailY(x, y), i, mirrorIndex(ii, texts[i].length));

		// Tracks the smallest gap between consecutive nails.
		if (currentNailIndex != 0) {
		    int camparison = distance(nails[currentNailIndex].centerX,
			    nails[currentNailIndex].centerY,
			    nails[currentNailIndex - 1].centerX,
			    nails[currentNailIndex - 1].centerY);
		    if (camparison < minDistance) {
			minDistance = camparison;
		    }
		}
		currentNailIndex++;
	    }	    
	}
	
	// Halves the smallest gap and caps it at 36 dp.
	minDistance /= 2;
	if (dpToPx(36) < minDistance) {
	    minDistance = dpToPx(36);
	}

	fadeIn();
    }
    
    /** 
     * When dpd dismiss is called
     */
    @Override
    public void onDismiss() {
	// Cleared so the next showPicker starts an action mode again.
	dismissed = false;
	// Skips finishing when the action mode is already finished.
	if (!actionFinished && actionMode != null) {
	    actionMode.finish();
	}
	actionFinished = false;
	fadeOut();
	for (NailView nail : nails) {
	    nail.setNull();
	}
	selectedIndex = -1;
	selectedSince = 0;
	minDistance = 100000;
	listener.cancelNailPick();
    }
    
    /** 
     * When detector is lost
     */
    @Override
    public void onCancel() {
	fadeOut();
	selectedIndex = -1;
	selectedSince = 0;
	minDistance = 100000;
	for (NailView nail : nails) {
	    nail.setNull();
	}
	// When the listener says not to finish, the action mode stays open, and dismissed keeps
	// showPicker from starting another.
	if (listener.onNailPickRelease()) {
	    actionMode.finish();
	    dismissed = false;
	} else {
	    dismissed = true;
	}
    }
    
    /**
     * Fades it in
     */
    public void fadeIn() {
	ObjectAnimator oan = ObjectAnimator.ofFloat(container, "alpha", new float[] { 0.0F, 0.9F });
	oan.setDuration(150);
	oan.start();
    }
}
