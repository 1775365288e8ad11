/*
 * Fills the view's neighbour table once in the constructor; each run then computes the next
 * generation into a second buffer, swaps the two buffers, repaints and posts itself again.
 */
package org.jalvivik.common.view;

/**
 * Steps the game of life board one generation at a time, every delayMillis.
 */
class LifeStepper implements Runnable {
	private final GameOfLife view;

	LifeStepper(GameOfLife view) {
		this.view = view;
		// Stores the eight (dx, dy) offsets around a cell, skipping (0, 0), so neighborOffsets
		// needs at least eight rows.
		int n = 0;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					view.neighborOffsets[n][0] = dx;
					view.neighborOffsets[n++][1] = dy;
				}
			}
		}
	}

	@Override
	public void run() {
		GameOfLife v = view;
		for (int col = 0; col < v.arrayColumns; col++) {
			for (int row = 0; row < v.rows; row++) {
				int alive = 0;
				for (int[] offset : v.neighborOffsets) {
					// Reads only the current buffer, so every cell sees the same old generation.
					if (v.cells[v.wrapColumn(col + offset[0])][v.wrapRow(row + offset[1])]) {
						alive++;
					}
				}
				// Birth with three live neighbours, survival with two or three; a dead cell with
				// two stays dead.
				v.nextCells[col][row] = alive == 3 || (alive == 2 && v.cells[col][row]);
			}
		}
		// The old array becomes the next buffer, so no array is made per step; both alias fields
		// follow the swap.
		boolean[][] swap = v.cells;
		v.cellsAlias = v.cells = v.nextCells;
		v.nextCellsAlias = v.nextCells = swap;
		v.invalidate();
		v.postDelayed(this, v.delayMillis);
	}
}
