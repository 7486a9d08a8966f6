/*
 * Mirrors the config reply as a tree of Serializable objects that are read-only through their
 * accessors. The top level holds settings and flags, and the nested static classes hold campaigns,
 * menu styling, identifiers, home and issue texts, banners and feed sections. Nothing has setters
 * or defaults, so a missing object or string is null and a missing int or long is 0. Callers must
 * null-check each level before descending, as in getCampaigns().getMenu(). Some yes/no settings
 * come as strings and others as ints, so each must be compared in its own type.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The app configuration the config service sends: issue and magazine settings, trial and offer flags, the version notice, campaigns, identifiers and the home-feed texts and sections. */
public class AppConfigModel implements Serializable {
    private String issues;
    private String mags;
    private String free_trial;
    private String default_banner;
    /**
     * These availability flags and noFreeTrial are strings, so callers compare text and must treat
     * null as a separate case.
     */
    private String isTrialAvailable;
    private String isOfferAvailable;
    private String isGoldOfferAvailable;
    private String enableReadButton;
    private String noFreeTrial;
    /**
     * Held as an int while the similar flags above are strings. An absent value reads as 0, which
     * a caller cannot tell apart from an explicit 0.
     */
    private int isPayu;
    private String ver;
    private String ver_msg;
    /**
     * A single string, not a list, so callers search or split it themselves and must handle null.
     */
    private String adultRestrictCountries;
    /**
     * Like isPayu, these int settings read as 0 when absent.
     */
    private int adult_restrict;
    private int parental_control;
    private int enableNotificationPrompt;
    /**
     * A long that reads as 0 when absent, so an absent value and a sent 0 look the same.
     */
    private long gldOffEd;
    /**
     * Typed Object, so its runtime type depends on the parser that fills it. Callers must test it
     * with instanceof before casting.
     */
    private Object payment_gateway;
    private List<String> newspaper;
    /**
     * Declared as ArrayList rather than List, so whatever fills it must supply an ArrayList or a
     * subclass.
     */
    private ArrayList<HomePageBanners> banners;
    private ArrayList<HomeText> homeTexts;
    private ArrayList<IssueText> issueTexts;
    private Campaigns campaigns;
    private List<DynamicCampaign> dynamicCampaigns;
    /**
     * identifiers and liteIdentifiers share the Identifiers type below, each holding a oneMonth
     * and a oneYear string.
     */
    private Identifiers identifiers;
    private Identifiers liteIdentifiers;
    private Home_section home_highlight;
    private NewsSection news_section;
    private Stories_section stories_section;

    public String getIssues() {
        return issues;
    }

    public String getMags() {
        return mags;
    }

    public String getFree_trial() {
        return free_trial;
    }

    public String getDefault_banner() {
        return default_banner;
    }

    public String getIsTrialAvailable() {
        return isTrialAvailable;
    }

    public String getIsOfferAvailable() {
        return isOfferAvailable;
    }

    public String getIsGoldOfferAvailable() {
        return isGoldOfferAvailable;
    }

    public String getEnableReadButton() {
        return enableReadButton;
    }

    public String getNoFreeTrial() {
        return noFreeTrial;
    }

    public int getIsPayu() {
        return isPayu;
    }

    public String getVer() {
        return ver;
    }

    public String getVer_msg() {
        return ver_msg;
    }

    public String getAdultRestrictCountries() {
        return adultRestrictCountries;
    }

    public int getAdult_restrict() {
        return adult_restrict;
    }

    public int getParental_control() {
        return parental_control;
    }

    public int getEnableNotificationPrompt() {
        return enableNotificationPrompt;
    }

    public long getGldOffEd() {
        return gldOffEd;
    }

    public Object getPayment_gateway() {
        return payment_gateway;
    }

    public List<String> getNewspaper() {
        return newspaper;
    }

    public ArrayList<HomePageBanners> getBanners() {
        return banners;
    }

    public ArrayList<HomeText> getHomeTexts() {
        return homeTexts;
    }

    public ArrayList<IssueText> getIssueTexts() {
        return issueTexts;
    }

    public Campaigns getCampaigns() {
        return campaigns;
    }

    public List<DynamicCampaign> getDynamicCampaigns() {
        return dynamicCampaigns;
    }

    public Identifiers getIdentifiers() {
        return identifiers;
    }

    public Identifiers getLiteIdentifiers() {
        return liteIdentifiers;
    }

    public Home_section getHome_highlight() {
        return home_highlight;
    }

    public NewsSection getNews_section() {
        return news_section;
    }

    public Stories_section getStories_section() {
        return stories_section;
    }

