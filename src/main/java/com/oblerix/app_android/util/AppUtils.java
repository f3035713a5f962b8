/*
 * Static helpers shared by screens: they launch activities with extras, show toasts and
 * non-cancelable alert dialogs, read and write the app's default shared preferences, and count a
 * user's messages in the device database. Every preference helper goes through the default
 * SharedPreferences of the given context, so a value saved by saveStringPref or saveBooleanPref is
 * read back under the same key by getStringPref or getBooleanPref. Login state is kept under the
 * boolean key userLoginState and the user name under userLoginName, and isUserLoggedIn and
 * getUnreadMessageCount read those keys.
 */
package com.oblerix.app_android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

import com.oblerix.app_android.db.DeviceDatabase;

/**
 * Class with generic helper functions
 * 
 */
public final class AppUtils {

	private static float density=0.0f;

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	/**
	 * A null payload starts the activity with no extras; requestCode is handed to
	 * startActivityForResult so the caller can match the result that comes back.
	 */
	public static void startActivityForResultWithData(Activity activity, Class<?> other, int requestCode, Serializable data){
		Intent i = new Intent();
		i.setClass(activity, other);
		if (data != null) {
			Bundle bu = new Bundle();
			bu.putSerializable("dataFromOthers", data);
			i.putExtras(bu);
		}
		activity.startActivityForResult(i, requestCode);
	}
	
	public static void startActivityWithData(Activity activity,
			Class<?> other, Serializable data) {
		Intent i = new Intent();
		i.setClass(activity, other);
		if (data != null) {
			Bundle bu = new Bundle();
			bu.putSerializable("dataFromOthers", data);
			i.putExtras(bu);
		}
		activity.startActivity(i);
	}

	/**
	 * The name/value pairs are put straight on the intent and the bundle is merged after them, so
	 * when data is non-null a pair named dataFromOthers would be replaced by the payload. A call
	 * with no pairs still passes a zero-length array, not null.
	 */
	public static void startActivityWithDataAndParams(Activity activity,
			Class<?> other, Serializable data, BasicNameValuePair... param) {
		Intent i = new Intent();
		i.setClass(activity, other);
		if (data != null || param != null) {
			Bundle bu = new Bundle();
			if (data != null) {
				bu.putSerializable("dataFromOthers", data);
			}
			if(param != null){
				for(int j=0;j<param.length;j++){
					i.putExtra(param[j].getName(), param[j].getValue());
				}
			}
			i.putExtras(bu);
		}
		activity.startActivity(i);
	}
	
	public static void startActivityWithParams(Activity activity,
			Class<?> other, BasicNameValuePair... param) {
		Intent i = new Intent();
		i.setClass(activity, other);
		if(param != null){
			for(int j=0;j<param.length;j++){
				i.putExtra(param[j].getName(), param[j].getValue());
			}
		}
		activity.startActivity(i);
	}

