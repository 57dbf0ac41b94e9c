/*
 * Each download call clears the view, tags it with the URL and fetches the bitmap on the
 * thread-pool executor, so several images load at once; the tag check in onPostExecute keeps only
 * the image the view still wants.
 */
package com.quavatia.babara.appinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images over HTTP in the background and sets each on its ImageView on the UI thread. The
 * view is cleared at once; when a recycled view is asked for another URL before an image arrives,
 * the late image is dropped.
 */
public class ImageDownloader {

	public ImageDownloader(Context context) {
	}

	public void download(final String url, final ImageView imageView) {
		imageView.setImageDrawable(null);
		// A null URL also clears the tag, so a download still running for this view is dropped
		// when it finishes.
		imageView.setTag(url);
		if (url == null) {
			return;
		}

		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// the view stays empty
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Example: a view tagged "A" and then "B" receives A's late bitmap, but
				// "A".equals("B") is false, so that bitmap is ignored.
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
