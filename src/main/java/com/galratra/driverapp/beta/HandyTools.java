/*
 * Collects static helpers for views, storage, text, files, packages and bitmaps, grouped into
 * nested classes that share no state with one another. runAfterLayout defers a task until the next
 * layout pass, which is when layout-dependent checks such as isTextViewEllipsized can succeed.
 * StorageHelper re-reads the storage state on every query, so its answers reflect the moment of
 * the call. BitmapTools.SaveToPng may replace and recycle the bitmap it is given, so callers must
 * keep the bitmap it returns.
 */
package com.galratra.driverapp.beta;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class HandyTools
{
    /**
     * Only the last line's ellipsis count is checked, since a TextView with maxLines truncates
     * there. The view must already be laid out, because getLayout can return null before the first
     * layout pass.
     */
    public static boolean isTextViewEllipsized(TextView _t)
    {
        Layout layout = _t.getLayout();

        int lines = layout.getLineCount();

        // Empty text yields zero lines, which counts as not ellipsized.
        if(lines > 0)
        {
            int ellipsisCount = layout.getEllipsisCount(lines - 1);

            return (ellipsisCount > 0);
        }
        else
        {
            return false;
        }
    }

    /**
     * The runner is not stored anywhere; the view tree observer keeps it alive through the
     * registered listener until it fires.
     */
    public static void runAfterLayout(View _v, Runnable _r){
        new postLayoutRunner(_v, _r);
    }

    // Posts the runnable once after the next layout pass, then unregisters itself
    private static class postLayoutRunner{
        private Runnable oRunnable;
        private View oView;
        private ViewTreeObserver.OnGlobalLayoutListener oListener;

        public postLayoutRunner(View _v, Runnable _r){
            oRunnable = _r;
            oView = _v;
            oListener = getListener();
            _v.getViewTreeObserver().addOnGlobalLayoutListener(oListener);
        }

        @SuppressWarnings("deprecation")
        private ViewTreeObserver.OnGlobalLayoutListener getListener(){
            return new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Posting puts the runnable on the view's message queue, so it runs after this
                    // layout callback returns rather than inside it.
                    oView.post(oRunnable);

                    // The listener removes itself under the name that exists on the running API
                    // level, so the runnable is posted for one layout pass only.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        oView.getViewTreeObserver().removeOnGlobalLayoutListener(oListener);
                    }
                    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        oView.getViewTreeObserver().removeGlobalOnLayoutListener(oListener);
                    }
                }
            };
        }
    }

    /**
     * The two flags only hold the result of the last checkStorage call, and every public getter
     * refreshes them first.
     */
    public static class StorageHelper
    {
        private boolean externalStorageWritable;
        private boolean externalStorageReadable;

        public StorageHelper()
        {

        }

        public boolean isExternalStorageReadable()
        {
            checkStorage();

            return this.externalStorageReadable;
        }

        public boolean isExternalStorageWritable()
        {
            checkStorage();

            return this.externalStorageWritable;
        }

        public boolean isExternalStorageReadableAndWritable()
        {
            checkStorage();

            if(this.externalStorageReadable && this.externalStorageWritable)
            {
                return true;
            }

            return false;
        }

        /**
         * Maps the storage state to flags: mounted gives both readable and writable, read-only
         * gives readable only, and any other state gives neither.
         */
        private void checkStorage()
        {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                this.externalStorageWritable = true;
                this.externalStorageReadable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                this.externalStorageReadable = true;
                this.externalStorageWritable = false;
            } else {
                // Any other state: neither readable nor writable
                this.externalStorageReadable = false;
                this.externalStorageWritable = false;
            }
        }
    }

    public static class Conversions
    {
        public static class Lists
        {
            /**
             * Unlike Arrays.toQueue this is an instance method, so it needs a Lists object. The
             * queue hands items back in list order, and a null list throws in the for-each.
             */
            public Queue<String> toQueue(ArrayList<String> _l)
            {
                Queue<String> q = new LinkedList<String>();

                for(String s : _l)
                {
                    q.add(s);
                }

                return q;
            }
        }

        public static class Arrays
        {
            /**
             * Gives a FIFO queue in array order; for example {"a","b"} polls "a" first.
             */
            public static Queue<String> toQueue(String[] array)
            {
                Queue<String> q = new LinkedList<String>();

                for(String s : array)
                {
                    q.add(s);
                }

                return q;
            }
        }
    }

    public static class FileTools
    {
        public FileTools(){ }

        /**
         * The buffer is sized from file.length() and filled by one read call. Returns null when
         * the file cannot be opened or read.
         */
        public byte[] ToByteArray(File file)
        {
            byte[] b = new byte[(int) file.length()];

            try
            {
                try (FileInputStream fileInputStream = new FileInputStream(file))
                {
                    fileInputStream.read(b);
                }

                return b;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                return null;
            }
        }
    }

    public static class Strings
    {
        /**
         * Treats the URI's path as a local file path. The platform line separator is appended
         * after every line, including the last. On a read error the text gathered so far is
         * returned, and a missing file gives an empty string.
         */
        public static String fromUri(Uri _uri)
        {
            File f = new File(_uri.getPath());
            StringBuilder text = new StringBuilder();

            try (BufferedReader br = new BufferedReader(new FileReader(f)))
            {
                String line;
                String ls = System.getProperty("line.separator");

                while ((line = br.readLine()) != null)
                {
                    text.append(line);
                    text.append(ls);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return text.toString();
        }

        /**
         * Parses with Double.valueOf, so text that is not a number throws NumberFormatException
         * here.
         */
        public static String formatPrice(String _price)
        {
            return formatPrice(Double.valueOf(_price));
        }

        /**
         * Formats with the default locale; for example 2.5 becomes "2.50" and 3.14159 becomes
         * "3.14". Where the locale uses a comma as the decimal mark, the split on "." gives one
         * element. Index 1 then throws, and the catch returns the formatted string unchanged.
         */
        public static String formatPrice(Double _price)
        {
            String price = String.format("%.2f", _price);

            try
            {
                String[] priceEle = price.split("\\.");

                priceEle[1] = priceEle[1].substring(0, 2);

                price = priceEle[0] + "." + priceEle[1];
            }
            catch (Exception e)
            {
                // catch anything
            }

            return price;
        }

        /**
         * Turns each two-character backslash-n sequence into a real newline, and replaceNewLines
         * does the reverse. Together they round-trip text such as "a\nb" through single-line
         * storage.
         */
        public static String parseNewLines(String _input)
        {
           return _input.replace("\\n", "\n");
        }

        public static String replaceNewLines(String _input)
        {
            return _input.replace("\n", "\\n");
        }
    }

    public static class ActivityTools
    {
        /**
         * The uri argument is a package name. getPackageInfo throws NameNotFoundException when
         * that package is absent, which maps to false.
         */
        public static boolean appInstalled(Context _c, String uri)
        {
            PackageManager pm = _c.getPackageManager();
            boolean app_installed = false;
            try
            {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                app_installed = false;
            }
            return app_installed;
        }

        /**
         * Starts the package's launcher activity. Call appInstalled first, because a missing
         * package has no launch intent to start.
         */
        public static void startActivityByPackageName(Context _c, String _uri)
        {
            PackageManager pm = _c.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(_uri);
            _c.startActivity(launchIntent);
        }
    }

    public static class BitmapTools
    {
        public BitmapTools(){}

        /**
         * When the drawable is backed by a bitmap, that same bitmap is returned, so recycling it
         * also affects the drawable. Otherwise the drawable is drawn into a new ARGB_8888 bitmap
         * at its intrinsic size.
         */
        public Bitmap fromDrawable(Drawable _d)
        {
            if (_d instanceof BitmapDrawable)
            {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) _d;

                if (bitmapDrawable.getBitmap() != null)
                {
                    return bitmapDrawable.getBitmap();
                }
            }

            Bitmap bitmap;

            if (_d.getIntrinsicWidth() <= 0 || _d.getIntrinsicHeight() <= 0)
            {
                // Single color bitmap will be created of 1x1 pixel
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            else
            {
                bitmap = Bitmap.createBitmap(_d.getIntrinsicWidth(), _d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // Changes the drawable's bounds as a side effect, so that draw fills the whole canvas.
            _d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            _d.draw(canvas);

            return bitmap;
        }

        public Bitmap fromFile(File file)
        {
            String filePath = file.getPath();
            return BitmapFactory.decodeFile(filePath);
        }

        /**
         * Keeps writing the bitmap as PNG to file, overwriting it each pass, and returns the
         * bitmap from the last pass. The input bitmap is recycled on the first shrink.
         */
        public Bitmap SaveToPng(Bitmap _bm, int Quality, int sizeKB, File file) throws IOException
        {
            boolean resavePng = true;

            int sWidth = _bm.getWidth();
            int sHeight = _bm.getHeight();

            // Shrink the bitmap by 10% per pass until the saved file is below the target size, or
            // until a side is below 100 pixels, which the next pass would shrink to zero
            while(resavePng)
            {

                try (FileOutputStream out = new FileOutputStream(file))
                {
                    _bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                }

                // Integer division truncates, so for example 1500 bytes counts as 1 KB.
                int fileSize = (int) (file.length()/1024);

                if(fileSize < sizeKB || sWidth < 100 || sHeight < 100)
                {
                    resavePng = false;
                }
                else
                {
                    // Division comes before multiplication, which drops remainders; for example a
                    // width of 1050 becomes 10*90 = 900, and 150 becomes 90.
                    sWidth = (sWidth/100)*90;
                    sHeight = (sHeight/100)*90;

                    Matrix m = new Matrix();

                    RectF inRect = new RectF(0, 0, _bm.getWidth(), _bm.getHeight());
                    RectF outRect = new RectF(0, 0, sWidth, sHeight);
                    // CENTER keeps the aspect ratio while fitting the source inside outRect, so
                    // the result can differ slightly from sWidth x sHeight.
                    m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

                    Bitmap newbitmap = Bitmap.createBitmap(_bm, 0, 0, _bm.getWidth(), _bm.getHeight(), m, true);

                    // Frees the old pixels right away. Each pass holds only one extra bitmap, but
                    // the caller's original becomes unusable.
                    _bm.recycle();
                    _bm = newbitmap;
                }
            }

            return _bm;
        }
    }
}
