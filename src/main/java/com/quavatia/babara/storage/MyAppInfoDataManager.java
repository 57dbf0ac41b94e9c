/*
 * Requests "/apps/" plus this app's package name from the service through AppInfoManager.get. The
 * answer is parsed as one JSON object on a background thread, and its latest version code is
 * compared with this app's installed one. The listener calls come from onPostExecute on the UI
 * thread, and completed always comes last, exactly once.
 */
package com.quavatia.babara.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.quavatia.babara.appinfo.AppInfoManager;

import org.json.JSONObject;

/**
 * Asks the app-info service about this app in the background: its latest version code, the
 * interstitial ad interval and the message. The listener hears on the UI thread.
 */
public class MyAppInfoDataManager {

	/**
	 * On success: interval, message, update-available (only when the latest version code is
	 * greater than the installed one), then completed. On failure only completed(false).
	 */
	public interface MyAppInfoDataManagerListener {
		void onMyAppInfoDataManagerInterstitialAdInterval(int intervalSec);

		void onMyAppInfoDataManagerUpdateHolyBibleMessage(String msg);

		void onMyAppInfoDataManagerUpdateAvailable();

		void onMyAppInfoDataManagerCompleted(boolean updateAvailable);
	}

	public void request(Context context, final MyAppInfoDataManagerListener listener) {
		final Context appContext = context.getApplicationContext();
		final String packageName = appContext.getPackageName();

		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// A body that is not a JSON object throws here and ends as a failure.
					return new JSONObject(AppInfoManager.get(appContext, "/apps/" + packageName));
				} catch (Exception e) {
					// a failed request or a malformed answer tells nothing
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject info) {
				boolean updateAvailable = false;
				if (info != null) {
					// -1 (no interval) when the service names none
					listener.onMyAppInfoDataManagerInterstitialAdInterval(info.optInt("interstitialIntervalSec", -1));
					// optString with a null fallback passes null to the listener when the service
					// sends no message.
					listener.onMyAppInfoDataManagerUpdateHolyBibleMessage(info.optString("message", null));
					// Example: a latestVersion of 12 against an installed 10 reports an update; a
					// missing latestVersion reads as 0 and never does.
					updateAvailable = info.optInt("latestVersion", 0) > AppInfoManager.getInstalledVersion(appContext, packageName);
					if (updateAvailable) {
						listener.onMyAppInfoDataManagerUpdateAvailable();
					}
				}
				listener.onMyAppInfoDataManagerCompleted(updateAvailable);
			}
		}.execute();
	}
}
