/*
 * Wraps blocking Retrofit calls for a user's bookmarks, clippings, favourites, followed keywords,
 * interests, purchased issues and subscriptions. Most methods build a UserId request model holding
 * the uid, the os "android", a device id and sometimes lud or ad values, then fetch a service from
 * ApiClientHolder and execute the call synchronously. The list methods copy the response's msg
 * items into a list the caller owns. Exceptions are printed and swallowed, so a failure shows up
 * as null or an empty list, depending on the method. The bookmark methods re-read the stored token
 * on every call, deleteClippings uses the token captured at construction, and the other methods
 * take the key as a parameter.
 */
package app.evrorex.client;

import android.content.Context;
import android.provider.Settings;

import com.talvarex.evrorex.api.ApiClientHolder;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.models.AddBookMarkModel;
import com.talvarex.evrorex.models.AddInterest;
import com.talvarex.evrorex.models.BookMarksResponse;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.DeleteBookmark;
import com.talvarex.evrorex.models.DeleteClippings;
import com.talvarex.evrorex.models.GetClippings;
import com.talvarex.evrorex.models.GetFollowing;
import com.talvarex.evrorex.models.GetFollowingResponse;
import com.talvarex.evrorex.models.GetInterest;
import com.talvarex.evrorex.models.GetInterestResponse;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagGoldResponse;
import com.talvarex.evrorex.models.MyFavourite;
import com.talvarex.evrorex.models.PurchasedMagazine;
import com.talvarex.evrorex.models.PurchasedMagazineResponse;
import com.talvarex.evrorex.models.SubscribedMagazines;
import com.talvarex.evrorex.models.SubscribedMagazinesResponse;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.Values;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MagazineApiClient {
    private Values appValues = null;
    private String userKey;
    private Context context;
    String androidId;
    public MagazineApiClient(Context context) {
        this.context = context;
        appValues = Values.getInstance();
        // The token is read once here. A later change to the stored token reaches only the methods
        // that read UserPrefs again or take userkey as a parameter.
        userKey = UserPrefs.getInstance(context).getUserTokenFrom(context);
        // The list methods below declare their own androidId parameter, which shadows this field
        // inside them.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Returns the parsed body, or null when the call throws. Retrofit's body() is also null for a
     * non-2xx reply, so null does not distinguish a network error from a server rejection.
     */
    public AddBookMarkModel addBookmark(UserId id) {
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<AddBookMarkModel> bookmarkModalCall = service.addBookMark(UserPrefs.getInstance(context).getUserTokenFrom(context), id);
        try {
            // execute() blocks the calling thread until the response arrives, so Android callers
            // must run this off the main thread.
            return bookmarkModalCall.execute().body();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Mirrors addBookmark: it uses the current stored token, and null means either an exception or
     * a non-2xx reply.
     */
    public DeleteBookmark deleteBookmark(UserId id) {
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<DeleteBookmark> bookmarkModalCall = service.deleteBookMark(UserPrefs.getInstance(context).getUserTokenFrom(context), id);
        try {
            return bookmarkModalCall.execute().body();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public DeleteClippings deleteClippings(UserId id) {
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        try {
            // Uses userKey from the constructor rather than re-reading UserPrefs, so it sends
            // whichever token was stored when this client was created.
            Call<DeleteClippings> clippingsModelCall = service.deleteClippings(userKey, id);
            return clippingsModelCall.execute().body();
        } catch (Exception ex) {
            ex.printStackTrace();
        } return null;
    }


    /**
     * key is sent as the request's udid. The result is always a new, non-null list: it is empty
     * when the body is null, when msg is empty or when the call throws.
     */
    public ArrayList getUserBookmarks(String uid, String userkey, String key) {
        UserId userId = new UserId();
        userId.setUid(uid);
        userId.setOs("android");
        userId.setUdid(key);
        userId.setUdid(key);
        final ArrayList<Bookmarks> bookmarkModalnnrr = new ArrayList<Bookmarks>();
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<BookMarksResponse> callGetBookMarks = service.getUserBookMarks(userkey, userId);
        try {

            BookMarksResponse response = callGetBookMarks.execute().body();
            if (response != null) {
                if (response.getMsg().size() > 0) {
                    for (Bookmarks bookmarks : response.getMsg()) {
                        bookmarkModalnnrr.add(bookmarks);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bookmarkModalnnrr;
    }

    /**
     * Returns the server's msg list itself, cast to ArrayList, not a copy. A null body makes
     * getMsg() throw, and the catch turns that into a null return, as it does for any other
     * failure.
     */
    public ArrayList getClippings(UserId userId, String userkey) {
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        try {
            Call<GetClippings> clippingsModelCall = service.getClippings(userkey, userId);
            return (ArrayList) clippingsModelCall.execute().body().getMsg();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the response's own msg list, or null when the body is null or the call throws.
     * Unlike getFollowing, an empty result and a failure can therefore be told apart.
     */
    public List getFavourites(String uid, String userkey, String androidId) {
        List<MyFavourite.Msg> myfavouritmsg = null;
        List<String> subMagId = new ArrayList<String>();
        UserId userId = new UserId();
        userId.setUid(uid);
        userId.setOs("android");
        userId.setUdid(androidId);
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<MyFavourite> callGetMyFavourites = service.getMyFavourites(userkey, userId);
        try {
            MyFavourite response = callGetMyFavourites.execute().body();
            if (response != null) {
                myfavouritmsg = response.getMsg();
                // Gathers every mid value of each favourite into subMagId, which stays local to
                // this method.
                for (int i = 0; i < myfavouritmsg.size(); i++) {
                    subMagId.addAll(myfavouritmsg.get(i).getMid().getValues());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return myfavouritmsg;
    }

    /**
     * The result is always non-null. It is empty for a null body, an empty msg or an exception, so
     * callers cannot tell a failure from having no followed keywords.
     */
    public ArrayList getFollowing(String uid, String userkey, String androidId) {
        UserId userId = new UserId();
        userId.setUid(uid);
        userId.setOs("android");
        userId.setUdid(androidId);
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        final ArrayList<GetFollowing> magFollowingList = new ArrayList<GetFollowing>();
        Call<GetFollowingResponse> callGetFollowingKeyWords = service.getFollowingKeyWords(userkey, userId);
        try {
            GetFollowingResponse response = callGetFollowingKeyWords.execute().body();
            if (response != null) {

                if (response.getMsg().size() > 0) {
                    for (GetFollowing following : response.getMsg()) {
                        magFollowingList.add(following);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return magFollowingList;

    }

    /**
     * uuid goes into lud. The two failure cases differ: a null body returns an empty list, while
     * an exception returns null.
     */
    public ArrayList getMagGold2(String userId, String uuid, String userkey, String androidId) {
        ArrayList<GetMagGold> magGolds = null;
        UserId idModel = new UserId();
        idModel.setUid(userId);
        idModel.setLud(uuid);
        idModel.setOs("android");
        idModel.setUdid(androidId);
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<GetMagGoldResponse> serviceMagGold = service.getMagGold(userkey, idModel);
        try {
            GetMagGoldResponse magGoldResponse = serviceMagGold.execute().body();
            // The list is created after execute() returns, so an exception thrown by the call
            // skips this line and reaches the null return below.
            magGolds = new ArrayList<>();

            if (magGoldResponse != null) {
                if (!magGoldResponse.getMsg().isEmpty()) {
                    for (GetMagGold gold : magGoldResponse.getMsg()) {
                        magGolds.add(gold);
                    }
                }
            }
            return magGolds;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens interests into one PurchasedMagazine per selected category id. The result is always
     * non-null and is empty on failure.
     */
    public ArrayList getInterests(String uid, String userkey, String androidId) {
        ArrayList<PurchasedMagazine> purchasedMagazineModals = new ArrayList<>();

        UserId userIdmodel = new UserId();
        userIdmodel.setUid(uid);
        userIdmodel.setOs("android");
        userIdmodel.setUdid(androidId);
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<GetInterestResponse> callMyInterest = service.getMyInterest(userkey, userIdmodel);
        try {

            GetInterestResponse response = callMyInterest.execute().body();
            if (response != null) {

                if (response.getMsg().size() > 0) {
                    PurchasedMagazine magazineModal;
                    for (GetInterest interest : response.getMsg()) {
                        magazineModal = new PurchasedMagazine();
                        magazineModal.setUid(interest.getUid());
                        magazineModal.setLud(interest.getLud());
                        // selected is treated as comma-separated text. For example, "12, 7" splits
                        // into "12" and " 7", and trim gives entries whose cids are "12" and "7".
                        String[] c = interest.getSelected().toString().split(",");
                        for (int i = 0; i < c.length; i++) {
                            magazineModal.setCids(c[i].trim());
                            purchasedMagazineModals.add(magazineModal);
                            // A fresh model is started after every add, so each category id ends
                            // up in its own list element.
                            magazineModal = new PurchasedMagazine();
                        }
                    }
                }

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return purchasedMagazineModals;
    }

    /**
     * cid is sent in the ad field and lud carries the caller's lud. The list is created before the
     * call, so it is returned non-null and empty on any failure.
     */
    public ArrayList getUserIssues2(String uid, String lud, String userkey, String androidId, String cid) {
        ArrayList<PurchasedMagazine> purchasedMagazineList = null;
        UserId userId = new UserId();
        userId.setUid(uid);
        userId.setOs("android");
        userId.setLud(lud);
        userId.setUdid(androidId);
        userId.setAd(cid);
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<PurchasedMagazineResponse> magIssueCall = service.getUserIssues(userkey, userId);
        purchasedMagazineList = new ArrayList<>();
        try {
            PurchasedMagazineResponse response = magIssueCall.execute().body();
            if (response != null) {
                if (response.getMsg().size() > 0) {

                    for (PurchasedMagazine purchasedMagazine : response.getMsg()) {
                        purchasedMagazineList.add(purchasedMagazine);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return purchasedMagazineList;
    }

    /**
     * Same request shape as getUserIssues2 (uid, lud, device id, cid as ad) but against the
     * subscriptions endpoint; the result is always a non-null list.
     */
    public ArrayList getUserSubscribedMagazines2(String uid, String lud, String userkey, String androidId, String cid) {

        ArrayList<SubscribedMagazines> submagazinemodelList;
        UserId idModel = new UserId();
        idModel.setUid(uid);
        idModel.setOs("android");
        idModel.setLud(lud);
        idModel.setUdid(androidId);
        idModel.setAd(cid);
        submagazinemodelList = new ArrayList<SubscribedMagazines>();
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<SubscribedMagazinesResponse> callUserSubscribedMagazine2 = service.getUserSubscribedMagazines(userkey, idModel);
        try {
            SubscribedMagazinesResponse response = callUserSubscribedMagazine2.execute().body();
            if (response != null) {
                if (response.getMsg().size() > 0) {
                    for (SubscribedMagazines subscribedMagazines : response.getMsg()) {
                        submagazinemodelList.add(subscribedMagazines);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return submagazinemodelList;

    }

    /**
     * cids is the caller's comma-separated selection, stored as selected, and uuid becomes lud.
     * The method returns nothing, so callers get no report of success or failure; errors only
     * print a stack trace.
     */
    public void addInterest(String userId, String cids, String uuid, String userkey, String androidId) {
        UserId userIdmodel = new UserId();
        userIdmodel.setUid(userId);
        userIdmodel.setLud(uuid);
        userIdmodel.setSelected(cids);
        userIdmodel.setOs("android");
        userIdmodel.setUdid(androidId);
        ApiServices service = ApiClientHolder.userMetaServiceByFlag();
        Call<AddInterest> callAddInterest = service.addMyInterest(userkey, userIdmodel);
        try {

            AddInterest response = callAddInterest.execute().body();
            if (response != null) {
                if (response.getStatus() != null) {
                    if (response.getStatus().equalsIgnoreCase("Success")) {


                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
