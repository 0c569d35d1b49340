/*
 * Static helpers for the activity passed to OnCreate: audio state, permission checks, opening
 * URLs, display size, clipboard, network type, toasts, email and alert dialogs. OnCreate must run
 * before any other call, since every helper uses the stored activity. UI work goes through
 * runOnUiThread, so callers may use any thread. ReadAsset first looks for the asset inside the
 * main expansion archive and falls back to the APK's assets.
 */
package com.my.ifly.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.my.ifly.StartActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("unused")
public class Tools {
	
	@SuppressWarnings("unused")
	private static Activity mActivity;
	/**
	 * A snapshot taken in OnCreate and refreshed in OnResume, not a live value.
	 */
	private static boolean mIsExternalMusicPlaying;
    private static ZipFile mObbFile;
    /**
     * Set on the first ReadAsset call, so the archive lookup runs only once even when no archive
     * exists.
     */
    private static boolean mObbFileChecked;
	
	public static void OnCreate(Activity activity) {
		mActivity = activity;
		AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mIsExternalMusicPlaying = am.isMusicActive();

		log("START: IsExternalMusicPlaying: " + mIsExternalMusicPlaying);
	}

    public static void OnResume() {
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mIsExternalMusicPlaying = am.isMusicActive();
        log("RESUME: IsExternalMusicPlaying: " + mIsExternalMusicPlaying);
    }
	
