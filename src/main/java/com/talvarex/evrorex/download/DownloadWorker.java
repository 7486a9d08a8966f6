/*
 * Runs as a WorkManager job that turns its input Data into an Intent for PDFDownloadServiceNew and
 * starts that service in the foreground. doWork copies each expected key from the input into an
 * extra of the same name, then reports success once the start request has been made. The job's
 * result therefore says nothing about whether the download itself finishes or fails.
 */
package com.talvarex.evrorex.download;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class DownloadWorker extends Worker {
    Intent intent;
    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        startDownloadService(getInputData());
        return ListenableWorker.Result.success();
    }

    private void startDownloadService(Data data) {
        Context context = getApplicationContext();
        intent = new Intent(context, PDFDownloadServiceNew.class);
        // The input's action string becomes the Intent action, and a missing key yields a null
        // action.
        intent.setAction(data.getString("action"));
        intent.putExtra("pageCount", data.getString("pageCount"));
        intent.putExtra("magazine_id", data.getString("magazine_id"));
        intent.putExtra("magazine_name", data.getString("magazine_name"));
        intent.putExtra("edition_title", data.getString("edition_title"));
        intent.putExtra("bucket_name", data.getString("bucket_name"));
        intent.putExtra("fileSubRoot", data.getString("fileSubRoot"));
        intent.putExtra("edition_id", data.getString("edition_id"));
        // Boolean and int keys fall back to false or 0 when absent, while missing string keys are
        // passed on as null extras.
        intent.putExtra("is_special_issue", data.getBoolean("is_special_issue", false));
        intent.putExtra("bulk_download", data.getBoolean("bulk_download", false));
        intent.putExtra("zero_pdf_position", data.getString("zero_pdf_position"));
        intent.putExtra("url", data.getString("url"));
        intent.putExtra("type", data.getInt("type", 0));
        // startForegroundService is used because the request comes from a background worker, and
        // the service it starts must then promote itself with startForeground.
        ContextCompat.startForegroundService(context, intent);
    }

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams, Intent intent) {
        super(context, workerParams);
        this.intent = intent;
    }
}
