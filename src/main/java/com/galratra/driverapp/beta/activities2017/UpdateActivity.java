/*
 * On a fresh start, builds the target file and the download URL from the same package name and
 * shows Dialog_Update, passing this screen as its listener. The dialog then calls back once.
 * Complete hands the file to the installer and finishes. Failure shows a message and leaves the
 * screen open for Close. Cancel just finishes.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.dialogs.Dialog_Update;

import java.io.File;

/**
 * Updates an app installed from the vendor's own site (Globals.CrossFunctions.UpdateApp): the
 * package is downloaded from the vendor server (files/UPDATE_PACKAGE_NAME) into
 * getUpdateStorageLocation, then handed to the system package installer.
 */
public class UpdateActivity extends AnyActivity implements Dialog_Update.OnUpdatePackageDownloadListener {

	public static final String UPDATE_PACKAGE_NAME = "galratradriver.apk";

	private TextView oLblStatus;
	private File oPackageFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setBackground();

		oLblStatus = (TextView) findViewById(R.id.update_lblStatus);

		// The file is built in onCreate even on recreation, so a later completion callback still
		// has a file to install.
		oPackageFile = new File(Globals.getUpdateStorageLocation(this), UPDATE_PACKAGE_NAME);
		String url = Globals.getGalraTraDataUrl() + "files/" + UPDATE_PACKAGE_NAME;

		// Only a fresh start downloads; a recreated screen keeps what it shows
		if (savedInstanceState == null) {
			oLblStatus.setText("Downloading update…");
			new Dialog_Update(this, url, oPackageFile, this).show();
		}
	}

	@Override
	public void onUpdatePackageDownloadComplete() {
		oLblStatus.setText("Update downloaded. Installing…");

		try {
			Uri uri;
			Intent i = new Intent(Intent.ACTION_VIEW);
			// From Android 7 a file must be shared through the FileProvider
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority must match a FileProvider declared for this package name plus
				// ".provider". getUriForFile throws IllegalArgumentException for a file outside
				// its configured paths, and the catch below reports that.
				uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", oPackageFile);
				// Without this read grant, the installer could not open the content URI.
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(oPackageFile);
			}
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK starts the installer in a task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(i);
			// The screen finishes only after startActivity returns. If anything throws, it stays
			// open showing the error.
			finish();
		} catch (Exception ex) {
			oLblStatus.setText("The update could not be installed: " + ex.getMessage());
		}
	}

	@Override
	public void onUpdatePackageDownloadFailed(FAIL_REASON _reason) {
		// Only COULD_NOT_CREATE_FOLDER is reported as a storage problem; every other reason is
		// shown as a download failure.
		oLblStatus.setText(_reason == FAIL_REASON.COULD_NOT_CREATE_FOLDER
				? "The update could not be saved on this device."
				: "The update could not be downloaded. Please check your connection and try again.");
	}

	@Override
	public void onUpdatePackageDownloadCancelled() {
		finish();
	}

	public void btnClose_Click(View _v) {
		finish();
	}
}
