/*
 * Shows the preferences and turns clicks on the backup and restore keys into a storage-permission
 * check followed by a database copy. The request code also names the action (1 backup, 2 restore),
 * so a later permission answer resumes the same action. A failed copy shows a long toast, and a
 * successful one shows nothing.
 */
package org.jalvivik.cppfree;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import org.jalvivik.tasks.sync.TCPcppfree;

/**
 * The settings screen, opened by the controller's event 64: the preferences the app reads, and
 * the backup and restore of its databases on external storage.
 */
public class SettingsActivity extends PreferenceActivity {
	private static final int BACKUP = 1;
	private static final int RESTORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		// Any other key maps to 0 and gets the default handling.
		int request = "backup".equals(preference.getKey()) ? BACKUP
				: "restore".equals(preference.getKey()) ? RESTORE : 0;
		if (request == 0) {
			return super.onPreferenceTreeClick(screen, preference);
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			copyDatabases(request);
		} else {
			// The action is sent as the request code so onRequestPermissionsResult can resume it.
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
		// A denied or empty result does nothing; the user has to click the preference again.
		if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
			copyDatabases(request);
		}
	}

	private void copyDatabases(int request) {
		if (request == BACKUP) {
			if (!TCPcppfree.backupDatabases(this)) {
				Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_LONG).show();
			}
		} else if (!TCPcppfree.restoreDatabases(this)) {
			Toast.makeText(this, R.string.restore_failed, Toast.LENGTH_LONG).show();
		}
	}
}
