/*
 * Holds one category record with its sub-category list, a favourite marker, a popularity number
 * and a selection flag, and offers two orderings. Natural order, through compareTo, sorts by the
 * is_fav string alone, while the static categoryComparator sorts by isPopular. A caller picks one
 * by choosing Collections.sort(list) or Collections.sort(list, Category.categoryComparator).
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class Category implements Comparable<Category>, Serializable {
    /**
     * Every string field starts as an empty string rather than null, so a Category made with the
     * no-argument constructor can take part in compareTo without a NullPointerException.
     */
    private String category_id = "", name = "", image = "", is_fav = "",cat_icon="";
    private String catNewImg="";
    private ArrayList<SubCategory> subcategory = new ArrayList<>();
    private int isPopular;
    private boolean isSelected = false;
    private String item_type = "";

    public String getCatNewImg() {
        return catNewImg;
    }

    public void setCatNewImg(String catNewImg) {
        this.catNewImg = catNewImg;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show through
     * getSubcategory. The fields is_fav, catNewImg and item_type keep their empty-string defaults,
     * and isPopular stays 0.
     */
    public Category(String category_id, String name, String image, ArrayList<SubCategory> subcategory,String cat_icon) {
        this.category_id = category_id;
        this.name = name;
        this.image = image;
        this.subcategory = subcategory;
        this.cat_icon=cat_icon;
    }

    public Category() {

    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<SubCategory> getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(ArrayList<SubCategory> subcategory) {
        this.subcategory = subcategory;
    }

    @Override
    public int compareTo(Category category) {
        // Uses plain lexicographic String comparison: is_fav "0" against "1" gives -1, so "0"
        // sorts first. Equal markers give 0 and impose no further order. Setting is_fav to null
        // through setIs_fav makes this throw NullPointerException.
        int compareFav = this.is_fav.compareTo(category.is_fav);
        return compareFav;
    }

    public int getIsPopular() {
        return isPopular;
    }

    public void setIsPopular(int isPopular) {
        this.isPopular = isPopular;
    }

    public static Comparator<Category> categoryComparator = new Comparator<Category>() {
        @Override
        public int compare(Category category, Category other) {
            // Sorts ascending by isPopular: 1 against 3 gives -2, so the less popular category
            // comes first.
            int popular = category.getIsPopular() - other.getIsPopular();
            return popular;
        }
    };

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }
}
