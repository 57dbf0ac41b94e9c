/*
 * Builds the service path from the optional category, fetches the JSON array inside an AsyncTask,
 * turns each element into an AppInfo and adds this device's installed version code from
 * PackageManager. loadAsync drives the task. load does the blocking work on the background thread,
 * and the listener hears only from the task's UI-thread callbacks. get and getInstalledVersion are
 * static, so MyAppInfoDataManager reuses them for its single-app request.
 */
package com.quavatia.babara.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.quavatia.babara.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the maker's app list (of one category, or all when it is null) from the app-info
 * service in the background and reports it to the listener on the UI thread, each app with the
 * version code installed on this device (0 when it is not installed).
 */
public class AppInfoManager {

	/**
	 * One entry of the service's list; any field the service leaves out stays null or 0.
	 */
	public static class AppInfo {
		public String name = null;
		public String description = null;
		public String iconUrl = null;
		public String packageName = null;
		public int latestVersion = 0;
		public int installedVersion = 0;
	}

	/**
	 * All calls arrive on the UI thread: pre-request first, then exactly one of the others.
	 */
	public interface Listener {
		void onAppInfoManagerPreRequest();

		void onAppInfoManagerRequestCompleted(ArrayList<AppInfo> apps);

		void onAppInfoManagerRequestError();

		void onAppInfoManagerRequestCancelled();
	}

	private Context context = null;
	private String category = null;

	public AppInfoManager(Context context, String category) {
		// The application context is kept because the task can outlive the caller's activity.
		this.context = context.getApplicationContext();
		this.category = category;
	}

	public void loadAsync(final Listener listener) {
		// Every call starts a new task, and execute puts it on AsyncTask's serial executor.
		new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
			@Override
			protected void onPreExecute() {
				listener.onAppInfoManagerPreRequest();
			}

			@Override
			protected ArrayList<AppInfo> doInBackground(Void... params) {
				try {
					return load();
				} catch (Exception e) {
					// a failed request or a malformed answer is reported as an error
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<AppInfo> apps) {
				if (apps != null) {
					listener.onAppInfoManagerRequestCompleted(apps);
				} else {
					listener.onAppInfoManagerRequestError();
				}
			}

			@Override
			protected void onCancelled() {
				listener.onAppInfoManagerRequestCancelled();
			}
		}.execute();
	}

	private ArrayList<AppInfo> load() throws Exception {
		String path = "/apps";
		if (category != null) {
			// URLEncoder turns spaces into plus signs, so a category of "board games" yields
			// "/apps?category=board+games".
			path += "?category=" + URLEncoder.encode(category, "UTF-8");
		}
		JSONArray array = new JSONArray(get(context, path));
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			// An element that is not a JSON object throws here, which fails the whole list and
			// reaches the listener as an error.
			JSONObject item = array.getJSONObject(i);
			AppInfo info = new AppInfo();
			info.name = item.optString("name", null);
			info.description = item.optString("description", null);
			info.iconUrl = item.optString("iconUrl", null);
			info.packageName = item.optString("packageName", null);
			info.latestVersion = item.optInt("latestVersion", 0);
			// This runs on the background thread for every entry, one PackageManager lookup each.
			info.installedVersion = getInstalledVersion(context, info.packageName);
			apps.add(info);
		}
		return apps;
	}

	/**
	 * Body of a GET of path on the service named by R.string.app_info_server_url, read as UTF-8.
	 * Blocks, so it runs off the UI thread.
	 */
	public static String get(Context context, String path) throws IOException {
		InputStream in = new URL(context.getString(R.string.app_info_server_url) + path).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// The body is decoded once at the end, so a multi-byte character split across two
			// 4096-byte reads still decodes whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 0 when the package is not installed.
	 */
	public static int getInstalledVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
