/*
 * Loads a magazine's article list on a background task, backed by a serialized file cache under
 * the app storage path. start records the listener, the path and the context, then runs the task
 * with the magazine id, page and file path. loadArticles chooses between network and cache. With a
 * file path it fetches only when a transport is active and reads the cache otherwise; without one
 * it tries the network twice before falling back to the cache. A successful fetch with articles
 * rewrites the cache, and deliverArticles hands the result and path to the listener.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.EvrorexApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MagazineArticlesTask extends CoroutineAsyncTask {
    private ArticlesListener listener;
    /**
     * Starts as the path given to start. A successful cache write replaces it with the written
     * file's path, and that is the path the listener then receives.
     */
    private String cacheFilePath;
    private Context context;

    public interface ArticlesListener {
        void onArticlesLoaded(GetDetailedArticles result, String filePath);
    }

    public MagazineArticlesTask(String taskName) {
        super(taskName);
    }

    /**
     * Creates the directory tree when it is missing. If a plain file already sits at the path, the
     * file is deleted and a directory is made in its place.
     */
    private void ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) directory.mkdirs();
        if (!directory.isDirectory()) {
            directory.delete();
            directory.mkdirs();
        }
    }

    /**
     * An unsuccessful response or one with no body is tracked and returns null without throwing,
     * so in that case loadArticles neither retries nor reads the cache. Thrown errors are tracked
     * and rethrown, so loadArticles can retry or fall back to the cache.
     */
    private GetDetailedArticles fetchArticlesFromApi(String magId, String page) throws IOException {
        ApiServices evrorexMagServices = ApiServiceFactory.evrorexMagServices();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("magid", magId);
        requestParams.put("vr", "8.70.0");
        if (!page.equals("0")) {
            requestParams.put("page", page);
        }
        Call<GetDetailedArticles> articlesCall = evrorexMagServices.getUserArticlesbyFilter(requestParams);
        try {
            Response<GetDetailedArticles> articlesResponse = articlesCall.execute();
            if(articlesResponse.isSuccessful() && articlesResponse.body()!=null){
                GetDetailedArticles articlesList = articlesResponse.body();
                writeCachedArticles(magId, articlesList);
                return articlesList;
            }else{
                String errCode = String.valueOf(articlesResponse.code());
                String url= articlesCall.request().url().toString();
                EventTracker tracker=new EventTracker();
                tracker.trackError(new Exception("GetMagazineArticles API failed"),errCode,url);
                return null;
            }
        } catch (Exception e) {
            articlesCall.request();
            String url = articlesCall.request().url().toString();
            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "EXCEPTION", url);
            throw e;
        }
    }

    /**
     * Returns null when the file is missing or cannot be read and cast back. For magId "42" the
     * file is storagePath/articles/mag/42/42, the same path writeCachedArticles builds.
     */
    private GetDetailedArticles readCachedArticles(String magId) {
        String cachePath = EvrorexApp.storagePath + "/articles/mag/" + magId + "/" + magId;
        if (new File(cachePath).exists()) {
            try (FileInputStream fis = new FileInputStream(cachePath);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                return (GetDetailedArticles) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        return null;
    }

    private void writeCachedArticles(String magId, GetDetailedArticles result) {

        // Only a result with at least one article is cached, so an empty response never overwrites
        // an earlier cache.
        if (result != null && result.getmArticlesList() != null && result.getmArticlesList().size() > 0) {
            try {
                String baseDir = EvrorexApp.storagePath + "/articles/mag/" + magId;

                ensureDirectory(baseDir);
                cacheFilePath = baseDir + "/" + magId;
                try (FileOutputStream fos = new FileOutputStream(cacheFilePath);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    // Java serialization needs the result's whole object graph to be Serializable.
                    // A failure is printed, and the fetched result is still returned to the
                    // caller.
                    oos.writeObject(result);
                    oos.flush();
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object doInBackground(Object[] os) {
        return loadArticles((String[]) os);
    }

    public GetDetailedArticles loadArticles(String... params) {
        // params[2] is the file path given to start; params[0] and params[1] are the magazine id
        // and the page.
        String filePath = params[2];

        if (filePath != null && !filePath.isEmpty()) {
            if(AppUtils.hasActiveTransport(context)) {
                try {
                    // With a file path and an active connection only one attempt is made, and a
                    // thrown error yields null rather than the cached copy.
                    return fetchArticlesFromApi(params[0], params[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                GetDetailedArticles cachedResult = readCachedArticles(params[0]);
                if (cachedResult != null) {
                    return cachedResult;
                }
                return null;
            }
        }

        // Without a file path the fetch is retried once after an exception. Only a second
        // exception falls back to the cached copy.
        try {
            return fetchArticlesFromApi(params[0], params[1]);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return fetchArticlesFromApi(params[0], params[1]);
            } catch (Exception inner) {
                inner.printStackTrace();

                return readCachedArticles(params[0]);
            }
        }
    }
    /**
     * The fragment must implement ArticlesListener or the cast throws ClassCastException.
     */
    public void start(Fragment fragment, String magId, String page, String filePath, Context context ) {
        listener = (ArticlesListener) fragment;
        cacheFilePath = filePath;
        this.context = context;
        execute(new String[] { magId, page ,filePath});
    }

    /**
     * Runs after loadArticles. The listener may receive null when neither the network nor the
     * cache produced a result.
     */
    public void deliverArticles(GetDetailedArticles result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onArticlesLoaded(result, cacheFilePath);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverArticles((GetDetailedArticles) o);
    }
}
