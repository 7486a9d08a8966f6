/*
 * Background worker that makes sure every font listed by a remote endpoint exists in the app's
 * private "EvrorexFonts" folder. doWork fetches the list as JSON and parses it with Gson. It
 * compares the list against the font files already on disk and downloads the missing ones in
 * parallel, waiting until all have finished. Each download is written from the model's domain plus
 * the file name, and an empty or failed file is deleted. Network and HTTP failures lead to retry,
 * interruption also retries, and other errors fail the work.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talvarex.evrorex.models.FontDownloadModel;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FontDownloadWorker extends Worker {

    private final Context context;

    public FontDownloadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // With no active transport the worker reports success without fetching anything. It will
        // do the work on a later run.
        if (AppUtils.hasActiveTransport(context)) {
            try {
                // Fetch downloadable fonts from API
                URL url = new URL("https://services.publisher.example/services/mobile/v4/cl/getFonts.php");
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setRequestMethod("GET");
                connection.connect();

                // Any non-200 status asks WorkManager to retry.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                    } finally {
                        connection.disconnect();
                    }

                    // An empty body counts as success with nothing to download.
                    if (response.toString().isEmpty()) return Result.success();

                    // Parsing the API response into a FontDownloadModel object
                    FontDownloadModel fontDownloadModel = new Gson().fromJson(response.toString(), FontDownloadModel.class);

                    // Compare downloaded fonts and start downloading missing ones
                    List<String> missingFonts = findMissingFonts(fontDownloadModel);
                    if (!missingFonts.isEmpty()) {
                        // Four threads share the downloads. The latch starts at the number of
                        // missing fonts.
                        ExecutorService executor = Executors.newFixedThreadPool(4); // Adjust the number of threads as needed
                        CountDownLatch latch = new CountDownLatch(missingFonts.size());

                        for (String font : missingFonts) {
                            executor.execute(() -> {
                                try {
                                    downloadFont(fontDownloadModel.getDomain(), font);
                                } finally {
                                    // Counting down in finally means await returns even if a
                                    // download throws.
                                    latch.countDown();
                                }
                            });
                        }

                        try {
                            // Blocks this worker thread until every download finishes. An
                            // interrupt here is handled by the InterruptedException branch.
                            latch.await(); // Wait for all tasks to complete
                        } finally {
                            executor.shutdown(); // Clean up the executor
                        }
                    }

                } else {
                    Log.d("Font Download", "Failed to fetch fonts from API.");
                    return Result.retry();
                }

            } catch (InterruptedException e) {
                Log.e("FontDownloadWorker", "Download interrupted", e);
                // Restores the interrupt flag before asking for a retry.
                Thread.currentThread().interrupt();
                return Result.retry();
            } catch (Exception e) {
                // Other errors, such as malformed JSON, end the work as a failure.
                Log.e("FontDownloadWorker", "Error downloading fonts", e);
                return Result.failure();
            }
        }

        return Result.success();
    }

    // Method to find fonts that are not downloaded yet
    private List<String> findMissingFonts(FontDownloadModel fontDownloadModel) {
        List<String> downloadedFonts = listDownloadedFonts();
        List<String> missingFonts = new ArrayList<>();

        for (String font : fontDownloadModel.getFontNames()) {
            String fontName = font;
            // Only names ending in "ttf" or "otf" are considered, and they are compared without
            // their extension. For example, "Lato.otf" becomes "Lato" and is skipped if a file
            // "Lato.otf" is already on disk.
            if ((fontName.endsWith("ttf") || fontName.endsWith("otf")) && !downloadedFonts.contains(fontName.replace(".ttf", "").replace(".otf", ""))) {
                missingFonts.add(font);
            }
        }

        return missingFonts;
    }

    // Method to list the names of the fonts in the target directory
    private List<String> listDownloadedFonts() {
        List<String> fontList = new ArrayList<>();

        // The files found under the fonts folder are passed to a FontFileConsumer built around
        // fontList, and fontList is returned.
        List<File> files = UtilsKt.listFilesRecursive(new File(context.getFilesDir(), "/EvrorexFonts"));
        files.forEach(new FontFileConsumer(fontList));

        return fontList;
    }

    /**
     * A name containing "ttf" anywhere takes the first branch. Only the matching extension is
     * stripped, so "Lato.otf" is added as "Lato".
     */
    public static void addFontName(List<String> fontList, File file) {
        if (file.getName().contains("ttf")) {
            fontList.add(file.getName().replace(".ttf", ""));
        } else if (file.getName().contains("otf")) {
            fontList.add(file.getName().replace(".otf", ""));
        }
    }

    private void downloadFont(String domain, String fontFileName) {
        // No separator is inserted, so the domain must already end with one.
        String fontUrl = domain + fontFileName;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(fontUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("FontDownload", "Failed to download font: " + connection.getResponseMessage());
                return;
            }

            // Use internal storage for font file
            File fontsDir = new File(context.getFilesDir() + "/EvrorexFonts");
            // mkdir creates only this one level under the files directory.
            if (!fontsDir.exists()) {
                fontsDir.mkdir();
            }

            File file = new File(fontsDir, fontFileName);
            // Rejects file names whose canonical path resolves outside fontsDir, such as ones
            // containing "..".
            if (!isInsideDirectory(fontsDir, file)) {
                Log.e("FontDownload", "Invalid font file name: " + fontFileName);
                return;
            }
            Log.d("FontDownload", "Font will be downloaded to: " + file.getAbsolutePath());

            try (InputStream input = connection.getInputStream();
                 FileOutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // Removes a partly written file so it is not counted as downloaded. The error is
                // then rethrown to the outer catch.
                file.delete();
                throw e;
            }

            // Deletes a zero-length file so the font is listed as missing again on the next run.
            if (file.length() == 0) {
                file.delete();
                Log.e("FontDownload", "Downloaded file is empty.");
            } else {
                Log.d("FontDownload", "File downloaded successfully, size: " + file.length());
            }
        } catch (Exception e) {
            Log.e("FontDownload", "Error downloading font", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The trailing separator stops a sibling path such as "EvrorexFontsX/a.ttf" from matching
        // the prefix of "EvrorexFonts".
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
