/*
 * A full-screen dialog that lists apps from AppInfoManager; tapping a row opens that package's
 * store page through AppUtils.goToMarket. The list is either supplied up front with setAppInfo or
 * fetched once, asynchronously, the first time the window gains focus without an adapter. The
 * manager's callbacks show and hide a LoadingDialog and install the adapter. Each later focus gain
 * re-reads installed version codes, so update badges reflect installs or removals made while the
 * user was away. The nested adapter recycles row views with a ViewHolder and loads icons through
 * ImageDownloader.
 */
package com.quavatia.babara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.babara.R;
import com.quavatia.babara.appinfo.AppInfoManager;
import com.quavatia.babara.appinfo.AppInfoManager.AppInfo;
import com.quavatia.babara.appinfo.ImageDownloader;
import com.quavatia.babara.util.AppUtils;

import java.util.ArrayList;

public class AppListDialog extends Dialog implements AdapterView.OnItemClickListener, AppInfoManager.Listener {

	private ListView				listView 		= null;
	private AppListAdapter			adapter 		= null;
	
	/**
	 * Created lazily and cleared in hideLoading, so the next showLoading builds a fresh one.
	 */
	private LoadingDialog			loadingDialog 	= null;
	
	/**
	 * Once set, no further request is made, even after an error or a cancelled request.
	 */
	private boolean					requested 		= false;
	
	/**
	 * Null when built with the one-argument constructor; it is passed unchanged to AppInfoManager.
	 */
	private String					category 		= null;
	
	public AppListDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public AppListDialog(Context context, String category) {
		this(context);
		this.category 	= category;
	}
	
