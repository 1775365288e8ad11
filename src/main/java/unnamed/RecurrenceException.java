package unnamed;

/** A recurrence that cannot be expanded. */
public class RecurrenceException extends Exception {
	public RecurrenceException(Throwable cause) {
		super(cause);
	}
}
