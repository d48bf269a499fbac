/*
 * Loads the app's tab configuration and then opens TabWidget. onCreate first sets the API URL from
 * a string resource. It runs the setup request only when RAD has no tabs or the stored setup
 * version differs from the build's version code; otherwise it goes straight to the tab screen. The
 * setup response fills RAD and yields a list of asset URLs for Downloader. When that download
 * succeeds, the version is recorded and startTabWidget runs, which also sends the update request.
 * The update response downloads changed files, deletes listed ones and stores the new timestamp.
 */
package com.fenvevio.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fenvevio.background.BuildConfig;
import com.fenvevio.contact.util.API;
import com.fenvevio.contact.util.Downloader;
import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadActivity extends BaseActivity implements API.APIListener,
		Downloader.DownloadListener {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RAD rad = RAD.getInstance(this);

		rad.setApiUrl(getString(R.string.api_url));

		// A new version code forces setup again even when tabs are cached. The version is written
		// only in onDownloadSuccess, so a failed download means the next launch repeats setup.
		if (rad.getTabs() == null
				|| rad.getLastSetupVersion() != BuildConfig.VERSION_CODE) {
			Log.d("RAD", "intializing tabs");
			progressDialog = ProgressDialog.show(RadActivity.this, "",
					"Initializing...", true);
			API.getInstance().setup(this);
		} else {
			Log.d("RAD", "tabs already downloaded");
			startTabWidget();

		}

	}

	@Override
	public void onRequestSuccess(API.Endpoint endpoint, JSONObject result) {

		RAD rad;
		String url = null;

		switch (endpoint) {

		case SETUP:
			Log.d("RAD", result.toString());
			rad = RAD.getInstance(this);

			try {

				url = rad.getApiUrl();

				// Each relative path is appended to the base URL, so base "U" with icon "a.png"
				// becomes "Ua.png". A page containing "http" anywhere counts as absolute and is
				// not queued for download, but icons are always prefixed.
				ArrayList<String> urls = new ArrayList<String>();

				JSONObject o;
				JSONArray a;

				o = result.getJSONObject("tabbar");
				a = o.getJSONArray("tabs");
				// The tabs are stored before any asset is fetched, so they persist even if the
				// download later fails.
				rad.setTabs(a);
				for (int i = 0; i < a.length(); i++) {
					JSONObject t = a.getJSONObject(i);

					String p = t.getString("page");
					if (p.indexOf("http") == -1)
						urls.add(url + p);

					urls.add(url + t.getString("icon"));
					urls.add(url + t.getString("icon_selected"));

				}

				rad.setTabBackground(o.getJSONArray("background"));

				o = result.getJSONObject("navbar");
				rad.setNavBar(o);

				urls.add(url + o.getString("logo"));

				a = result.getJSONArray("preload");
				for (int i = 0; i < a.length(); i++)
					urls.add(url + a.getString(i));

				// All assets go to Downloader in a single call, which reports back through
				// onDownloadSuccess or onDownloadFail.
				String[] download = urls.toArray(new String[urls.size()]);
				Downloader.getInstance(RadActivity.this).download(download,
						RadActivity.this);

			} catch (JSONException e) {
				// A missing key or a wrong type stops parsing partway, and anything already stored
				// in RAD stays. The error code passed here is 0.
				onRequestFail(endpoint, 0, "Unable to initialize tabs");
			}
			break;

		case UPDATE:

			try {

				url = RAD.getInstance(this).getApiUrl();

				JSONArray a = result.getJSONArray("update");
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < a.length(); i++)
					urls.add(url + a.getString(i));

				// Nothing is downloaded for an empty list, but deletions and the timestamp are
				// still processed.
				if (!urls.isEmpty()) {
					Log.d("RAD", "downloading updates");
					String[] download = urls.toArray(new String[urls.size()]);
					Downloader.getInstance(RadActivity.this).download(download,
							RadActivity.this);
				}

				a = result.getJSONArray("delete");
				for (int i = 0; i < a.length(); i++) {
					// Only the last path segment is used, because deleteFile takes a file name in
					// the app's private files directory: "img/a.png" deletes "a.png".
					File f = new File(a.getString(i));
					deleteFile(f.getName());
				}

				// The timestamp is stored only after every earlier step parses. On a JSON error
				// the previous value stays, so the next update asks from the old timestamp.
				String timestamp = result.getString("last_update");
				RAD.getInstance(this).setLastUpdate(timestamp);

			} catch (JSONException e) {
				onRequestFail(endpoint, 0, "Unable to update cache");
			}

			break;

		}

	}

	@Override
	public void onRequestFail(API.Endpoint endpoint, int errorCode,
			String errorMessage) {

		// progressDialog exists only when onCreate started setup, so it is null on the update
		// path.
		if (progressDialog != null)
			progressDialog.dismiss();
		Log.d("RAD", "failed request: " + errorCode + errorMessage);
		Toast.makeText(RadActivity.this, errorMessage, Toast.LENGTH_LONG)
				.show();

	}

	@Override
	public void onDownloadSuccess() {

		if (progressDialog != null)
			progressDialog.dismiss();
		Log.d("RAD", "successfully downloaded everything...");
		RAD.getInstance(this).setLastSetupVersion(BuildConfig.VERSION_CODE);

		// Update downloads also report here, after startTabWidget has already finished this
		// activity. The guard stops a second TabWidget launch in that case.
		if (!isFinishing())
			startTabWidget();

	}

	@Override
	public void onDownloadFail(String errorMessage) {

		if (progressDialog != null)
			progressDialog.dismiss();
		Log.d("RAD", "error downloading tab config:" + errorMessage);
		Toast.makeText(RadActivity.this, errorMessage, Toast.LENGTH_LONG)
				.show();

	}

	public void startTabWidget() {

		RAD rad = RAD.getInstance(this);

		// The update request is sent with the last stored timestamp, with this activity as its
		// listener, just before the activity finishes.
		API.getInstance().update(this, rad.getLastUpdate());

		Intent i = new Intent(this, TabWidget.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// When launched from a URI, its host selects the starting tab: a URI with host "news"
		// opens the tab tagged "news".
		if (getIntent().getData() != null)
			i.putExtra(TabWidget.KEY_START_TAB, getIntent().getData().getHost());
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}

}
