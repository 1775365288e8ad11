package unnamed;

/** An RRULE that does not parse. Unchecked, and no RecurrenceException. */
public class InvalidRecurrenceException extends RuntimeException {
	public InvalidRecurrenceException(Throwable cause) {
		super(cause);
	}
}
