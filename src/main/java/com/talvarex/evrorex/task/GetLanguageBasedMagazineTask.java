/*
 * Loads the magazine list for one store and language and wraps it as a single home-screen section
 * for HomeFragmentNew. The constructor stores the filter values and the fragment as listener.
 * fetchMagazines builds the query map, calls the cached maglists service once, and turns a
 * successful body into one HomeSection. The result is a list holding that section, or an empty
 * list when the call fails, and onPostExecute forwards it to the fragment.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class GetLanguageBasedMagazineTask extends CoroutineAsyncTask {

    private String language;
    private String storeId;
    private String ageRating;
    private String sectionTitle;
    private String goldFlag;
    private Context context;
    private LanguageMagazinesListener listener;

    public interface LanguageMagazinesListener {
        void onMagazinesLoaded(ArrayList<HomeSection> sections);
    }

    public GetLanguageBasedMagazineTask(String storeId, String ageRating, String language,
                                       HomeFragmentNew fragment, String sectionTitle,
                                       String goldFlag, Context context) {
        super("GetLanguageBasedMagazine");
        this.storeId = storeId;
        this.ageRating = ageRating;
        this.language = language;
        this.sectionTitle = sectionTitle;
        this.goldFlag = goldFlag;
        // This assignment compiles only because HomeFragmentNew implements
        // LanguageMagazinesListener.
        this.listener = fragment;
        this.context = context;
    }

    private HomeSection buildSection(Response<MagDataResponse> response) {
        // A null hits list is replaced by an empty one, so HomeSection always receives a list; its
        // third argument is 20 with hits and 8 without.
        ArrayList<MagData> data = (ArrayList<MagData>) response.body().getHits();
        if (data == null) {
            data = new ArrayList<>();
        }
        HomeSection section;
        if (!data.isEmpty()) {
            section = new HomeSection(sectionTitle, "", 20, data, true, this.language);
        } else {
            section = new HomeSection(sectionTitle, "", 8, data, true, this.language);
        }
        return section;
    }

    public ArrayList<HomeSection> fetchMagazines(String... params) {
        HashMap<String, String> urlBuilder = new HashMap<>();
        urlBuilder.put("storeID", storeId);
        urlBuilder.put("lang", language);
        // Fixed query values are the first page (0) and version 3; the age rating falls back to
        // "7" when the given one is blank.
        urlBuilder.put("page", "0");
        urlBuilder.put("age_rating", ageRating.isBlank() ? "7" : ageRating);
        urlBuilder.put("ver", "3");

        ArrayList<HomeSection> sectionList = new ArrayList<>();

        // Gold flags "1" and "2" both send gold=1, and any other value, including an empty string,
        // sends 0. The field itself is overwritten, so the normalized value is what remains
        // afterwards.
        goldFlag = (goldFlag.equals("1") || goldFlag.equals("2")) ? "1" : "0";
        urlBuilder.put("gold", goldFlag);

        Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsCached(context)
                .getMagazinesBasedOnCategory(urlBuilder);
        try {
            Response<MagDataResponse> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                HomeSection section = buildSection(response);
                sectionList.add(section);
            } else {
                String code = String.valueOf(response.code());
                String url = call.request().url().toString();
                new EventTracker().trackError(new Exception("GetLanguageBasedMagazine API failed"),
                        code, url);
            }
        } catch (Exception e) {
            String url = call.request().url().toString();
            new EventTracker().trackError(e, "EXCEPTION", url);
        }
        // The result is never null: callers get an empty list on any failure.
        return sectionList;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchMagazines((String[]) objects);
    }

    @Override
    public void onPostExecute(Object o) {
        // Casting to ArrayList<HomeSection> makes Java choose the more specific overload below, so
        // this is a delegation, not recursion.
        onPostExecute((ArrayList<HomeSection>) o);
    }

    public void onPostExecute(ArrayList<HomeSection> sections) {
        super.onPostExecute(sections);
        if (listener != null) {
            listener.onMagazinesLoaded(sections);
        }
    }
}
