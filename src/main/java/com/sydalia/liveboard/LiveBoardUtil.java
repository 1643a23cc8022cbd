/*
 * The constructor used fixes the task's mode: a bitmap alone saves to a file, a WebView displays
 * the bitmap, and an OVXView sends it. doInBackground produces a file path or a base64 data:
 * address off the UI thread, and onPostExecute uses the result on the UI thread. For the WebView
 * mode, setMeasuredWH must be called before execute if the bitmap should be scaled.
 */
package com.sydalia.liveboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import com.sydalia.ovx.OVXException;
import com.sydalia.ovx.OVXView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sketch work off the UI thread: saves the sketch to a PNG file, shows a captured page in the
 * drawing board's web view, or sends the sketch to the call as a data: address that the receiving
 * "image" branch of LiveOvxCallListener loads as the image source.
 */
public class LiveBoardUtil extends AsyncTask<Void, Void, String> {

    /**
     * Static, so it holds the path of the last sketch saved by any instance, and it is only
     * updated by a successful save.
     */
    public static String savedPath;

    private Activity activity;
    private Bitmap bitmap;
    private WebView webView;
    private OVXView ovxView;
    private int measuredHeight;
    private int measuredWidth;

    public LiveBoardUtil(Bitmap bitmap, Activity activity) {
        this.bitmap = bitmap;
        this.activity = activity;
    }

    public LiveBoardUtil(Activity activity, Bitmap bitmap, WebView webView) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.webView = webView;
    }

    public LiveBoardUtil(Activity activity, Bitmap bitmap, OVXView ovxView) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.ovxView = ovxView;
    }

    /**
     * Only the WebView mode reads these; if either is left at 0, the bitmap is not scaled.
     */
    public void setMeasuredWH(int height, int width) {
        measuredHeight = height;
        measuredWidth = width;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Neither view is set only through the two-argument constructor, which means save to a
        // file.
        if (webView == null && ovxView == null) {
            return saveToFile();
        }
        // The bitmap is stretched to the measured size, so a 480 by 800 measure gives a 480 by 800
        // PNG whatever its shape was before.
        if (webView != null && measuredWidth > 0 && measuredHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, measuredWidth, measuredHeight, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the base64 on a single line, so the data: address has no line breaks
        // inside it.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private String saveToFile() {
        // Null when external storage is not available, and then the sketch goes to the app's
        // internal files folder.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // The name carries the current time in milliseconds, so saves made at different times
        // never overwrite each other.
        File file = new File(dir, "LiveBoard_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            LiveLog.e("INDUS", "sketch not saved:" + e);
            // A failed write returns null, which onPostExecute reports as "could not be saved".
            return null;
        }
        savedPath = file.getAbsolutePath();
        return savedPath;
    }

    @Override
    protected void onPostExecute(String result) {
        if (webView != null) {
            webView.setInitialScale(100);
            // The data: address becomes the img source of a page with no margin, shown at 100%
            // scale.
            webView.loadDataWithBaseURL(null, "<html><body style='margin:0'><img src='" + result
                    + "' /></body></html>", "text/html", "utf-8", null);
        } else if (ovxView != null) {
            try {
                // Sent with the type "image"; without a call sendData throws, and that is only
                // logged, so no toast is shown.
                ovxView.sendData("image", result);
                showToast(" Sharing sketch ... ");
            } catch (OVXException e) {
                e.printStackTrace();
            }
        } else {
            showToast(result == null ? " Sketch could not be saved " : " Sketch saved to " + result);
        }
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
