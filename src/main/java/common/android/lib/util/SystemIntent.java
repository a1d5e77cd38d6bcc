/*
 * Wraps common Android system actions: dialler, calls, SMS, email, browser, home screen, Wi-Fi
 * settings and a new contact, plus reading and writing the clipboard. Each launcher builds an
 * intent and starts it. Launch failures are caught, so a missing or refusing handler ends in a
 * short toast or a silent fallback. The clipboard methods use the application context from
 * CommonApplication and choose the newer or older clipboard API by SDK level.
 */
package common.android.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import common.android.lib.CommonApplication;

public class SystemIntent {
	private static String TAG = SystemIntent.class.getSimpleName();

	/********************** System Function **************************
	 */
	private final static String EMAIL_TO = "mailto:";
	/**
	 * Scheme prefixes are joined directly with the number or address, so "smsto:" + "12345" gives
	 * smsto:12345. sms_body is the extra key that carries the message text.
	 */
	private final static String SMS_TO = "smsto:";
	private static final String GSM_TEL_TO = "tel:";
	private static final String SMS_CONTENT = "sms_body";

	/**
	 * 启动系统程序的生命周期
	 * @param context
	 * @param intent
	 */
	public static void startSystemIntent(Context context, Intent intent) {
		try {
			// Only ActivityNotFoundException is caught here; other exceptions, such as
			// SecurityException, reach the caller.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Print.w(TAG, "startSystemIntent", e);
			toastNotThisApp(context);
		}
	}
	
