/*
 * Shared helpers for the driver app: device identifiers, file and zip handling, the context menu,
 * job-button and panic handling, navigation launches, HTTP fetches with rot13-encoded query
 * strings, and storage paths. Most user actions become broadcasts with action
 * "com.galratra.driverapp.release.USER_REQUEST", MESSAGE_TYPE "USER_REQUEST" and a MESSAGE_DATA
 * command such as SET_POB or SET_CLEAR. The current job comes from STATUSMANAGER and the settings
 * from SETTINGSMANAGER. The static WebTools is assigned only in the constructor, so activateDevice
 * and getZoneFile need a Globals instance to have been built first.
 */
package com.galratra.driverapp.beta;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatTextView;

import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.activities.ErrorActivity;
import com.galratra.driverapp.beta.activities.POD;
import com.galratra.driverapp.beta.activities.PanicActivity;
import com.galratra.driverapp.beta.activities.PlotList;
import com.galratra.driverapp.beta.activities.ResetApp;
import com.galratra.driverapp.beta.activities2017.ComposeMessage;
import com.galratra.driverapp.beta.activities2017.DocumentScanner;
import com.galratra.driverapp.beta.activities2017.JobTotals;
import com.galratra.driverapp.beta.activities2017.PermissionActivity;
import com.galratra.driverapp.beta.activities2017.UpdateActivity;
import com.galratra.driverapp.beta.activities2017.ViewJobHistory;
import com.galratra.driverapp.beta.activities2017.ViewMessages;
import com.galratra.driverapp.beta.dialogs.Dialog_GetPrice;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;
import com.galratra.driverapp.beta.dialogs.Dialog_NavLocation;
import com.galratra.driverapp.beta.dialogs.Dialog_Update;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Globals
{
	/**
	 * Decoded at most once per process and then shared by every caller, whatever Context each one
	 * passes.
	 */
	private static Bitmap BACKGROUND_IMAGE=null;
	public static Bitmap getBackgroundImage(Context _c)
	{
		// BitmapFactory returns null when it cannot decode, so a failed decode leaves the cache
		// null and the next call tries again; an IOException from closing the stream is ignored.
		if(BACKGROUND_IMAGE==null)
		{
            try (InputStream s = _c.getResources().openRawResource(R.raw.n_appbackground))
            {BACKGROUND_IMAGE = BitmapFactory.decodeStream(s);}
            catch (IOException e) {}
		}
		return BACKGROUND_IMAGE;
	}

	/**
	 * Tags that setupMenuItems hands to OnMenuItemSelectedListener, so the host screen knows
	 * whether to close, wait for a new screen, or open the price dialog.
	 */
	public static class MENU_TAGS
	{
		public final static String EXIT="_EXIT";
		public final static String NEW_ACTIVITY="_NEW_ACTIVITY";
        public final static String GET_PRICE ="GET_PRICE";
        public final static String NONE ="_NONE";
	}
	
	/**
	 * Both the debug and the release branch return the data URL with "mirror/" appended.
	 */
	public static String getGalraTraCheckinUrl(Context _c)
	{
		if(Globals.isDebug(_c))
		{return Globals.getGalraTraDataUrl() + "mirror/";}
		else
		{return Globals.getGalraTraDataUrl() + "mirror/";	}
	}
	
	public static class FileTools
	{
		
		/**
		 * Not recursive, and it returns bare names, not paths. A path that is missing or is not a
		 * directory gives an empty list.
		 */
		public static List<String> getFileEntries(String _absoluteDirectoryPath)
		{
			List<String> entries= new ArrayList<String>();
			File f=new File(_absoluteDirectoryPath);
			if(f.isDirectory())
			{
				File[] fileList=f.listFiles();
				for(File e : fileList)
				{
					if(e.isFile())
					{
						entries.add(e.getName());
					}
				}
			}
			return entries;
		}
		/**
		 * Reads the whole file into one array sized from File.length(), then decodes it with the
		 * platform default charset.
		 */
		public static String readFileToString(String _absoluteFileLocation) throws IOException
		{
			File file = new File(_absoluteFileLocation);
			InputStream in = new FileInputStream(file);
			// The length is cast to int, so the file must fit in a single Java array.
			byte[] b = new byte[(int) file.length()];
			int len = b.length;
			int total = 0;
			try
			{
				// A single read may return fewer bytes than asked for, so the loop keeps reading
				// at the running offset until the array is full or the stream reports end (-1).
				while(total < len)
				{
					int result = in.read(b, total, len - total);
					if(result == -1)
					{break;}
					total += result;
				}
			}
			finally {in.close();}
			return new String(b);
		}
		/**
		 * FileWriter truncates any existing file. The result is false on an IOException from
		 * opening, writing or closing, and true otherwise.
		 */
		public static Boolean writeStringToFile(String _data, String _absoluteFilePath)
		{
			try (BufferedWriter out = new BufferedWriter(new FileWriter(_absoluteFilePath)))
			{
			    out.write(_data);
		    } 
			catch (IOException e) 
			{return false;}
			return true;
		}

		/**
		 * Unpacks every entry under the destination and returns true only if the whole archive is
		 * written. Any IOException, including an entry that resolves outside the destination,
		 * returns false after printing the trace. Entries written before the failure stay on disk.
		 */
		public static Boolean extractZip(String _absoluteZipFileLocation, String _absoluteDestination)
		{
			try (ZipFile zipFile = new ZipFile(_absoluteZipFileLocation))
			{
				// The canonical form removes "." and ".." segments and resolves symlinks, so later
				// prefix checks compare real locations.
				File destinationDir = new File(_absoluteDestination + "/").getCanonicalFile();
				String destinationPath = destinationDir.getPath();
				// The trailing separator stops a sibling folder from passing the prefix test. With
				// destination /data/x, the path /data/xy/a starts with "/data/x" but not with
				// "/data/x/", so it is rejected.
				if(!destinationPath.endsWith(File.separator))
				{destinationPath += File.separator;}
	 
				Enumeration<?> enu = zipFile.entries();
				while (enu.hasMoreElements()) 
				{
					ZipEntry zipEntry = (ZipEntry) enu.nextElement();
	 
					String name = zipEntry.getName();
					File file = new File(_absoluteDestination + "/" + name);
					File canonicalFile = file.getCanonicalFile();
					// An entry named "../a.txt" under /data/x canonicalises to /data/a.txt. That
					// equals neither /data/x nor starts with /data/x/, so the whole extraction
					// stops with an IOException. The equals test allows an entry that resolves to
					// the destination folder itself.
					if (!canonicalFile.equals(destinationDir) && !canonicalFile.getPath().startsWith(destinationPath))
					{
						throw new IOException("Zip entry outside destination folder: " + name);
					}
					// Names ending in "/" are directory entries; they only create folders and
					// carry no data.
					if (name.endsWith("/")) 
					{
						file.mkdirs();
						continue;
					}
	 
					// Parent folders are created here because a file entry can arrive before, or
					// without, an entry for its own directory.
					File parent = file.getParentFile();
					if (parent != null) 
					{parent.mkdirs();}
		 
					try (InputStream is = zipFile.getInputStream(zipEntry);
						 FileOutputStream fos = new FileOutputStream(file))
					{
						byte[] bytes = new byte[1024];
						int length;
						// read returns -1 at end of entry. A zero-length read writes nothing and
						// the loop goes on.
						while ((length = is.read(bytes)) >= 0) 
						{fos.write(bytes, 0, length);}
					}}
	 
				return true;
			}
			catch (IOException e) 
			{e.printStackTrace();return false;}
		}
	}

	/**
	 * Per-instance bundle of fixed app values; see _APP.
	 */
	public _APP App;
	/**
	 * Static, yet assigned in the constructor, so every new Globals replaces the instance that all
	 * static callers use.
	 */
	public static _WEBTOOLS WebTools;

	private OnGlobalErrorHandler oErrorHandler;
	
	/**
	 * Only the error handler is kept from the arguments. Constructing also sets the static
	 * WebTools that the URL helpers below depend on.
	 */
	public Globals(AssetManager _a, Resources _r, TelephonyManager _t, OnGlobalErrorHandler _errorHandler)
	{
		WebTools = new _WEBTOOLS();
		oErrorHandler = _errorHandler;

		App = new _APP();
	}

	/**
	 * Evaluated each time a Globals is constructed, from the shared external storage root plus
	 * "galratra/".
	 */
	private String DataFolder= Environment.getExternalStorageDirectory().getAbsolutePath() + "/galratra/";
	/**
	 * The system property is read on every call, so setting it at runtime affects URLs built
	 * afterwards.
	 */
	public static String getGalraTraDataUrl()
	{
		// The galratra.dataurl system property points the app at another server (a local stand-in)
		return System.getProperty("galratra.dataurl", "https://www.dispatchvendor.example/android/");
	}

	/**
	 * Called by armPanic when the armed state times out while no passenger is on board.
	 */
	public interface UnarmPanicListener
	{
		public void unarmPanic();
	}

	public static class CrossFunctions
	{
		public static String getDeviceIdentifier_wasIMEI(Context _c)
		{
			String notIMEI = STATUSMANAGER.STATUSES.MOCK_IMEI.getValue(_c);
			if(notIMEI.equals(STATUSMANAGER.STATUSES.MOCK_IMEI.getDefaultValue()))
			{
				String androidIdHex=Settings.Secure.getString(_c.getContentResolver(), Settings.Secure.ANDROID_ID);
				String androidId = "";
				// ANDROID_ID is hex text. A value with too many digits for a signed long, or with
				// the top bit set in 16 hex digits, makes parseLong throw and falls to the digit
				// filter below.
				try{androidId = String.valueOf(Long.parseLong(androidIdHex, 16));}
				catch(Exception ex)
				{
					// Fallback keeps only the decimal digit characters of the hex string, in
					// order. For example "a1b2c3" becomes "123".
					String[] validChars = new String[]{"0","1","2","3","4","5","6","7","8","9"};
					StringBuilder newId= new StringBuilder("");
					for(char c : androidIdHex.toCharArray())
					{
						for(String vc: validChars)
						{
							if(vc.equals(String.valueOf(c)))
							{newId.append(c); break;}
						}
					}
					androidId = newId.toString();
				}
				// Padding with 9s guarantees the substring below has 14 characters. For example
				// "26" becomes "26" followed by fourteen 9s.
				while(androidId.length() < 16)
				{androidId +="9";}
				// "99" plus the first 14 digits gives 16 characters. With "26" padded as above the
				// result is "9926" followed by twelve 9s.
				notIMEI="99" + androidId.substring(0,14);
				STATUSMANAGER.STATUSES.MOCK_IMEI.putValue(_c, notIMEI);
			}
			return notIMEI;
		}
		
		/**
		 * Same derivation as getDeviceIdentifier_wasIMEI, but it takes the last 14 digits and
		 * prefixes "99999", giving 19 characters, cached in MOCK_SIM_NO.
		 */
		public static String getDeviceIdentifier_wasSIM(Context _c)
		{
			String notSimNo = STATUSMANAGER.STATUSES.MOCK_SIM_NO.getValue(_c);
			if(notSimNo.equals(STATUSMANAGER.STATUSES.MOCK_SIM_NO.getDefaultValue()))
			{
				String androidIdHex=Settings.Secure.getString(_c.getContentResolver(), Settings.Secure.ANDROID_ID);
				String androidId = "";
				try{androidId = String.valueOf(Long.parseLong(androidIdHex, 16));}
				catch(Exception ex)
				{
					String[] validChars = new String[]{"0","1","2","3","4","5","6","7","8","9"};
					StringBuilder newId= new StringBuilder("");
					for(char c : androidIdHex.toCharArray())
					{
						for(String vc: validChars)
						{
							if(vc.equals(String.valueOf(c)))
							{newId.append(c); break;}
						}
					}
					androidId = newId.toString();
				}
				while(androidId.length() < 16)
				{androidId +="9";}
				// Using the tail means a long id such as "123456789012345678" contributes
				// "56789012345678", giving "9999956789012345678". A short id padded with 9s gives
				// "99999" followed by fourteen 9s.
				notSimNo="99999" + androidId.substring(androidId.length()-14);
				
				STATUSMANAGER.STATUSES.MOCK_SIM_NO.putValue(_c, notSimNo);
			}
			return notSimNo;
		}

		/**
		 * Finds the smallest current text size in pixels among the views and applies it to all of
		 * them. With no views neither loop runs.
		 */
		public static void makeUniformButtonTextSize(AppCompatTextView... _views)
		{
			float textSize=Float.MAX_VALUE;
			for(AppCompatTextView t : _views)
			{
				float viewTextSize = t.getTextSize();
				if(viewTextSize < textSize)
				{textSize=viewTextSize;}
			}
			for(AppCompatTextView t : _views)
			{
				// Auto-size is turned off first; otherwise it would keep resizing the text and
				// override the fixed size set next.
				t.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			}
		}

		/**
		 * Linear scan of installed applications comparing package names exactly. Entries with a
		 * null name are skipped, and a null list gives false.
		 */
		public static Boolean checkForPackageExist(Context _context, String _packageName)
		{
			Boolean found=false;
            PackageManager pm=_context.getPackageManager();
            Intent getPackages = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<ApplicationInfo> lst = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            if(lst!=null)
            {
                for (ApplicationInfo appInfo : lst) 
                {
                	String packageName = appInfo.packageName;
                	if(packageName != null)
                	{
                		if(packageName.equals(_packageName))
                		{found=true; break;}
                	}
                }
            }
            return found;
		}

        /**
         * Opens the price dialog. When a fare is confirmed it hides the keyboard, stores the fare
         * on the current job, broadcasts it, then asks for the job to be cleared, and finally
         * notifies the optional listener.
         */
        static public void startSimplePriceRequest(final Activity _c, ViewGroup _container, final Window _w, final View _currentFocus, final OnPriceUpdatedListener _listener)
        {
            Dialog_GetPrice dlg = new Dialog_GetPrice(_c, _container, false);
            dlg.setOnFareSetListener(new Dialog_GetPrice.OnFareSetListener() {
                @Override
                public void onFareSet(Double _fare) {
                    // The soft input is toggled and then hidden from the focused view's window,
                    // and the window's soft input mode is set to hidden, so the keyboard does not
                    // stay up after the dialog closes.
                    InputMethodManager inputMethodManager = (InputMethodManager) _c.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    if (_currentFocus != null) {
                        inputMethodManager.hideSoftInputFromWindow(_currentFocus.getWindowToken(), 0);
                    }
                    _w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    // The job is read, changed and written back, so the stored copy carries the
                    // new price before the price broadcast and the clear request go out.
                    galratraJob j = STATUSMANAGER.getCurrentJob(_c);
                    j.updatePrice(String.valueOf(_fare));
                    STATUSMANAGER.setCurrentJob(_c, j);
                    BROADCASTERS.setJobPrice(_c, String.valueOf(_fare));

                    // SET_CLEAR is sent only after the price is saved, so the clear is handled
                    // with the fare already on the job.
                    Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
                    Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
                    Message.putExtra("MESSAGE_DATA", "SET_CLEAR");
                    _c.sendBroadcast(Message);


                    if(_listener != null)
                    {_listener.onPriceUpdated();}
                }
            });
            dlg.show(R.id.dlgPrice_txtFare);
        }

        /**
         * Convenience overload with no download listener.
         */
        public static void UpdateApp(Context _c)
        { UpdateApp(_c, null);}

		public static void UpdateApp(Context _c, Dialog_Update.OnUpdatePackageDownloadListener _l)
		{
			if(STATUSMANAGER.getInstallSource(_c).equals(STATUSMANAGER.INSTALL_SOURCE.CAB_DESPATCH_HOSTED))
			{
				Intent i = new Intent(_c, UpdateActivity.class);
				_c.startActivity(i);
			}
			else
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + _c.getPackageName()));
				StartActivity(_c, i);
			}
		}

		/**
		 * Sends the PANIC request first, then sets IS_PANIC before opening PanicActivity, so the
		 * flag is already stored when that screen starts.
		 */
		public static void Panic(Context _c)
		{
            Intent panicdata = new Intent("com.galratra.driverapp.release.USER_REQUEST");
            panicdata.putExtra("MESSAGE_TYPE", "USER_REQUEST");
            panicdata.putExtra("MESSAGE_DATA", "PANIC");
			_c.sendBroadcast(panicdata);
			
			STATUSMANAGER.putBoolean(_c, STATUSMANAGER.STATUSES.IS_PANIC, true);
			Intent panic=new Intent(_c,PanicActivity.class);
			StartActivity(_c,panic);
		}

		/**
		 * Shows the armed colour, then a worker thread waits 3 seconds. If the current job is then
		 * neither POB nor STC, it restores the disarmed colour and calls the listener. Otherwise
		 * the view stays armed and the listener is not called.
		 */
		public static void armPanic(ViewGroup _v, Activity _a, UnarmPanicListener _l)
		{
			_v.setBackgroundResource(R.color.button_background_panic_armed);
			class panictimer extends Thread
		   	{
		   		@Override        
				public void run()
			    {	
		   		   // An interrupt ends the wait early, and the status check still runs.
		   		   try{Thread.sleep(3000);}
		   		   catch(Exception ex){}
 		   		 
		   		   // The job is read after the delay, so a status change during those 3 seconds
		   		   // decides whether the panic is unarmed.
		   		   galratraJob j = STATUSMANAGER.getCurrentJob(_v.getContext());
		   		   // stays armed while a passenger is on board
		   		   if(j.getJobStatus() != galratraJob.JOB_STATUS.POB && j.getJobStatus() != galratraJob.JOB_STATUS.STC)
		   		   {
						// View changes must run on the UI thread, so the colour reset is posted to
						// the activity.
						_a.runOnUiThread(new Runnable()
						{
								@Override
								public void run()
								{ _v.setBackgroundResource(R.color.button_background_panic_disarmed);}
						});

					   // This call runs on the worker thread, not the UI thread, so a listener
					   // that touches views must post to the UI itself.
					   _l.unarmPanic();
				   }
			    }
		   	}
			new panictimer().start();
		}

		/**
		 * Same timer and status rule as the ViewGroup overload, but it swaps the button image
		 * instead of the background colour.
		 */
		public static void armPanic(ImageButton _b, Activity _a, UnarmPanicListener _l)
		{
			_b.setImageResource(R.drawable.btn_panic_armed);
			class panictimer extends Thread
		   	{
		   		@Override        
				public void run()
			    {	
		   		   try{Thread.sleep(3000);}
		   		   catch(Exception ex){}
 		   		 
		   		   galratraJob j = STATUSMANAGER.getCurrentJob(_b.getContext());
		   		   // stays armed while a passenger is on board
		   		   if(j.getJobStatus() != galratraJob.JOB_STATUS.POB && j.getJobStatus() != galratraJob.JOB_STATUS.STC)
		   		   {
		   			   _a.runOnUiThread(new Runnable() {
       					   @Override
       					   public void run() {_b.setImageResource(R.drawable.btn_panic);}
       				   });
		   			   
		   		   _l.unarmPanic();
		   		   }
			    }
		   	}
			
			new panictimer().start();
		}

		/**
		 * Hides the view before delegating. A null view does nothing.
		 */
		public static void Back(View v)
		{
			if(v !=null)
			{
				v.setVisibility(View.INVISIBLE);
				Back(v.getContext());
			}
		}
		
		public static void Back(Context _c)
		{
			
		}
		
		/**
		 * Turns the single job button into the next status request: ON_ROUTE gives SET_STP, STP
		 * gives SET_POB, POB gives SET_STC. STC clears only when ClearPressedShouldWeContinue
		 * reports no pending step. The result tells the caller what extra input is needed; action
		 * 0 means none and 1 means a price.
		 */
		public static JobButtonPressResult jobButtonPressed(View v)
		{
			JobButtonPressResult res = JobButtonPressResult.NoActionRequired();
			galratraJob j= STATUSMANAGER.getCurrentJob(v.getContext());

			Boolean broadcastIntent = true;
			Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
			Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");

			String userRequest="";

			switch(j.getJobStatus())
			{
				case ON_ROUTE:
				userRequest="SET_STP";
				break;
				case POB:
				userRequest="SET_STC";
				break;
				case STC:
					// When clearing is blocked (price, POD or notes still needed), broadcastIntent
					// becomes false, so nothing is sent and the caller acts on the returned action
					// instead.
					res = ClearPressedShouldWeContinue(v.getContext());
					// 0: no further action required before clearing
					if(res.getAction().intValue()==0)
					{
						if(j.isFlagDown())
						{userRequest="STOP_FLAGDOWN";}
						else
						{userRequest="SET_CLEAR";}
					}
					else{broadcastIntent=false;}
				break;
				case STP:
				userRequest="SET_POB";
				break;
				// These statuses report an error through ErrorActivity. Like any status not
				// listed, they leave userRequest empty, and the broadcast below still goes out
				// with empty MESSAGE_DATA.
				case ERROR:
				case UNDER_OFFER:
					ErrorActivity.handleError(v.getContext(), new ErrorActivity.ERRORS.INAPPROPRIATE_JOB_STATE_ON_JOB_BUTTON_PRESS());
				break;
				default:
			}

			Message.putExtra("MESSAGE_DATA", userRequest);

			if (broadcastIntent)
			{v.getContext().sendBroadcast(Message);}

			return res;
		}
		
		/**
		 * Decides what must happen before a job at STC can be cleared. Driver notes come first,
		 * then a price for cash jobs when the setting asks for one, then proof of delivery for
		 * non-cash jobs. A cash job with the price request off needs nothing.
		 */
		public static JobButtonPressResult ClearPressedShouldWeContinue(Context _c)
		{
			Boolean requestPrice = false, showPOD = false, requireJobNotes=false;
			galratraJob j = STATUSMANAGER.getCurrentJob(_c);
			Boolean notesRequested = j.getNotesRequired();
			Integer jobNotesMinChars = SETTINGSMANAGER.SETTINGS.JOB_DRIVER_NOTES_MINIMUM_SIZE.parseInteger(_c);
			// Notes are needed when the job asks for them and they are either the "NOT_SET" marker
			// or shorter than a positive minimum. With a minimum of 10, notes "late" (4
			// characters) require more notes, and a minimum of 0 accepts any set notes.
			if(notesRequested)
			{
				String jobNotes = j.getDriverNotes();
				if(jobNotes.equals("NOT_SET"))
				{requireJobNotes=true;}
				else if(jobNotesMinChars > 0)
				{
					if(jobNotes.length() < jobNotesMinChars)
					{requireJobNotes=true;}
				}
			}

			if(requireJobNotes)
			{return JobButtonPressResult.RequestDriverNotes();}
			else
			{
				//If Job was Cash..
				if(j.isCash())
				{
					//Get if we are always requiring price from driver
					if(SETTINGSMANAGER.SETTINGS.REQUEST_PRICE_FROM_DRIVER_CASH.parseBoolean(_c))
					{
						requestPrice = true;
						showPOD = false;
					}
				}
				else
				{
					// Every non-cash job goes to POD; requestPrice stays false for them.
					showPOD = true;
				}

				if(requestPrice)
				{return JobButtonPressResult.RequestPrice();}
				else if(showPOD)
				{
					// The POD screen is started here, so the caller only needs the returned code
					// and must not start POD again.
					Intent i =new Intent(_c,POD.class);
					StartActivity(_c,i);

					return JobButtonPressResult.RequestPOD();
				}
				else{return JobButtonPressResult.NoActionRequired();}
			}
		}

		public static class Menus
		{
			public interface OnMenuItemSelectedListener
			{public void onItemSelected(String Tag);}
			
			/**
			 * Each menu item must be a LinearLayout whose child 0 is an ImageView and child 1 is a
			 * TextView; these helpers cast without checking.
			 */
			private static void setMenuItemImage(LinearLayout _l, int _resource)
			{
				ImageView i = (ImageView)_l.getChildAt(0);
				i.setImageResource(_resource);
			}
			
			private static void setMenuItemText(LinearLayout _l, String _text)
			{
				TextView t = (TextView)_l.getChildAt(1);
				t.setText(_text);
			}
			
			/**
			 * Text size comes from SETTINGSMANAGER in SP units, and the left padding from the
			 * vertical margin dimension.
			 */
			private static void setMenuItemTextSize(LinearLayout _l)
			{
				TextView t = (TextView)_l.getChildAt(1);
				t.setPadding(_l.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), 0, 0, 0);
				t.setTextSize(TypedValue.COMPLEX_UNIT_SP,SETTINGSMANAGER.TextTools.getTextSizeDIP(t.getContext(), SETTINGSMANAGER.TextTools.SIZE.MENU_ITEM));
			}
			
			@SuppressWarnings("deprecation")
			private static void setMenuItemTextColour(LinearLayout _l)
			{
				TextView t = (TextView)_l.getChildAt(1);
				t.setTextColor(Color.BLACK);
			}
			
			/**
			 * Rebuilds the menu on each call. It hides every item, attaches click handlers, sets
			 * enabled states, shows the items that fit the login state and job status, then
			 * restyles every item, dimming disabled ones. Each handler reports a MENU_TAGS value
			 * to the listener after acting.
			 */
			public static void setupMenuItems(final AnyActivity activity, LinearLayout _container, Boolean _loggedIn, final OnMenuItemSelectedListener _listener)
			{
				galratraJob j = STATUSMANAGER.getCurrentJob(_container.getContext());
				// Boolean.valueOf on a String is true only for "true", ignoring case; any other
				// stored value, null included, reads as false.
				Boolean useAntiCheat = Boolean.valueOf(SETTINGSMANAGER.get(_container.getContext(), SETTINGSMANAGER.SETTINGS.USE_ANTICHEAT));
				String currentPlot = STATUSMANAGER.getCurrentLocation(_container.getContext()).getPlot().getShortName();
				String pickupPlot = j.getFromPlot();
				Boolean useFlagDown=Boolean.valueOf(SETTINGSMANAGER.get(_container.getContext(), SETTINGSMANAGER.SETTINGS.USE_FLAGDOWN));

				int childCount = _container.getChildCount();
				// Every direct child is cast to LinearLayout, here and in the styling loop at the
				// end, so any other child type throws ClassCastException.
				for(int x=0; x <=childCount-1;x++)
				{
					LinearLayout v=(LinearLayout)_container.getChildAt(x);
					v.setVisibility(View.GONE);
				}

				LinearLayout btnReset=(LinearLayout)_container.findViewById(R.id.frmMenu_btnReset);
				btnReset.setOnClickListener(new View.OnClickListener()
												   {
													   @Override
													   public void onClick(View v)
													   {
														   Intent reset = new Intent(v.getContext(),ResetApp.class);
														   StartActivity(v.getContext(),reset);
														   _listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
													   }
												   }
				);
				
				LinearLayout btnSettings=(LinearLayout)_container.findViewById(R.id.frmMenu_btnSettings);
				btnSettings.setOnClickListener(new View.OnClickListener()
												   {
													   @Override
													   public void onClick(View v)
													   {
														   Intent settings=new Intent(v.getContext(),com.galratra.driverapp.beta.activities2017.Settings.class);
														   StartActivity(v.getContext(),settings);
														   _listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
													   }
												   }
				);
				
				LinearLayout btnCallCustomer=(LinearLayout)_container.findViewById(R.id.frmMenu_btnCallCustomer);
				btnCallCustomer.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Both an empty number and the job's EMPTY marker show a toast instead of
						// opening the dialler.
						String phoneNumber = STATUSMANAGER.getCurrentJob(v.getContext()).getTelephoneNumber();
						if(phoneNumber.isEmpty() || phoneNumber.equals(galratraJob.EMPTY))
						{cdToast.showShort(v.getContext(),R.string.unable_to_call_no_phone_number_provided);}
						else
						{
						   Intent call = new Intent(Intent.ACTION_DIAL);
						   call.setData(Uri.parse("tel:"+phoneNumber));
						   v.getContext().startActivity(call);
						}
						}
					}
				);
				
				LinearLayout btnFlagDown=(LinearLayout)_container.findViewById(R.id.frmMenu_btnFlagDown);
				btnFlagDown.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					   Intent startFlag = new Intent("com.galratra.driverapp.release.USER_REQUEST");
					   startFlag.putExtra("MESSAGE_TYPE", "USER_REQUEST");
					   startFlag.putExtra("MESSAGE_DATA", "START_FLAGDOWN");
					   v.getContext().sendBroadcast(startFlag);
					   _listener.onItemSelected(MENU_TAGS.NONE);
					}
					}
				);
				
				LinearLayout btnNavigate=(LinearLayout)_container.findViewById(R.id.frmMenu_btnNavigate);
				btnNavigate.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
							startNavigate(v.getContext());
							_listener.onItemSelected(MENU_TAGS.NONE);
						}
					}
				);
				

				LinearLayout btnBreak=(LinearLayout)_container.findViewById(R.id.frmMenu_btnBreak);
				btnBreak.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					   Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
					   Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
					   Message.putExtra("MESSAGE_DATA", "BREAK_START");
					   v.getContext().sendBroadcast(Message);
					   
					   _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});
				
				LinearLayout btnViewMessages=(LinearLayout)_container.findViewById(R.id.frmMenu_btnViewMessages);
				btnViewMessages.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent i =new Intent(v.getContext(), ViewMessages.class);
						StartActivity(v.getContext(),i);
						_listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
					}
				});
				
				// Disabled when no stored message exists in any box. The click handler is attached
				// either way, and the item is dimmed later.
				if(STATUSMANAGER.getDriverMessages(_container.getContext(), STATUSMANAGER.DriverMessage.BOX.ALL).size() <=0)
				{btnViewMessages.setEnabled(false);}
				else{btnViewMessages.setEnabled(true);}

				LinearLayout btnSendMessage=(LinearLayout)_container.findViewById(R.id.frmMenu_btnSendMessage);
				btnSendMessage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent i =new Intent(v.getContext(),ComposeMessage.class);
						i.setAction(ComposeMessage._MESSAGE_TYPE.DATA_MESSAGE);
						StartActivity(v.getContext(),i);
						_listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
					}
				});

				LinearLayout btnVoice=(LinearLayout)_container.findViewById(R.id.frmMenu_btnVoice);
				btnVoice.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With voice requests on, a VOICE_REQUEST broadcast is sent. Otherwise the
						// office number is called directly.
						Boolean useRequest=Boolean.valueOf(SETTINGSMANAGER.get(v.getContext(), SETTINGSMANAGER.SETTINGS.USE_VOICE_REQUEST));
						if(useRequest)
						{
						   Intent voiceReq = new Intent("com.galratra.driverapp.release.USER_REQUEST");
						   voiceReq.putExtra("MESSAGE_TYPE", "USER_REQUEST");
						   voiceReq.putExtra("MESSAGE_DATA", "VOICE_REQUEST");
						   v.getContext().sendBroadcast(voiceReq);
						   cdToast.showLong(v.getContext(), "Voice Request Sent");
						   _listener.onItemSelected(MENU_TAGS.NONE);
						}
						else
						{
							try
							{
								// ACTION_CALL needs the call permission; without it startActivity
								// throws SecurityException, which is turned into a toast.
								String officeNumber = SETTINGSMANAGER.get(v.getContext(), SETTINGSMANAGER.SETTINGS.OFFICE_NUMBER);
							    Intent voice = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + officeNumber));
								StartActivity(v.getContext(), voice);
								_listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
							}
							catch(SecurityException ex)
							{
								cdToast.showLong(v.getContext(), R.string.permission_error);
							}

						}
					}
				});
				
				LinearLayout btnJobButton=(LinearLayout)_container.findViewById(R.id.frmMenu_btnJobButton);
				btnJobButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Action 1 asks the host to open the price dialog through GET_PRICE; every
						// other result reports NONE.
						JobButtonPressResult res=jobButtonPressed(v);
						// 1: a price has to be requested from the driver
						if(res.getAction().intValue()==1)
						{_listener.onItemSelected(MENU_TAGS.GET_PRICE);}
						else
						{_listener.onItemSelected(MENU_TAGS.NONE);}
					}
				});
				
				LinearLayout btnPOB=(LinearLayout)_container.findViewById(R.id.frmMenu_btnPOB);
				btnPOB.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					    Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
					    Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
					    Message.putExtra("MESSAGE_DATA", "SET_POB");
					    v.getContext().sendBroadcast(Message);
					   
					    _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});
				
				LinearLayout btnSTC=(LinearLayout)_container.findViewById(R.id.frmMenu_btnSTC);
				btnSTC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					   Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
					   Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
					   Message.putExtra("MESSAGE_DATA", "SET_STC");
					   v.getContext().sendBroadcast(Message);
					   
					   _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});
				
				LinearLayout btnPlotDivert=(LinearLayout)_container.findViewById(R.id.frmMenu_btnPlotDivert);
				btnPlotDivert.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Context c = v.getContext();
						Intent i =new Intent(c,PlotList.class);
						i.setAction(PlotList.ACTION_SEND_PLOT_UPDATE);
						StartActivity(c,i);
						_listener.onItemSelected(MENU_TAGS.NONE);
					}
				});
				
				LinearLayout btnAddStop=(LinearLayout)_container.findViewById(R.id.frmMenu_btnAddStop);
				btnAddStop.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
					    Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
					    Message.putExtra("MESSAGE_DATA", "ON_ROUTE_STOP");
					    v.getContext().sendBroadcast(Message);
					   
					    _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});

				LinearLayout btnWaitingTime=(LinearLayout)_container.findViewById(R.id.frmMenu_btnWaitingTime);
				btnWaitingTime.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent Message = new Intent("com.galratra.driverapp.release.USER_REQUEST");
						Message.putExtra("MESSAGE_TYPE", "USER_REQUEST");
						Message.putExtra("MESSAGE_DATA", "WAITING_TIME_START");
						v.getContext().sendBroadcast(Message);

						_listener.onItemSelected(MENU_TAGS.NONE);
					}
				});
				
				LinearLayout btnNoShow=(LinearLayout)_container.findViewById(R.id.frmMenu_btnNoShow);
				btnNoShow.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
							Intent i =new Intent(v.getContext(),ComposeMessage.class);
							i.setAction(ComposeMessage._MESSAGE_TYPE.NO_SHOW);
							StartActivity(v.getContext(),i);
							_listener.onItemSelected(MENU_TAGS.NONE);
						}
					}
				);

				// With NO_NO_SHOW set, No Show is disabled unless the job overrides it. Otherwise,
				// with anti-cheat on, it is disabled only when the driver's plot differs from the
				// pickup plot and canPOB refuses.
				Boolean isNoNoShow = STATUSMANAGER.getBoolean(_container.getContext(), STATUSMANAGER.STATUSES.NO_NO_SHOW);
				if(isNoNoShow)
				{
					if(!j.overRrideNoNoShow() )
					{btnNoShow.setEnabled(false);}
				}
				else
				{
					if(useAntiCheat)
					{                        
							if(!currentPlot.equals(pickupPlot) )
							{
								if(!j.canPOB(_container.getContext(), useAntiCheat))
								{btnNoShow.setEnabled(false);}
							}
					}
				}

				
				LinearLayout btnReturnJob=(LinearLayout)_container.findViewById(R.id.frmMenu_btnReturnJob);
				btnReturnJob.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The app state is set to "loggedon" before RETURN_JOB is broadcast.
						STATUSMANAGER.setAppState(v.getContext(), "loggedon");
						Intent retjob = new Intent("com.galratra.driverapp.release.USER_REQUEST");
						retjob.putExtra("MESSAGE_TYPE", "USER_REQUEST");
						retjob.putExtra("MESSAGE_DATA", "RETURN_JOB");
						v.getContext().sendBroadcast(retjob);
						
					    _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});

				LinearLayout btnJobHistory=(LinearLayout)_container.findViewById(R.id.frmMenu_btnJobHistory);
				// The click handler is attached only when history exists. Otherwise the item is
				// disabled and later dimmed.
				if(JOBHISTORYMANAGER.getHistoricalJobs(_container.getContext()).size() > 0)
				{
					btnJobHistory.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
								Intent i =new Intent(v.getContext(),ViewJobHistory.class);
								StartActivity(v.getContext(),i);
								_listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
							}
						}
					);
				}
				else{btnJobHistory.setEnabled(false);}

				LinearLayout btnCircuitFees=(LinearLayout)_container.findViewById(R.id.frmMenu_btnCircuitFees);
				btnCircuitFees.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					 BROADCASTERS.CircuitFees(v.getContext());
					 _listener.onItemSelected(MENU_TAGS.NONE);										
					}
				});
				
				 LinearLayout btnJobTotals=(LinearLayout)_container.findViewById(R.id.frmMenu_btnJobTotals);
				 btnJobTotals.setOnClickListener(new View.OnClickListener()
				 {
					 @Override
					 public void onClick(View v)
					 {
							 Intent i =new Intent(v.getContext(), JobTotals.class);
							 StartActivity(v.getContext(),i);
							 _listener.onItemSelected(MENU_TAGS.NEW_ACTIVITY);
						 }
					 }
				 );

				LinearLayout btnLogOff=(LinearLayout)_container.findViewById(R.id.frmMenu_btnLogOff);
				btnLogOff.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					 DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, "LOGOFF", "IN MESSAGE MENU");
					 BROADCASTERS.Logout(v.getContext());										
					 _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});

				// Looked up as a plain View, but the styling loop still casts it to LinearLayout
				// as a child of the container.
				View btnScan=(View)_container.findViewById(R.id.frmMenu_btnScanDocument);
				btnScan.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{new DocumentScanner().Start(activity);
						 _listener.onItemSelected(MENU_TAGS.NONE);
					}
				});


				LinearLayout btnExit=(LinearLayout)_container.findViewById(R.id.frmMenu_btnExit);
				btnExit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
							// Quitting needs a YES in the confirm box. Any other button closes the
							// box with no action.
							Dialog_MsgBox dlgSure = new Dialog_MsgBox(v.getContext(),"Really Quit?", "Are you sure you wish to quit", Dialog_MsgBox._SHOWBUTTONS.YESNO);
							dlgSure.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener()
							{
								@SuppressWarnings("deprecation")
								@Override
								public void ButtonPressed(Dialog_MsgBox._BUTTON _button)
								{
									if(_button==Dialog_MsgBox._BUTTON.YES)
									{
									   BROADCASTERS.Quit(v.getContext());										
									   _listener.onItemSelected(MENU_TAGS.EXIT);
									}
								}
							});

							
							dlgSure.show();
						}
					}
				);


				// Both buttons are enabled first, so a previous call's disabled state does not
				// carry over. Anti-cheat may then disable one of them.
				btnJobButton.setEnabled(true);
				btnPOB.setEnabled(true);
				if(useAntiCheat)
				{
						// At STP the job button sends SET_POB, and at ON_ROUTE the separate POB
						// button does, so canPOB gates whichever one would put the passenger on
						// board.
						Boolean canPOB=j.canPOB(_container.getContext(),useAntiCheat);
						if(j.getJobStatus().equals(galratraJob.JOB_STATUS.STP))
						{btnJobButton.setEnabled(canPOB);}
						else if (j.getJobStatus().equals(galratraJob.JOB_STATUS.ON_ROUTE))
						{btnPOB.setEnabled(canPOB);}
				}

				LinearLayout btnDebug=(LinearLayout)_container.findViewById(R.id.frmMenu_btnDebug);
				btnDebug.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{cdToast.showLong(v.getContext(), "Waiting for debugger...");
						class attatcher  extends Thread
						{
					   		@Override        
							public void run()
					   		{
					   			Handler h = new Handler(v.getContext().getMainLooper());
								h.post(new Runnable() {

									@Override
									public void run() {
										cdToast.showLong(v.getContext(), "Debugger Attached");
									}
								});

					   		}
						}

						new attatcher().start();
					}
				});
				
				LinearLayout btnForceQuit=(LinearLayout)_container.findViewById(R.id.frmMenu_btnEngineerQuit);
				btnForceQuit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						STATUSMANAGER.setAppState(v.getContext(), "launcher");
						BROADCASTERS.Quit(v.getContext());
					}
				});
						
				// The debug and engineer-quit items are shown only when the HAS_DEBUG_CONNECTOR
				// status is set, in any login state.
				Boolean hasCake = STATUSMANAGER.getBoolean(_container.getContext(), STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR);
				if(hasCake)
				{
					btnDebug.setVisibility(View.VISIBLE);
					btnForceQuit.setVisibility(View.VISIBLE);
				}
				
				// THANKYOU_MODE adds the reset item on top of whatever else is visible.
				Boolean thankYouMode=Boolean.valueOf(SETTINGSMANAGER.SETTINGS.THANKYOU_MODE.getValue(_container.getContext()));
				if(thankYouMode)
				{btnReset.setVisibility(View.VISIBLE);}
				
				// Logged out, a fixed set of items is shown and the job status is ignored.
				if(!_loggedIn)
				{
					
					btnSettings.setVisibility(View.VISIBLE);
					btnViewMessages.setVisibility(View.VISIBLE);
					btnSendMessage.setVisibility(View.VISIBLE);
					btnVoice.setVisibility(View.VISIBLE);
					btnJobHistory.setVisibility(View.VISIBLE);
					btnJobTotals.setVisibility(View.VISIBLE);
					btnCircuitFees.setVisibility(View.VISIBLE);
					btnScan.setVisibility(View.VISIBLE);
					btnExit.setVisibility(View.VISIBLE);
				}
				else
				{
						// A flag-down job shows its own set. The flag-down item is visible but
						// disabled because a flag-down is already running.
						if(j.isFlagDown())
						{
							if(useFlagDown)
							{
								btnFlagDown.setVisibility(View.VISIBLE);
								btnFlagDown.setEnabled(false);
							}
							
							btnNavigate.setVisibility(View.VISIBLE);
							setMenuItemText(btnNavigate, "Plan Route");
							btnViewMessages.setVisibility(View.VISIBLE);
							btnSendMessage.setVisibility(View.VISIBLE);
							btnVoice.setVisibility(View.VISIBLE);
							btnPlotDivert.setVisibility(View.VISIBLE);
							setMenuItemText(btnPlotDivert, "Set Destination Plot");
							btnJobButton.setVisibility(View.VISIBLE);
							setMenuItemImage(btnJobButton, R.drawable.btn_jclear);
							setMenuItemText(btnJobButton, "Clear");
						}
						else
						{
								if(useFlagDown)
								{
									btnFlagDown.setVisibility(View.VISIBLE);
									btnFlagDown.setEnabled(false);
								}
	
								// For a normal job the visible items and the job-button label
								// follow the status. The label and icon are rewritten each time
								// because the same item serves STP, POB and CLEAR.
								switch(j.getJobStatus())
								{
									case POB:{
										btnNavigate.setVisibility(View.VISIBLE);
										setMenuItemText(btnNavigate, "Navigate to destination");
										btnViewMessages.setVisibility(View.VISIBLE);
										btnSendMessage.setVisibility(View.VISIBLE);
										btnVoice.setVisibility(View.VISIBLE);								
										btnJobButton.setVisibility(View.VISIBLE);
										setMenuItemImage(btnJobButton, R.drawable.n_stc_invert);
										setMenuItemText(btnJobButton, "STC");
										btnPlotDivert.setVisibility(View.VISIBLE);
										btnAddStop.setVisibility(View.VISIBLE);
										btnWaitingTime.setVisibility(View.VISIBLE);

										break;}
									case STC:{
										btnNavigate.setVisibility(View.VISIBLE);
										setMenuItemText(btnNavigate, "Navigate to destination");
										btnViewMessages.setVisibility(View.VISIBLE);
										btnSendMessage.setVisibility(View.VISIBLE);
										btnVoice.setVisibility(View.VISIBLE);										
										btnJobButton.setVisibility(View.VISIBLE);
										btnSTC.setVisibility(View.VISIBLE);
										setMenuItemImage(btnJobButton, R.drawable.btn_jclear);
										setMenuItemText(btnJobButton, "CLEAR");
										if(j.isFlagDown())
										{btnPlotDivert.setVisibility(View.VISIBLE);}

										btnAddStop.setVisibility(View.VISIBLE);
										btnWaitingTime.setVisibility(View.VISIBLE);

										break;}
									case STP:{
										btnNavigate.setVisibility(View.VISIBLE);
										setMenuItemText(btnNavigate, "Navigate to destination");
										btnViewMessages.setVisibility(View.VISIBLE);
										btnSendMessage.setVisibility(View.VISIBLE);
										btnVoice.setVisibility(View.VISIBLE);
										btnJobButton.setVisibility(View.VISIBLE);
										setMenuItemImage(btnJobButton, R.drawable.btn_jpob);
										setMenuItemText(btnJobButton, "POB");
										btnWaitingTime.setVisibility(View.VISIBLE);
										btnNoShow.setVisibility(View.VISIBLE);
										// The call item appears only when the job has a number
										// other than "NOT_SET" and lock-down mode is NONE.
										String phoneNumber = STATUSMANAGER.getCurrentJob(_container.getContext()).getTelephoneNumber();
										Boolean showPhoneButton=true;
										if(phoneNumber.equals("NOT_SET"))
										{showPhoneButton=false;}
										else
										{
											if(!SETTINGSMANAGER.getLockDownMode(_container.getContext()).equals(SETTINGSMANAGER.LOCK_DOWN_MODES.NONE))
											{showPhoneButton=false;}
										}
										
										if(showPhoneButton)
										{btnCallCustomer.setVisibility(View.VISIBLE);}
										
										break;}
									// With no active job, flag-down becomes enabled (it is visible
									// only when flag-down is in use) and the idle items are shown.
									case NOT_ON_JOB:
									case ERROR:
									case UNDER_OFFER:
									case REJECTING:
										btnFlagDown.setEnabled(true);
										btnNavigate.setVisibility(View.VISIBLE);
										setMenuItemText(btnNavigate, "Plan Route");
										btnBreak.setVisibility(View.VISIBLE);
										btnJobHistory.setVisibility(View.VISIBLE);
										btnJobTotals.setVisibility(View.VISIBLE);
										btnCircuitFees.setVisibility(View.VISIBLE);
										btnViewMessages.setVisibility(View.VISIBLE);
										btnSendMessage.setVisibility(View.VISIBLE);
										btnVoice.setVisibility(View.VISIBLE);
										btnLogOff.setVisibility(View.VISIBLE);

										break;
									case ACCEPTING:{
									btnNavigate.setVisibility(View.VISIBLE);
									setMenuItemText(btnNavigate, "Navigate to pickup");
									btnViewMessages.setVisibility(View.VISIBLE);
									btnSendMessage.setVisibility(View.VISIBLE);
									btnVoice.setVisibility(View.VISIBLE);
									btnJobButton.setVisibility(View.VISIBLE);
									setMenuItemImage(btnJobButton, R.drawable.btn_jstp);
									setMenuItemText(btnJobButton, "TextBack");
									btnPOB.setVisibility(View.VISIBLE);
									btnWaitingTime.setVisibility(View.VISIBLE);
									btnNoShow.setVisibility(View.VISIBLE);
									btnReturnJob.setVisibility(View.VISIBLE);

									break;}

									case ON_ROUTE:{
									btnNavigate.setVisibility(View.VISIBLE);
									setMenuItemText(btnNavigate, "Navigate to pickup");
									btnViewMessages.setVisibility(View.VISIBLE);
									btnSendMessage.setVisibility(View.VISIBLE);
									btnVoice.setVisibility(View.VISIBLE);
									btnJobButton.setVisibility(View.VISIBLE);
									setMenuItemImage(btnJobButton, R.drawable.btn_jstp);
									setMenuItemText(btnJobButton, "TextBack");
									btnPOB.setVisibility(View.VISIBLE);
									btnWaitingTime.setVisibility(View.VISIBLE);
									btnNoShow.setVisibility(View.VISIBLE);
									btnReturnJob.setVisibility(View.VISIBLE);


									break;}
									default:break;
								}
						}
				}
				
				// Applied after the status switch, which may have made Navigate visible, so an
				// unavailable navigation always hides it.
				if(!SETTINGSMANAGER.navigationAvailable(_container.getContext()))
				{btnNavigate.setVisibility(View.GONE);}

				// Styling runs last, so the enabled states set above decide each item's alpha.
				for(int x=0; x <=childCount-1;x++)
				{
					LinearLayout v=(LinearLayout)_container.getChildAt(x);
					v.setGravity(Gravity.CENTER_VERTICAL);
					setMenuItemTextSize(v);
					setMenuItemTextColour(v);
					// Clearing first stops repeated calls from stacking fill-after animations on
					// the same item.
					v.clearAnimation();
					float newAlpha=1.0f;
					if(v.isEnabled()){newAlpha=1.0f;}else{newAlpha=.3f;}
					// A zero-length animation from and to the same value, kept by fillAfter, fixes
					// the item's alpha. Enabled items get 1.0 and disabled ones 0.3.
					AlphaAnimation alpha = new AlphaAnimation(newAlpha, newAlpha);
					alpha.setDuration(0);
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
				}
			}
		}
		
		/**
		 * Opens turn-by-turn navigation to the given coordinates through a google.navigation URI.
		 * If no app handles it, a toast replaces the ActivityNotFoundException.
		 */
		public static void startNavigate(Context _c, String _toLat, String _toLon)
		{
		   try
		   {
			   String navURL="google.navigation:q=" + _toLat + "," + _toLon;
		       Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(navURL));
		   	   StartActivity(_c, intent);
		   }
		   catch(android.content.ActivityNotFoundException e)
		   {cdToast.showLong(_c, _c.getString(R.string.navigation_app_not_found));}
		}

		/**
		 * Picks the target from the job: the pickup when ON_ROUTE, the destination when POB or
		 * STC. Any other status keeps the "0" sentinel and falls back to the NAVIGATION_LOCATION
		 * setting.
		 */
		public static void startNavigate(Context _c)
		{
			   galratraJob j = STATUSMANAGER.getCurrentJob(_c);
			   String toLat="0"; String toLon="0";
			   String currentLat=STATUSMANAGER.getString(_c,STATUSMANAGER.STATUSES.CURRENT_LAT); String currentLon=STATUSMANAGER.getString(_c,STATUSMANAGER.STATUSES.CURRENT_LON);
	   
			   switch(j.getJobStatus()) 
			   {
			   	case ON_ROUTE: {
			   		currentLat=STATUSMANAGER.getString(_c,STATUSMANAGER.STATUSES.CURRENT_LAT);
			   		currentLon=STATUSMANAGER.getString(_c,STATUSMANAGER.STATUSES.CURRENT_LON);
			   		toLat=j.getFromLat();
			   		toLon=j.getFromLon();
			   	   	break;
			   	}
			   	case POB:
			   	case STC: {
			   		currentLat=STATUSMANAGER.getString(_c,STATUSMANAGER.STATUSES.CURRENT_LAT);
			   		currentLon=STATUSMANAGER.getString(_c,STATUSMANAGER.STATUSES.CURRENT_LON);
			   		toLat=j.getToLat();
			   		toLon=j.getToLon();
			   	   	break;
			   	}

			   	default:
			   }

	
			   // Only the latitude is tested against "0". A job coordinate stored as "0" also
			   // takes the fallback path.
			   if(toLat.equals("0"))
			   {
				   //Nav to circuit arranged destination...
				   String notSet="NOT_SET";
				   String navigationLocation=SETTINGSMANAGER.SETTINGS.NAVIGATION_LOCATION.getValue(_c);
				   if(navigationLocation.equals(notSet))
				   {
					   // With no navigation location set, a dialog asks for one, and an OK result
					   // calls startNavigate again to repeat the whole selection. Any other result
					   // ends without navigating.
					   Dialog_NavLocation d= new Dialog_NavLocation(_c);
					   d.setOnResultListener(new Dialog_NavLocation.OnResultListener()
					   {
		   				@Override
		   				public void OnResult(Dialog_NavLocation.RESULT _result)
		   				{
		   					if(_result.equals(Dialog_NavLocation.RESULT.OK))
		   					{startNavigate(_c);}
		   					}
		   				});
					   d.show();
				   }
				   else
				   {
					   try
					   {
						   String navURL="google.navigation:q=" + navigationLocation;
					       Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(navURL));
					   	   StartActivity(_c, intent);
					   }
					   catch(android.content.ActivityNotFoundException e)
					   {cdToast.showLong(_c, _c.getString(R.string.navigation_app_not_found));}
				   } 
			   }
			   else
			   {
			   	try
			   	{
				  String navURL="google.navigation:q=" + toLat + "," + toLon;
			      Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(navURL));
			   	  StartActivity(_c, intent);
			   	}
			   	catch(android.content.ActivityNotFoundException e)
			   	{cdToast.showLong(_c, _c.getString(R.string.navigation_app_not_found));}
			   }
		}

        public interface OnPriceUpdatedListener
        {
            public void onPriceUpdated();
        }
	}

	/**
	 * Inner class, created only by the Globals constructor and reached through the static
	 * WebTools.
	 */
	public class _WEBTOOLS
	{
		public void launchWebIntent(Context _c, String _url)
		{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(_url));
            StartActivity(_c,i);			
		}

		/**
		 * Buffers the whole response body in memory over HttpURLConnection and disconnects
		 * afterwards. A malformed URL is caught and yields null; other IOExceptions propagate.
		 */
		private ByteArrayOutputStream getDataFromUrl(String _url) throws IOException
		{
			URL url = null;
			ByteArrayOutputStream bout=null;
	        try
	        {
	        	url = new URL(_url);

	        	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		        try 
		        {
		    	    BufferedInputStream buff = new BufferedInputStream(urlConnection.getInputStream());
		    	    bout = new ByteArrayOutputStream();

		    	    byte[] buffer = new byte[1024];
		    	    int length = 0;
		    	    while ((length = buff.read(buffer)) != -1) 
		    	    {bout.write(buffer, 0, length);}
		        }
		        finally {urlConnection.disconnect();}
	        }
	        catch (MalformedURLException e) {}

		    return bout;
		}

		/**
		 * Picks the transport by legacyHttp, which is true and never changed here, so the Apache
		 * client path is taken.
		 */
		public Boolean getFileHTTP(String _destinationFile, String _url)
		{
			if(legacyHttp)
			{ return getFileHTTPLegacy(_destinationFile, _url); }
			else
			{ return getFileHTTPModern(_destinationFile, _url); }
		}

		/**
		 * Downloads file using new connection method.
		 */
		public Boolean getFileHTTPModern(String _destination, String _url)
		{
			// The response is fully buffered before the file is opened, so a failed download
			// leaves no partial file. A write failure returns false after printing the trace.
			Boolean ret=false;
			try
			{
				ByteArrayOutputStream out = getDataFromUrl(_url);
				FileOutputStream fos = null;
				try
				{
				    fos = new FileOutputStream(new File(_destination));
				    out.writeTo(fos);
				}
				catch(IOException ioe){ioe.printStackTrace();return false;}
				finally {if(fos!=null){fos.close();}out.close();}
				ret = true;
			}
			catch(IOException e1)
			{ret=false;}

			return ret;
		}
		
		/**
		 * Streams the entity straight into the destination file. Any exception gives false and can
		 * leave a partly written file.
		 */
		public Boolean getFileHTTPLegacy(String _destination, String _url)
		{
			try{HttpEntity e = new DefaultHttpClient().execute(new HttpGet(_url)).getEntity();
				try(FileOutputStream fos = new FileOutputStream(new File(_destination)))
				{e.writeTo(fos);}}
			catch(Exception ex){return false;}
			
			return true;
		}
		
		/**
		 * Fixed to true in this class, so getWebPage and getFileHTTP both take their legacy
		 * branches.
		 */
		private boolean legacyHttp=true;
		public String getWebPage(String _url) throws IOException
		{
			if(legacyHttp)
			{return getWebPageLegacy(_url);}
			else
			{return getWebPageModern(_url);}
		}
		
		/**
		 * Decodes the buffered body as UTF-8, keeping line breaks as they are.
		 */
		public String getWebPageModern(String _url) throws MalformedURLException, IOException
		{
			ByteArrayOutputStream s = getDataFromUrl(_url);
			String result=s.toString("UTF-8");
			s.close();
			return result;
		}
		
		/**
		 * readLine strips line terminators and the lines are joined with nothing between them, so
		 * "a\nb" comes back as "ab". Decoding uses the platform default charset.
		 */
		public String getWebPageLegacy(String _url) throws IOException
		{
			HttpClient client= new DefaultHttpClient();
		    HttpGet request = new HttpGet(_url);
		    HttpResponse response = client.execute(request); 
		    InputStream in=response.getEntity().getContent();
		    BufferedReader reader=new BufferedReader(new InputStreamReader(in));
		    StringBuilder str = new StringBuilder();
		    String line = null;
		    try
		    {
		        while((line = reader.readLine()) != null)
		        {str.append(line);}
		    }
		    finally {in.close();}
	
		    return str.toString();
		}



        /**
         * Builds "?i=..&s=..&c=..&d=..&a=..&l=..&x=..&p=none&src=11" from the two device
         * identifiers, company, driver, app version, device make and model, and line number. It
         * rot13-encodes that whole string, then appends plain session and optional instance-id
         * parameters. Reading the line number needs phone-state permission.
         */
        public String getAuthQueryString(Context _c, String _companyId, String _driverNo)
        {
            TelephonyManager t = (TelephonyManager) _c.getSystemService(Context.TELEPHONY_SERVICE);
            String s="?";
            s+="i=" + CrossFunctions.getDeviceIdentifier_wasIMEI(_c);
            s+="&s=" + CrossFunctions.getDeviceIdentifier_wasSIM(_c);
            s+="&c="  + _companyId;
            s+="&d=" + _driverNo;
            s+="&a=" + STATUSMANAGER.getAppVersionNumber(_c);
            s+="&l=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL);
            s+="&x=" + t.getLine1Number();
            s+="&p=none";
			// rot13 changes letters only, so "?", "=", "&" and digits survive and the keys change,
			// for example "i=" becomes "v=". The password overloads depend on "&p=none" being
			// present here.
			s=rot13(s + "&src=11");
            // The session is a random number from 0 to 9998, the uptime in milliseconds and
            // another such random number, all concatenated, so repeated requests get different
            // URLs.
            s+="&session=" + String.valueOf(new Random().nextInt(9999)) + String.valueOf(SystemClock.uptimeMillis()) + String.valueOf(new Random().nextInt(9999));
			String fireId = STATUSMANAGER.getFirebaseInstanceId(_c);
			// Appended only when the stored instance id is not the empty string.
			if(!fireId.equals(""))
			{s+="&skyidfb=" + URLEncoder.encode(fireId);}
            return s;
        }

		public String getAuthQueryString(Context _c, String _companyId, String _driverNo, String _password)
		{
			// Appends the encoded real password and then strips the encoded "&p=none" placeholder.
			// This works because the base string was encoded with the same rot13, so the
			// placeholder appears there in exactly that form.
			return (getAuthQueryString(_c, _companyId, _driverNo) + rot13("&p=" + _password)).replace(rot13("&p=none"), "");
		}

        public String getAuthQueryString(Context _c, String _companyId, String _driverNo , String _password, String _settingsVersion)
        {
            // Same as the password overload, with the settings version added as an encoded "&v="
            // after the password.
            return (getAuthQueryString(_c, _companyId, _driverNo) + rot13("&p=" + _password + "&v=" + _settingsVersion)).replace(rot13("&p=none"), "");
        }

        /**
         * Only company, driver and password are rot13-encoded; the session is the uptime followed
         * by a random number from 0 to 499.
         */
        public String getDataQueryString(Context _c, String _companyId, String _driverNo, String _password)
        {
            String s="?";
            s+="c="  + _companyId;
            s+="&d=" + _driverNo;
            s=rot13(s + "&p=" + _password);
            s+="&session=" + String.valueOf(SystemClock.uptimeMillis()) + String.valueOf(new Random().nextInt(500));
            return s;
        }

	}
	
	/**
	 * Fixed app values; errorStatus starts at 0.
	 */
	public class _APP
	{
		public final String Name="Taxi Driver Android";
		public final String MarketURL="";
		public String VersionNo="10";
		public Boolean DownloadedFromMarket=false;
		public final String BrandingStatement="www.dispatchvendor.example";
		public int errorStatus=0;
	}


    /**
     * Shifts each ASCII letter 13 places within its case and leaves every other character
     * unchanged; for example "Ab1" becomes "No1". Applying it twice returns the input, which is
     * what lets callers build encoded fragments and match them with replace.
     */
    public static String rot13(String s)
    {
        StringBuilder out = new StringBuilder(s.length());
        char c;
        char[]ca = s.toCharArray();
        for (char value : ca) {
            c = value;
            if (c >= 'a' && c <= 'm') c += 13;
            else if (c >= 'n' && c <= 'z') c -= 13;
            else if (c >= 'A' && c <= 'M') c += 13;
            else if (c >= 'N' && c <= 'Z') c -= 13;
            out.append(c);
        }
        return out.toString();
    }

	public static void registerBugHandler(Context _c)
	{
		if(PermissionActivity.checkPermission(_c, Manifest.permission.READ_PHONE_STATE))
		{
			TelephonyManager t = (TelephonyManager) _c.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	/**
	 * True only when the server body is exactly "p". Network errors, a null WebTools and any other
	 * response all give false.
	 */
	public static boolean activateDevice(Context _c, String _companyId, String _driverNo, String _password) 
	{
		try
		{
			return (WebTools.getWebPage(getGalraTraDataUrl() + "mirror/index.aspx" + WebTools.getAuthQueryString(_c, _companyId, _driverNo, _password) + rot13("&method=activate")).equals("p"));
		}
		catch(Exception ex)
		{return false;}
	}

	/**
	 * These paths sit under the app-specific external files directory; getExternalFilesDir returns
	 * null when that storage is unavailable.
	 */
	public static String getMessagesFileLocation(Context _c)
	{return _c.getExternalFilesDir(null).getAbsolutePath() + "/msg.cfg";}

	public static String getUpdateStorageLocation(Context _c)
	{return _c.getExternalFilesDir(null).getAbsolutePath();}

	public static String getSoundsFileLocation(Context _c)
	{return _c.getExternalFilesDir(null).getAbsolutePath() + "/sound/";}

	public static String getZoneSoundsFileLocation(Context _c)
	{return _c.getExternalFilesDir(null).getAbsolutePath() + "/sound/zone/";}
	
	public static String getNewMessageSoundsFileLocation(Context _c)
	{return _c.getExternalFilesDir(null).getAbsolutePath() + "/sound/newmessage/";}
	
	/**
	 * Outcome of a zone file fetch: either the file text or an exception, with oSucess saying
	 * which one is set.
	 */
	public static class ZoneFileResult
	{
		Boolean oSucess;
		String oZoneFile;
		Exception oException;
		ZoneFileResult(String _zoneFile)
		{
			// A body of "n" or an empty body counts as failure and carries an exception that
			// quotes it; any other text is taken as the zone file.
			if(_zoneFile.equals("n") || _zoneFile.equals("")){oSucess=false;oException=new Exception("Server returned: " + _zoneFile);}
			else{oZoneFile=_zoneFile;oSucess=true;}
		}
		
		ZoneFileResult(Exception _exception)
		{oException=_exception;oSucess=false;}
		
		public Boolean wasSuccessful(){return oSucess;}
		public String getZoneFile(){return oZoneFile;}
		public Exception getException(){return oException;}
	}

	/**
	 * Fetches the zone file through the authenticated query plus an encoded "&method=get". A fetch
	 * exception is wrapped in the result instead of thrown. WebTools is used outside the try, so
	 * it must already be set.
	 */
	public static ZoneFileResult getZoneFile(Context _c, String _companyID, String _driverNo)
	{
		Long sess = System.currentTimeMillis();

		String url = Globals.getGalraTraDataUrl() + "zonefile/index.aspx" + WebTools.getAuthQueryString(_c, _companyID, _driverNo) + Globals.rot13("&method=get") + "&session=" + sess;
		String s;
		try{s=Globals.WebTools.getWebPage(url);}
		catch(Exception ex){return new ZoneFileResult(ex);}
		
		return new ZoneFileResult(s);
	}
	
	public static String getJobOfferSoundsFileLocation(Context _c)
	{return _c.getExternalFilesDir(null).getAbsolutePath() + "/sound/joboffer/";}

    /**
     * Every screen opened through this helper starts with the transition animation turned off.
     */
    public static void StartActivity(Context _c, Intent _i)
    {
        _i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        _c.startActivity(_i);
    }

    /**
     * True only in a debug build whose package name does not contain "BETA" in any letter case.
     */
    public static Boolean isDebug(Context _c)
    {
        if(BuildConfig.DEBUG)
        {
			if(_c.getPackageName().toUpperCase().contains("BETA"))
			{return false;}
			else {return true;}
        }
        else{return false;}
    }

	/**
	 * Each returned listener keeps its own lastX, so every ViewFlipper should get its own instance
	 * from this call.
	 */
	public static View.OnTouchListener FlipperTouch()
	{
		return new View.OnTouchListener()
		{
			float lastX= -1;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ViewFlipper flip = (ViewFlipper) v;

				// With one child or none there is nothing to flip, and touches are not consumed.
				if(flip.getChildCount() > 1)
				{
					switch(event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						// Consuming ACTION_DOWN is needed so the matching ACTION_UP is delivered
						// to this listener.
						lastX=event.getX();
						return true;
					case MotionEvent.ACTION_UP:
						// A finger moving right (up x greater than down x) shows the previous
						// child, and moving left shows the next. Equal positions fall through to
						// default and return false.
						float currentX = event.getX();

						// Handling left to right screen swap.
						if (lastX < currentX)
						{
							// Next screen comes in from left.
							flip.setInAnimation(v.getContext(),R.anim.in_from_left);
							// Current screen goes out from right.
							flip.setOutAnimation(v.getContext(), R.anim.out_to_right);

							// Display previous screen.
							flip.showPrevious();
							lastX = -1;
							return true;
						}
						// Handling right to left screen swap.
						if (lastX > currentX) {

							// Next screen comes in from right.
							flip.setInAnimation(v.getContext(), R.anim.in_from_right);
							// Current screen goes out from left.
							flip.setOutAnimation(v.getContext(), R.anim.out_to_left);
							// Display next screen.
							flip.showNext();
							lastX = -1;
							return true;
						}
					default: return false;
					}
				}

				return false;
			}
		};
	}

	/**
	 * Error callback whose handler the constructor stores in oErrorHandler.
	 */
	public interface OnGlobalErrorHandler{public void OnError(String ErrorMessage, Exception ex);}
}
