/*
 * Holds one article record: its issue, page, image, language and story attributes. It passes that
 * record between Android components by writing each parceled field to a Parcel in a fixed order
 * and reading the fields back in the same order. writeToParcel produces the stream. CREATOR hands
 * the stream to the protected Parcel constructor, and readFromParcel repeats the same read
 * sequence to refill an existing instance. The write sequence and both read sequences must stay in
 * lockstep: inserting, removing or reordering a field in one of them shifts every later value on
 * the other side. Fields outside that sequence are not carried across a parcel round trip.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements both Serializable and Parcelable, so an instance can go into an Intent or Bundle
 * either way; only the Parcelable path is spelled out here, field by field.
 */
public class Articles implements Serializable, Parcelable {
    /**
     * These strings start as empty strings rather than null, so their getters return "" until a
     * setter or a parcel read stores something else; a parcel read stores null wherever null was
     * written.
     */
    private String url="", magid="", issueid="", issuename="", artid="", pgno="", articletype = "", magcat = "", cat = "",
            title = "", short_desc = "";

    private int imageHeight=0, imageWidth=0;

    private String  artCover="", CoverImage = "", base_img = "", thumb = "", format="", date = "", magname = "", aType="", agerate = "", language = "",
            langName = "", time_read = "", totalPages = "", pages = "", titlePage = "", titleCoords ="";

    private String canon_url="";

    /**
     * Defaults to 53 unless a setter call or a parcel read replaces it.
     */
    private int item_type = 53;
    private int flag = 0;

    /**
     * Created eagerly, so getCoOrdinatesRect is non-null by default; it is not in the parcel
     * stream, so an instance built from a Parcel gets a fresh one from this initializer.
     */
    private RectFNew coOrdinatesRect = new RectFNew();
    /**
     * Public and not initialized here, so it is null unless assigned directly; it is not written
     * to the parcel.
     */
    public Map<String, String> experiment;
    /**
     * Starts as an empty list; a parcel read replaces it with the list built through
     * ArticleClip.CREATOR.
     */
    private ArrayList<ArticleClip> clips = new ArrayList<>();
    private ArrayList<String> voiceList;
    private String  storyTitle = "", storyText = "", shoppable = "";
    private int storyType;
    /**
     * Starts null, unlike the empty-string defaults above, and is not part of the parcel stream.
     */
    private String dateString;
    private int isRead = 0;
    private boolean showClips = false;


    /**
     * Not part of the parcel stream, so a copy built from a Parcel has 0 here.
     */
    private long publishTime = 0;
    private boolean hasSchema = false;
    /**
     * logo, langCode and translatedUrl start null and are the last three values in the parcel
     * stream; Parcel string writes carry null through, so they stay null after a round trip if
     * never set.
     */
    private String logo=null;
    private String langCode=null;
    private String translatedUrl=null;
    /**
     * Boxed Boolean, but it starts false and setShowDivider takes a primitive, so the unboxing in
     * getShowDivider never meets null; it is not parceled.
     */
    private Boolean showDivider=false;


    public Articles() {
    }

    public String getMagcat() {
        return magcat;
    }

