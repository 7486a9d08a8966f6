/*
 * Holds one category, made of an id, a name and its list of subcategories, and lets it pass
 * through an Android Parcel. writeToParcel writes the two strings and then the list. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so any change
 * to one side must be made at the same position in the other.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetCategoriesFeed implements Parcelable {
	String categoryId = "", categoryName = "";
	ArrayList<GetSubCategories> subCategoryArray = new ArrayList<GetSubCategories>();

	public GetCategoriesFeed(String categoryId, String categoryName,
			ArrayList<GetSubCategories> subCategoryArray) {
		super();
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.subCategoryArray = subCategoryArray;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public ArrayList<GetSubCategories> getSubCategoryArray() {
		return subCategoryArray;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setSubCategoryArray(
			ArrayList<GetSubCategories> subCategoryArray) {
		this.subCategoryArray = subCategoryArray;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.categoryId);
		dest.writeString(this.categoryName);
		// writeValue tags the list with its type so that readValue can rebuild it, and a null list
		// comes back as null.
		dest.writeValue(this.subCategoryArray);
	}

	private GetCategoriesFeed(Parcel in) {
		this.subCategoryArray = new ArrayList<GetSubCategories>();
		this.categoryId = in.readString();
		this.categoryName = in.readString();
		// readValue uses the class loader of GetSubCategories to create each element. The cast is
		// unchecked, so the element type is not verified here.
		this.subCategoryArray = (ArrayList) in
				.readValue(GetSubCategories.class.getClassLoader());
	}

	public static final Creator CREATOR = new Creator() {
		public GetCategoriesFeed createFromParcel(Parcel source) {
			return new GetCategoriesFeed(source);
		}

		public GetCategoriesFeed[] newArray(int size) {
			return new GetCategoriesFeed[size];
		}
	};
}