	/**
	 * When the marker occurs exactly once, the text after it is returned. With no marker there is
	 * one piece, and a second occurrence gives three, so the URL comes back unchanged. A trailing
	 * marker leaves one piece, because split drops trailing empty strings.
	 */
	private static String splitFacebookUrl(String url) {
		try {
			String[] splittedUrl = url.split("facebook.com/");
			if(splittedUrl.length == 2) {
				url = splittedUrl[1];
			}
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * If the app package is installed, the URL is rewritten to one of two schemes chosen by its
	 * version code. If it is missing, NameNotFoundException leaves the URL as given, so the intent
	 * opens it in whatever handles that URL.
	 */
	private static String getFacebookUrl(Context ctx, String url) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			log("try find fb app to open url \"" + url + "\"...");
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) { 
				log("Has new FB app, final URL = fb://facewebmodal/f?href=" + url);
				url = "fb://facewebmodal/f?href=" + url;
			} else { 
				log("Has old FB app, final URL = fb://page/" + splitFacebookUrl(url));
				url = "fb://page/" + splitFacebookUrl(url); 
			} 
		} catch (PackageManager.NameNotFoundException e) {
		}
	  return url;
	}

    /**
     * The callback gets true when the permission is not yet granted, meaning a request is needed.
     * It runs on the UI thread.
     */
    public static void NeedRequestPermission(final String permission, final StartActivity.RequestPermissionCallback callback) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int permissionCheck = ContextCompat.checkSelfPermission(mActivity, permission);
                    callback.OnPermissionsResult(permissionCheck != PackageManager.PERMISSION_GRANTED);
                }
            });
    }

    public static void RequestPermission(String permission, StartActivity.RequestPermissionCallback callback) {
        StartActivity.RequestPermission(permission, callback);
    }

    public static boolean IsExternalMusicPlaying() {
        return mIsExternalMusicPlaying;
    }
	
	/**
	 * Uses the no-backup directory on API 21 and above, otherwise the files directory. Returns
	 * null only if both are null.
	 */
	public static String GetNoBackupFilesDir() {
		File ret = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	
			ret = mActivity.getNoBackupFilesDir();
		}
		if(ret == null) {
			ret = mActivity.getFilesDir();
		}
		return ret != null ? ret.getPath() : null;
	}
	
	public static void OpenUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// Exceptions, for example when no activity handles the URL, are logged instead
					// of thrown.
					mActivity.startActivity(intent);
				} catch (Exception e) {
					Log.e("iFly Tools", "Can't open url \"" + url + "\": " + e.getLocalizedMessage());
				}
			  }
			});
	}

    /**
     * Returns -1 when the package is not installed.
     */
    public static int PackageVersion(String packageName) {
        PackageManager packageManager = mActivity.getPackageManager();
        int ver = -1;
        try {
            ver = packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ver;
    }
	
	// Open Social
	
	public static void OpenFacebookUrl(final String url) {
		// The URL is rewritten on the UI thread and then opened with a view intent; failures are
		// only logged.
		mActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				try {
					String finalUrl = getFacebookUrl(mActivity, url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(finalUrl));
					mActivity.startActivity(intent);
				} catch (Exception e) {
					Log.e("iFly Tools", "Can't open facebook url \"" + url + "\": " + e.getLocalizedMessage());
				}
			  }
			});
	}

	/**
	 * On API 17+ the real size includes system bars. API 14–16 calls the hidden raw-width method
	 * by reflection, and older versions use the metrics width. Any exception returns 0.
	 */
	public static int GetDisplayWidth() {
		int x = 0;
		Point size = new Point();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
				x = size.x;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    Display display = mActivity.getWindowManager().getDefaultDisplay();
			    Method getRawWidth = Display.class.getMethod("getRawWidth");
			    x = (Integer)getRawWidth.invoke(display);
			}else{
				DisplayMetrics metrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				x = metrics.widthPixels;
			}
		} catch(Exception e) {
			Log.e("iFly Tools", "Can't get display info: " + e.toString());
		}
		return x;
	}
	
	/**
	 * Same version branches as GetDisplayWidth but for the height, and it also returns 0 on any
	 * exception.
	 */
	public static int GetDisplayHeight() {
		int y = 0;
		Point size = new Point();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
				y = size.y;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    Display display = mActivity.getWindowManager().getDefaultDisplay();
			    Method getRawHeight = Display.class.getMethod("getRawHeight");
			    y = (Integer)getRawHeight.invoke(display);
			}else{
				DisplayMetrics metrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				y = metrics.heightPixels;
			}
		} catch(Exception e) {
			Log.e("iFly Tools", "Can't get display info: " + e.toString());
		}
		return y;
	}
	
	public static void CopyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) mActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Text", text);
		clipboard.setPrimaryClip(clip);
	}
	
	/**
	 * Returns the text of the first clip item, or null when there is no clip, no item or the item
	 * has no text.
	 */
	public static String GetClipboard() {
		ClipboardManager clipboard = (ClipboardManager) mActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null) {
			return null;
		}
		int count = clip.getItemCount();
		if (count > 0) {
			ClipData.Item item = clip.getItemAt(0);
			if (item.getText() != null) {
				return item.getText().toString();
			}
		}
		return null;
	}

    /**
     * Reads a whole asset into a byte array. In the archive the entry path gets an "assets/"
     * prefix. The archive name uses the version code and package, so version 12 of com.my.ifly
     * gives main.12.com.my.ifly.obb. If the archive or entry is missing, or reading fails, it
     * falls back to the APK assets under the plain name. Returns null if that fails too.
     */
    public static byte[] ReadAsset(String fileName) {

        byte[] buff = null;
        try {
            final String assetFullName = "assets/" + fileName;
            // The opened ZipFile is kept in mObbFile and reused by later calls.
            if(mObbFile == null && !mObbFileChecked) {
                mObbFileChecked = true;
                File obbDir = mActivity.getObbDir();
                if(obbDir.exists()) {
                    String packageName = mActivity.getPackageName();
                    int version = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    File path = new File(obbDir, "main." + version + "." + packageName + ".obb");
                    log("OBB fileName = " + path.getPath());
                    if (path.exists()) {
                        mObbFile = new ZipFile(path);
                    }
                }
            }
            if(mObbFile != null) {
                ZipEntry entry = mObbFile.getEntry(assetFullName);
                if(entry != null) {
                    InputStream is = mObbFile.getInputStream(entry);
                    // The buffer is sized from the entry's recorded uncompressed size, and the
                    // loop reads until that many bytes are filled.
                    int size = (int) entry.getSize();
                    buff = new byte[size];
                    int pos = 0;
                    while(size > 0) {
                        int readed = is.read(buff, pos, size);
                        size -= readed;
                        pos += readed;
                    }
                    if(is != null) {
                        is.close();
                    }
                    return buff;
                } else {
                    log("File " + fileName + " not found in OBB archive");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("Can't read asset file from OBB file");
        }

        AssetManager am = mActivity.getAssets();
        InputStream is;
        try {
            is = am.open(fileName, AssetManager.ACCESS_BUFFER);
            // The length comes from available() on a buffered asset stream, and the loop fills
            // exactly that many bytes.
            int size = is.available();
            buff = new byte[size];
            int pos = 0;
            while(size > 0) {
                int readed = is.read(buff, pos, size);
                size -= readed;
                pos += readed;
            }
            if(is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            buff = null;
        }
        return buff;
    }
	
	/**
	 * Returns false when there is no active network, or when it is not Wi-Fi.
	 */
	public static boolean IsWifiConnection() {
		ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static void Toast(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			  }
			});
	}
	
	public static void SendEmail(final String to, final String subj, final String text) {
		mActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
		// The mailto URI and EXTRA_EMAIL both carry the address; the chooser lets the user pick
		// the mail app.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.fromParts("mailto", to, null));
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		mActivity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
			  }
			});
	}

	// alert dialogs
	
	public static void ShowAlertDialogOk(final String title, final String message, final String ok, final DialogsCallback callback) {
		// Not cancelable, so the dialog closes only through its button. The callback receives
		// DialogInterface.BUTTON_POSITIVE (-1).
		mActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
		                callback.OnComplete(which);
				    }
				 })
				 .setIcon(android.R.drawable.ic_dialog_alert)
				 .show();
			  }
			});
	}
	
	/**
	 * Both buttons share one callback. Callers tell them apart by which: BUTTON_POSITIVE is -1 and
	 * BUTTON_NEGATIVE is -2.
	 */
	public static void ShowAlertDialogOkCancel(final String title, final String message, final String ok, final String cancel, final DialogsCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
		                callback.OnComplete(which);
				    }
		 		 })
				 .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
		                callback.OnComplete(which);
				    }

				 })
				 .setIcon(android.R.drawable.ic_dialog_alert)
				 .show();
			  }
			});
	}
	
	private static void log(String str) {
		Log.d("Unity iFly Tools", str);
	}
	
	/**
	 * Called on the UI thread with the button constant of the clicked button.
	 */
	public interface DialogsCallback {
		void OnComplete(int which);
	}
}