    public void setMagcat(String magcat) {
        this.magcat = magcat;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMagid() {
        return magid;
    }

    public void setMagid(String magid) {
        this.magid = magid;
    }

    public String getIssueid() {
        return issueid;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public String getIssuename() {
        return issuename;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public String getArtid() {
        return artid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public String getPgno() {
        return pgno;
    }

    public void setPgno(String pgno) {
        this.pgno = pgno;
    }

    public String getArticletype() {
        return articletype;
    }

    public void setArticletype(String articletype) {
        this.articletype = articletype;
    }

    public String getCat() {
        return cat;
    }

    /**
     * Unlike the other setters, returns the value it stored, so a caller can assign and use it in
     * one expression; cat is not in the parcel stream, so the Parcel constructor leaves it at "".
     */
    public String setCat(String cat) {
        this.cat = cat;
        return cat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getArtCover() {
        return artCover;
    }

    public void setArtCover(String artCover) {
        this.artCover = artCover;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    /**
     * The field is named CoverImage with a capital C, so it is assigned without a this qualifier.
     */
    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getBase_img() {
        return base_img;
    }

    public void setBase_img(String base_img) {
        this.base_img = base_img;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public String getaType() {
        return aType;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    public String getAgerate() {
        return agerate;
    }

    public void setAgerate(String agerate) {
        this.agerate = agerate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getTime_read() {
        return time_read;
    }

    public void setTime_read(String time_read) {
        this.time_read = time_read;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getCanon_url() {
        return canon_url;
    }

    public void setCanon_url(String canon_url) {
        this.canon_url = canon_url;
    }

    public String getTitlePage() {
        return titlePage;
    }

    public void setTitlePage(String titlePage) {
        this.titlePage = titlePage;
    }

    public String getTitleCoords() {
        return titleCoords;
    }

    public void setTitleCoords(String titleCoords) {
        this.titleCoords = titleCoords;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the stored object itself, so changes made through it alter this article.
     */
    public RectFNew getCoOrdinatesRect() {
        return coOrdinatesRect;
    }

    public void setCoOrdinatesRect(RectFNew coOrdinatesRect) {
        this.coOrdinatesRect = coOrdinatesRect;
    }

    public ArrayList<String> getVoiceList() {
        return voiceList;
    }

    /**
     * Returns the live list, not a copy; adding to or removing from it changes this article's
     * clips.
     */
    public ArrayList<ArticleClip> getClips() {
        return clips;
    }

    public void setClips(ArrayList<ArticleClip> clips) {
        this.clips = clips;
    }

    public String getShoppable() {
        return shoppable;
    }

    public void setShoppable(String shoppable) {
        this.shoppable = shoppable;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }

    public String getStoryText() {
        return storyText;
    }

    public void setStoryText(String storyText) {
        this.storyText = storyText;
    }

    public int getStoryType() {
        return storyType;
    }

    public void setStoryType(int storyType) {
        this.storyType = storyType;
    }


    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isShowClips() {
        return showClips;
    }

    public void setShowClips(boolean showClips) {
        this.showClips = showClips;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isHasSchema() {
        return hasSchema;
    }

    public void setHasSchema(boolean hasSchema) {
        this.hasSchema = hasSchema;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getTranslatedUrl() {
        return translatedUrl;
    }

    public void setTranslatedUrl(String translatedUrl) {
        this.translatedUrl = translatedUrl;
    }

    /**
     * Unboxes showDivider; see the field note for why this cannot throw.
     */
    public boolean getShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean divider) {
        showDivider = divider;
    }

    /**
     * Refills this existing instance using the same read order as the Parcel constructor; the
     * parcel must be positioned at the start of a record written by writeToParcel. Fields outside
     * the sequence (cat, coOrdinatesRect, experiment, voiceList, dateString, publishTime,
     * showDivider) keep whatever this instance already held.
     */
    public void readFromParcel(Parcel in) {
        url = in.readString();
        magid = in.readString();
        issueid = in.readString();
        issuename = in.readString();
        artid = in.readString();
        pgno = in.readString();
        articletype = in.readString();
        magcat = in.readString();
        // title follows magcat directly because cat is never written, matching writeToParcel.
        title = in.readString();
        short_desc = in.readString();
        imageHeight = in.readInt();
        imageWidth = in.readInt();
        artCover = in.readString();
        CoverImage = in.readString();
        base_img = in.readString();
        thumb = in.readString();
        format = in.readString();
        date = in.readString();
        magname = in.readString();
        aType = in.readString();
        agerate = in.readString();
        language = in.readString();
        langName = in.readString();
        time_read = in.readString();
        totalPages = in.readString();
        pages = in.readString();
        titlePage = in.readString();
        titleCoords = in.readString();
        canon_url = in.readString();
        item_type = in.readInt();
        flag = in.readInt();
        // Must mirror writeTypedList in writeToParcel and rely on ArticleClip.CREATOR to rebuild
        // each element; a null list written there comes back here as null.
        clips = in.createTypedArrayList(ArticleClip.CREATOR);
        storyTitle = in.readString();
        storyText = in.readString();
        shoppable = in.readString();
        storyType = in.readInt();
        isRead = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // as true.
        showClips = in.readByte() != 0;
        hasSchema = in.readByte() != 0;
        logo = in.readString();
        langCode = in.readString();
        translatedUrl = in.readString();
    }

    @NonNull
    @Override
    public String toString() {
        // Returns Object's default class-name-and-hash text, not the article's field values.
        return super.toString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the flattened contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the record in the exact order both readers consume it; the flags argument is not
        // consulted.
        dest.writeString(url);
        dest.writeString(magid);
        dest.writeString(issueid);
        dest.writeString(issuename);
        dest.writeString(artid);
        dest.writeString(pgno);
        dest.writeString(articletype);
        dest.writeString(magcat);
        dest.writeString(title);
        dest.writeString(short_desc);
        dest.writeInt(imageHeight);
        dest.writeInt(imageWidth);
        dest.writeString(artCover);
        dest.writeString(CoverImage);
        dest.writeString(base_img);
        dest.writeString(thumb);
        dest.writeString(format);
        dest.writeString(date);
        dest.writeString(magname);
        dest.writeString(aType);
        dest.writeString(agerate);
        dest.writeString(language);
        dest.writeString(langName);
        dest.writeString(time_read);
        dest.writeString(totalPages);
        dest.writeString(pages);
        dest.writeString(titlePage);
        dest.writeString(titleCoords);
        dest.writeString(canon_url);
        dest.writeInt(item_type);
        dest.writeInt(flag);
        // writeTypedList writes the element count and then each ArticleClip through its own
        // writeToParcel; a null list is written as a count of -1.
        dest.writeTypedList(clips);
        dest.writeString(storyTitle);
        dest.writeString(storyText);
        dest.writeString(shoppable);
        dest.writeInt(storyType);
        dest.writeInt(isRead);
        // Encodes true as 1 and false as 0 so the readers' != 0 test restores the value.
        dest.writeByte((byte) (showClips?1:0));
        dest.writeByte((byte) (hasSchema?1:0));
        dest.writeString(logo);
        dest.writeString(langCode);
        dest.writeString(translatedUrl);
    }

    /**
     * Android calls this to rebuild instances from a Parcel: createFromParcel delegates to the
     * protected constructor, and newArray supplies sized arrays for array reads.
     */
    public static final Parcelable.Creator<Articles> CREATOR
            = new Parcelable.Creator<Articles>() {
        public Articles createFromParcel(Parcel in) {
            return new Articles(in);
        }

        public Articles[] newArray(int size) {
            return new Articles[size];
        }
    };

    /**
     * Field initializers run before this body, so each field not read here keeps its declared
     * default: "" for cat, a new RectFNew, null for experiment, voiceList and dateString, 0 for
     * publishTime and false for showDivider.
     */
    protected Articles(Parcel in) {
        url = in.readString();
        magid = in.readString();
        issueid = in.readString();
        issuename = in.readString();
        artid = in.readString();
        pgno = in.readString();
        articletype = in.readString();
        magcat = in.readString();
        title = in.readString();
        short_desc = in.readString();
        imageHeight = in.readInt();
        imageWidth = in.readInt();
        artCover = in.readString();
        CoverImage = in.readString();
        base_img = in.readString();
        thumb = in.readString();
        format = in.readString();
        date = in.readString();
        magname = in.readString();
        aType = in.readString();
        agerate = in.readString();
        language = in.readString();
        langName = in.readString();
        time_read = in.readString();
        totalPages = in.readString();
        pages = in.readString();
        titlePage = in.readString();
        titleCoords = in.readString();
        canon_url = in.readString();
        item_type = in.readInt();
        flag = in.readInt();
        clips = in.createTypedArrayList(ArticleClip.CREATOR);
        storyTitle = in.readString();
        storyText = in.readString();
        shoppable = in.readString();
        storyType = in.readInt();
        isRead = in.readInt();
        showClips = in.readByte() != 0;
        hasSchema = in.readByte() != 0;
        logo = in.readString();
        langCode = in.readString();
        translatedUrl = in.readString();
    }
}
