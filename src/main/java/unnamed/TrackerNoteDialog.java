/*
 * Shows a text field filled with the model's description. OK writes the edited text back into
 * model and passes both models to the callback given to show(). Cancel closes the dialog and
 * changes nothing. show() must run before a click reaches onClick, because it sets both callback
 * and noteText.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.jalvivik.cppfree.R;

/** Asks for a note on the event a tracker has just stopped; OK puts it in the description and saves. */
public class TrackerNoteDialog implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final com.android.calendar.EventModel model;
    private final com.android.calendar.EventModel originalModel;
    /**
     * Created anew on each show() and read back in onClick.
     */
    private EditText noteText;
    private SaveCallback callback;

    public TrackerNoteDialog(Activity activity, com.android.calendar.EventModel model, com.android.calendar.EventModel originalModel) {
        this.activity = activity;
        this.model = model;
        this.originalModel = originalModel;
    }

    public void show(SaveCallback callback) {
        this.callback = callback;
        this.noteText = new EditText(this.activity);
        this.noteText.setText(this.model.description);
        new AlertDialog.Builder(this.activity).setTitle(R.string.ay_tracker_note).setView(this.noteText)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // model is changed in place, so the object the caller passed in carries the new
        // description.
        this.model.description = this.noteText.getText().toString();
        this.callback.save(this.model, this.originalModel);
    }
}
