/*
 * Declares Android lifecycle callbacks an implementer receives, from inflation and view creation
 * through resume, pause, state saving, stop, destroy and low-memory notices.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MapLifecycleDelegate {
	/**
	 * Alone among these callbacks, this one receives the hosting Activity and an attributes
	 * Bundle.
	 */
	void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState);

	void onCreate(Bundle savedInstanceState);

	View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle);

	void onResume();

	void onPause();

	void onSaveInstanceState(Bundle bundle);

	void onStop();

	void onDestroy();

	void onLowMemory();
}
