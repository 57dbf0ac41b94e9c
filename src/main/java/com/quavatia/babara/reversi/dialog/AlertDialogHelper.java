/*
 * Static helpers that build and show alert dialogs with a custom title view whose icon is picked
 * by a titleType code. createAlertDialogBuilder chooses the context: the caller's if non-null,
 * otherwise the director's activity when it exists and is not finishing. When neither is usable it
 * returns null, and each show overload then does nothing, so a dialog may silently not appear. The
 * show overloads differ only in whether message and button labels are resource ids or strings, and
 * in which listeners they attach.
 */
package com.quavatia.babara.reversi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quavatia.babara.reversi.R;

import org.a.g.c;

public class AlertDialogHelper {
	
	/**
	 * Inflates the title layout and picks the sub-title icon: titleType 1 gives the bluetooth
	 * icon, 2 the multiplayer icon, and any other value, such as 0 or -1, the app icon.
	 */
	@SuppressLint("InflateParams")
	private static View createTitleView(Context context, int titleType) {
		
		final LayoutInflater inflater = LayoutInflater.from(context);
		// No parent is passed, so the view is inflated unattached and the builder supplies its
		// container.
		final View view = inflater.inflate(R.layout.alert_dialog_title, null);
		
		final ImageView subTitle = (ImageView) view.findViewById(R.id.alert_dialog_sub_title);
		if (titleType == 1) {
			// bluetooth
			subTitle.setBackgroundResource(R.drawable.icon_bluetooth);
		} else if (titleType == 2) {
			// multiplayer
			subTitle.setBackgroundResource(R.drawable.icon_multiplayer);
		} else {
			subTitle.setBackgroundResource(R.drawable.icon_babara_reversi);
		}
		
		return view;
	}
	
	/**
	 * Callers must null-check the result; null means no usable context was found.
	 */
	@SuppressLint("InlinedApi")
	public static AlertDialog.Builder createAlertDialogBuilder(Context context, int titleType) {
		
		AlertDialog.Builder builder = null;
		
		if (context != null) {
			// dialog
			builder = new AlertDialog.Builder(context);
			// title
			builder.setCustomTitle(createTitleView(context, titleType));
		} else {
			final Activity activity = c.sharedDirector().getActivity();
			// A missing or finishing activity yields no builder rather than a dialog on a closing
			// screen.
			if (activity != null && !activity.isFinishing()) {
				// dialog
				builder = new AlertDialog.Builder(activity);
				// title
				builder.setCustomTitle(createTitleView(activity, titleType));
			}
		}		
		return builder;
	}
	
	/**
	 * Single-button dialog whose button only dismisses it.
	 */
	public static void show(Context context, int titleType, int messageId, int positiveButtonId) {
		final AlertDialog.Builder builder = createAlertDialogBuilder(context, titleType);
		if (builder != null) {
			// message
			builder.setMessage(messageId);
			// button
			builder.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			// show
			builder.show();
		}
	}
	
	/**
	 * Delegates with a null cancel listener, so none is attached.
	 */
	public static void show(Context context, int titleType, int messageId, int positiveButtonId, 
			DialogInterface.OnClickListener positiveListener, int negativeButtonId, 
			DialogInterface.OnClickListener negativeListener) {
		
		show(context, titleType, messageId, positiveButtonId, positiveListener, 
				negativeButtonId, negativeListener, null); 
	}
	
	public static void show(Context context, int titleType, int messageId, int positiveButtonId, 
			DialogInterface.OnClickListener positiveListener, int negativeButtonId, 
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
		final AlertDialog.Builder builder = createAlertDialogBuilder(context, titleType);
		if (builder != null) {
			// message
			builder.setMessage(messageId);
			// button
			builder.setPositiveButton(positiveButtonId, positiveListener);
			builder.setNegativeButton(negativeButtonId, negativeListener);
			// Only a non-null listener is set, leaving the builder's default cancel behaviour
			// otherwise.
			if (cancelListener != null) {
				builder.setOnCancelListener(cancelListener);
			}
			// show
			builder.show();
		}
	}
	
	/**
	 * String-message variant with one button and the caller's listener.
	 */
	public static void show(Context context, int titleType, String message, int positiveButtonId, 
			DialogInterface.OnClickListener positiveListener) {
		final AlertDialog.Builder builder = createAlertDialogBuilder(context, titleType);
		if (builder != null) {
			// message
			builder.setMessage(message);
			// button
			builder.setPositiveButton(positiveButtonId, positiveListener);
			// show
			builder.show();
		}
	}
	
	/**
	 * All-string variant: message and both button labels are given as text instead of resource
	 * ids.
	 */
	public static void show(Context context, int titleType, String message, String positiveButton, 
			DialogInterface.OnClickListener positiveListener, String negativeButton, 
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
		final AlertDialog.Builder builder = createAlertDialogBuilder(context, titleType);
		if (builder != null) {
			// message
			builder.setMessage(message);
			// button
			builder.setPositiveButton(positiveButton, positiveListener);
			builder.setNegativeButton(negativeButton, negativeListener);
			if (cancelListener != null) {
				builder.setOnCancelListener(cancelListener);
			}
			// show
			builder.show();
		}
	}
}