	public static void showToast(Context context, String msg) {
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * An empty okText or cancelText leaves that button out, and a null text throws on equals. Both
	 * buttons share one listener, which tells them apart by its which argument. Because the dialog
	 * is not cancelable, a call with both texts empty gives the user no way to close it.
	 */
	public static void showDialog(Context context, String title, String message,
			String okText, String cancelText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (!okText.equals("")) {
			builder.setPositiveButton(okText, listener);
		}
		if (!cancelText.equals("")) {
			builder.setNegativeButton(cancelText, listener);
		}
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * One listener gets both item taps, where which is the item index, and button presses, where
	 * which is a negative BUTTON constant, so it has to handle both.
	 */
	public static void showListDialog(Context context, String title, String[] items,
			String okText, String cancelText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, listener);
		if (!okText.equals("")) {
			builder.setPositiveButton(okText, listener);
		}
		if (!cancelText.equals("")) {
			builder.setNegativeButton(cancelText, listener);
		}
		builder.setCancelable(false);
		builder.create().show();
	}
	
	/**
	 * The view is placed under the message; empty button texts are handled as in showDialog.
	 */
	public static void showDialogWithView(Context context, String title, String message,
			String okText, String cancelText, View view, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(view);
		if (!okText.equals("")) {
			builder.setPositiveButton(okText, listener);
		}
		if (!cancelText.equals("")) {
			builder.setNegativeButton(cancelText, listener);
		}
		builder.setCancelable(false);
		builder.create().show();
	}

	public static boolean hasBluetoothLe(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private static final SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	// ================================================================================
	// user login information
	// ================================================================================

	public static boolean isUserLoggedIn(Context context) {
		return getBooleanPref(context, "userLoginState");
	}

	/**
	 * A null value is stored as the empty string, so getStringPref cannot tell a null save from an
	 * empty one; commit writes synchronously and its result is returned.
	 */
	public static final boolean saveStringPref(Context context, String preference,
			String value) {
		if (value == null)
			value = "";
		SharedPreferences settings = getPrefs(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(preference, value);
		return editor.commit();
	}
	
	/**
	 * Returns the empty string when the package lookup throws.
	 */
	public static String getVersionName(Context context){
		String version = "";
		try{
			 PackageManager packageManager = context.getPackageManager();  
		     PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);  
		     version = packInfo.versionName;  
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Accepts 3 to 18 letters, digits or underscores: a_b1 passes, ab is too short and a-b fails
	 * on the dash. A null argument throws.
	 */
	public static boolean isValidUsername(String strUsername)
	{
		Pattern myPattern = Pattern.compile("^[A-Za-z0-9_]{3,18}$");
		
		Matcher myMatcher = myPattern.matcher(strUsername);
		
		return myMatcher.matches();
		
		
	}
	
	/**
	 * A failed commit is only logged and not reported to the caller.
	 */
	public static final void removePref(Context context, String preference) {
		SharedPreferences settings = getPrefs(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(preference);
		if (!editor.commit()) {
			Log.e("Remove Shared", "save " + preference + " failed");
		}
	}
	
	public static final Boolean containsPref(Context context, String preference) {
		SharedPreferences settings = getPrefs(context);
		return settings.contains(preference);
	}

	/**
	 * Unlike saveStringPref, the commit result is not returned.
	 */
	public static final void saveBooleanPref(Context context,
			String preference, boolean value)
	{
		SharedPreferences settings = getPrefs(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(preference, value);
		editor.commit();
	}

	/**
	 * A missing key reads as the empty string.
	 */
	public static final String getStringPref(Context context, String preference) {
		SharedPreferences settings = getPrefs(context);
		return settings.getString(preference, "");
	}

	/**
	 * A missing key reads as false, so the user counts as logged out until userLoginState is saved
	 * as true.
	 */
	public static final Boolean getBooleanPref(Context context,
			String preference) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(preference, false);
	}
	
	/**
	 * Adds two counts for the stored user name: every message of type 1, 3 or 5 whatever its
	 * state, plus messages of type 2 or 4 only while messageState is 0. For example, 2 notices and
	 * 1 unread type-2 message give 3. A logged-out user gets 0.
	 */
	public static int getUnreadMessageCount(Context context)
	{	
		if(getBooleanPref(context, "userLoginState"))
		{
			try {
				String userLoginName = AppUtils.getStringPref(context, "userLoginName");
				// quotes are doubled so the name stays a single SQL string literal
				String strTmpLoginName = new String(userLoginName.getBytes("UTF-8"),"UTF-8").replace("'", "''");
				int tmpCountNotice = DeviceDatabase.getInstance(context).count(
						"UserMessageInfo", " and userLoginName = '"+strTmpLoginName+"' and (messageType = '1' or messageType = '3' or messageType = '5')");
				int tmpCountUnreadMessage =  DeviceDatabase.getInstance(context).count(
						"UserMessageInfo", " and userLoginName = '"+strTmpLoginName+"' and messageState = 0 and (messageType = '2' or messageType = '4')");
			
				return tmpCountNotice + tmpCountUnreadMessage;
			} catch (UnsupportedEncodingException e) {
				// Java requires every platform to support UTF-8, so this branch is reached only in
				// theory.
				return 0;
			}
		}
		else{
			return 0;
		}
	}
	
	
}
