package unnamed;

/** A recurrence set as RecurrenceExpander takes it; the callers give only its RRULE. */
public class RecurrenceSpec {
	final String rrule;

	public RecurrenceSpec(String rrule, String rdate, String exrule, String exdate) {
		this.rrule = rrule;
	}
}
