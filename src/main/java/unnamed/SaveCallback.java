package unnamed;

/** Saves an event model the user has changed; originalModel is the event as loaded. */
public interface SaveCallback {
    void save(com.android.calendar.EventModel model, com.android.calendar.EventModel originalModel);
}
