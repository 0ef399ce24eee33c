/*
 * Gathers app-wide Android helpers behind one shared instance: store and rating links, email, SMS
 * and social sharing of images and videos, dialogs and toasts, device queries, and a rate-us
 * prompt backed by a persisted flag. setup or getInstance(context) must run first. Most methods
 * then cast the stored context to Activity and post their work with runOnUiThread, so that context
 * must be an Activity. Byte-array shares are first written by createShareFile to a timestamped
 * JPEG under external storage. That file's URI is attached to an ACTION_SEND intent, which is
 * either pinned to a found package or shown through a chooser. platformCode, set by setup, picks
 * which store link gets built.
 */
package com.common.android.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.common.android.R;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.newsblast.ErrorCode;
import com.common.android.newsblast.NewsBean;
import com.common.android.newsblast.NewsBlast;
import com.common.android.newsblast.NewsBlastListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SystemFunction {
	/**
	 * Broadcast by showRateUsDialog on every call, before it decides between the dialog and the
	 * direct store link.
	 */
	public static final String ACTION_INTENT_RATEUS = "com.android.porting.common.rateus";
	private static final int THREADINTERVAL = 5;

	protected static final String STR_FLURRT_KEY = "Flurry_Key";

	protected static final String STR_DAY28 = "day28";
	protected static final String STR_DAY21 = "day21";
	protected static final String STR_DAY14 = "day14";
	protected static final String STR_DAY7 = "day7";
	protected static final String STR_DAY3 = "day3";
	protected static final String STR_DAY2 = "day2";
	protected static final String STR_DAY1 = "day1";

	protected static final String STR_INSTALLATIONTIME = "installationTime";
	protected static final String STR_LAUNCHSESSIONS = "launchSessions";
	/**
	 * Key in the sharedPre file for the rated flag; it is written true when the user goes to the
	 * store from showRateUsDialog, and read back by isRate().
	 */
	protected static final String STR_ISRATE = "isRate";
	protected static final String STR_ISFIRSTTIME = "isFirstTime";

	public static final String STR_NEWSBLAST_SERVICE = "NewsBlastService";
	public static final String STR_SNEDERID = "GCM_SenderId";
	public static final String STR_SESSIONS_PLAYED = "Sessions Played";
	private static final String SP_FLURRY = "sharedPre_flurry";
	/**
	 * In-memory copy set alongside the stored flag; the isRate() method reads sharedPre, not this
	 * field.
	 */
	protected boolean isRate;
	private boolean isRunning;

	/**
	 * Selects store links: 33 picks the http store link in rating, go2MarketDetail and
	 * getPackageLink, and 32 or 33 change the link in showRateUsDialog; any other value uses the
	 * default.
	 */
	protected int platformCode;
	protected Context mContext;
	/**
	 * Set by the NewsBlast listener in newsBlast: true once a message arrives, false on close,
	 * redirect or error; newsBlast does nothing while it is true.
	 */
	protected boolean isNewsShowing;
	protected boolean isNativeEnvInitialized;
	/**
	 * Single shared instance; created by the first getInstance(context) and cleared by destroy, so
	 * the next getInstance(context) builds a new one.
	 */
	protected static SystemFunction mInstance;

	private SharedPreferences sharedPre;
	/**
	 * Kept so closeRateUsDialog can dismiss it and showRateUsDialog can skip building a second one
	 * while it is showing.
	 */
	private AlertDialog rateDialog;
	/**
	 * True shows the rate-us dialog; false makes showRateUsDialog go straight to the store and
	 * mark the app rated.
	 */
	private boolean bNeedRateUsDlg=true;

	public static final String ACTION_LIFR_CIRCLE_FILTER = "com.ssc.broadcast.life_cricle";
	/**
	 * Request code passed with startActivityForResult by the asset and file email senders, so the
	 * Activity's onActivityResult can recognise the return.
	 */
	public static final int REQ_CODE_SEND = 161;

	/**
	 * Only the first call's context is kept, because getInstance returns the existing instance
	 * afterwards; platformCode, however, is overwritten on every call.
	 */
	public static SystemFunction setup(Context context, int platformCode) {
		SystemFunction func = getInstance(context);
		func.platformCode = platformCode;
		return getInstance(context);
	}

	public static SystemFunction getInstance(Context context) {
		if (mInstance == null)
			mInstance = new SystemFunction(context);
		return mInstance;
	}

	/**
	 * Returns null, after logging, when no instance exists yet or after destroy; callers must have
	 * called getInstance(context) or setup first.
	 */
	public static SystemFunction getInstance() {
		if (mInstance == null)
			Log.e("SystemFunction",
					"error: SystemFunction did not initialize, please call SystemFunction.getInstance(context)");
		return mInstance;
	}

	protected SystemFunction(Context context) {
		mContext = context;
		this.isNativeEnvInitialized = false;
		// This file holds the persisted rated flag.
		sharedPre = context.getSharedPreferences(SP_FLURRY, Context.MODE_PRIVATE);
	}

	/**
	 * The flag limits nativeInit to one run per instance; a new instance built after destroy
	 * starts with the flag false and will call it again.
	 */
	public void initNativeEnv() {
		if (!isNativeEnvInitialized) {
			nativeInit();
			isNativeEnvInitialized = true;
		}
	}

	/**
	 * Clearing the singleton after nativeDestroy means later getInstance() calls return null until
	 * getInstance(context) runs again.
	 */
	public void destroy() {
		nativeDestroy();
		mInstance = null;
	}

	/**
	 * Calls startActivity on the stored context directly, with no runOnUiThread and no Activity
	 * cast, so it runs on the calling thread.
	 */
	public void sendMailByIntent(String subject, String emailBody) {
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		myIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		mContext.startActivity(Intent.createChooser(myIntent,
				mContext.getString(R.string.email_chooser)));
	}

	/**
	 * Posts to the UI thread so any thread may call it; the dialog is not cancelable, so only its
	 * OK button, whose listener is empty, closes it.
	 */
	public void popAlertDialog(final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
						message).setPositiveButton(
						R.string.com_facebook_dialogloginactivity_ok_button,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});

				alertDlg.setCancelable(false).create().show();
			}
		});

	}

	public void makeToast(final String message){
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Returns the external storage root when it is mounted, otherwise the app's internal files
	 * directory.
	 */
	public String getSdCardPath() {

		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();

		} else {
			sdDir = mContext.getFilesDir().getAbsolutePath();
		}
		return sdDir;
	}


	public void rating() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Uri uri = null;
				if (platformCode == 33)
					uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ mContext.getPackageName() + "&showAll=1");
				else
					uri = Uri.parse("market://details?id="
							+ mContext.getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext,
									"unable to find market app",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});

	}

	/**
	 * Same link choice as rating, but for the given package name instead of this app's.
	 */
	public void go2MarketDetail(final String packagename) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Uri uri = null;
				if (platformCode == 33)
					uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ packagename + "&showAll=1");
				else
					uri = Uri.parse("market://details?id=" + packagename);
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext,
									"unable to find market app",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});

	}

	public void sendEmailAndAssetPic(final String subject, final String message,
			final String assetName) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + getPackageLink());

				sendIntent.setType("image/*");

				Uri picUri = Uri
						.parse("content://" + mContext.getPackageName()
								+ ".AssetContentProvider/" + assetName);
				sendIntent.putExtra(Intent.EXTRA_STREAM, picUri);

				try {
					((Activity) mContext).startActivityForResult(Intent.createChooser(
							sendIntent, mContext.getString(R.string.email_chooser)), REQ_CODE_SEND);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "There are no clients installed.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	public void sendEmailAndFilePic(final String subject, final String message,
			final String fileName) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + getPackageLink());

				sendIntent.setType("image/*");

				sendIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(fileName)));

				try {
					((Activity) mContext).startActivityForResult(Intent.createChooser(
							sendIntent, mContext.getString(R.string.email_chooser)), REQ_CODE_SEND);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "There are no clients installed.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private File createShareFile(String file,byte[] imgData){
		File copyFile =null;
		BufferedOutputStream bos = null;
		try {
			File sdFile = android.os.Environment
					.getExternalStorageDirectory();
			String path = sdFile.getAbsolutePath() + file;
			File dir = new File(path);
			dir.mkdirs();
			copyFile = new File(dir,
					"share_" + System.currentTimeMillis() + ".jpg");
			
			if (copyFile.exists()) {
				copyFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(copyFile);
			bos = new BufferedOutputStream(fos);
			bos.write(imgData);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Flush and close run in finally so the buffered bytes reach the file even when write
			// is the last step; close errors are ignored.
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (Exception e) {
				}
			}
		}
		return copyFile;
	}
	
	/**
	 * Only wraps the path; nothing is copied. A null path makes the File constructor throw
	 * NullPointerException, which is caught, so null is returned.
	 */
	private File createShareFile(String file){
		File copyFile =null;
		try {
			copyFile = new File(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copyFile;
	}
	
	/**
	 * On KitKat and later, installed apps are scanned in list order. The intent is pinned to the
	 * first app that checkIsEmailPack accepts and that starts without ActivityNotFoundException,
	 * and the method returns there. If none starts, a toast is posted; a null list or an older
	 * release shows a chooser instead.
	 */
	public void sendEmailAndFilePic(final String subject, final String message,
			 byte[] imgData){
		
		File copyFile = createShareFile("/share",imgData);

		String type = "image/jpeg";
		Uri uri = Uri.fromFile(copyFile);
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType(type);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ApplicationInfo ai = list.get(i);
					Log.d("ShareDebug", ai.packageName);
					if (checkIsEmailPack(ai)) {
						try {
							emailIntent.setPackage(ai.packageName);
							mContext.startActivity(emailIntent);
							return ;
						} catch (ActivityNotFoundException e) {}
					}
				}
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "No proper email client for sending your message!", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				mContext.startActivity(Intent.createChooser(emailIntent, "Sharing Options"));
			}
		} else {
			mContext.startActivity(Intent.createChooser(emailIntent, "Sharing Options"));
		}
	}

	public void sendVideoToEmail(final String message, 
			 String videoPath){
		
		File copyFile = createShareFile(videoPath);

		Uri uri = Uri.fromFile(copyFile);
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("video/*");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ApplicationInfo ai = list.get(i);
					if (checkIsEmailPack(ai)) {
						Log.d("ShareDebug", ai.packageName);
						try {
							emailIntent.setPackage(ai.packageName);
							mContext.startActivity(emailIntent);
							return ;
						} catch (ActivityNotFoundException e) {}
					}
				}
				Toast.makeText(mContext, "No proper email client for sending your message!", Toast.LENGTH_SHORT).show();
			} else {
				mContext.startActivity(Intent.createChooser(emailIntent, "Sharing Options"));
			}
		} else {
			mContext.startActivity(Intent.createChooser(emailIntent, "Sharing Options"));
		}
	}

	/**
	 * Sends one stream of the given MIME type through a chooser with no package set, so every app
	 * accepting that type is offered; the social senders share through it.
	 */
	public void createInstagramIntent(String type,File mediaFile){

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);

		Uri uri = Uri.fromFile(mediaFile);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		mContext.startActivity(Intent.createChooser(share, "Share to"));
	}

	/**
	 * && binds tighter than ||, so a name passes if it contains mail but neither sync nor
	 * provider, or if it equals the one fixed package name ignoring case. E.g. com.x.mail passes,
	 * while com.x.mailsync and com.android.email.provider fail.
	 */
	private static boolean checkIsEmailPack(ApplicationInfo ai) {
		return ai.packageName.contains("mail")
			&& !ai.packageName.contains("sync")
			&& !ai.packageName.contains("provider")
			|| ai.packageName.equalsIgnoreCase("com.google.android.gm");
	}
	
	public void sendImageToInstagram(final String msg,
			byte[] imgData) {
		Log.e("SystemFunction", "SendImageToInstagram");
		if (instagramInstalled()) {
			File copyFile = createShareFile("/share",imgData);
			
			String type = "image/*"; 
			createInstagramIntent(type,copyFile);

		}else{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
							"No Instagram detected. Go to download now?")
					.setPositiveButton(
							"Yes, Get it",
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("market://details?id=com.instagram.android");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									mContext.startActivity(it);

								}
							}).setNegativeButton("No, thanks", null);
					alertDlg.show();
				}
			});
		}
	}

	public void sendImageToFacebook(final String msg,
			byte[] imgData) {
		
		Log.e("SystemFunction", "sendImageToFacebook");
		if (facebookInstalled()) {
			File copyFile = createShareFile("/share",imgData);
			
			String type = "image/*"; 
			createInstagramIntent(type,copyFile);
		}else{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
							"No Facebook detected. Go to download now?")
					.setPositiveButton(
							"Yes, Get it",
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("market://details?id=com.facebook.katana");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									mContext.startActivity(it);

								}
							}).setNegativeButton("No, thanks", null);
					alertDlg.show();
				}
			});
		}
	}
	public void sendVideoToFacebook(final String msg,
			String videoPath) {
		Log.e("SystemFunction", "sendVideoToFacebook");
		if (facebookInstalled()) {
			File copyFile = createShareFile(videoPath);
			String type = "video/*";
			createInstagramIntent(type,copyFile);
		}else{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
							"No Facebook detected. Go to download now?")
					.setPositiveButton(
							"Yes, Get it",
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("market://details?id=com.facebook.katana");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									mContext.startActivity(it);

								}
							}).setNegativeButton("No, thanks", null);
					alertDlg.show();
				}
			});
		}
	}
	
	/**
	 * The target package is the default SMS app (KitKat and later only), or else the fixed
	 * messaging package when it is installed. If neither is found, a download dialog is posted and
	 * nothing is sent. With a package found, KitKat and later send an ACTION_SEND pinned to it;
	 * older releases open an sms: view with the text in sms_body.
	 */
	public void sendImageToMessage(final String msg,
			byte[] imgData) {
		String sms_pakname = null;
		String defaultSmsPackage = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
		}
		sms_pakname = "com.google.android.apps.messaging"; 
	
		if (defaultSmsPackage == null){	 
			if (isAppInstalled(mContext, sms_pakname)) {
				defaultSmsPackage = sms_pakname;
			} else {
			 ((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
								"No Android Messages detected. Go to download now?")
						.setPositiveButton(
								"Yes, Get it",
								new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Uri uri = Uri
												.parse("market://details?id=com.google.android.apps.messaging");
										Intent it = new Intent(Intent.ACTION_VIEW,
												uri);
										mContext.startActivity(it);

									}
								}).setNegativeButton("No, thanks", null);
						alertDlg.show();
					}
				});
			}
		}
	  // Skipped when the download dialog was shown, since the package is still null then.
	  if(defaultSmsPackage!=null){
		  
		File copyFile = createShareFile("/share",imgData);
		
		Uri uri = Uri.fromFile(copyFile);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			if (defaultSmsPackage != null) {
				sendIntent.setPackage(defaultSmsPackage);
			}
			mContext.startActivity(sendIntent);

		} else {
			Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", msg);
			mContext.startActivity(sendIntent);
		}
	  }
	}
	public void sendVideoToMessage(final String msg,
			String videoPath) {
		Log.e("SystemFunction", "sendVideoToMessage");
		String sms_pakname = null;
		String defaultSmsPackage = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
		}
		sms_pakname = "com.google.android.apps.messaging"; 
	
		if (defaultSmsPackage == null){	 
			if (isAppInstalled(mContext, sms_pakname)) {
				defaultSmsPackage = sms_pakname;
			} else {
			 ((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
								"No Android Messages detected. Go to download now?")
						.setPositiveButton(
								"Yes, Get it",
								new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Uri uri = Uri
												.parse("market://details?id=com.google.android.apps.messaging");
										Intent it = new Intent(Intent.ACTION_VIEW,
												uri);
										mContext.startActivity(it);

									}
								}).setNegativeButton("No, thanks", null);
						alertDlg.show();
					}
				});
			}
		}
	  if(defaultSmsPackage!=null){
		  
		File copyFile = createShareFile(videoPath);
		
		Uri uri = Uri.fromFile(copyFile);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("video/*");
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			if (defaultSmsPackage != null) {
				sendIntent.setPackage(defaultSmsPackage);
			}
			mContext.startActivity(sendIntent);

		} else {
			Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", msg);
			mContext.startActivity(sendIntent);
		}
	  }
	}
	
	/**
	 * Same check-then-share flow as sendImageToInstagram, gated on twitterInstalled.
	 */
	public void sendImageToTwitter(final String msg,
			byte[] imgData) {
		Log.e("SystemFunction", "sendImageToTwitter");
		if (twitterInstalled()) {
			
			File copyFile = createShareFile("/share",imgData);
		
			String type = "image/*"; 
			createInstagramIntent(type,copyFile);
		}else{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Builder alertDlg = new AlertDialog.Builder(mContext).setMessage(
							"No Twitter detected. Go to download now?")
					.setPositiveButton(
							"Yes, Get it",
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("market://details?id=com.twitter.android");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									mContext.startActivity(it);

								}
							}).setNegativeButton("No, thanks", null);
					alertDlg.show();
				}
			});
		}
	}

	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
	 * to false; a returned PackageInfo maps to true.
	 */
	private boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;
	}
 
	public boolean instagramInstalled(){
		return isAppInstalled(mContext,"com.instagram.android");
	}

	public boolean facebookInstalled(){
		return isAppInstalled(mContext,"com.facebook.katana");
	}

	public boolean twitterInstalled(){
		return isAppInstalled(mContext,"com.twitter.android");
	}
	
	

	/**
	 * Null or empty URLs are ignored; any other string is parsed and opened with ACTION_VIEW.
	 */
	public void openUrl(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
				}

			}
		});

	}

	/**
	 * The body is the contact_msg resource followed by lines in this order: app name, device
	 * model, Android version, app version, each ending in a newline. The recipient comes from the
	 * contact_address resource.
	 */
	public void contactUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String contact_msg = mContext.getString(R.string.contact_msg);
				String app_name = "App Name:"
						+ mContext.getString(R.string.app_name) + "\n";
				String android_version = "Android Version:"
						+ SystemInfo.getOSVersion() + "\n";
				String app_version = "App Version:"
						+ SystemInfo.getAppVersion(mContext) + "\n";
				String device_model = "Device:" + SystemInfo.getModel() + "\n";
				contact_msg += app_name + device_model + android_version
						+ app_version;
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						mContext.getString(R.string.contact_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, contact_msg);
				String[] contacts = { mContext
						.getString(R.string.contact_address) };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, contacts);
				emailIntent.setType("plain/text");
				mContext.startActivity(Intent.createChooser(emailIntent,
						mContext.getString(R.string.email_chooser)));
			}
		});

	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which gives false; otherwise
	 * the result follows isAvailable.
	 */
	public boolean checkNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}
 
	/**
	 * Amazon's link for platform code 33, Google Play's for any other.
	 */
	private String getPackageLink(){
		String packageLink = null;
		if (platformCode == 33) {
			packageLink = "http://www.amazon.com/gp/mas/dl/android?p=" + mContext.getPackageName();
		}
		else {
			packageLink = "play.google.com/store/apps/details?id=" + mContext.getPackageName();
		}
		return packageLink;
	}

	/**
	 * Masks out the size bits of screenLayout and counts LARGE and XLARGE as tablets; e.g. NORMAL
	 * (2) gives false and LARGE (3) gives true.
	 */
	public boolean isTablet() {
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Logical density factor, 1.0 at 160 dpi, so 2.0 at 320 dpi.
	 */
	public float densityScale() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return metrics.density;
	}

	/**
	 * Posts showRateUsDialog to the UI thread so any thread may ask for the prompt.
	 */
	public void rateUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showRateUsDialog();
			}
		});

	}
	
	public void dismissRateUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
			    closeRateUsDialog();
			}
		});
	}

	/**
	 * The instance check runs on the calling thread before posting, so nothing is posted when
	 * analytics has no instance.
	 */
	public void endSession() {
		if (AnalyticsCenter.getInstace() != null)
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AnalyticsCenter.getInstace().endSession();

				}
			});
	}

	public void refreshDCIM(String _file) {
		final Uri data = Uri.parse("file://" + _file);
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(data);
				mContext.sendBroadcast(scanIntent);
			}
		});
	}

	/**
	 * Returns how many entries AssetManager lists under path; an empty or unlisted folder gives 0,
	 * and so does an IOException.
	 */
	public int listAssetFiles(String path) {

		AssetManager am = mContext.getAssets();
		String[] names;
		try {
			names = am.list(path);
			return names.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns a Surface.ROTATION_* value, 0 to 3 for 0, 90, 180 and 270 degrees.
	 */
	public int getScreenRotation() {
		int rotation = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getRotation();
		return rotation;
	}

	public void onFlurryEvent(String eventName) {
		
	}	
	/**
	 * The reference is cleared only when a showing dialog is dismissed; a hidden one stays
	 * referenced, and showRateUsDialog still builds a new one because it checks isShowing.
	 */
	public void closeRateUsDialog(){
		if (rateDialog != null){
			if (rateDialog.isShowing()){
				rateDialog.dismiss();
				rateDialog = null;
			}
		}
	}

	/**
	 * The broadcast goes out first on every call. With bNeedRateUsDlg false, it marks the app
	 * rated, opens the store and logs grading OK at once. Otherwise it shows a non-cancelable
	 * dialog, unless one is already showing, and does that same work only when Rate is pressed.
	 * rateUs posts this to the UI thread, which building the dialog needs.
	 */
	public void showRateUsDialog(){
		//broad cast rate us
		Intent intent = new Intent(ACTION_INTENT_RATEUS);
		mContext.sendBroadcast(intent);
		if(!bNeedRateUsDlg)
		{
			isRate = true;
			// commit writes synchronously, so isRate() sees true even if the store launch that
			// follows throws.
			sharedPre.edit().putBoolean(STR_ISRATE, isRate).commit();
			String pkg = mContext.getPackageName();
			String uri = "https://play.google.com/store/apps/details?id="+pkg;
			 if (platformCode == 32) {
				uri = "market://details?id="+pkg;
			 }else if(platformCode == 33){
				 uri = "https://www.amazon.com/gp/mas/dl/android?p="+pkg;
			 }
			Intent i = new Intent(Intent.ACTION_VIEW);
			
			i.setData(Uri.parse(uri));
			mContext.startActivity(i);

		    AnalyticsCenter.getInstace().sendEvent("app", "grading", "OK",  -1L);			
		}
		else
		{		
			// Prevents stacking a second dialog when called again while one is up.
			if (rateDialog == null || !rateDialog.isShowing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(com.common.android.ads.R.layout.layout_dialog, null);
				builder.setView(view);
				builder.setCancelable(false);
				builder.setPositiveButton(com.common.android.ads.R.string.str_rate, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						isRate = true;
						sharedPre.edit().putBoolean(STR_ISRATE, isRate).commit();
						String pkg = mContext.getPackageName();
						String uri = "https://play.google.com/store/apps/details?id="+pkg;
						 if (platformCode == 32) {
							uri = "market://details?id="+pkg;
						 }else if(platformCode == 33){
							 uri = "https://www.amazon.com/gp/mas/dl/android?p="+pkg;
						 }
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						intent.setData(Uri.parse(uri));
						mContext.startActivity(intent);

					    AnalyticsCenter.getInstace().sendEvent("app", "grading", "OK",  -1L);			
					}
				});
				builder.setNegativeButton(com.common.android.ads.R.string.str_later,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    // Later only logs; the rated flag is left unchanged, so isRate()
							    // keeps its old value.
							    AnalyticsCenter.getInstace().sendEvent("app", "grading", "Cancel",  -1L);			
							}
						});
				rateDialog = builder.create();
				rateDialog.show();

			}
		}
	}
	
	/**
	 * Reads the persisted flag, default false, rather than the isRate field, so it survives
	 * restarts.
	 */
	public boolean isRate(){
		return sharedPre.getBoolean(STR_ISRATE, false);
	}

	/**
	 * The guard is read on the calling thread and turns true only once the listener's onMessage
	 * fires.
	 */
	public void newsBlast() {
		if(!isNewsShowing)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					NewsBlast news = new NewsBlast((Activity) mContext, platformCode);
					news.registerListener(new NewsBlastListener() {
						
						@Override
						public void onRedirectAndClose() {
							isNewsShowing = false;
						}
						
						@Override
						public void onMessage(NewsBean message) {
							isNewsShowing = true;							
						}
						
						@Override
						public void onError(ErrorCode code) {
							isNewsShowing = false;							
						}
						
						@Override
						public void onClose() {
							isNewsShowing = false;
						}
					});
					news.continueNews();
					news.doNewsBlast_always();
				}
			});
		}
	}
	
	/**
	 * Read on each showRateUsDialog call, so a change applies to the next prompt.
	 */
	public void setNeedRateUsDlg(boolean bNeed)
	{
		 bNeedRateUsDlg=bNeed;
	}
	
	
	// implemented in native code
	private native void nativeInit();
	/**
	 * Called from destroy before the singleton is cleared.
	 */
	private native void nativeDestroy();
}
