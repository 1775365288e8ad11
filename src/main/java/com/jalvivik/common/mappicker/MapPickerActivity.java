/*
 * Lets the user choose a place either by typing a search or by tapping the map, then returns its
 * name to the caller. An optional "location" extra fills the search box and runs that search as
 * soon as the options menu is built. Geocoder results fill the list. A single search result, or a
 * tapped list entry, moves the camera and the marker. A map tap reverse-geocodes the point and
 * marks it. locationName is the shared state that all these paths update. Save returns
 * locationName as the "location" extra with RESULT_OK, while Cancel and Up close without a result.
 */
package com.jalvivik.common.mappicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.jalvivik.cppfree.R;

public class MapPickerActivity extends Activity implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener, GoogleMap.OnMapClickListener {
	private MapFragment mapFragment;
	private GoogleMap googleMap;
	private ListView resultListView;
	private List<Address> searchResults;
	private AddressAdapter resultAdapter;
	/**
	 * The name Save returns; it may be null when the intent had no extra and nothing was chosen.
	 */
	String locationName;
	Geocoder geocoder;
	
	String formatAddress (Address address) {
		// The last line to show: addresses of up to three lines are kept whole, longer ones drop
		// their last line.
		int addressLine = address.getMaxAddressLineIndex() > 2 ? address.getMaxAddressLineIndex() - 1 : address.getMaxAddressLineIndex();
		// An address with no lines has a max index of -1, so the loop never runs and the result is
		// "".
		String addressStr = "";
		for (int i = 0; i <= addressLine; i++) {
			addressStr += address.getAddressLine(i);
			if (i < addressLine) {
				addressStr += ", ";
			}
		}
		return addressStr;
	}

	private void showLocation (Address address) {
		// The name is updated even when the map is not ready, so Save still returns the picked
		// entry.
		locationName = formatAddress(address);
		if (googleMap == null) {
			// The map is not ready yet; it stays where it is.
			return;
		}
		float currentZoom = googleMap.getCameraPosition().zoom;
		// Zooms in to at least level 15 but keeps a closer zoom if the user already has one.
		float zoomLevel = currentZoom < 15.0f ? 15.0f : currentZoom;
		showMarker(new LatLng(address.getLatitude(), address.getLongitude()));
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), zoomLevel));
	}
	
	private void showMarker (LatLng location) {
		
		// Clearing first leaves at most one marker on the map.
		googleMap.clear();
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(location);
		markerOption.draggable(false);
		googleMap.addMarker(markerOption);
	}

	@Override
	public void onMapClick(LatLng point) {
		// change the marker
		try {
			// At most one address is requested for the tapped point.
			List<Address> result = geocoder.getFromLocation(point.latitude, point.longitude, 1);
			// A null result leaves the list, marker and name as they were. An empty result still
			// replaces the list and moves the marker, but sets the name to "".
			if (result != null) {
				resultAdapter.clear();
				resultAdapter.addAll(result);
				showMarker(point);
				
				if (result.size() > 0) {
					locationName = formatAddress(result.get(0));
				} else {
					locationName = "";
				}
			}	
		} catch (IOException e) {
			// On a geocoder I/O failure the error is printed and the previous state remains.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_picker_acitivity);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		
		Intent intent = getIntent();
		if (intent != null) {
			locationName = intent.getStringExtra("location");
		}
		
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// googleMap stays null until this callback runs, which is why showLocation checks for
		// null.
		mapFragment.getMapAsync(map -> {
			googleMap = map;
			googleMap.setMyLocationEnabled(true);
			// Map taps are handled only from here on, so onMapClick always finds googleMap set.
			googleMap.setOnMapClickListener(this);
		});
		resultListView = (ListView) findViewById(R.id.resultList);
		resultAdapter = new AddressAdapter(this, this);
		resultListView.setOnItemClickListener(this);
		resultListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		resultListView.setAdapter(resultAdapter);
		// The geocoder is created in onCreate, which runs before onCreateOptionsMenu; the
		// prefilled search submitted there therefore finds it ready.
		geocoder = new Geocoder(this, Locale.getDefault());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map_picker, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_find).getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(this);
		if (!TextUtils.isEmpty(locationName)) {
			menu.findItem(R.id.menu_find).expandActionView();
			// Passing true submits the query, so onQueryTextSubmit runs the search for the
			// prefilled name.
			searchView.setQuery(locationName, true);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Address address = (Address) parent.getItemAtPosition(position);
		showLocation(address);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_save: {
			Intent intent = new Intent();
			// Returns whatever locationName holds at this moment, including a raw query that
			// matched nothing.
			intent.putExtra("location", locationName);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}			
		case R.id.menu_cancel:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView, so no lookup happens until submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		try {
			// The raw query is stored before geocoding, so Save after a failed or empty search
			// returns the typed text.
			locationName = query;
			// At most five matches are requested.
			searchResults = geocoder.getFromLocationName(query, 5);
			if (searchResults != null) {
				resultAdapter.clear();
				resultAdapter.addAll(searchResults);
				
				// Only a single unambiguous match is shown automatically; with several, the user
				// picks one from the list.
				if (searchResults.size() == 1) {
					showLocation(searchResults.get(0));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
