package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.NewsLanguageModel;

import java.util.List;

import retrofit2.Response;

/**
 * Fetches the news languages (webservices/getLanguages.php on the news feeds host) and hands them
 * to the callback on the main thread, null when the call fails. It starts as soon as it is built.
 */
public class LanguageFetchTask extends CoroutineAsyncTask<Void, Void, List<NewsLanguageModel>> {

    public interface LanguageCallback {
        void onLanguagesLoaded(List languages);
    }

    private final LanguageCallback callback;

    public LanguageFetchTask(Context context, LanguageCallback callback) {
        super("LanguageFetchTask");
        this.callback = callback;
        execute();
    }

    @Override
    public List<NewsLanguageModel> doInBackground(Void... voids) {
        try {
            Response<List<NewsLanguageModel>> response = ApiServiceFactory.newsFeedsService().getLanguages().execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(List<NewsLanguageModel> languages) {
        callback.onLanguagesLoaded(languages);
    }
}