	/**
	 * 启动系统程序的生命周期
	 * @param activity
	 * @param intent
	 * @param requestCode
	 */
	public static void startSystemIntentForResult(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Print.w(TAG, "startSystemIntent", e);
			toastNotThisApp(activity);
		}
	}
	
	public static void startSystemIntentForResult(Fragment fragment, Intent intent, int requestCode) {
		try {
			fragment.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Print.w(TAG, "startSystemIntent", e);
			toastNotThisApp(fragment.getContext());
		}
	}

	private static void toastNotThisApp(Context context) {
		Toast.makeText(context, "The device have not app.", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 弹出拨号盘拨打电话
	 * @param context
	 * @param gsm
	 */
	public static void dailGsm(Context context, String gsm) {
		// ACTION_DIAL only fills in the dialler and needs no call permission, unlike dailGSM,
		// which uses ACTION_CALL.
		Intent gsmIt = new Intent(Intent.ACTION_DIAL, Uri.parse(GSM_TEL_TO + gsm));
		startSystemIntent(context, gsmIt);
	}

	/**
	 * 回到手机桌面
	 * @param context
	 */
	public static void backToDesktop(Context context){
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		// A new task is needed because the context may not be an activity; any failure is
		// swallowed without feedback.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		try {  
			context.startActivity(homeIntent);
		} catch (Exception e) {  
		}
	}
	
	public static void sendSms(Context context, String phoneNo){
		sendSms(context,phoneNo, null);
	}
	
	public static void sendSms(Context context, String phoneNo,
			String smscontent) {
		Uri uri = null;
		// With no number the Uri is just "smsto:", which leaves the recipient for the user to
		// pick. The body extra is added only when text is given.
		if (TextUtils.isEmpty(phoneNo)) {
			uri = Uri.parse(SMS_TO);
		} else {
			uri = Uri.parse(String.format("%s%s", SMS_TO, phoneNo));
		}
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		if (!TextUtils.isEmpty(smscontent)) {
			it.putExtra(SMS_CONTENT, smscontent);
		}
		// NEW_TASK lets this start from any Context, including the application context.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			toastError(context, "The device has no sms app.");
		} catch (SecurityException e) {
			toastError(context, "The device denial send sms.");
		} catch (Exception e) {
			toastError(context, "The device failed to send sms.");
		}
	}
	
	public static void openSystemBrowser(Context c, String url){
		try {
			// The url is passed to Uri.parse as given; any exception during parsing or launch ends
			// in one of the toasts below.
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			c.startActivity(webIntent);
		} catch (ActivityNotFoundException e) {
			toastError(c, "The device has no Browser app.");
		} catch (SecurityException e) {
			toastError(c, "The device denial open Browser.");
		} catch (Exception e) {
			toastError(c, "The device failed to open Browser.");
		}
	}

	public static void sendEmail(Context context, String emailAddress) {
		// ACTION_SENDTO with a mailto Uri limits the match to apps that handle that scheme.
		Uri sendUri = Uri.parse(String.format("%s%s", EMAIL_TO, emailAddress));
		Intent returnIt = new Intent(Intent.ACTION_SENDTO,
				sendUri);
		returnIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startEmailActivity(context, returnIt);
	}


	public static void sendEmail(Context context, String emailAddress,
			String subject, String content) {
		Uri sendUri = Uri.parse(String.format("%s%s", EMAIL_TO, emailAddress));
		sendInfo(context, sendUri, subject, content);
	}
	
	public static void sendEmail(Context context, String subject,
			String content) {
		// With no address the Uri is a bare "mailto:", which leaves the recipient for the user.
		Uri sendUri = Uri.parse(EMAIL_TO);
		sendInfo(context, sendUri, subject, content);
	}
	
	public static void dailGSM(Context context, String tel){
		// ACTION_CALL places the call at once and needs the CALL_PHONE permission; without it
		// startActivity throws SecurityException, which is caught below.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse(String.format("%s%s", GSM_TEL_TO, tel)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			toastError(context, "The device has no phone app.");
		} catch (SecurityException e) {
			toastError(context, "The device denial use phone app.");
		} catch (Exception e) {
			toastError(context, "The device failed to do gsm.");
		}
	}

	private static void sendInfo(Context context, Uri sendUri, String subject,
			String content) {
		Intent returnIt = new Intent(Intent.ACTION_SENDTO, sendUri);
		returnIt.putExtra(Intent.EXTRA_SUBJECT, subject);
		returnIt.putExtra(Intent.EXTRA_TEXT, content);

		returnIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startEmailActivity(context, returnIt);
	}

	/**
	 * Shared by all sendEmail overloads. The catches go from specific to general, so each kind of
	 * failure gets its own message.
	 */
	private static void startEmailActivity(Context context, Intent returnIt) {
		try {
			context.startActivity(returnIt);
		} catch (ActivityNotFoundException e) {
			toastError(context, "The has have no email app.");
		} catch (SecurityException e) {
			toastError(context, "The device denial send email.");
		} catch (Exception e) {
			toastError(context, "The device failed to send email.");
		}
	}

	private static void toastError(Context context, String errorMes) {
		Toast.makeText(context, errorMes, Toast.LENGTH_SHORT).show();
	}
	
	public static void openWifiSetting(Context context){
		// Tries three fixed settings components in turn, each only after the previous start
		// throws. If all three fail, nothing is shown.
		Intent intent = new Intent("android.settings.WIFI_IP_SETTINGS");
		ComponentName comp = new ComponentName("com.android.settings", 
				"com.android.settings.Settings$AdvancedWifiSettingsActivity"); 
		intent.setComponent(comp);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent1 = new Intent("android.settings.WIFI_IP_SETTINGS");
			ComponentName comp1 = new ComponentName("com.android.settings", 
					"com.android.settings.wifi.AdvancedSettings"); 
			intent1.setComponent(comp1);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent1);
			} catch (Exception e1) {
				Intent intent2 = new Intent("android.settings.WIFI_IP_SETTINGS");
				ComponentName comp2 = new ComponentName("com.android.settings", 
						"com.android.settings.WirelessSettings"); 
				intent2.setComponent(comp2);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent2);
				} catch (Exception e2) {
				}
			}
		}
	}
	
	public static void addContact(Context context) {
		try {
			// Opens the system contact editor. On any failure it falls back to one fixed component
			// and ignores a failure of that too.
			Intent intent = new Intent(Intent.ACTION_INSERT,
					ContactsContract.Contacts.CONTENT_URI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.yulong.android.contacts",
					"com.yulong.android.contacts.ui.main.ContactEditActivity");
			intent.setComponent(comp);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * @param content 复制到剪贴板的内容
	 */
	public static void copyClipboard(String content){
		// Null or empty content is logged and ignored.
		if (TextUtils.isEmpty(content)) {
			Print.w("SystemIntent", "copyClipboard content was null!");
			return;
		}
		// On HONEYCOMB and later the android.content ClipboardManager is used; earlier levels use
		// the older android.text one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager clip = (ClipboardManager) CommonApplication.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// The trimmed content serves as both label and text, so leading and trailing
			// whitespace is not copied.
			clip.setPrimaryClip(ClipData.newPlainText(content.trim(), content.trim()));
		}else{
			android.text.ClipboardManager clip = (android.text.ClipboardManager) CommonApplication.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(content.trim());
		}
	}
	
	/**
	 * @return 剪贴板中的内容（纯文本）
	 */
	public static String getClipboard(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager clip = (ClipboardManager) CommonApplication.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clip.hasPrimaryClip()) {
				 ClipData data = clip.getPrimaryClip();  
				 if(data !=null && data.getItemCount()>0){
					 // Only the first clip item is read; coerceToText turns a non-text item such
					 // as a Uri into text. The method returns null when the clipboard is empty.
					 return data.getItemAt(0).coerceToText(CommonApplication.getApplicationContext()).toString(); 
				 }
			}
		}else{
			android.text.ClipboardManager clip = (android.text.ClipboardManager) CommonApplication.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if(clip.hasText()) {
				return clip.getText().toString();
			}
		}
		return null;
	}
}
