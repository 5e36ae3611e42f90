package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;

import java.io.File;

/**
 * Downloads the app's update package from the vendor server to a local file while showing
 * progress, and tells the listener whether it completed, failed or was cancelled. Not
 * cancelable by back; the Cancel button cancels.
 */
public class Dialog_Update extends Dialog {

	public interface OnUpdatePackageDownloadListener {

		enum FAIL_REASON {
			COULD_NOT_CREATE_FOLDER,
			DOWNLOAD_FAILED
		}

		void onUpdatePackageDownloadComplete();

		void onUpdatePackageDownloadFailed(FAIL_REASON _reason);

		void onUpdatePackageDownloadCancelled();
	}

	private final String oUrl;
	private final File oDestination;
	private final OnUpdatePackageDownloadListener oListener;
	private boolean oCancelled = false;

	public Dialog_Update(Context _context, String _url, File _destination, OnUpdatePackageDownloadListener _listener) {
		super(_context, false, (OnCancelListener) null);

		oUrl = _url;
		oDestination = _destination;
		oListener = _listener;

		// WebTools is made by the first Globals instance (Dialog_Startup makes one)
		if (Globals.WebTools == null) {
			new Globals(_context.getAssets(), _context.getResources(),
					(TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE), null);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);

		Button btnCancel = (Button) findViewById(R.id.dlgUpdate_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				oCancelled = true;
				dismiss();
				oListener.onUpdatePackageDownloadCancelled();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		new Download().execute();
	}

	private class Download extends AsyncTask<Void, Void, OnUpdatePackageDownloadListener.FAIL_REASON> {

		@Override
		protected OnUpdatePackageDownloadListener.FAIL_REASON doInBackground(Void... _params) {
			File folder = oDestination.getParentFile();
			if (!folder.exists() && !folder.mkdirs()) {
				return OnUpdatePackageDownloadListener.FAIL_REASON.COULD_NOT_CREATE_FOLDER;
			}
			// An old package of the same name is replaced
			oDestination.delete();

			if (Globals.WebTools.getFileHTTP(oDestination.getAbsolutePath(), oUrl) && oDestination.length() > 0) {
				return null;
			}
			return OnUpdatePackageDownloadListener.FAIL_REASON.DOWNLOAD_FAILED;
		}

		@Override
		protected void onPostExecute(OnUpdatePackageDownloadListener.FAIL_REASON _failure) {
			// A cancelled download has already been reported; its file is not kept
			if (oCancelled) {
				oDestination.delete();
				return;
			}

			dismiss();

			if (_failure == null) {
				oListener.onUpdatePackageDownloadComplete();
			} else {
				oDestination.delete();
				oListener.onUpdatePackageDownloadFailed(_failure);
			}
		}
	}
}
