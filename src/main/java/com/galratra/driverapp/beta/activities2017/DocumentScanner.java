/*
 * Sends the driver straight to the web documents page and closes itself. The class also holds a
 * camera upload path. dispatchTakePictureIntent has a camera app write a photo into a private JPEG
 * file. onActivityResult shrinks that photo to a PNG, base64-encodes it and sends it with the
 * company ID, call sign and device identifier through DriverDocumentsApi. The API reports back
 * through the listener methods: progress is logged, and completion shows a toast and closes the
 * screen.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.libcabapiandroid.CabApi.CabApiRequest;
import com.galratra.libcabapiandroid.CabApi.DriverDocumentsApi;

import java.io.File;
import java.io.IOException;

public class DocumentScanner extends AnyActivity implements CabApiRequest.CabRequestListener
{
    static final String TEMP_FILE_NAME = "TEMPIMAGEFILE";
    static final int REQUEST_DRIVER_DOCUMENT_SCAN = 1;

    /**
     * Builds the intent from the caller's context, so the caller, not this instance, launches the
     * screen.
     */
    public void Start(AnyActivity _caller)
    {
        Intent i = new Intent(_caller, DocumentScanner.class);
        _caller.startActivity(i);
    }

    @Override
    public void onCreate(Bundle _savedState)
    {
        super.onCreate(_savedState);

        //open the documents page instead of the camera
        Intent i = new Intent(this, DriverDocumentActivity.class);
        // The activity closes as soon as it opens, so onCreate never sets a layout here.
        this.startActivity(i);

        finish();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A null result means no installed app handles ACTION_IMAGE_CAPTURE, so the driver gets a
        // toast and nothing is launched.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) == null) {
            cdToast.showLong(this,"No camera app found");
        } else {
            // Create the File where the photo should go
            File photoFile = null;
            // Passing true deletes any earlier photo and creates an empty file for the camera to
            // fill; on IOException photoFile stays null and nothing happens, with no message.
            try {
                photoFile = getImageFile(true);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                String packagename = getPackageName();
                // The authority must match a FileProvider the app declares, otherwise
                // getUriForFile throws and the camera is never started.
                Uri photoURI = FileProvider.getUriForFile(this,packagename + ".provider",photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_DRIVER_DOCUMENT_SCAN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or any other request code leaves the screen as it is.
        if(requestCode == REQUEST_DRIVER_DOCUMENT_SCAN && resultCode == RESULT_OK)
        {
            try
            {
                // Passing false keeps the file the camera wrote, because createNewFile leaves an
                // existing file untouched.
                File f = getImageFile(false);

                ImageView i = (ImageView)findViewById(R.id.img);
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);

                //load the photo as a bitmap
                HandyTools.BitmapTools tools = new HandyTools.BitmapTools();
                Bitmap b = tools.fromFile(f);

                //now save it as a png of at most 1024 pixels
                f = new File(this.getFilesDir(),"tempdriverscan.png");
                // The shrunk image is written to a second file, and the returned bitmap is shown
                // in the image view.
                b = tools.SaveToPng(b, 90, 1024,f);
                i.setImageBitmap(b);

                View v = findViewById(R.id.progress);
                v.setVisibility(View.VISIBLE);

                //get the file into a byte[], then base64 encode it
                byte[] filedata = new HandyTools.FileTools().ToByteArray(f);

                //call the API to upload the file

                DriverDocumentsApi.DriverDocumentRequestArgs args = new DriverDocumentsApi.DriverDocumentRequestArgs();
                args.companyID = SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(this);
                args.driverCallSign = SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.getValue(this);
                args.pdaCode = Globals.CrossFunctions.getDeviceIdentifier_wasIMEI(this);
                // Base64.DEFAULT breaks the output into lines of 76 characters.
                args.imageData = Base64.encodeToString(filedata,Base64.DEFAULT);

                //get rid of the temp file
                f.delete();

                DriverDocumentsApi api = new DriverDocumentsApi(args,this);
                api.Go();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private File getImageFile(Boolean deleteExisting) throws IOException
    {
        // Create an image file name
        String imageFileName = TEMP_FILE_NAME;
        File storageDir = getFilesDir();
        File f = new File(storageDir,imageFileName + ".jpg");

        // The nested ifs delete the file only when a fresh file is asked for and one already
        // exists.
        if(deleteExisting)
            if(f.exists())
                f.delete();

        f.createNewFile();

        f = new File(storageDir, imageFileName + ".jpg");

        return f;
    }

    @Override
    public void OnCabApiProgress(double _progress)
    {
        Log.e("Progress", String.valueOf(_progress));
    }

    @Override
    public void OnCabApiRequestComplete(CabApiRequest.CabRequestResult _result)
    {
        //close with a toast.
        cdToast.showLong(this,"Upload Complete");

        // Closes the screen whatever the result holds.
        finish();
    }
}