    /**
     * Two id strings. The same type serves both the identifiers and liteIdentifiers fields of the
     * outer class.
     */
    public static class Identifiers implements Serializable {
        private String oneMonth;
        private String oneYear;

        public String getOneMonth() {
            return oneMonth;
        }

        public String getOneYear() {
            return oneYear;
        }
    }

    /**
     * One campaign's texts, image, colors, time window, links and menu entry. st_time, ed_time and
     * timer are strings, so callers parse them and must handle null or bad input.
     */
    public static class Campaigns implements Serializable {
        private String name;
        private String title;
        private String title1;
        private String title2;
        private String msg;
        private String cta;
        private String img;
        private String bgcolor;
        private String st_time;
        private String ed_time;
        private String timer;
        private String end_text;
        private String deeplink;
        private String url;
        /**
         * An int flag that reads as 0 when absent, unlike the string fields around it.
         */
        private int is_gold;
        private Menu menu;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle1() {
            return title1;
        }

        public String getTitle2() {
            return title2;
        }

        public String getMsg() {
            return msg;
        }

        public String getCta() {
            return cta;
        }

        public String getImg() {
            return img;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public String getSt_time() {
            return st_time;
        }

        public String getEd_time() {
            return ed_time;
        }

        public String getTimer() {
            return timer;
        }

        public String getEnd_text() {
            return end_text;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getUrl() {
            return url;
        }

        public int getIs_gold() {
            return is_gold;
        }

        public Menu getMenu() {
            return menu;
        }
    }

    /**
     * Styling for a campaign's menu entry, with separate light and dark background colors and a
     * text color.
     */
    public static class Menu implements Serializable {
        private String badge;
        private String img;
        private String name;
        private String bgcolor;
        private String bgcolor_dark;
        private String textcolor;

        public String getBadge() {
            return badge;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public String getBgcolor_dark() {
            return bgcolor_dark;
        }

        public String getTextcolor() {
            return textcolor;
        }

        /** True when the badge, image and name are all empty. */
        public boolean isAllEmpty() {
            // Calling equals on "" makes a null field return false instead of throwing. So a menu
            // whose fields are null is not counted as all empty: badge "", img "" and name null
            // gives false.
            return "".equals(badge) && "".equals(img) && "".equals(name);
        }
    }

    /**
     * A named campaign with its own free-trial value and a list of id/value identifier pairs.
     */
    public static class DynamicCampaign implements Serializable {
        private String campaignName;
        private String freeTrial;
        /**
         * This resolves to DynamicCampaign.Identifiers below, not AppConfigModel.Identifiers,
         * because the nested class of the same name shadows the outer one here.
         */
        private Identifiers identifiers;

        public String getCampaignName() {
            return campaignName;
        }

        public String getFreeTrial() {
            return freeTrial;
        }

        public Identifiers getIdentifiers() {
            return identifiers;
        }

        public static class Identifiers implements Serializable {
            /**
             * The list comes back as parsed, in reply order, with no lookup by id. A caller
             * looking for an entry must scan it and allow for a null list or a null id.
             */
            private List<Identifier> defaultIdentifiers;

            public List<Identifier> getDefaultIdentifiers() {
                return defaultIdentifiers;
            }
        }

        public static class Identifier implements Serializable {
            private String id;
            private String value;

            public String getId() {
                return id;
            }

            public String getValue() {
                return value;
            }
        }
    }

    /**
     * Same two fields as IssueText but a separate type, so a list of one cannot be assigned to a
     * field of the other.
     */
    public static class HomeText implements Serializable {
        private String type;
        private String title;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class IssueText implements Serializable {
        private String type;
        private String title;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A banner's store id and thumbnail as strings, both null when absent.
     */
    public static class HomePageBanners implements Serializable {
        private String store_id;
        private String thumb;

        public String getStore_id() {
            return store_id;
        }

        public String getThumb() {
            return thumb;
        }
    }

    public static class Home_section implements Serializable {
        private String title;
        private String msg;
        private String deeplink;
        /**
         * priority is an int that reads as 0 when absent; nothing here orders sections by it.
         */
        private int priority;

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public int getPriority() {
            return priority;
        }
    }

    public static class Stories_section implements Serializable {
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
    }

    public static class NewsSection implements Serializable {
        private String title;
        /**
         * The capital D makes this field's name differ from the lowercase fields, so any
         * name-based mapping must use that exact key. The getter is still getDescription.
         */
        private String Description;
        private String deeplink;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return Description;
        }

        public String getDeeplink() {
            return deeplink;
        }
    }
}
