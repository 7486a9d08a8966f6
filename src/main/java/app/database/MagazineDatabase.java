/*
 * Keeps the user's library in one SQLite database of four tables: a single user_details row, the
 * mag_gold and gold_lite access rows, and a generic records table. Most methods go through the
 * records helpers. put serializes an item to JSON with Gson and files it under a kind, keys k1 to
 * k3 and a write time. where builds the filter, in which a null key matches anything. list, keys,
 * count and newest read rows back, and remove deletes them. Many changes remove and re-put a row,
 * which moves it to the end of the rowid order that list and keys follow. Every access goes
 * through getDatabase, which opens the database on first use.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Article_keywords;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.Clippings;
import com.talvarex.evrorex.models.DownloadAndReadPercentage;
import com.talvarex.evrorex.models.DownloadingList;
import com.talvarex.evrorex.models.Followings;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.models.GetLiveNotification;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetMagazineSeiSample;
import com.talvarex.evrorex.models.GetSubscribedIssues;
import com.talvarex.evrorex.models.Interactive;
import com.talvarex.evrorex.models.IssueArticleDetails;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.LibraryDownload;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.PushNotificationModel;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.models.UserDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local SQLite store of the user's library: the signed-in user, gold and gold lite access,
 * purchases, subscriptions, favourites, bookmarks, downloads, notifications and the cached lists
 * the screens read offline. Users and gold rows have their own tables; the cached lists are kept
 * as JSON rows of the records table, filed under a kind and up to three keys.
 */
public class MagazineDatabase extends SQLiteOpenHelper {

    /**
     * The database file name, created in the app's database folder.
     */
    public static final String DATABASE_NAME = "evrorex.db";
    /**
     * The schema version given to SQLiteOpenHelper. onUpgrade only reruns onCreate, whose
     * statements all use IF NOT EXISTS, so an upgrade adds missing tables and leaves existing
     * tables and rows as they are.
     */
    private static final int VERSION = 1;
    /** Metadata older than a day is fetched again. */
    private static final long METADATA_MAX_AGE = 24L * 60 * 60 * 1000;

    /**
     * The order is load-bearing: onCreate creates one TEXT column per entry, and getUserDetails
     * reads the cursor by index into this array. For example, index 21 is is_publisher and 23 is
     * mag_gold_lst_ad_dt, so inserting a name earlier shifts every later index.
     */
    private static final String[] USER_COLUMNS = {"user_id", "uuid", "usr_email", "usr_f_name", "usr_mob", "usr_img",
            "nick_name", "country_code", "store_id", "age_rating", "age_block", "is_new_user", "is_fb_usr",
            "fb_graph_id", "gender", "year", "profile_pic_url", "followers_count", "following_count", "total_likes",
            "lib_usr_id", "is_publisher", "mag_lst_ad_dt", "mag_gold_lst_ad_dt", "sub_lst_ad_dt", "pur_lst_ad_dt",
            "fav_lst_ad_dt", "bookmark_lst_ad_dt", "update_magazines_for_category", "update_mag_banner_cat"};

    /**
     * One Gson instance writes every record's json column, parses it back and builds the JSON
     * trees that field() reads.
     */
    private final Gson gson = new Gson();
    /**
     * Opened lazily by openDatabase and reused until it is found closed.
     */
    private SQLiteDatabase database;

    /** The lists of one purchase lookup: subscriptions, and the single issues bought. */
    public static class ListHolder {
        /**
         * getSubscriptions fills this with the subscription records; getPurchasesByStatus leaves
         * it empty.
         */
        public ArrayList<Purchases> purchases = new ArrayList<>();
        /**
         * getSubscriptions points this at the same list as purchases, while getPurchasesByStatus
         * fills only this list.
         */
        public ArrayList<Purchases> items = new ArrayList<>();
        /**
         * Holds the bought-issue records in getSubscriptions.
         */
        public ArrayList<Purchases> extras = new ArrayList<>();
    }

