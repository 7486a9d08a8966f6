/*
 * Downloads an image from a URL, saves it as a JPEG in a share folder under the app storage path,
 * and exposes it through a FileProvider URI for sharing. It tries Glide first at full size and
 * falls back to reading the URL directly through Firebase's connection wrapper. The resulting
 * IssueSharingProperty carries the URI, the share text made from params[1] and params[3], and
 * params[2] parsed as the share type. The context passed to the constructor must implement
 * ShareImageListener, which receives the property.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.IssueSharingProperty;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareImageTask extends CoroutineAsyncTask {

    private ShareImageListener listener;
    private RequestManager requestManager;
    private Context context;

    public interface ShareImageListener {
        void onShareImageReady(IssueSharingProperty property);
    }

    public ShareImageTask(Context context) {
        super("DecodeShareImage");
        // Throws ClassCastException unless the context implements ShareImageListener.
        listener = (ShareImageListener) context;
        this.context = context;
        requestManager = Glide.with(context);
    }

    public IssueSharingProperty createShareImage(String... params) {
        Bitmap imageShareBitmap = null;

        try {
            // get blocks until Glide finishes; -1 for both sizes is Glide's original-size value,
            // so the image is not scaled.
            imageShareBitmap = requestManager.asBitmap()
                    .load(params[0])
                    .submit(-1, -1)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The direct download runs only when Glide failed; only IOException is caught here.
        if (imageShareBitmap == null) {
            try {
                URL url = new URL(params[0]);
                InputStream input = (InputStream)FirebasePerfUrlConnection.getContent(url);
                imageShareBitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File root = new File(EvrorexApp.storagePath + "/.EvrorexShare");
        root.mkdirs();

        // Naming by current millis keeps each share in its own file, and any file already at that
        // path is deleted first.
        String imageName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File sdImageMainDirectory = new File(root, imageName);

        if (sdImageMainDirectory.exists()) {
            sdImageMainDirectory.delete();
        }

        boolean imageSaved = false;
        try (FileOutputStream fileOutputStream = new FileOutputStream(sdImageMainDirectory)) {
            // If both downloads failed, the bitmap is null and compress throws; the catch turns
            // that into imageSaved being false.
            imageSaved = imageShareBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            imageSaved = false;
            e.printStackTrace();
        }

        IssueSharingProperty property = new IssueSharingProperty();

        Uri screenShotUri = null;

        boolean isScopedEnabled = UserPrefs.getInstance(context)
                .getBoolean("app_specific_enabled", false);

        // An unsaved file is deleted and the URI stays null; otherwise the FileProvider authority
        // depends on the scoped-storage pref and on whether the app uses external storage.
        if (!imageSaved) {
            sdImageMainDirectory.delete();
        } else if (isScopedEnabled && !((EvrorexApp)context.getApplicationContext()).isUsingExternalStorage()) {
            screenShotUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".magzterprovider",
                    sdImageMainDirectory
            );
        } else {
            screenShotUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    sdImageMainDirectory
            );
        }

        property.setScreenShotUri(screenShotUri);
        property.setShareUrl(params[1] + " " + params[3]);
        // params[2] must be an integer string, or parseInt throws NumberFormatException.
        property.setShareBy(Integer.parseInt(params[2]));

        return property;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return createShareImage((String[]) params);
    }

    /**
     * The listener receives the property even when its screenshot URI is null.
     */
    public void handleShareImage(IssueSharingProperty property) {
        super.onPostExecute(property);
        if (listener != null) {
            listener.onShareImageReady(property);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        handleShareImage((IssueSharingProperty) result);
    }
}
