package unnamed;

/**
 * Formats a duration as hours and minutes, "H:MM", like the keypad that enters it.
 */
public class IntervalFormatter {
	public static String format(int milliseconds) {
		int minutes = milliseconds / 60000;
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}
}
