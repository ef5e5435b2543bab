/*
 * Shares an app name, message, link and image to Facebook, choosing the route from the installed
 * Facebook app's version. share reads that version through getFacebookVersion. It then calls
 * shareIntegrated for the SDK's native share dialog, or shareWebview for FacebookManager's
 * wall-post dialog, and reports the route as a ShareType.
 */
package com.talvevia.sharekit.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.talvevia.sharekit.R;

public class FacebookShare {

	public enum ShareType{
		INTEGRATED,
		WEBVIEW
	}

	private static final String TAG = FacebookShare.class.getSimpleName();

	public static final String APP_URL = "http://www.sharekit-app.example/index.html";

	public static ShareType share(Activity activity, UiLifecycleHelper uiHelper, String appName, String msg, String link, String imgUrl){
		ShareType shareType;
		float fbVersion = getFacebookVersion(activity);
		Log.i(TAG, "FacebookVersion: "+fbVersion);

		// A missing or unparsable app yields 0, so such devices take the web dialog; "3.5.2" reads
		// as 3.5 and goes integrated.
		if(fbVersion >= 3.5){
			shareIntegrated(activity, uiHelper, appName, msg, link, imgUrl);
			Log.i(TAG, "Integrated Share");
			shareType = ShareType.INTEGRATED;
		}else{
			shareWebview(activity, appName, msg, link, imgUrl);
			Log.i(TAG, "Webview Share");
			shareType = ShareType.WEBVIEW;
		}

		return shareType;
	}

	public static float getFacebookVersion(Context context){

		try {
			final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			Log.i(TAG, "We got facebook Appp");
			final PackageInfo systemPackageInfo = context.getPackageManager().getPackageInfo(
					applicationInfo.packageName, 0);
			// Keeps the text up to one digit after the first dot: "3.5.2" gives "3.5", "12.0.0"
			// gives "12.0", "3.10" gives "3.1"; no dot, or nothing after it, falls through to 0.
			final int firstDotPos = systemPackageInfo.versionName.indexOf(".");

			if (firstDotPos != -1 && systemPackageInfo.versionName.length() > firstDotPos + 1) {
				final String realVersion =
						systemPackageInfo.versionName.substring(0, firstDotPos + 2);

				return Float.valueOf(realVersion);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			// no facebook installed!
			Log.i(TAG, "We don't have facebook app");
		}catch(Exception e){
			Log.i(TAG, "Caught Exception: "+e);

		}
		// default value
		return 0;
	}

	public static boolean shareIntegrated(Activity activity, UiLifecycleHelper uiHelper, String appName, String msg, String URL, String imgUrl){

		FacebookDialog.ShareDialogBuilder dialog = new FacebookDialog.ShareDialogBuilder(activity);
		if(appName!=null && appName.length() > 0)
			dialog.setName(appName);
		if(msg!=null && msg.length() > 0)
			dialog.setCaption(msg);
		if(URL != null && URL.length() > 0)
			dialog.setLink(URL);
		if(imgUrl!=null && imgUrl.length() > 0)
			dialog.setPicture(imgUrl);
        // Registering the presented call with uiHelper lets that helper handle the dialog's result
        // through the activity's lifecycle.
        uiHelper.trackPendingDialogCall(dialog.build().present());
		return false;
	}

	public static boolean shareWebview(Activity activity, String appName, String msg, String URL, String imgUrl){
		Bundle params = new Bundle();
		// Only the name goes into params; message, link and image travel as separate arguments.
		if(appName!=null && appName.length() > 0)
			params.putString("name", appName);

		FacebookManager facebookManager = FacebookManager.getInstance(activity,
				activity.getResources().getString(R.string.facebook_app_id));
		facebookManager.requestWallPostDialog(activity, msg, null, URL, imgUrl, params);

		return false;
	}

}
