/*
 * Robolectric tests for three library views, GameOfLife, BasketLayout and NumberPickerPreference,
 * each placed in a fresh activity and laid out at a fixed 480 by 800 by the layout helper.
 * Time-driven behaviour is stepped by advancing the main looper clock, and results are checked on
 * the views' fields, on pixels drawn into a bitmap and in the default shared preferences.
 */
package org.jalvivik.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;

import org.jalvivik.common.preference.NumberPickerPreference;
import org.jalvivik.cppfree.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The library controls, used as the README examples use them (W1, W2, P2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryControlsTest {

	/** A host's settings screen. */
	public static class Settings extends PreferenceActivity {
	}

	private static void idle(long millis) {
		// Advances the main looper clock by millis and runs every task that falls due, such as a
		// game step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void layout(Activity activity) {
		// Measures exactly and lays out the whole window at 480 by 800, so sizes derived from the
		// view size are predictable.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	/**
	 * Cells come as column, row pairs; for example, board(life, 4, 5, 5, 5, 6, 5) marks (4,5),
	 * (5,5) and (6,5), and an odd count throws on cells[i + 1].
	 */
	private static boolean[][] board(GameOfLife life, int... cells) {
		boolean[][] board = new boolean[life.arrayColumns][life.rows];
		for (int i = 0; i < cells.length; i += 2) {
			board[cells[i]][cells[i + 1]] = true;
		}
		return board;
	}

	@Test
	public void gameOfLifeStepsTheBlinkerAndHighlightsATappedCell() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameOfLife life = new GameOfLife(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(life, new ViewGroup.LayoutParams(240, 240));
		layout(activity);
		// 240 px over 20 columns makes each cell 12 px wide.
		assertEquals(20, life.arrayColumns);
		for (boolean[] column : life.cells) {
			java.util.Arrays.fill(column, false);
		}
		// A vertical blinker in column 5, rows 4 to 6; one step turns it horizontal in row 5, and
		// the next step turns it back.
		life.cells[5][4] = life.cells[5][5] = life.cells[5][6] = true;
		idle(life.delayMillis);
		assertTrue(java.util.Arrays.deepEquals(board(life, 4, 5, 5, 5, 6, 5), life.cells));
		idle(life.delayMillis);
		assertTrue(java.util.Arrays.deepEquals(board(life, 5, 4, 5, 5, 5, 6), life.cells));
		// A blinker across the edge steps on the torus.
		life.cells = board(life, 19, 0, 0, 0, 1, 0);
		// The row of (19,0), (0,0) and (1,0) becomes column 0 at rows 19, 0 and 1, wrapping both
		// ways.
		idle(life.delayMillis);
		assertTrue(java.util.Arrays.deepEquals(board(life, 0, 19, 0, 0, 0, 1), life.cells));

		life.cells = board(life, 5, 4, 5, 5, 5, 6);
		long now = SystemClock.uptimeMillis();
		// (66,66) lies in cell (5,5), since 66 / 12 is 5.5.
		life.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 66, 66, 0));
		life.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 66, 66, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		life.draw(new Canvas(bitmap));
		// (66,54) lies in the live cell (5,4), which was not tapped.
		int tapped = bitmap.getPixel(66, 66), other = bitmap.getPixel(66, 54);
		assertTrue(Color.red(tapped) > Color.green(tapped));
		assertTrue(Color.green(other) > Color.red(other));
	}

	@Test
	public void gameOfLifeTooSmallForTenCellsStartsEmpty() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameOfLife life = new GameOfLife(activity, Robolectric.buildAttributeSet().build());
		// 36 px also gives 12 px cells, only 3 columns, fewer than ten.
		activity.setContentView(life, new ViewGroup.LayoutParams(36, 36));
		layout(activity);
		assertEquals(3, life.arrayColumns);
		// board with no pairs is all false, so the game begins with no live cell.
		assertTrue(java.util.Arrays.deepEquals(board(life), life.cells));
	}

	@Test
	public void basketLayoutWrapsRowsAtItsWidthWithCollapsedMargins() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BasketLayout basket = new BasketLayout(activity, Robolectric.buildAttributeSet().build());
		View[] chips = new View[5];
		for (int i = 0; i < chips.length; i++) {
			chips[i] = new View(activity);
			// Five chips 100 px wide with 10 px side margins in a 240 px basket: with the shared
			// margin collapsed, two take 10+100+10+100+10 = 230 px and a third would need 340.
			chips[i].setMinimumWidth(100);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 20);
			params.leftMargin = params.rightMargin = 10;
			chips[i].setLayoutParams(params);
		}
		basket.setChildren(chips);
		activity.setContentView(basket, new ViewGroup.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout(activity);
		// setChildren wraps the chips into row groups, so the basket's children are rows.
		assertEquals(3, basket.getChildCount());
		int[] rows = new int[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = ((ViewGroup) basket.getChildAt(i)).getChildCount();
		}
		assertEquals("[2, 2, 1]", java.util.Arrays.toString(rows));
		// Three rows of 20 px chips need at least 60 px.
		assertTrue(basket.getMeasuredHeight() >= 60);
	}

	@Test
	public void numberPickerPreferencePersistsThePickedValueAndShowsIt() {
		PreferenceActivity activity = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		// An unsaved "days" preference whose widget layout shows the value in the mapText view.
		screen.addPreference(new NumberPickerPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "days").addAttribute(android.R.attr.title, "Days")
				.addAttribute(android.R.attr.widgetLayout, "@layout/number_picker_value").build()));
		activity.setPreferenceScreen(screen);
		shadowOf(Looper.getMainLooper()).idle();
		layout(activity);
		ListView list = activity.getListView();
		// With nothing stored, the row shows 5.
		assertEquals("5", ((TextView) list.getChildAt(0).findViewById(R.id.mapText)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = dialog.findViewById(R.id.numberPicker);
		assertEquals(5, picker.getValue());
		assertEquals(30, picker.getMaxValue());
		picker.setValue(12);
		// The positive button stores the picked value; the next lines idle and lay out again so
		// the row shows it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		layout(activity);
		assertEquals(12, PreferenceManager.getDefaultSharedPreferences(activity).getInt("days", 0));
		assertEquals("12", ((TextView) list.getChildAt(0).findViewById(R.id.mapText)).getText().toString());
	}
}
