/*
 * A view that, on its first real size change, fits a grid of square cells to its area and shrinks
 * its bounds to the grid, centred. It then seeds random live cells and draws each live cell as a
 * translucent drawable. wrapColumn and wrapRow map an index one step past an edge to the opposite
 * side. onTouchEvent records where a touch was lifted, and onClick turns that point into a
 * selected cell, which onDraw paints with the other drawable. Cell size and background must be set
 * before the first size change to affect the grid.
 */
package org.jalvivik.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

import org.jalvivik.cppfree.R;

/**
 * Game of life view
 */
public class GameOfLife extends View implements View.OnClickListener {
	// Board is of size (columns x rows).
	private int width, height, columns;
	int rows;

	// Backing arrays are of size (arrayColumns x rows).
	int arrayColumns;
	/**
	 * Indexed [column][row]; cells is read by onDraw and seeded in onSizeChanged.
	 */
	boolean[][] cells, nextCells;
	/**
	 * After onSizeChanged these point to the same arrays as cells and nextCells.
	 */
	boolean[][] cellsAlias, nextCellsAlias;

	private float touchX, touchY;

	/**
	 * When true, rows are set equal to columns whatever the height.
	 */
	private boolean square = false;
	boolean debugMode = false;
	/**
	 * 12 dp, turned into pixels in init.
	 */
	private int cellSize = 12;
	/** Rounding offset. */
	float roundingOffset = 0.5f;

	/**
	 * This must be declared before random, whose initializer calls currentTimeMillis and would
	 * otherwise find time still null.
	 */
	private Time time = new Time();
	private float density;

	/** Number generator. */
	Random random = new Random(currentTimeMillis());
	private boolean firstLayout = true;
	private Paint paint = new Paint();
	private Drawable background = null;
	private boolean initialized = false;
	private Drawable cellDrawable;
	private Drawable deadCellDrawable;

	int[][] neighborOffsets = new int[8][2];

	public GameOfLife(Context context) {
		super(context);
		init();
	}

	public GameOfLife(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameOfLife(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	final int wrapColumn(int x) {
		// Handles only one step out of range: with 30 columns, -1 gives 29 and 30 gives 0.
		if (x == -1) {
			return columns - 1;
		}
		if (x == columns || x == arrayColumns) {
			return 0;
		}
		return x;
	}

	final int wrapRow(int y) {
		if (y == -1) {
			return rows - 1;
		}
		if (y == rows) {
			return 0;
		}
		return y;
	}

	/**
	 * Initializes view.
	 */
	private void init() {
		density = getContext().getResources().getDisplayMetrics().density;
		// The compound assignment truncates back to int: at density 1.5, 12 becomes 18 px.
		cellSize *= density;
		paint.setColor(0x22000000);
		paint.setStyle(Paint.Style.FILL);
		cellDrawable = getContext().getResources().getDrawable(
				R.drawable.chip_background);
		// An alpha of 150 out of 255 makes live cells partly see-through.
		cellDrawable.setAlpha(150);
		deadCellDrawable = getContext().getResources().getDrawable(
				R.drawable.chip_background_invalid);
		deadCellDrawable.setAlpha(150);

		setSoundEffectsEnabled(false);
		setOnClickListener(this);
	}

	/**
	 * Converts dp to px.
	 * 
	 * @param dp
	 *            density points
	 * @return pixels
	 */
	public int dpToPx(int dp) {
		// Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Gets the current time in milliseconds.
	 * 
	 * @return the current time
	 */
	public long currentTimeMillis() {
		time.setToNow();
		return time.toMillis(false);
	}

	/**
	 * Starts far off the grid, so no cell is highlighted until a click.
	 */
	int selectedX = -10000;
	int selectedY = -100000;

	@Override
	public void onClick(View v) {
		// Integer division maps the last lift point to a cell: touchX 50 with cellSize 24 gives
		// column 2.
		selectedX = (int) (touchX / cellSize);
		selectedY = (int) (touchY / cellSize);
	}

	Rect cellRect = new Rect();

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null) {
			background.draw(canvas);
		}
		// columns is 0 until onSizeChanged runs, so these loops never read the still-null cells
		// before then.
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				if (cells[col][row]) {
					cellRect.left = col * cellSize;
					cellRect.top = row * cellSize;
					cellRect.right = (col + 1) * cellSize;
					cellRect.bottom = (row + 1) * cellSize;

					if (col == selectedX && row == selectedY) {
						deadCellDrawable.setBounds(cellRect);
						deadCellDrawable.draw(canvas);
					} else {
						cellDrawable.setBounds(cellRect);
						cellDrawable.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only sizes seen while firstLayout is still true are handled, which includes the change
		// caused by layout() below.
		if (!firstLayout) {
			return;
		}
		width = getWidth();
		height = getHeight();
		// Integer division comes first, then 0.5 is added and the sum truncated: 300 px at 24 px
		// per cell gives 12 columns.
		columns = (int) (width / cellSize + roundingOffset);
		if (this.square) {
			rows = columns;
		} else {
			rows = (int) (height / cellSize + roundingOffset);
		}

		int centerX = (int) ((getLeft() + getRight() + 0.5f) / 2.0f);
		// Half the grid's pixel size: 12 cells of 24 px is 288, so this is 144.
		int halfWidth = (int) ((columns * cellSize + 0.5f) / 2.0f);

		int centerY = (int) ((getTop() + getBottom() + 0.5f) / 2.0f);
		int halfHeight = (int) ((rows * cellSize + 0.5f) / 2.0f);

		// Widths of 10 or less leave firstLayout true so a later size change retries. Otherwise
		// the view is laid out as a grid-sized box around its old centre, so cells fill it
		// exactly.
		if (firstLayout && w > 10) {
			firstLayout = false;
			layout(centerX - halfWidth,
					centerY - halfHeight,
					centerX + halfWidth,
					centerY + halfHeight);
			setBottom(centerY + halfHeight);
		}

		// Read again after the relayout, so the background matches the final bounds.
		width = getWidth();
		height = getHeight();

		if (background != null) {
			background.setBounds(0, 0, width, height);
		}

		// Here arrayColumns equals columns, so both edge tests in wrapColumn agree.
		arrayColumns = columns;
		cellsAlias = cells = new boolean[arrayColumns][rows];
		nextCellsAlias = nextCells = new boolean[arrayColumns][rows];

		// Randomly create life

		int size = columns * rows / 10;
		// Seeds between size and 2*size-1 random cells, where size is a tenth of the board;
		// repeated picks hit the same cell. A board of fewer than 10 cells starts empty.
		int count = size > 0 ? random.nextInt(size) + size : 0;
		for (int n = 0; n < count; n++) {
			// A cell picked twice is simply set again, so fewer distinct cells may end up alive
			// than count.
			cells[random.nextInt(columns)][random.nextInt(rows)] = true;
		}

		// A later handled size change reallocates and reseeds the arrays but does not start a
		// second stepper.
		if (!initialized) {
			initialized = true;
			new LifeStepper(this).run();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift point is kept; onClick, which super fires after the lift, reads it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	public long delayMillis = 300;

	/**
	 * Bounds are only set in onSizeChanged, so a background given after the first layout keeps
	 * whatever bounds it already had.
	 */
	public void setBack(Drawable background) {
		this.background = background;
	}

	public void setColor(int color) {
		this.paint.setColor(color);
	}

	/**
	 * Replaces the 12 dp default. The grid's column and row counts only change if this is called
	 * before the first onSizeChanged, while onDraw and onClick use the new size straight away.
	 */
	public void setSizeInDp(int size) {
		this.cellSize = dpToPx(size);
	}
}
