/*
 * Downloads one image URL, decodes it into a Bitmap, and reports start, success or failure to the
 * listener given at construction. onPreExecute signals the start. downloadBitmap opens the URL
 * through Firebase Performance's instrumented stream, and deliverBitmap chooses between
 * onImageLoaded and onLoadFailed.
 */
package com.talvarex.evrorex.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetImageFromUrlTask extends CoroutineAsyncTask {

    ImageLoadListener listener;

    public interface ImageLoadListener {
        void onLoadStart();
        void onLoadFailed();
        void onImageLoaded(Bitmap bitmap);
    }

    public GetImageFromUrlTask(ImageLoadListener listener) {
        super("GetImageFromUrlTask");
        this.listener = listener;
    }

    public Bitmap downloadBitmap(String... strings) {
        String bitmapUrl = strings[0];
        Bitmap bitmap = null;
        // try-with-resources closes the stream. An IOException and an undecodable stream, for
        // which decodeStream returns null, both end in onLoadFailed.
        try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(bitmapUrl))) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return downloadBitmap((String[]) objects);
    }

    public void deliverBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The listener is not null-checked here or in onPreExecute, so the constructor must
        // receive a real listener.
        if (bitmap != null) {
            listener.onImageLoaded(bitmap);
        } else {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverBitmap((Bitmap) o);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        listener.onLoadStart();
    }
}
