/*
 * Offers two buttons: one queues a download of an installer package through the system
 * DownloadManager, the other opens the system downloads list and shows a guiding toast. The class
 * acts as the click listener for both and picks the action by view id. The id of the queued
 * download goes into a public static field that each new enqueue overwrites.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.cdToast;

public class Dialog_InstallCabLock extends PseudoDialog implements View.OnClickListener {

    /**
     * Holds the id from the most recent enqueue and is shared by all instances; it stays 0 until a
     * download is started.
     */
    public static long DOWNLOAD_ID;

    public Dialog_InstallCabLock(Context _c, ViewGroup _container){

        super(_c, _container, R.layout.dialog_installcablock);

        View btnDownload = findViewById(R.id.btnDownloadNow);
        btnDownload.setOnClickListener(this);

        View btnShowDownloads = findViewById(R.id.btnShowDownloads);
        btnShowDownloads.setOnClickListener(this);

    }

    private void startDownload() {

        DownloadManager downloadManager = (DownloadManager) this.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse("https://www.vendor.example/android/cablock.apk");

        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        // Either Wi-Fi or mobile data may carry the download, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(this.getContext().getString(R.string.cablock_name));
        // Keeps the download listed in the system downloads app, which showDownloads opens.
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/VendorApp//cablocak.apk");

        DOWNLOAD_ID = downloadManager.enqueue(request);

    }

    /**
     * Static so it can be called without a dialog instance, given any context that can start the
     * downloads activity.
     */
    public static void showDownloads(Context _context) {
        _context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        // Called before showLong so the temporary gravity applies to this toast.
        cdToast.setTempBottomGravity();
        cdToast.showLong(_context, R.string.install_cablack_on_show_downloads_prompt);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btnDownloadNow) {
            startDownload();
        } else if (id == R.id.btnShowDownloads) {
            showDownloads(this.getContext());
        }

    }

}