    public MagazineDatabase(Context context) {
        // The application context is passed instead of the caller's, so the helper does not keep
        // an Activity reachable.
        super(context.getApplicationContext(), DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds "CREATE TABLE IF NOT EXISTS user_details (id INTEGER PRIMARY KEY, user_id TEXT,
        // uuid TEXT, ...)" with one TEXT column per USER_COLUMNS entry.
        StringBuilder user = new StringBuilder("CREATE TABLE IF NOT EXISTS user_details (id INTEGER PRIMARY KEY");
        for (String column : USER_COLUMNS) {
            user.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(user.append(")").toString());
        db.execSQL("CREATE TABLE IF NOT EXISTS mag_gold (uuid TEXT, type TEXT, sd TEXT, ed TEXT, lud TEXT, mid TEXT, mids TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS gold_lite (mid TEXT, sd TEXT)");
        // The generic store. kind names what a row holds, k1 to k3 are lookup keys that each kind
        // fills in its own way, json is the serialized item, and ts is the write time in epoch
        // milliseconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS records (kind TEXT, k1 TEXT, k2 TEXT, k3 TEXT, json TEXT, ts INTEGER)");
        // Indexes kind, k1 and k2, the leading columns of the filters that where() builds.
        db.execSQL("CREATE INDEX IF NOT EXISTS records_kind ON records (kind, k1, k2)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate keeps every existing row; only missing tables are created.
        onCreate(db);
    }

    public MagazineDatabase openDatabase() {
        // A closed handle is replaced just like a missing one. onCreate runs again on each reopen,
        // which only creates tables that are missing.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
            onCreate(database);
        }
        // Returns the helper itself, so the call can be chained.
        return this;
    }

    public SQLiteDatabase getDatabase() {
        // Every query in this class passes through here, so the database opens on first use.
        openDatabase();
        return database;
    }

    public boolean tableExists(String table, boolean openDb) {
        // A table exists when sqlite_master has a row of type 'table' with that name;
        // try-with-resources closes the cursor on both outcomes.
        try (Cursor cursor = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    // ---- the records table ----

    private void put(String kind, String k1, String k2, String k3, Object item) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        // Null keys are stored as "". A later lookup must pass "" to match only such rows, because
        // a null key in where() matches any value.
        values.put("k1", k1 == null ? "" : k1);
        values.put("k2", k2 == null ? "" : k2);
        values.put("k3", k3 == null ? "" : k3);
        // A JsonElement is written as its own JSON text, and anything else goes through Gson, so
        // JsonObjects built here and model objects end up in one format.
        values.put("json", item instanceof JsonElement ? item.toString() : gson.toJson(item));
        // The write time in milliseconds, which newest() reads back to tell how old a kind's rows
        // are.
        values.put("ts", System.currentTimeMillis());
        // insert always adds a row. Callers that want one row per key call remove first; otherwise
        // duplicates accumulate.
        getDatabase().insert("records", null, values);
    }

    /** Selects the rows of a kind whose keys k1, k2 ... equal the given values; a null value matches any. */
    private String where(String kind, List<String> args, String... keys) {
        // The kind is always the first condition, and key i filters column k(i+1), so keys are
        // positional and a null skips one. For example, where("issue", args, "12", null, "1")
        // gives "kind=? AND k1=? AND k3=?" with args [issue, 12, 1].
        StringBuilder where = new StringBuilder("kind=?");
        // args is filled as a side effect, in the order of the placeholders, so each query needs a
        // fresh list.
        args.add(kind);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null) {
                where.append(" AND k").append(i + 1).append("=?");
                args.add(keys[i]);
            }
        }
        return where.toString();
    }

    /**
     * With no keys given, every row of the kind is deleted.
     */
    private void remove(String kind, String... keys) {
        List<String> args = new ArrayList<>();
        String where = where(kind, args, keys);
        getDatabase().delete("records", where, args.toArray(new String[0]));
    }

    private <T> ArrayList<T> list(Class<T> type, String kind, String... keys) {
        ArrayList<T> result = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String where = where(kind, args, keys);
        // Ordered by rowid, which is insertion order; a row that is removed and put back moves to
        // the end.
        try (Cursor cursor = getDatabase().query("records", new String[]{"json"}, where, args.toArray(new String[0]), null, null, "rowid")) {
            while (cursor.moveToNext()) {
                // Each row is parsed into the requested type, which need not be the type it was
                // saved from. Gson ignores JSON fields that have no matching field in that type.
                result.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return result;
    }

    /**
     * Returns one column's text for each matching row, a key or the raw json, in insertion order.
     */
    private ArrayList<String> keys(String column, String kind, String... keys) {
        ArrayList<String> result = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String where = where(kind, args, keys);
        try (Cursor cursor = getDatabase().query("records", new String[]{column}, where, args.toArray(new String[0]), null, null, "rowid")) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    private int count(String kind, String... keys) {
        // Counts by fetching k1 of each match, so duplicate rows are each counted.
        return keys("k1", kind, keys).size();
    }

    private long newest(String kind, String... keys) {
        List<String> args = new ArrayList<>();
        String where = where(kind, args, keys);
        // The latest write time of the matching rows, in epoch milliseconds as put stored it.
        try (Cursor cursor = getDatabase().query("records", new String[]{"MAX(ts)"}, where, args.toArray(new String[0]), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /**
     * Rewrites json in place, so rowid and ts are kept. k3 is not part of the filter and a null
     * key matches any value, so every row under these keys gets the same item.
     */
    private void update(String kind, String k1, String k2, Object item) {
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(item));
        List<String> args = new ArrayList<>();
        String where = where(kind, args, k1, k2);
        getDatabase().update("records", values, where, args.toArray(new String[0]));
    }

    /** The first of the named fields that the item's JSON form holds, as text ("" when none). */
    private String field(Object item, String... names) {
        // Items already in JSON form are read directly, and others become a tree through Gson, so
        // the names to pass are serialized field names.
        JsonElement tree = item instanceof JsonElement ? (JsonElement) item : gson.toJsonTree(item);
        if (tree != null && tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            for (String name : names) {
                JsonElement value = object.get(name);
                // Only primitive values count; a nested object, an array or a JSON null is skipped
                // and the next name is tried. For example, {"mid": null, "magId": "42"} with MID
                // gives "42".
                if (value != null && value.isJsonPrimitive()) {
                    // getAsString also turns numbers into text, e.g. 42 becomes "42".
                    return value.getAsString();
                }
            }
        }
        return "";
    }

    private void putAll(String kind, Collection<?> items, String[] k1, String[] k2) {
        // A null collection stores nothing and does not throw.
        if (items == null) {
            return;
        }
        for (Object item : items) {
            // A null name array stores "" in that key; otherwise the first field found fills it.
            // k3 is always "".
            put(kind, k1 == null ? "" : field(item, k1), k2 == null ? "" : field(item, k2), "", item);
        }
    }

    /**
     * The names a magazine id goes by in the stored models, tried in this order by field(); EID
     * below does the same for the edition id.
     */
    private static final String[] MID = {"mid", "magId", "magazineId", "mag_id", "Mid"};
    private static final String[] EID = {"eid", "issueId", "editionId", "iss_id", "iid", "issue_id"};

    // ---- user ----

    public UserDetails getUserDetails() {
        UserDetails user = new UserDetails();
        // Reads only the row with the smallest id, limited to one row.
        try (Cursor cursor = getDatabase().query("user_details", USER_COLUMNS, null, null, null, null, "id", "1")) {
            // With no row, a UserDetails with no values set is returned instead of null.
            if (cursor.moveToFirst()) {
                user.setUserID(cursor.getString(0));
                user.setUuID(cursor.getString(1));
                user.setUsrEmail(cursor.getString(2));
                user.setUsrFName(cursor.getString(3));
                user.setUsrMob(cursor.getString(4));
                user.setUsrImg(cursor.getString(5));
                user.setNickName(cursor.getString(6));
                user.setCountry_Code(cursor.getString(7));
                user.setStoreID(cursor.getString(8));
                user.setAgeRating(cursor.getString(9));
                user.setAgeBlock(cursor.getString(10));
                user.setIsNewUser(cursor.getString(11));
                user.setIsFBUser(cursor.getString(12));
                user.setFb_graphid(cursor.getString(13));
                user.setGender(cursor.getString(14));
                user.setYear(cursor.getString(15));
                user.setProfilePicUrl(cursor.getString(16));
                user.setFollowersCount(cursor.getString(17));
                user.setFollowingCount(cursor.getString(18));
                user.setLikesCount(cursor.getString(19));
                // Indexes follow USER_COLUMNS: 21 is is_publisher and 23 is mag_gold_lst_ad_dt.
                user.setIsPublisher(cursor.getString(21));
                user.setMag_gold_lst_ad_dt(cursor.getString(23));
            }
        }
        return user;
    }

    /** Writes the given columns of the one user row, creating it on first use. */
    public void saveUserDetails(ContentValues values) {
        // An update with no where clause touches every row and returns how many changed. A result
        // of 0 means the table is empty, so the first save inserts. Only the columns in values are
        // written; the others keep their values.
        if (getDatabase().update("user_details", values, null, null) == 0) {
            getDatabase().insert("user_details", null, values);
        }
    }

    public void clearUserRecords() {
        // The next saveUserDetails then inserts a new row holding only the columns it is given.
        getDatabase().delete("user_details", null, null);
    }

    /** The signed-in user's row, whose store id the store pickers read. */
    public UserDetails getStoreDetails() {
        return getUserDetails();
    }

    /** Writes the given columns (user_details names such as mag_gold_lst_ad_dt) of the user row. */
    public void updateAppConfig(ContentValues values) {
        saveUserDetails(values);
    }

    /** Keeps the age rating the library lists are filtered by in the user row. */
    public void applyAgeRating(String ageRating) {
        ContentValues values = new ContentValues();
        // Only the age_rating column changes; the other user fields are kept.
        values.put("age_rating", ageRating);
        saveUserDetails(values);
    }

    // ---- gold ----

    public void saveMagGold(String uuid, List<GetMagGold> golds) {
        // Rows are only added. Clearing is left to clearMagGold or resetGoldState, so saving the
        // same list twice stores each row twice.
        if (golds == null) {
            return;
        }
        for (GetMagGold gold : golds) {
            ContentValues values = new ContentValues();
            // Each row is tagged with the given uuid, which getMagGold filters on together with
            // the type.
            values.put("uuid", uuid);
            values.put("type", gold.getType());
            values.put("sd", gold.getSd());
            values.put("ed", gold.getEd());
            values.put("lud", gold.getLud());
            values.put("mid", gold.getMid());
            values.put("mids", gold.getMids());
            getDatabase().insert("mag_gold", null, values);
        }
    }

    public ArrayList<GetMagGold> getMagGold(String uuid, String type) {
        ArrayList<GetMagGold> golds = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("mag_gold", new String[]{"type", "sd", "ed", "lud", "mid", "mids"},
                "uuid=? AND type=?", new String[]{uuid, type}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                GetMagGold gold = new GetMagGold();
                gold.setType(cursor.getString(0));
                gold.setSd(cursor.getString(1));
                gold.setEd(cursor.getString(2));
                gold.setLud(cursor.getString(3));
                gold.setMid(cursor.getString(4));
                gold.setMids(cursor.getString(5));
                golds.add(gold);
            }
        }
        return golds;
    }

    /** True while a stored gold row of this user and type has not yet ended (ed, epoch seconds). */
    public boolean hasActiveGoldAccess(String uuid, String type) {
        // The expiry in milliseconds is compared with the current time in milliseconds. With no
        // row the expiry is 0 and the result is false. An ed of "1800000000" gives
        // 1,800,000,000,000 ms, and access lasts while the current time is below it.
        return getGoldExpiry(uuid, type) > System.currentTimeMillis();
    }

    /**
     * This method and the aliases that follow, down to checkUserStatus, each return
     * hasActiveGoldAccess unchanged for the same uuid and type.
     */
    public boolean hasPremiumAccess(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    public boolean isSubscriptionActive(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    public boolean hasSubscription(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    public boolean hasGoldSubscription(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    public boolean isGoldMember(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    public boolean isGoldSubscribed(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    public boolean checkUserStatus(String uuid, String type) {
        return hasActiveGoldAccess(uuid, type);
    }

    /** True when a gold row of this user and type was ever stored, so a free trial was had already. */
    public boolean hasTrialHistory(String uuid, String type) {
        // A null uuid is looked up as "". Any stored row counts, including rows that have ended.
        return !getMagGold(uuid == null ? "" : uuid, type).isEmpty();
    }

    public boolean hasTrialBeenUsed(String uuid, String type) {
        return hasTrialHistory(uuid, type);
    }

    /** The stored gold rows that have started and not yet ended at the given time (epoch seconds). */
    public int getActiveCount(String now) {
        // Counts the rows of every user and type. A row counts when its sd, cast to an integer, is
        // at most now and its ed is above now.
        try (Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM mag_gold WHERE CAST(sd AS INTEGER) <= ? AND CAST(ed AS INTEGER) > ?",
                new String[]{now, now})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The latest end of this user's gold of the type, in epoch milliseconds; 0 when none is stored. */
    public long getGoldExpiry(String uuid, String type) {
        long expiry = 0;
        // A null uuid is looked up as "".
        for (GetMagGold gold : getMagGold(uuid == null ? "" : uuid, type)) {
            try {
                // ed is in epoch seconds and is scaled to milliseconds, and the latest row wins.
                // Rows with ed "100" and "250" give 250000; a non-numeric ed is skipped.
                expiry = Math.max(expiry, Long.parseLong(gold.getEd()) * 1000L);
            } catch (NumberFormatException ignored) {
                // a row without an end date grants nothing
            }
        }
        return expiry;
    }

    /**
     * An active gold row whose mids status (its first "_" field) is not "1", the paid state:
     * access that runs without a paid plan.
     */
    public boolean isFreeTrialActive(String uuid, String type) {
        if (!hasActiveGoldAccess(uuid, type)) {
            return false;
        }
        for (GetMagGold gold : getMagGold(uuid, type)) {
            String mids = gold.getMids() == null ? "" : gold.getMids();
            // Only the first "_" field of mids is checked, and an empty mids is skipped. For
            // example, "2_5" counts as running without a paid plan, while "1_5" does not.
            if (!mids.isEmpty() && !mids.split("_")[0].equals("1")) {
                return true;
            }
        }
        return false;
    }

    public void clearMagGold() {
        getDatabase().delete("mag_gold", null, null);
    }

    public void deleteGoldList() {
        clearMagGold();
    }

    /** Stores the user's gold rows as the gold list call returns them. */
    public void insertGoldList(String uuid, List<?> golds) {
        ArrayList<GetMagGold> rows = new ArrayList<>();
        if (golds != null) {
            for (Object gold : golds) {
                // Rows of another type are converted through their JSON form, so only fields named
                // as in GetMagGold carry over.
                rows.add(gold instanceof GetMagGold ? (GetMagGold) gold : gson.fromJson(gson.toJsonTree(gold), GetMagGold.class));
            }
        }
        // saveMagGold only adds rows, so earlier rows stay until deleteGoldList clears them.
        saveMagGold(uuid, rows);
    }

    public void resetGoldState() {
        // Clears both access tables: the gold rows and the gold lite magazine list.
        clearMagGold();
        clearMagGoldLite();
    }

    /** The magazines of the user's gold lite rows of this type. */
    public String[] getGoldMagazineIds(String uuid, String type) {
        ArrayList<String> ids = new ArrayList<>();
        // Reads the mag_gold rows of this uuid and type, whose mid may hold a comma-separated
        // list. Ids are trimmed, blanks dropped and duplicates kept once, in first-seen order. For
        // example, "5, 7,,5" gives ["5", "7"].
        for (GetMagGold gold : getMagGold(uuid, type)) {
            for (String id : (gold.getMid() == null ? "" : gold.getMid()).split(",")) {
                if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids.toArray(new String[0]);
    }

    public void insertGoldLiteMags(String[] mids, String startDate) {
        if (mids == null) {
            return;
        }
        // One gold_lite row per magazine, all with the same start date. Existing rows are kept, so
        // a magazine can be stored twice.
        for (String mid : mids) {
            ContentValues values = new ContentValues();
            values.put("mid", mid);
            values.put("sd", startDate);
            getDatabase().insert("gold_lite", null, values);
        }
    }

    public void clearMagGoldLite() {
        getDatabase().delete("gold_lite", null, null);
    }

    /** True when the magazine is on the stored gold lite list. */
    public boolean hasMagGoldAccess(String mid) {
        // Any stored row with this mid counts; its start date is not checked.
        try (Cursor cursor = getDatabase().query("gold_lite", new String[]{"mid"}, "mid=?", new String[]{mid}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Drops the gold lite magazines that none of the user's active lite rows ("2", "4") lists any more. */
    public void trimGoldLite(String uuid) {
        ArrayList<String> kept = new ArrayList<>();
        // Only types "2" and "4" are read. A type's magazines are kept only while that type's
        // access has not ended.
        for (String type : new String[]{"2", "4"}) {
            if (hasActiveGoldAccess(uuid, type)) {
                for (String id : getGoldMagazineIds(uuid, type)) {
                    kept.add(id);
                }
            }
        }
        // The stored ids are read into a list first, so the deletes run after the cursor is
        // closed.
        ArrayList<String> stored = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("gold_lite", new String[]{"mid"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                stored.add(cursor.getString(0));
            }
        }
        for (String mid : stored) {
            if (!kept.contains(mid)) {
                // Deletes every row of that mid, duplicates included.
                getDatabase().delete("gold_lite", "mid=?", new String[]{mid});
            }
        }
    }

    /** Magazines of the gold lite list, as the magazine records their metadata gives. */
    public ArrayList<Magazines> getGoldMagazines() {
        ArrayList<Magazines> magazines = new ArrayList<>();
        // Grouped by mid, so a magazine stored twice appears once.
        try (Cursor cursor = getDatabase().query("gold_lite", new String[]{"mid"}, null, null, "mid", null, "rowid")) {
            while (cursor.moveToNext()) {
                JsonObject magazine = new JsonObject();
                magazine.addProperty("mid", cursor.getString(0));
                ArrayList<GetMagazineData> data = getMagazineData(cursor.getString(0));
                if (!data.isEmpty()) {
                    // The name comes from the first metadata item, tried under several field
                    // names. A magazine without stored metadata gets only its id.
                    magazine.addProperty("mn", field(data.get(0), "mn", "magName", "mag_name"));
                }
                // Built from JSON, so only the mid and mn fields of Magazines are set.
                magazines.add(gson.fromJson(magazine, Magazines.class));
            }
        }
        return magazines;
    }

    public ArrayList<Magazines> getGoldMagazines(String ageRating) {
        return getGoldMagazines();
    }

    public void clearGoldMagazineCount() {
        // Removes the app_config rows, the same rows saveAppConfig rewrites.
        remove("app_config");
    }

    // ---- smart reading zone ----

    public void saveSmartReadingIds(String[] mids) {
        // The whole list is replaced: the old ids are removed first.
        clearSmartReading();
        if (mids != null) {
            for (String mid : mids) {
                // Each id is trimmed and filed as k1, with the id itself as the stored item, i.e.
                // a JSON string.
                put("smart_reading", mid.trim(), "", "", mid.trim());
            }
        }
    }

    public void saveSmartReadingIds(String mids) {
        // Splits the comma-separated form, e.g. "12, 34" becomes ["12", " 34"], which the array
        // overload trims. A null string only clears the list.
        saveSmartReadingIds(mids == null ? null : mids.split(","));
    }

    public void clearSmartReading() {
        remove("smart_reading");
    }

    /** True when the active zone opens this magazine (or "Article", the zone's stories). */
    public boolean isEvriVoAccessible(String id) {
        // An exact match on k1, so only the trimmed id as saved is found.
        return count("smart_reading", id) > 0;
    }

    public boolean isSubscribedMagazine(String id) {
        return isEvriVoAccessible(id);
    }

    public boolean isFreeAccessEnabled(String id) {
        return isEvriVoAccessible(id);
    }

    // ---- app config ----

    public void saveAppConfig(Object issues, Object mags, Object freeTrial, Object payuDetails, Object defaultBanner,
                              Object homeTexts, Object issueTexts, Object isTrialAvailable, Object isPayu, Object parentalControl) {
        // Both kinds are removed first, so afterwards there is one config row plus the latest payu
        // rows.
        remove("app_config");
        remove("payu");
        JsonObject config = new JsonObject();
        // Each argument is stored as a JSON tree under a fixed name. Gson fills the AppConfigModel
        // fields that match these names when getAppConfigs reads the row back.
        config.add("issues", gson.toJsonTree(issues));
        config.add("mags", gson.toJsonTree(mags));
        config.add("free_trial", gson.toJsonTree(freeTrial));
        config.add("default_banner", gson.toJsonTree(defaultBanner));
        config.add("homeTexts", gson.toJsonTree(homeTexts));
        config.add("issueTexts", gson.toJsonTree(issueTexts));
        config.add("isTrialAvailable", gson.toJsonTree(isTrialAvailable));
        config.add("isPayu", gson.toJsonTree(isPayu));
        config.add("parental_control", gson.toJsonTree(parentalControl));
        put("app_config", "", "", "", config);
        // payu rows are stored only when a Collection is passed; anything else stores none.
        if (payuDetails instanceof Collection) {
            putAll("payu", (Collection<?>) payuDetails, null, null);
        }
    }

    public ArrayList<AppConfigModel> getAppConfigs() {
        return list(AppConfigModel.class, "app_config");
    }

    public ArrayList<AppConfigModel> getAppConfig() {
        return getAppConfigs();
    }

    public ArrayList<Object> getPayuDetails() {
        // Parsed as Object, so each row comes back in Gson's generic form of maps, lists, strings
        // and doubles.
        return list(Object.class, "payu");
    }

    // ---- forex ----

    public void saveForexRates(List<Forex> rates, Object time) {
        // Replaces every stored rate, filing each under its currencyCode as k1.
        remove("forex");
        putAll("forex", rates, new String[]{"currencyCode"}, null);
    }

    /** The stored rate of the currency of the given country (ISO code, e.g. "IN" gives the INR rate). */
    public ArrayList<Forex> getForexRates(String countryCode) {
        try {
            // The uppercased country code is resolved to its currency through java.util.Currency,
            // and the rates are looked up by that currency code. An unknown or empty country makes
            // Currency throw IllegalArgumentException. A country without a currency gives null,
            // whose NullPointerException is also caught. Both end in an empty list.
            String currency = Currency.getInstance(new Locale("", countryCode == null ? "" : countryCode.toUpperCase(Locale.ROOT))).getCurrencyCode();
            return list(Forex.class, "forex", currency);
        } catch (IllegalArgumentException | NullPointerException e) {
            return new ArrayList<>();
        }
    }

    public ArrayList<Forex> getForex(String countryCode) {
        return getForexRates(countryCode);
    }

    // ---- categories and languages ----

    public void saveCategories(String key, List<Category> categories) {
        // Only this key's categories are replaced; other keys keep theirs.
        remove("category", key);
        if (categories != null) {
            for (Category category : categories) {
                // k2 holds the category_id, which getCategoryName searches across every key.
                put("category", key, field(category, "category_id"), "", category);
            }
        }
    }

    public ArrayList<Category> getCategories(String key) {
        return list(Category.class, "category", key);
    }

    /** The story categories of the stored category list of the key. */
    public ArrayList<Category> getArticleConfig(String key) {
        return getCategories(key);
    }

    public ArrayList<Category> getCachedCategories(String key) {
        return getCategories(key);
    }

    public ArrayList<Category> loadCategories(String key) {
        return getCategories(key);
    }

    /** Stores the magazine ids of a category of a store. */
    public void saveMagazines(String mids, String categoryId, String categoryDescription, String storeId) {
        // Keyed by category and store, so each pair keeps one row. The magazine ids are stored as
        // one string under "mid".
        remove("category_magazines", categoryId, storeId);
        JsonObject magazines = new JsonObject();
        magazines.addProperty("mid", mids);
        magazines.addProperty("cid", categoryId);
        magazines.addProperty("cat_desc", categoryDescription);
        put("category_magazines", categoryId, storeId, "", magazines);
    }

    public ArrayList<Category> getFavoriteCategories(String key) {
        ArrayList<Category> favourites = new ArrayList<>();
        for (Category category : getCategories(key)) {
            // is_fav must be exactly "1"; a missing field gives "" and is left out.
            if ("1".equals(field(category, "is_fav"))) {
                favourites.add(category);
            }
        }
        return favourites;
    }

    public String getCategoryName(String categoryId) {
        // k2 is matched across every key, and the first stored match gives the name. With no match
        // the result is "".
        for (String json : keys("json", "category", null, categoryId)) {
            return field(gson.fromJson(json, JsonObject.class), "name");
        }
        return "";
    }

    public void saveLanguages(List<GetLanguages> languages) {
        remove("language");
        putAll("language", languages, null, null);
    }

    public ArrayList<GetLanguages> getLanguages() {
        return list(GetLanguages.class, "language");
    }

    /** The title of the stories section in a language: the stored language's display name, else the code. */
    public String getStoriesQuery(String langCode) {
        for (GetLanguages language : getLanguages()) {
            // Compares exactly with the stored lang_code; a null langCode throws
            // NullPointerException here.
            if (langCode.equals(language.getLang_code()) && language.getDisplay_name() != null) {
                return language.getDisplay_name();
            }
        }
        return langCode;
    }

    public void clearFilters() {
        // Removes the stored language list, the only rows this clears.
        remove("language");
    }

    public void saveNewsLanguages(List<?> languages) {
        // The whole list is replaced on each save.
        remove("news_language");
        putAll("news_language", languages, null, null);
    }

    public ArrayList<NewsLanguageModel> getNewsLanguages() {
        return list(NewsLanguageModel.class, "news_language");
    }

    // ---- stores ----

    public void saveStores(List<Stores> stores) {
        remove("store");
        // Replaces every store, filing each under its store_id as k1.
        putAll("store", stores, new String[]{"store_id"}, null);
    }

    public ArrayList<Stores> getStores() {
        return list(Stores.class, "store");
    }

    // ---- magazine metadata and issues ----

    public void saveMagazineMetaData(String mid, Object metadata) {
        // All metadata of this magazine is replaced. Each item is filed with its name as k2, which
        // getMagazineName2 reads.
        remove("magazine_meta", mid);
        if (metadata instanceof Collection) {
            for (Object item : (Collection<?>) metadata) {
                // A collection stores one row per item, any other non-null value stores a single
                // row, and null only clears.
                put("magazine_meta", mid, field(item, "mn", "magName", "mag_name"), "", item);
            }
        } else if (metadata != null) {
            put("magazine_meta", mid, field(metadata, "mn", "magName", "mag_name"), "", metadata);
        }
    }

    /** The stored metadata (the server's MagazineMetaDataNew, as the tasks save it) in the app's form, as the tasks build it. */
    public ArrayList<GetMagazineData> getMagazineData(String mid) {
        ArrayList<GetMagazineData> data = new ArrayList<>();
        // Each stored row is parsed as MagazineMetaDataNew and expanded by
        // MagIssueDisplayTask.buildMetaDataList, whose whole result is appended.
        for (com.talvarex.evrorex.models.MagazineMetaDataNew meta : list(com.talvarex.evrorex.models.MagazineMetaDataNew.class, "magazine_meta", mid))
            data.addAll(com.talvarex.evrorex.task.MagIssueDisplayTask.buildMetaDataList(meta));
        return data;
    }

    /** The stored metadata of a magazine by its id (a download's folder name), in the app's form. */
    public ArrayList<GetMagazineData> getMagazineMetadata(String mid) {
        return getMagazineData(mid);
    }

    /** The stored web address of a magazine ("" when its metadata holds none). */
    public String getMagazineUrl(String mid) {
        ArrayList<GetMagazineData> data = getMagazineData(mid);
        // Only the first item's address is used; a missing one gives "".
        return data.isEmpty() || data.get(0).getMagUrl() == null ? "" : data.get(0).getMagUrl();
    }

    public String getMagazineName2(String mid) {
        // The name filed as k2 of the first stored row, or "" when none is stored.
        ArrayList<String> names = keys("k2", "magazine_meta", mid);
        return names.isEmpty() ? "" : names.get(0);
    }

    /** True when no metadata of this magazine was stored within the last day. */
    public boolean isMetadataStale(String mid) {
        long stored = newest("magazine_meta", mid);
        // Stale when more than METADATA_MAX_AGE ms have passed since the newest write. A row
        // written 25 hours ago is stale; one written 23 hours ago is not.
        return System.currentTimeMillis() - stored > METADATA_MAX_AGE;
    }

    public void deleteMagazineMetadata(String mid) {
        remove("magazine_meta", mid);
    }

    public void clearMagazineTables() {
        // Clears the metadata, issues and categories of every magazine and key.
        remove("magazine_meta");
        remove("issue");
        remove("category");
    }

    public void saveIssues(String mid, String canPurchase, List<Issues> issues) {
        if (issues == null) {
            return;
        }
        for (Issues issue : issues) {
            // Each issue goes through saveIssue, which replaces a stored row of the same edition.
            saveIssue(mid, canPurchase, issue);
        }
    }

    public void insertIssues(String mid, String canPurchase, List<Issues> issues) {
        saveIssues(mid, canPurchase, issues);
    }

    /** Keeps the issue version the server last gave for a magazine. */
    public void updateIssueVersion(String mid, String version) {
        // One version row per magazine.
        remove("issue_version", mid);
        put("issue_version", mid, version, "", version);
    }

    /** The reader's CurrentIssue names its formats' fields (Format: numberPages ...) otherwise than Formats reads them. */
    private static final String[][] FORMAT_NAMES = {{"numberPages", "number_pages"}, {"formatType", "format_type"},
            {"isSei", "is_sei"}, {"path", "path"}, {"issthree", "issthree"}, {"bucketname", "bucketname"}, {"preview", "preview"},
            {"is_rht_lft", "is_rht_lft"}, {"enc_pwd", "enc_pwd"}, {"strPreviewPath", "strPreviewPath"}};

    /** Stores the issue with its formats under the names that Formats reads ("" for those it lacks); a null canPurchase keeps the row's. */
    public void saveIssue(String mid, String canPurchase, Object issue) {
        // The edition id, found under any of the EID names, becomes k2.
        String editionId = field(issue, EID);
        // The issue must serialize to a JSON object, or getAsJsonObject throws
        // IllegalStateException.
        JsonObject item = gson.toJsonTree(issue).getAsJsonObject();
        if (item.has("formats") && item.get("formats").isJsonArray()) {
            for (JsonElement format : item.getAsJsonArray("formats")) {
                JsonObject fields = format.getAsJsonObject();
                for (String[] names : FORMAT_NAMES) {
                    // Only a missing snake_case name is filled: from the camelCase value when
                    // present, otherwise with "". For example, {"numberPages": 24} gains
                    // "number_pages": 24, and a missing bucketname becomes "".
                    if (!fields.has(names[1])) {
                        fields.add(names[1], fields.has(names[0]) ? fields.get(names[0]) : new JsonPrimitive(""));
                    }
                }
            }
        }
        if (canPurchase == null) {
            ArrayList<String> earlier = keys("k3", "issue", mid, editionId);
            // With a null canPurchase, the stored row's k3 is kept. With no stored row it stays
            // null, which put files as "".
            canPurchase = earlier.isEmpty() ? null : earlier.get(0);
        }
        // Remove then put, so the issue moves to the end of the insertion order.
        remove("issue", mid, editionId);
        put("issue", mid, editionId, canPurchase, item);
    }

    /** The stored issues of a magazine; an edition id narrows them to that issue. */
    public ArrayList<Issues> getIssues(String mid, String canPurchase, String editionId) {
        // An empty or null edition id or canPurchase becomes a wildcard, and a null mid matches
        // any magazine. canPurchase filters k3.
        return list(Issues.class, "issue", mid, editionId == null || editionId.isEmpty() ? null : editionId,
                canPurchase == null || canPurchase.isEmpty() ? null : canPurchase);
    }

    public void updateIssueStatus(String mid, String editionId, String status, String canPurchase) {
        // The rows are read into a list before the loop deletes and re-puts them. Each re-put row
        // carries the new status and the given canPurchase as k3.
        for (String json : keys("json", "issue", mid, editionId)) {
            JsonObject issue = gson.fromJson(json, JsonObject.class);
            issue.addProperty("status", status);
            remove("issue", mid, editionId);
            put("issue", mid, editionId, canPurchase, issue);
        }
    }

    public String getDownloadUrl(String mid, String type, String editionId) {
        for (String json : keys("json", "download", mid, editionId)) {
            // The url of the first download row of this magazine and edition; "" when there is
            // none.
            return field(gson.fromJson(json, JsonObject.class), "url");
        }
        return "";
    }

    // ---- purchases and subscriptions ----

    /** The sync's bought issues (PurchasedMagazine: mid, iss_id ...) are read back as Purchases (magId, issueId ...). */
    private static final String[][] PURCHASE_NAMES = {{"mid", "magId"}, {"iss_id", "issueId"}, {"iss_name", "issName"},
            {"iss_img", "imagePath"}, {"lud", "magAdddedDate"}};

    public void savePurchases(List<?> purchases) {
        if (purchases == null) {
            return;
        }
        List<JsonObject> items = new ArrayList<>();
        for (Object purchase : purchases) {
            // Each purchase must serialize to a JSON object.
            JsonObject item = gson.toJsonTree(purchase).getAsJsonObject();
            for (String[] names : PURCHASE_NAMES) {
                // A name is copied to the one Purchases reads only when that one is absent. For
                // example, {"mid": "7", "iss_id": "99"} gains "magId": "7" and "issueId": "99".
                if (item.has(names[0]) && !item.has(names[1])) {
                    item.add(names[1], item.get(names[0]));
                }
            }
            items.add(item);
        }
        // k1 gets the magazine id and k2 the edition id, each under the first name found. Rows are
        // added to the earlier ones; clearPurchases removes them.
        putAll("purchase", items, MID, EID);
    }

    public void saveSubscriptions(List<?> subscriptions) {
        remove("subscription");
        // Replaced as a whole, with each subscription filed by magazine id.
        putAll("subscription", subscriptions, MID, null);
    }

    public ArrayList<Purchases> getPurchases(String uuid) {
        // Every bought-issue row, in insertion order.
        return list(Purchases.class, "purchase");
    }

    /** The favourite magazines, as getFavoriteMagazines gives them (Home's Favourites row reads their names and covers). */
    public ArrayList<Purchases> getPurchases(String ageRating, String languages) {
        return getFavoriteMagazines(ageRating, languages);
    }

    /** A missing, empty or "0" age rating counts as 8, as in AppUtils.isAgeAllowed. */
    private static int ageLevel(String rating) {
        // null, "" and "0" give 8, and "12" gives 12. Any other non-numeric text throws
        // NumberFormatException.
        return rating == null || rating.isEmpty() || rating.equals("0") ? 8 : Integer.parseInt(rating);
    }

    public ArrayList<Purchases> getPurchases() {
        return list(Purchases.class, "subscription");
    }

    /** The bought issues whose stored status is the one given, in items. */
    public ListHolder getPurchasesByStatus(String status) {
        ListHolder holder = new ListHolder();
        for (String json : keys("json", "purchase")) {
            // status must not be null. A purchase without a status reads as "", so it matches only
            // an empty status.
            if (status.equals(field(gson.fromJson(json, JsonObject.class), "status"))) {
                holder.items.add(gson.fromJson(json, Purchases.class));
            }
        }
        return holder;
    }

    public ArrayList<String> getPurchasedIssueIds(String mid) {
        // k2 holds the edition id that savePurchases filed.
        return keys("k2", "purchase", mid);
    }

    public ArrayList<String> getPurchasedEditionIds(String mid, String type) {
        return getPurchasedIssueIds(mid);
    }

    public ArrayList<String> getEditionIds(String mid, String type) {
        return getPurchasedIssueIds(mid);
    }

    /** The single issues bought. */
    public ArrayList<Purchases> getSingleIssues(String uuid) {
        return getPurchases(uuid);
    }

    public ArrayList<Purchases> getSubscriptions() {
        return getPurchases();
    }

    public ListHolder getMagazinesByAgeRating(String ageRating) {
        return getSubscriptions(ageRating);
    }

    public void updateSingleIssue(String mid, String editionId, String imagePath, String editionName, String magazineName) {
        updatePurchaseDetails(mid, editionId, imagePath, editionName, magazineName);
    }

    /** Marks the bought issue as brought up to date with its edition details. */
    public void markIssueSynced(String editionId) {
        // A null k1 matches this edition in any magazine.
        for (String json : keys("json", "purchase", null, editionId)) {
            JsonObject purchase = gson.fromJson(json, JsonObject.class);
            purchase.addProperty("synced", "1");
            // update filters the same way, so each pass rewrites every row of this edition with
            // this row's JSON.
            update("purchase", null, editionId, purchase);
        }
    }

    public Purchases getPurchase(String mid, String editionId, String imagePath, String magazineName, String editionName) {
        // Returns the first stored purchase of the pair. Only when none exists is one built from
        // the arguments, and that one is not stored.
        for (Purchases purchase : list(Purchases.class, "purchase", mid, editionId)) {
            return purchase;
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("magId", mid);
        purchase.addProperty("issueId", editionId);
        purchase.addProperty("imagePath", imagePath);
        purchase.addProperty("magName", magazineName);
        purchase.addProperty("issName", editionName);
        return gson.fromJson(purchase, Purchases.class);
    }

    public void updatePurchaseDetails(String mid, String editionId, String imagePath, String editionName, String magazineName) {
        for (String json : keys("json", "purchase", mid, editionId)) {
            JsonObject purchase = gson.fromJson(json, JsonObject.class);
            purchase.addProperty("imagePath", imagePath);
            purchase.addProperty("issName", editionName);
            purchase.addProperty("magName", magazineName);
            // Rewrites only the json, so the keys and rowid stay.
            update("purchase", mid, editionId, purchase);
        }
    }

    public ListHolder getSubscriptions(String ageRating) {
        ListHolder holder = new ListHolder();
        // purchases and items are the same list object, so a change through one shows in the
        // other. extras carries the bought issues.
        holder.purchases = getPurchases();
        holder.items = holder.purchases;
        holder.extras = list(Purchases.class, "purchase");
        return holder;
    }

    public ArrayList<GetSubscribedIssues> getSubscribedIssues(String mid) {
        // Subscription rows of this magazine, read as GetSubscribedIssues by field name.
        return list(GetSubscribedIssues.class, "subscription", mid);
    }

    public void deleteSubscription(String mid) {
        remove("subscription", mid);
    }

    public void clearPurchases() {
        remove("purchase");
    }

    public void clearSubscriptions() {
        remove("subscription");
    }

    public void clearBookPurchases() {
        remove("book_purchase");
    }

    public void clearPurchasedArticles() {
        remove("purchased_article");
    }

    // ---- favourites ----

    public void saveFavorites(List<?> favourites, String lastUpdated) {
        if (favourites == null) {
            return;
        }
        for (Object favourite : favourites) {
            // A plain string is taken as the magazine id itself and stored with an empty JSON
            // object. Anything else gives its id through the MID names.
            String mid = favourite instanceof String ? (String) favourite : field(favourite, MID);
            // One row per magazine: an earlier favourite of the same id is replaced. lastUpdated
            // is kept as k2, which getFavoriteMagazines returns as the added date.
            remove("favourite", mid);
            put("favourite", mid, lastUpdated, "", favourite instanceof String ? new JsonObject() : favourite);
        }
    }

    public boolean hasFavorite(String mid) {
        return count("favourite", mid) > 0;
    }

    public void deleteFavorite(String mid) {
        remove("favourite", mid);
    }

    public int getFavoritesCount() {
        return count("favourite");
    }

    /** The favourite magazines as library items holding their magazine id. */
    public ArrayList<Purchases> getFavorites() {
        ArrayList<Purchases> favourites = new ArrayList<>();
        // Only the magazine id is set; the other Purchases fields keep their defaults.
        for (String mid : keys("k1", "favourite")) {
            Purchases favourite = new Purchases();
            favourite.setMagId(mid);
            favourites.add(favourite);
        }
        return favourites;
    }

    public boolean isFavourite(String mid) {
        return hasFavorite(mid);
    }

    /**
     * The favourite magazines as library items, with the name and cover of their stored metadata,
     * for the reader's age rating and languages. A favourite without stored metadata is kept.
     */
    public ArrayList<Purchases> getFavoriteMagazines(String ageRating, String languages) {
        ArrayList<Purchases> magazines = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("records", new String[]{"k1", "k2"}, "kind=?", new String[]{"favourite"}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                Purchases favourite = new Purchases();
                favourite.setMagId(cursor.getString(0));
                favourite.setMagAdddedDate(cursor.getString(1));
                ArrayList<GetMagazineData> data = getMagazineData(cursor.getString(0));
                if (!data.isEmpty()) {
                    String language = data.get(0).getLangCode() == null ? "" : data.get(0).getLangCode();
                    // A magazine is skipped when its rating level is above the reader's, or when a
                    // language filter is set and does not contain its language. A reader at "12"
                    // skips a "16" magazine. The language test is a substring check, so "All", an
                    // empty filter or a magazine with no language always pass.
                    if (ageLevel(data.get(0).getAge_rate()) > ageLevel(ageRating) || !(languages == null || languages.isEmpty()
                            || languages.equalsIgnoreCase("All") || languages.equalsIgnoreCase("mag_lang='All'") || language.isEmpty() || languages.contains(language))) {
                        continue;
                    }
                    favourite.setMagName(data.get(0).getMag_Name());
                    favourite.setImagePath(data.get(0).getAnd_lst_mag_img());
                }
                magazines.add(favourite);
            }
        }
        return magazines;
    }

    public void insertFavoriteUpdate(String uuid, String mid, String type, String action, Object isEBook) {
        // One pending update per magazine and type: a new action replaces the earlier one.
        remove("favourite_update", mid, type);
        JsonObject update = new JsonObject();
        update.addProperty("uuid", uuid);
        update.addProperty("action", action);
        // String.valueOf writes a null isEBook as "null".
        update.addProperty("isEBook", String.valueOf(isEBook));
        put("favourite_update", mid, type, action, update);
    }

    public void deleteFavoriteUpdate(String mid, String type) {
        remove("favourite_update", mid, type);
    }

    public void clearFavorites() {
        remove("favourite");
    }

    public void clearFavorites2() {
        remove("favourite_update");
    }

    // ---- following ----

    public void saveNewsFollowing(String keyword, String addedDate, String uuid, String type) {
        // One row per keyword, with keyword, uuid and type as k1, k2 and k3.
        remove("following", keyword);
        JsonObject following = new JsonObject();
        following.addProperty("keyword", keyword);
        following.addProperty("adate", addedDate);
        following.addProperty("uid", uuid);
        following.addProperty("type", type);
        put("following", keyword, uuid, type, following);
    }

    public boolean isFollowing(String keyword) {
        return count("following", keyword) > 0;
    }

    public void deleteFollowing(String keyword) {
        remove("following", keyword);
    }

    /** The followed topics as the topics list reads them: one Followings a keyword, its NAME. */
    public ArrayList<Followings> getFollowings(String uuid) {
        ArrayList<Followings> followings = new ArrayList<>();
        for (String keyword : getFollowingNames(uuid)) {
            Followings following = new Followings();
            // NAME is set as a public field; the other fields keep their defaults.
            following.NAME = keyword;
            followings.add(following);
        }
        return followings;
    }

    public void followTopic(String keyword, String addedDate, String uuid, String type) {
        saveNewsFollowing(keyword, addedDate, uuid, type);
    }

    public boolean isTopicFollowed(String keyword) {
        return isFollowing(keyword);
    }

    public void unfollowTopic(String keyword) {
        deleteFollowing(keyword);
    }

    public boolean isKeywordFollowed(String keyword) {
        return isFollowing(keyword);
    }

    public void addFollowedKeyword(String keyword, String addedDate, String uuid, String type) {
        saveNewsFollowing(keyword, addedDate, uuid, type);
    }

    public void removeFollowedKeyword(String keyword) {
        deleteFollowing(keyword);
    }

    public ArrayList<String> getFollowedKeywords(String uuid) {
        return getFollowingNames(uuid);
    }

    public ArrayList<String> getFollowingNames(String uuid) {
        // k1 of every following row, in insertion order.
        return keys("k1", "following");
    }

    public void clearFollowing() {
        remove("following");
    }

    // ---- bookmarks ----

    public void insertBookmarks(List<Bookmarks> bookmarks, String type) {
        if (bookmarks == null) {
            return;
        }
        for (Bookmarks bookmark : bookmarks) {
            // The id is read from "Id", else "id". The type becomes k2 and iss_id becomes k3.
            String id = field(bookmark, "Id", "id");
            // Removes the id's rows of every type, so saving an id as type "1" also drops a type
            // "2" bookmark with the same id.
            remove("bookmark", id);
            put("bookmark", id, type, field(bookmark, "iss_id"), bookmark);
        }
    }

    public void insertBookmarks(List<Bookmarks> bookmarks) {
        insertBookmarks(bookmarks, "1");
    }

    public void saveBookmarks(List<Bookmarks> bookmarks) {
        insertBookmarks(bookmarks, "1");
    }

    public ArrayList<Bookmarks> getBookmarks(String uuid, String type, String editionId, String ageRating) {
        // k1 is left open, type must match unless it is null, and an empty edition id matches any
        // edition.
        return list(Bookmarks.class, "bookmark", null, type, editionId == null || editionId.isEmpty() ? null : editionId);
    }

    /** Rewrites the stored bookmark of the old id and type with the given one (which may carry a new id). */
    private void replaceBookmark(Bookmarks bookmark, String oldId, String type) {
        // Only an existing bookmark is rewritten; with none under oldId and type, nothing is
        // stored.
        if (count("bookmark", oldId, type) > 0) {
            remove("bookmark", oldId, type);
            put("bookmark", field(bookmark, "Id", "id"), type, field(bookmark, "iss_id"), bookmark);
        }
    }

    public void updateBookmark(Bookmarks bookmark, String oldId) {
        replaceBookmark(bookmark, oldId, "1");
    }

    public void updateBookmark2(Bookmarks bookmark, String oldId) {
        replaceBookmark(bookmark, oldId, "2");
    }

    public void deleteBookmark(String id) {
        remove("bookmark", id, "1");
    }

    public void deleteBookmarkSub(String id) {
        remove("bookmark", id, "2");
    }

    public void clearBookmarks() {
        // A null k1 with type "1" removes every bookmark of that type.
        remove("bookmark", null, "1");
    }

    public void clearBookmarkSubscriptions() {
        remove("bookmark", null, "2");
    }

    public void clearContinueReading(String editionId) {
        remove("continue_reading", editionId);
    }

    public void clearContinueReading() {
        remove("continue_reading");
    }

    // ---- clippings ----

    public void saveClippings(boolean replace, List<?> clippings) {
        if (replace) {
            remove("clipping");
        }
        // Added to the stored clippings, or with replace set, in their place. Each is filed under
        // "cid", else "id".
        putAll("clipping", clippings, new String[]{"cid", "id"}, null);
    }

    public void deleteClipping(String clippingId) {
        remove("clipping", clippingId);
    }

    public void removeClipping(String clippingId) {
        deleteClipping(clippingId);
    }

    /** The stored clippings of the given status (a clipping without a status is kept). */
    public ArrayList<Clippings> getClippings(String uuid, String status) {
        ArrayList<Clippings> clippings = new ArrayList<>();
        for (Clippings clipping : list(Clippings.class, "clipping")) {
            String stored = field(clipping, "status");
            // A clipping with an empty status is kept; otherwise the status must match exactly.
            if (stored.isEmpty() || stored.equals(status)) {
                clippings.add(clipping);
            }
        }
        return clippings;
    }

    /** The clippings of the status whose notes contain the query, ignoring case. */
    public ArrayList<Clippings> searchClippings(String query, String uuid, String status) {
        ArrayList<Clippings> found = new ArrayList<>();
        // Both sides are lowercased with Locale.ROOT, so the match does not depend on the device
        // language. A null or empty query matches every clipping.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Clippings clipping : getClippings(uuid, status)) {
            if (field(clipping, "notes").toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(clipping);
            }
        }
        return found;
    }

    // ---- saved articles ----

    public void saveArticle(GetArticle article, String url, String uuid) {
        // The article id is tried under several names. url and uuid become k2 and k3, which
        // isArticleUnlocked and getSavedArticles query.
        String articleId = field(article, "articleID", "artid", "artId", "articleId", "id");
        remove("saved_article", articleId);
        put("saved_article", articleId, url, uuid, article);
    }

    public GetArticle getSavedArticle(String uuid, String articleId) {
        // The first row with this article id, or null.
        ArrayList<GetArticle> articles = list(GetArticle.class, "saved_article", articleId);
        return articles.isEmpty() ? null : articles.get(0);
    }

    /** The saved articles as the story reader's article records, in the order of getSavedArticles. */
    public ArrayList<Articles> getSavedArticleList(String uuid, boolean ascending) {
        ArrayList<Articles> articles = new ArrayList<>();
        for (GetArticle saved : getSavedArticles(uuid, ascending)) {
            JsonObject article = gson.toJsonTree(saved).getAsJsonObject();
            try {
                // An isRead that does not parse as an int, such as "" or "yes", is removed before
                // the JSON is read as Articles; an integer such as "1" is kept.
                Integer.parseInt(field(article, "isRead"));
            } catch (NumberFormatException e) {
                article.remove("isRead");
            }
            // artid is set from articleID, else from an existing artid, else "".
            article.addProperty("artid", field(article, "articleID", "artid"));
            articles.add(gson.fromJson(article, Articles.class));
        }
        return articles;
    }

    public void saveArticleLocally(GetArticle article, String url, String uuid) {
        saveArticle(article, url, uuid);
    }

    /** True when the article of this address is stored among the saved articles. */
    public boolean isArticleUnlocked(String url) {
        return count("saved_article", null, url) > 0;
    }

    public ArrayList<String> getSavedArticleIds(String uuid) {
        return keys("k1", "saved_article", null, null, uuid);
    }

    /** The saved articles, newest first, or oldest first when ascending. */
    public ArrayList<GetArticle> getSavedArticles(String uuid, boolean ascending) {
        // uuid is matched against k3. Rows come oldest first, so reversing gives newest first, and
        // a re-saved article counts as newest.
        ArrayList<GetArticle> articles = list(GetArticle.class, "saved_article", null, null, uuid);
        if (!ascending) {
            Collections.reverse(articles);
        }
        return articles;
    }

    public NewsLiveModel getSavedArticles(String uuid) {
        JsonObject model = new JsonObject();
        // Reads the saved_news rows, not saved_article, into the model's articles field.
        model.add("articles", gson.toJsonTree(list(GetArticle.class, "saved_news")));
        return gson.fromJson(model, NewsLiveModel.class);
    }

    public NewsLiveModel getSavedNewsArticles(String uuid) {
        return getSavedArticles(uuid);
    }

    public void deleteSavedNewsArticle(String url) {
        remove("saved_news", null, url);
    }

    public void deleteSavedArticle(String url) {
        // Deletes the address from both the saved news and the saved articles.
        remove("saved_news", null, url);
        remove("saved_article", null, url);
    }

    public void deleteSavedArticle2(String articleId) {
        remove("saved_article", articleId);
    }

    public void clearLiveSource() {
        remove("saved_news");
    }

    // ---- downloads and the device library ----

    public void insertDownloadProgress(String mid, String editionId, String page, String percent, String url) {
        // Replaces the row of the same magazine, edition and page.
        deleteDownloadProgress(mid, editionId, page);
        JsonObject progress = new JsonObject();
        progress.addProperty("mid", mid);
        progress.addProperty("eid", editionId);
        progress.addProperty("page", page);
        progress.addProperty("percent", percent);
        progress.addProperty("url", url);
        put("download", mid, editionId, page, progress);
    }

    public void updateDownloadPercent(String mid, String editionId, String page, String percent) {
        // Keeps the stored url and rewrites the rest, moving the row to the end of the order. With
        // no stored row, nothing happens.
        for (String json : keys("json", "download", mid, editionId, page)) {
            JsonObject progress = gson.fromJson(json, JsonObject.class);
            insertDownloadProgress(mid, editionId, page, percent, field(progress, "url"));
        }
    }

    public void deleteDownloadProgress(String mid, String editionId, String page) {
        remove("download", mid, editionId, page);
    }

    /** The editions still downloading (below 100 %), of one magazine or, for "", of all. */
    public ArrayList<String> getDownloadingEditionIds(String mid, String type) {
        ArrayList<String> ids = new ArrayList<>();
        // An empty or null mid matches every magazine. Only exactly "100" counts as finished, and
        // each edition is listed once, in first-seen order.
        for (String json : keys("json", "download", mid == null || mid.isEmpty() ? null : mid)) {
            JsonObject progress = gson.fromJson(json, JsonObject.class);
            if (!"100".equals(field(progress, "percent")) && !ids.contains(field(progress, "eid"))) {
                ids.add(field(progress, "eid"));
            }
        }
        return ids;
    }

    public ArrayList<String> getDownloadingIssueIds(String mid, String type) {
        return getDownloadingEditionIds(mid, type);
    }

    public ArrayList<DownloadingList> getDownloadingList() {
        return list(DownloadingList.class, "download");
    }

    private DownloadAndReadPercentage progress(String mid, String editionId) {
        // An edition without a record gets a new one holding only its edition id.
        ArrayList<DownloadAndReadPercentage> stored = list(DownloadAndReadPercentage.class, "progress", mid, editionId);
        if (!stored.isEmpty()) {
            return stored.get(0);
        }
        DownloadAndReadPercentage progress = new DownloadAndReadPercentage();
        progress.setEditionId(editionId);
        return progress;
    }

    public void updateEditionDownloadPercent(String mid, String editionId, String percent) {
        DownloadAndReadPercentage progress = progress(mid, editionId);
        progress.setDownloadPercentage(percent);
        // Re-put with "" as k3, while saveReadPercent stores the type there.
        remove("progress", mid, editionId);
        put("progress", mid, editionId, "", progress);
    }

    public void saveReadPercent(String mid, String editionId, String type, String percent) {
        // The stored record is read first, so the download percentage set earlier stays beside the
        // read one.
        DownloadAndReadPercentage progress = progress(mid, editionId);
        progress.setReadPercentage(percent);
        remove("progress", mid, editionId);
        put("progress", mid, editionId, type, progress);
    }

    /** The stored download and read progress of an edition, or null when there is none. */
    public DownloadAndReadPercentage getReadIssue(String editionId) {
        // The first row of this edition, from any magazine.
        ArrayList<DownloadAndReadPercentage> stored = list(DownloadAndReadPercentage.class, "progress", null, editionId);
        return stored.isEmpty() ? null : stored.get(0);
    }

    /** Edition id to download and read progress, for the given issues that have a record. */
    public HashMap<String, DownloadAndReadPercentage> getDownloadPercentages(List<?> issues) {
        HashMap<String, DownloadAndReadPercentage> percentages = new HashMap<>();
        if (issues != null) {
            for (Object issue : issues) {
                // The edition id comes from the EID names. The map is keyed by the stored record's
                // edition id, and issues without a record are left out.
                DownloadAndReadPercentage progress = getReadIssue(field(issue, EID));
                if (progress != null) {
                    percentages.put(progress.getEditionId(), progress);
                }
            }
        }
        return percentages;
    }

    public void saveOnMyDevice(String mid, String editionId, String paymentStatus, String downloadDate, String editionName,
                               String magazineName, String formatType, String timeStamp, String author, String category,
                               String imagePath, boolean isBook) {
        // One row per magazine and edition. formatType is k3 but not part of the removal, so
        // saving another format replaces the earlier row.
        remove("device", mid, editionId);
        JsonObject issue = new JsonObject();
        issue.addProperty("mid", mid);
        issue.addProperty("eid", editionId);
        issue.addProperty("en", editionName);
        issue.addProperty("issueName", editionName);
        // setMn and en are the names getOnMyDeviceList2 searches.
        issue.addProperty("setMn", magazineName);
        issue.addProperty("formatType", formatType);
        issue.addProperty("lastReadMilliSec", timeStamp);
        issue.addProperty("authour", author);
        issue.addProperty("issueImage", imagePath);
        issue.addProperty("editionPublishedDate", downloadDate);
        issue.addProperty("downloadType", paymentStatus);
        issue.addProperty("category", category);
        put("device", mid, editionId, formatType, issue);
    }

    public void saveOnMyDevice(String mid, String editionId, String paymentStatus, String downloadDate, String editionName,
                               String magazineName, String formatType, String timeStamp, String author,
                               String imagePath, boolean isBook) {
        // The overload without a category stores "".
        saveOnMyDevice(mid, editionId, paymentStatus, downloadDate, editionName, magazineName, formatType, timeStamp,
                author, "", imagePath, isBook);
    }

    public ArrayList<OnMyDevice> getDownloadedIssues(String type, String ageRating) {
        return list(OnMyDevice.class, "device");
    }

    /** Inserts a bought issue into the device library (category carries the download type). */
    public void insertPurchasedIssue(String mid, String editionId, String paymentStatus, String downloadDate, String editionName,
                                     String magazineName, String formatType, String timeStamp, String author, String category,
                                     String imagePath) {
        // Stored with isBook false, with the category passed through.
        saveOnMyDevice(mid, editionId, paymentStatus, downloadDate, editionName, magazineName, formatType, timeStamp,
                author, category, imagePath, false);
    }

    /** The editions of a magazine stored on the device in the given format. */
    public ArrayList<String> getDownloadedIssueIds(String mid, String formatType) {
        // k1 is the magazine, k2 is left open and k3 is the format; the edition ids come from k2.
        return keys("k2", "device", mid, null, formatType);
    }

    public ArrayList<String> getSavedEditionIds(String mid, String formatType) {
        return getDownloadedIssueIds(mid, formatType);
    }

    /** True when the edition is on the device and its download status is not "0". */
    public boolean hasDownloadedIssue(String editionId) {
        for (String json : keys("json", "device", null, editionId)) {
            // A missing downloadStatus counts as downloaded, since only "0" is excluded.
            if (!"0".equals(field(gson.fromJson(json, JsonObject.class), "downloadStatus"))) {
                return true;
            }
        }
        return false;
    }

    private void updateDeviceIssue(String mid, String editionId, String name, String value) {
        // Rewrites only the json, so the format in k3 and the rowid stay.
        for (String json : keys("json", "device", mid, editionId)) {
            JsonObject issue = gson.fromJson(json, JsonObject.class);
            issue.addProperty(name, value);
            update("device", mid, editionId, issue);
        }
    }

    public void updateDownloadStatus(String mid, String editionId, String status) {
        updateDeviceIssue(mid, editionId, "downloadStatus", status);
    }

    public void updateDownloadStatus(String mid, String editionId, String formatType, String status, String archiveStatus) {
        updateDeviceIssue(mid, editionId, "downloadStatus", status);
        updateDeviceIssue(mid, editionId, "archiveStatus", archiveStatus);
    }

    public void updateArchiveStatus(String mid, String editionId, String status) {
        updateDeviceIssue(mid, editionId, "archiveStatus", status);
    }

    /** The issues on the device that were not archived. */
    public ArrayList<OnMyDevice> getLibraryOnMyDevices(String libraryId) {
        ArrayList<OnMyDevice> issues = new ArrayList<>();
        for (String json : keys("json", "device")) {
            JsonObject issue = gson.fromJson(json, JsonObject.class);
            // A missing archiveStatus counts as not archived.
            if (!"1".equals(field(issue, "archiveStatus"))) {
                issues.add(gson.fromJson(issue, OnMyDevice.class));
            }
        }
        return issues;
    }

    public ArrayList<OnMyDevice> getOnMyDeviceList(String type, String limit) {
        ArrayList<OnMyDevice> issues = getDownloadedIssues(type, "");
        // limit must parse as an int. The last max rows, the most recently stored, are kept in a
        // new list. For example, 10 rows with limit "3" give rows 8 to 10.
        int max = Integer.parseInt(limit);
        return issues.size() > max ? new ArrayList<>(issues.subList(issues.size() - max, issues.size())) : issues;
    }

    /** The downloaded issues whose magazine or edition name contains the query. */
    public ArrayList<OnMyDevice> getOnMyDeviceList2(String query, String ageRating) {
        ArrayList<OnMyDevice> found = new ArrayList<>();
        String needle = query == null ? "" : query.toLowerCase();
        for (OnMyDevice issue : getDownloadedIssues("1", ageRating)) {
            // Searches the magazine and edition names joined by a space, lowercased in the default
            // locale. For example, "week" matches a setMn of "Weekly Digest".
            String names = (field(issue, "setMn") + " " + field(issue, "en")).toLowerCase();
            if (names.contains(needle)) {
                found.add(issue);
            }
        }
        return found;
    }

    /** Forgets a magazine folder (its magazine id) or an edition folder that was deleted from the device. */
    public void removeFromMyDevice(String folderName) {
        // The folder name is tried as a magazine id (k1) and as an edition id (k2), so either kind
        // of folder clears its rows.
        remove("device", folderName);
        remove("device", null, folderName);
    }

    public void clearOnMyDevice() {
        remove("device");
    }

    public void resetDownloadedItems() {
        // Clears the device and download rows; the progress rows stay.
        remove("device");
        remove("download");
    }

    public ArrayList<LibraryDownload> getLibraryDownloads() {
        return list(LibraryDownload.class, "library_download");
    }

    public void deleteLibraryDownload(String mid, String editionId, String type) {
        remove("library_download", mid, editionId);
    }

    /** Marks a library download as removed from the device. */
    public void unusedHook(String mid, String editionId, String status) {
        remove("library_download", mid, editionId);
    }

    public void clearLibraryUsers() {
        remove("library_download");
    }

    // ---- protected editions ----

    public void saveEditionDetail(String mid, String editionId, String fp, String pw) {
        // One row per magazine and edition; fp and pw are stored as given.
        remove("edition", mid, editionId);
        JsonObject edition = new JsonObject();
        edition.addProperty("mid", mid);
        edition.addProperty("eid", editionId);
        edition.addProperty("fp", fp);
        edition.addProperty("pw", pw);
        put("edition", mid, editionId, "", edition);
    }

    public boolean isEditionPresent(String editionId) {
        // Matches the edition in any magazine.
        return count("edition", null, editionId) > 0;
    }

    public void saveIssueKey(String mid, String editionId, String fp, String pw) {
        saveEditionDetail(mid, editionId, fp, pw);
    }

    public boolean hasSeiSample(String editionId) {
        return isEditionPresent(editionId);
    }

    public boolean hasMagazineSeiSample(String mid, String editionId) {
        return hasEdition(mid, editionId);
    }

    public boolean hasEdition(String mid, String editionId) {
        return count("edition", mid, editionId) > 0;
    }

    public ArrayList<GetMagazineSeiSample> getSeiSamples(String editionId) {
        // Read as GetMagazineSeiSample by field name.
        return list(GetMagazineSeiSample.class, "edition", null, editionId);
    }

    public ArrayList<GetMagazineSeiSample> getMagazineSeiSamples(String mid, String editionId) {
        return list(GetMagazineSeiSample.class, "edition", mid, editionId);
    }

    // ---- contents, ads and banners ----

    public void saveEasyReadArticles(String mid, String editionId, List<?> articles) {
        // Replaces this issue's article list, filing each article under its magazine and edition.
        remove("easy_read", mid, editionId);
        if (articles != null) {
            for (Object article : articles) {
                put("easy_read", mid, editionId, "", article);
            }
        }
    }

    /** An issue's contents: the title, description and page of each of its easy-read articles as the reader stored them. */
    public ArrayList<Article_keywords> getTableOfContents(String mid, String editionId) {
        ArrayList<Article_keywords> contents = new ArrayList<>();
        // Rows are read as Articles whatever type they were saved from; only the title, short
        // description and page number are copied.
        for (Articles article : list(Articles.class, "easy_read", mid, editionId)) {
            Article_keywords entry = new Article_keywords();
            entry.setArt_title(article.getTitle());
            entry.setArt_description(article.getShort_desc());
            entry.setPagenum(article.getPgno());
            contents.add(entry);
        }
        return contents;
    }

    /** Records when an issue's article list was loaded and how far (the next page to load). */
    public void saveIssueArticleDetails(String mid, String updatedTime, String loadedCount, String next) {
        remove("issue_article_details", mid);
        JsonObject details = new JsonObject();
        details.addProperty("magazineId", mid);
        details.addProperty("updatedTime", updatedTime);
        details.addProperty("loadedCount", loadedCount);
        details.addProperty("next", next);
        // One record per magazine.
        put("issue_article_details", mid, "", "", details);
    }

    /** The stored load record of an issue's article list, or null when there is none. */
    public IssueArticleDetails getIssueArticleDetails(String mid) {
        ArrayList<IssueArticleDetails> stored = list(IssueArticleDetails.class, "issue_article_details", mid);
        return stored.isEmpty() ? null : stored.get(0);
    }

    /** Stores the articles of a loaded page, filed under their magazine id. */
    public void insertArticles(List<Articles> articles) {
        // magid becomes k1 and artid k2. Rows are added without removing earlier ones, so loading
        // a page again stores it again until deleteIssueArticles runs.
        putAll("issue_article", articles, new String[]{"magid"}, new String[]{"artid"});
    }

    public ArrayList<Articles> getIssueArticles(String mid) {
        return list(Articles.class, "issue_article", mid);
    }

    public void deleteIssueArticles(String mid) {
        remove("issue_article", mid);
        // Removes the articles and their load record together, so the next load starts over.
        remove("issue_article_details", mid);
    }

    public void insertAdCampaigns(String mid, List<?> interactives) {
        if (interactives != null) {
            for (Object interactive : interactives) {
                // Added without clearing; deleteAdCampaign removes a magazine's rows.
                put("interactive", mid, "", "", interactive);
            }
        }
    }

    public ArrayList<Interactive> getInteractives(String mid, Object isPreview) {
        return list(Interactive.class, "interactive", mid);
    }

    public void deleteAdCampaign(String mid) {
        remove("interactive", mid);
    }

    public void saveNewspaperBanners(List<Banners> banners, String type, String storeId) {
        // Replaces the banners of this type and store. The banner type, tried under several names,
        // becomes k3.
        remove("banner", type, storeId);
        if (banners != null) {
            for (Banners banner : banners) {
                put("banner", type, storeId, field(banner, "bannerType", "banner_type", "type"), banner);
            }
        }
    }

    public ArrayList<Banners> getBanners(String limit, String now, String storeId, int bannerType, String type) {
        // bannerType is matched as text against k3, so 2 matches "2". limit must parse as an int,
        // and the first max rows are kept. Five stored with limit "3" give the first three.
        ArrayList<Banners> banners = list(Banners.class, "banner", type, storeId, String.valueOf(bannerType));
        int max = Integer.parseInt(limit);
        return banners.size() > max ? new ArrayList<>(banners.subList(0, max)) : banners;
    }

    // ---- notifications ----

    public void saveNotification(String type, String bp, String message, String category, String url, String uniqId,
                                 String publishDate, String endDate, String status, Map<String, String> data) {
        // One row per uniqId.
        remove("notification", uniqId);
        JsonObject notification = new JsonObject();
        notification.addProperty("uniqId", uniqId);
        // Without a data map the title is the category. With a map it is the map's "title" entry,
        // or null when that entry is absent.
        notification.addProperty("title", data == null ? category : data.get("title"));
        notification.addProperty("message", message);
        notification.addProperty("type", type);
        notification.addProperty("media", bp);
        notification.addProperty("pd", publishDate);
        notification.addProperty("ed", endDate);
        notification.addProperty("data", url);
        notification.addProperty("readStatus", status);
        notification.add("remoteDataMap", gson.toJsonTree(data == null ? new HashMap<String, String>() : data));
        // k2 is "1" for read and "0" for anything else, so a status of "2" is filed as "0". k3 is
        // the publish date that countUnreadNotifications compares.
        put("notification", uniqId, "1".equals(status) ? "1" : "0", publishDate, notification);
    }

    public ArrayList<PushNotificationModel> getNotifications() {
        return list(PushNotificationModel.class, "notification");
    }

    public void markNotificationRead(String uniqId) {
        for (String json : keys("json", "notification", uniqId)) {
            JsonObject notification = gson.fromJson(json, JsonObject.class);
            notification.addProperty("readStatus", "1");
            ContentValues values = new ContentValues();
            values.put("k2", "1");
            values.put("json", notification.toString());
            // Unlike update(), this sets k2 as well, so the row drops out of the unread count. It
            // filters by k1 alone, which covers every row of that id.
            getDatabase().update("records", values, "kind=? AND k1=?", new String[]{"notification", uniqId});
        }
    }

    /** Unread notifications published up to the given time (epoch seconds). */
    public int countUnreadNotifications(String now) {
        int unread = 0;
        // Unread rows have k2 "0". A publish date or a now that is not a number counts as unread.
        // With now "1000", rows published "900" and "abc" count, and "1100" does not.
        for (String published : keys("k3", "notification", null, "0")) {
            try {
                if (Long.parseLong(published) <= Long.parseLong(now)) {
                    unread++;
                }
            } catch (NumberFormatException e) {
                unread++;
            }
        }
        return unread;
    }

    /** Deletes one notification, or all of them for "". */
    public void deleteNotification(String uniqId) {
        // A null or empty id becomes a wildcard, which deletes every notification.
        remove("notification", uniqId == null || uniqId.isEmpty() ? null : uniqId);
    }

    public void deleteNotifications(List<String> uniqIds) {
        // uniqIds must not be null, and a null entry deletes every notification, as in
        // deleteNotification.
        for (String uniqId : uniqIds) {
            remove("notification", uniqId);
        }
    }

    public ArrayList<GetLiveNotification> getLiveNotifications() {
        return list(GetLiveNotification.class, "live_notification");
    }

    /** Stores the live news notification setting: the daily limit, the selection and breaking news. */
    public void insertLiveNotification(String limit, String selection, String breakingNews) {
        JsonObject setting = new JsonObject();
        setting.addProperty("bn", breakingNews);
        setting.addProperty("sel", selection);
        // Stored in epoch seconds.
        setting.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000L));
        setting.addProperty("limit", limit);
        // Added, not replaced; deleteLiveNotifications clears earlier settings.
        put("live_notification", "", "", "", setting);
    }

    public void deleteLiveNotifications() {
        remove("live_notification");
    }

    /** Marks the notification that opened a screen as read. */
    public void saveUniqId(String uniqId) {
        markNotificationRead(uniqId);
    }

    // ---- analytics and the widget ----

    public void saveAnalytics(List<?> events) {
        // Appended to the stored events; clearDhEvents removes them.
        putAll("dh_event", events, null, null);
    }

    public void clearDhEvents() {
        remove("dh_event");
    }

    public void saveWidgetArticles(List<?> articles) {
        putAll("widget_article", articles, null, null);
    }

    public ArrayList<Articles> getWidgetArticles() {
        return list(Articles.class, "widget_article");
    }

    /** Writes the given articles over the stored widget articles of the same id. */
    public void saveArticleList(List<Articles> articles) {
        // Stored articles are matched by artid and replaced in place, and given articles with no
        // stored match are not added. Stored [A, B] with given [B', C] gives [A, B'].
        ArrayList<Articles> stored = getWidgetArticles();
        for (Articles article : articles) {
            for (int i = 0; i < stored.size(); i++) {
                if (article.getArtid() != null && article.getArtid().equals(stored.get(i).getArtid())) {
                    stored.set(i, article);
                }
            }
        }
        // Cleared and saved again, so the new JSON replaces the old while the order is kept.
        clearWidgetArticles();
        saveWidgetArticles(stored);
    }

    /** Marks the stored widget article of this id as read. */
    public void markArticleViewed(String articleId) {
        // Only the matching articles get isRead 1, and saveArticleList writes them over their
        // stored copies. A null id marks none.
        ArrayList<Articles> read = new ArrayList<>();
        for (Articles article : getWidgetArticles()) {
            if (articleId != null && articleId.equals(article.getArtid())) {
                article.setIsRead(1);
                read.add(article);
            }
        }
        saveArticleList(read);
    }

    public void clearWidgetArticles() {
        remove("widget_article");
    }
}