	protected void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(super.getContext());
			// Cancelling the spinner, for example with the back key, closes this list dialog as
			// well.
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					AppListDialog.this.dismiss();
				}

			});
		}
		loadingDialog.show();
	}
	
	protected void showAlert(int resid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(super.getContext());
		builder.setTitle(R.string.babaralib_alert);
		builder.setMessage(resid);
		builder.setPositiveButton(R.string.babaralib_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	protected LayoutAnimationController createListAnimation() {
		// Each row fades in over 50 ms while sliding down from one of its own heights above over
		// 100 ms. The 0.5 delay is a fraction of the set's 100 ms length, so each row starts 50 ms
		// after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		return new LayoutAnimationController(set, 0.5f);
	}
	
	@Override
	public void onAppInfoManagerPreRequest() {
		showLoading();
	}

	@Override
	public void onAppInfoManagerRequestCancelled() {
		hideLoading();
	}


	@Override
	public void onAppInfoManagerRequestCompleted(ArrayList<AppInfo> apps) {
		hideLoading();
		// Results that arrive after the dialog closed are dropped. Because requested stays true,
		// showing this instance again will not fetch a second time.
		if (super.isShowing()) {
			adapter = new AppListAdapter(apps);
			listView.setAdapter(adapter);
			listView.setLayoutAnimation(createListAnimation());
		}
	}

	@Override
	public void onAppInfoManagerRequestError() {
		hideLoading();
		
		// The list stays empty after the alert.
		showAlert(R.string.babaralib_app_list_msg_failed_get_list);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.babaralib_app_list);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// set title
		TextView textTitle = (TextView)findViewById(R.id.text_title);
		textTitle.setPaintFlags(textTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		View buttonClose = findViewById(R.id.button_close);
		buttonClose.setSoundEffectsEnabled(false);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppListDialog.this.dismiss();
			}
		});
		
		// set view
		listView			= (ListView)findViewById(R.id.list);
		
		// An adapter supplied through setAppInfo before the first show is attached here; otherwise
		// the list stays empty until the request completes.
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setLayoutAnimation(createListAnimation());
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Range-checked because getItem does no bounds check of its own.
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			AppInfo info = (AppInfo)adapter.getItem(position);
			if (info != null) {
				AppUtils.goToMarket(super.getContext(), info.packageName);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Fires again whenever the user returns from the store page, which triggers the version
		// refresh below.
		if (hasFocus) {
			if (adapter == null) {
				if (!requested) {
					requested = true;
					AppInfoManager manager = new AppInfoManager(super.getContext(), category);
					manager.loadAsync(this);
				}
			} else {
				if (adapter.getCount() > 0) {
					adapter.updateInstalledVersion();
				}
			}
		}
	}
	
	/**
	 * onCreate attaches this adapter to the list, and its presence also keeps onWindowFocusChanged
	 * from fetching.
	 */
	public void setAppInfo(ArrayList<AppInfo> apps) {
		adapter = new AppListAdapter(apps);
	}
	
	protected class AppListAdapter extends BaseAdapter {

		protected class ViewHolder {
			public ImageView		iconView		= null;
			public ImageView		updateIcon		= null;
			public TextView			nameView		= null;
			public TextView			descView		= null;
		}
		
		private ArrayList<AppInfo> 			apps 			= null;
		private ImageDownloader				imageDownloader = null;
		private LayoutInflater 				inflater 		= null;

		public AppListAdapter(ArrayList<AppInfo> apps) {
			super();
			this.apps 		= apps;
			this.inflater	= LayoutInflater.from(AppListDialog.super.getContext());
			this.imageDownloader = new ImageDownloader(AppListDialog.super.getContext());
		}

		/**
		 * Returns 0 for an empty name or a package that is not installed, since the exception from
		 * getPackageInfo is swallowed.
		 */
		private int getInstalledVersionCode(PackageManager manager, String packageName) {
			int nVersion = 0;
			if (packageName != null && packageName.length() > 0) {
				try {
					PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
					if (packageInfo != null) {
						nVersion = packageInfo.versionCode;
					}
				} catch (Exception e) { }
			}
			return nVersion;
		}
		
		@Override
		public int getCount() {
			return apps != null ? apps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return apps != null ? apps.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (apps != null) {
				ViewHolder holder 	= null;
				// New rows are inflated once and keep their child views in a ViewHolder tag;
				// recycled rows reuse that tag instead of searching again.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.babaralib_app_list_item, null);

					holder = new ViewHolder();
					holder.iconView 	= (ImageView)convertView.findViewById(R.id.image_icon);
					holder.updateIcon	= (ImageView)convertView.findViewById(R.id.image_update);
					holder.nameView 	= (TextView)convertView.findViewById(R.id.text_name);
					holder.descView 	= (TextView)convertView.findViewById(R.id.text_desc);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				AppInfo info = apps.get(position);
				if (info != null) {
					if (info.name != null) {
						holder.nameView.setText(info.name);
					} else {
						holder.nameView.setText("");
					}
					if (info.description != null) {
						holder.descView.setText(info.description);
					} else {
						holder.descView.setText("");
					}

					// The badge shows only for an installed app with a newer known version:
					// installed 3 and latest 5 shows it, while installed 0 never does.
					if (info.installedVersion > 0 && info.latestVersion > 0 && info.latestVersion > info.installedVersion) {
						holder.updateIcon.setVisibility(View.VISIBLE);
					} else {
						holder.updateIcon.setVisibility(View.GONE);
					}

					imageDownloader.download(info.iconUrl, holder.iconView);
				} else {
					holder.nameView.setText("");
					holder.descView.setText("");
				}
			} else {
				convertView = null;
			}
			return convertView;
		}
		
		/**
		 * Re-reads every package's version code and notifies the list only if one changed. For
		 * example, an app removed since the last check drops to 0 and loses its badge.
		 */
		public void updateInstalledVersion() {
			boolean bChanged = false;
			if (apps != null) {
				int nCount = apps.size();
				if (nCount > 0) {
					PackageManager manager = AppListDialog.this.getContext().getPackageManager();
					
					for (int i = 0; i < nCount; i++) {
						AppInfo info = apps.get(i);
						if (info != null) {
							int nVersion = getInstalledVersionCode(manager, info.packageName);
							if (nVersion != info.installedVersion) {
								info.installedVersion = nVersion;
								bChanged = true;
							}
						}
					}
				}
			}
			
			if (bChanged) {
				super.notifyDataSetChanged();
			}
		}
	}
}
