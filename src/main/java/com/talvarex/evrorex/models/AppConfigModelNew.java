/*
 * Holds app configuration values as a mutable bean: each field has a plain getter and setter with
 * no validation, copying or derived state. Most string fields start as an empty string and the
 * three ArrayList fields start empty. The section objects, the newspaper list and campaigns start
 * null, so callers must null-check those. The availability and offer flags are stored as strings
 * rather than booleans, so callers compare text. Several field types are classes nested in
 * AppConfigModel, which are different types from the same-named classes nested in this file.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppConfigModelNew {

    /**
     * A default of "" means an unset string field reads as empty rather than null, unless a setter
     * later stores null.
     */
    private String issues = "";

    private String mags = "";

    private String free_trial = "";

    private String default_banner = "";

    /**
     * This field has no initializer, so it stays null until setNews_section is called.
     */
    private AppConfigModel.NewsSection news_section;

    /**
     * This is a primitive, so it reads as 0 when never set.
     */
    private int adult_restrict;

    private String bannerImg = "";

    /**
     * Unlike the three ArrayList fields below, this list starts null.
     */
    private List<String> newspaper;

    private String isTrialAvailable = "";

    private String isOfferAvailable = "";

    private String isOfferCountries = "";

    private String ver = "";

    private String ver_msg = "";
    /**
     * This primitive long reads as 0 until setGldOffEd is called.
     */
    private long gldOffEd;

    /**
     * The list starts empty, so getBanners returns a non-null list until a setter replaces it,
     * possibly with null.
     */
    private ArrayList<AppConfigModel.HomePageBanners> banners = new ArrayList<>();

    private ArrayList<AppConfigModel.HomeText> homeTexts = new ArrayList<>();

    private ArrayList<AppConfigModel.IssueText> issueTexts = new ArrayList<>();

    private String isGoldOfferAvailable = "";

    private String enableReadButton = "";

    private String noFreeTrial = "";

    private AppConfigModel.Home_section home_section;

    private AppConfigModel.Stories_section stories_section;

    public int getAdult_restrict ()
    {
        return adult_restrict;
    }

    public String getBannerImg ()
    {
        return bannerImg;
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * object's state.
     */
    public ArrayList<AppConfigModel.HomePageBanners> getBanners() {
        return banners;
    }

    /**
     * Returns null until setCampaigns has been called.
     */
    public AppConfigModel.Campaigns getCampaigns() {
        return this.campaigns;
    }

    public String getDefault_banner ()
    {
        return default_banner;
    }

    public String getEnableReadButton ()
    {
        return enableReadButton;
    }

    public String getFree_trial ()
    {
        return free_trial;
    }

    public long getGldOffEd() {
        return gldOffEd;
    }

    public ArrayList<AppConfigModel.HomeText> getHomeTexts() {
        return homeTexts;
    }

    public AppConfigModel.Home_section getHome_section() {
        return home_section;
    }

    public String getIsGoldOfferAvailable() {
        return isGoldOfferAvailable;
    }

    public String getIsOfferAvailable() {
        return isOfferAvailable;
    }

    public String getIsOfferCountries() {
        return isOfferCountries;
    }

    public String getIsTrialAvailable() {
        return isTrialAvailable;
    }

    public ArrayList<AppConfigModel.IssueText> getIssueTexts() {
        return issueTexts;
    }

    public String getIssues ()
    {
        return issues;
    }

    public String getMags ()
    {
        return mags;
    }

    public AppConfigModel.NewsSection getNews_section() {
        return news_section;
    }

    public List<String> getNewspaper() {
        return newspaper;
    }

    public String getNoFreeTrial ()
    {
        return noFreeTrial;
    }

    public AppConfigModel.Stories_section getStories_section() {
        return stories_section;
    }

    public String getVer() {
        return ver;
    }

    public
    String getVer_msg() {
        return ver_msg;
    }

    public void setAdult_restrict (int adult_restrict)
    {
        this.adult_restrict = adult_restrict;
    }

    public void setBannerImg (String bannerImg)
    {
        this.bannerImg = bannerImg;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getBanners.
     */
    public void setBanners(ArrayList<AppConfigModel.HomePageBanners> banners) {
        this.banners = banners;
    }

    /**
     * This is declared among the setters but is an ordinary instance field like the others; with
     * no initializer it starts null.
     */
    private AppConfigModel.Campaigns campaigns;

    public void setCampaigns(AppConfigModel.Campaigns campaigns) {
        this.campaigns = campaigns;
    }

    public void setDefault_banner (String default_banner)
    {
        this.default_banner = default_banner;
    }

    public void setEnableReadButton (String enableReadButton)
    {
        this.enableReadButton = enableReadButton;
    }

    public void setFree_trial (String free_trial)
    {
        this.free_trial = free_trial;
    }


    public void setGldOffEd(long gldOffEd) {
        this.gldOffEd = gldOffEd;
    }

    public void setHomeTexts(ArrayList<AppConfigModel.HomeText> homeTexts) {
        this.homeTexts = homeTexts;
    }

    public void setHome_section(AppConfigModel.Home_section home_section) {
        this.home_section = home_section;
    }

    public void setIsGoldOfferAvailable(String isGoldOfferAvailable) {
        this.isGoldOfferAvailable = isGoldOfferAvailable;
    }

    public void setIsOfferAvailable(String isOfferAvailable) {
        this.isOfferAvailable = isOfferAvailable;
    }

    public void setIsOfferCountries(String isOfferCountries) {
        this.isOfferCountries = isOfferCountries;
    }

    public void setIsTrialAvailable(String isTrialAvailable) {
        this.isTrialAvailable = isTrialAvailable;
    }

    public void setIssueTexts(ArrayList<AppConfigModel.IssueText> issueTexts) {
        this.issueTexts = issueTexts;
    }

    public void setIssues (String issues)
    {
        this.issues = issues;
    }

    public void setMags (String mags)
    {
        this.mags = mags;
    }

    public void setNews_section(AppConfigModel.NewsSection news_section) {
        this.news_section = news_section;
    }

    public void setNewspaper(List<String> newspaper) {
        this.newspaper = newspaper;
    }

    public void setNoFreeTrial (String noFreeTrial)
    {
        this.noFreeTrial = noFreeTrial;
    }

    public void setStories_section(AppConfigModel.Stories_section stories_section) {
        this.stories_section = stories_section;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }


    public void setVer_msg(String ver_msg) {
        this.ver_msg = ver_msg;
    }

    /**
     * This is an inner class, not a static one, so each instance needs an enclosing
     * AppConfigModelNew. It is also a separate type from the AppConfigModel.Campaigns that
     * getCampaigns returns.
     */
    public class Campaigns{
        /**
         * This integer flag is 0 when unset; every other Campaigns field has no initializer and
         * starts null.
         */
        private int is_gold;

        /**
         * This field references the Menu nested in AppConfigModel, a different type from the Menu
         * declared below.
         */
        private AppConfigModel.Menu menu;

        /**
         * Start and end times are kept as raw strings, and nothing here parses them.
         */
        private String ed_time;

        private String bgcolor;

        private String name;

        private String cta;

        private String msg;

        private String st_time;

        private String img;

        private String timer;

        private String title;

        private String deeplink;

        private String url;

        public String getBgcolor() {
            return bgcolor;
        }

        public String getCta() {
            return cta;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getEd_time() {
            return ed_time;
        }

        public String getImg() {
            return img;
        }

        public int getIs_gold() {
            return is_gold;
        }

        public AppConfigModel.Menu getMenu() {
            return menu;
        }

        public String getMsg() {
            return msg;
        }

        public String getName() {
            return name;
        }

        public String getSt_time() {
            return st_time;
        }

        public String getTimer() {
            return timer;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public void setCta(String cta) {
            this.cta = cta;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public void setEd_time(String ed_time) {
            this.ed_time = ed_time;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIs_gold(int is_gold) {
            this.is_gold = is_gold;
        }

        public void setMenu(AppConfigModel.Menu menu) {
            this.menu = menu;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSt_time(String st_time) {
            this.st_time = st_time;
        }

        public void setTimer(String timer) {
            this.timer = timer;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
    /**
     * Menu is static, so it can be created without an enclosing instance, and all three of its
     * fields start as "".
     */
    public static class  Menu{
        private String badge="";

        private String img="";

        private String name="";

        public String getBadge() {
            return badge;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns true only when every field is non-null and empty, so a fresh Menu returns true.
         * Each null check runs before its isEmpty call, so isEmpty is never called on null. With
         * badge="", img=null and name="", the && chain stops at img!=null and returns false, so a
         * null field counts as not empty.
         */
        public boolean isAllEmpty(){
            return (badge!=null && badge.isEmpty() && img!=null && img.isEmpty() && name!=null && name.isEmpty());
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Prints the field values in a fixed bracketed format; a null field appears as the text
         * null.
         */
        @NotNull
        @Override
        public String toString() {
            return "ClassPojo [badge = " + badge + ", img = " + img + ", name = " + name + "]";
        }
    }

    /**
     * Both string fields are null until set; IssueText below has the same shape but is a separate
     * type.
     */
    public static class HomeText{
        private String type;

        private String title;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * This class mirrors HomeText field for field, and both fields start null.
     */
    public static class IssueText{
        private String type;

        private String title;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Both fields default to "", so a banner built without calling the setters has empty values,
     * not null ones.
     */
    public static class HomePageBanners {

        private String store_id = "";

        private String thumb = "";

        public String getStore_id() {
            return store_id;
        }

        public String getThumb() {
            return thumb;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }

    /**
     * All three fields start null, so getters return null until the matching setter runs.
     */
    public static class Home_section{
        private String title;

        private String msg;

        private String deeplink;

        public String getDeeplink() {
            return deeplink;
        }

        public String getMsg() {
            return msg;
        }

        public String getTitle() {
            return title;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The id is stored as a string, and all fields start null.
     */
    public static class Stories_section{
        private String id;

        private String title;

        private String type;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    public static class NewsSection{
        private String title;

        /**
         * This field name starts with a capital letter, and setDescription assigns it without
         * this. because the parameter name differs in case.
         */
        private String Description;

        private String deeplink;

        public String getDeeplink() {
            return deeplink;
        }

        public String getDescription() {
            return Description;
        }

        public String getTitle() {
            return title;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }
        public void setDescription(String description) {
            Description = description;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Wraps each value in single quotes; a null value prints as 'null'.
         */
        @NotNull
        @Override
        public String toString() {
            return "NewsSection{" +
                    "title='" + title + '\'' +
                    ", Description='" + Description + '\'' +
                    ", deeplink='" + deeplink + '\'' +
                    '}';
        }
    }
}
