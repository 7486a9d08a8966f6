/*
 * Builds home-feed sections through three constructors. Two of them fill the title, subtitle,
 * type, item list and view-all flag, and the second also sets a category id by chaining to the
 * first. The third fills the persona magazine and article lists instead of the item list. Lists a
 * constructor does not take stay null, viewAll stays false for persona sections, and priority
 * starts at 0 until setPriority is called.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

/** One section of the home feed: a title, the view type that draws it and the items it shows. */
public class HomeSection implements Serializable {
    private String title;
    private String subTitle;
    private String categoryId;
    private int type;
    private int priority;
    private boolean viewAll;
    private ArrayList sectionDataArrayList;
    private ArrayList personasArticleList;
    private ArrayList personasMagazineList;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isViewAll() {
        return viewAll;
    }

    public ArrayList getSectionDataArrayList() {
        return sectionDataArrayList;
    }

    public ArrayList getPersonasArticleList() {
        return personasArticleList;
    }

    public void setPersonasArticleList(ArrayList personasArticleList) {
        this.personasArticleList = personasArticleList;
    }

    public ArrayList getPersonasMagazineList() {
        return personasMagazineList;
    }

    public void setPersonasMagazineList(ArrayList personasMagazineList) {
        this.personasMagazineList = personasMagazineList;
    }

    /**
     * Two constructors take five arguments and are told apart by the fifth: a boolean selects this
     * one, and a second ArrayList selects the persona constructor.
     */
    public HomeSection(String title, String subTitle, int type, ArrayList sectionDataArrayList, boolean viewAll) {
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.sectionDataArrayList = sectionDataArrayList;
        this.viewAll = viewAll;
    }

    public HomeSection(String title, String subTitle, int type, ArrayList sectionDataArrayList, boolean viewAll, String categoryId) {
        // Delegates to the five-argument constructor so both share one assignment path; categoryId
        // is then the only extra field set.
        this(title, subTitle, type, sectionDataArrayList, viewAll);
        this.categoryId = categoryId;
    }

    /** A persona section: the persona's magazines and its articles, drawn by one view type. */
    public HomeSection(String title, String subTitle, int type, ArrayList personasMagazineList, ArrayList personasArticleList) {
        // The fourth argument is the magazine list and the fifth the article list; both are raw
        // ArrayLists, so passing them in the other order still compiles.
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.personasMagazineList = personasMagazineList;
        this.personasArticleList = personasArticleList;
    }
}
