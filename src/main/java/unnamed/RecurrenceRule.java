package unnamed;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;

/** A parsed RRULE whose COUNT and UNTIL can be changed; toString gives the rule back. */
public class RecurrenceRule {
	/** 0: no COUNT. */
	public int count;
	/** The UNTIL in RFC 5545 form, or null. */
	public String until;
	private org.dmfs.rfc5545.recur.RecurrenceRule rule;

	static org.dmfs.rfc5545.recur.RecurrenceRule parseRule(String rrule) {
		try {
			return new org.dmfs.rfc5545.recur.RecurrenceRule(rrule);
		} catch (InvalidRecurrenceRuleException e) {
			throw new InvalidRecurrenceException(e);
		}
	}

	public void parse(String rrule) {
		rule = parseRule(rrule);
		count = rule.getCount() == null ? 0 : rule.getCount();
		until = rule.getUntil() == null ? null : rule.getUntil().toString();
	}

	@Override
	public String toString() {
		rule.setUntil(until == null ? null : DateTime.parse(until));
		if (count > 0)
			rule.setCount(count);
		return rule.toString();
	}
}
