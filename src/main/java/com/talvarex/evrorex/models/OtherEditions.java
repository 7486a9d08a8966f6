/*
 * Holds one edition entry, made of a slug, an id, a name and a currentEdt marker string, with a
 * toString that prints all four.
 */
package com.talvarex.evrorex.models;

public class OtherEditions {
    private String edtSlug;
    private String mid;
    private String edtName;
    /**
     * The only field with a default, "0"; the other three stay null until set and print as null in
     * toString. Nothing here converts currentEdt, so it stays whatever text the caller stores.
     */
    private String currentEdt = "0";

    public String getCurrentEdt() {
        return currentEdt;
    }

    public String getEdtName() {
        return edtName;
    }

    public String getEdtSlug() {
        return edtSlug;
    }

    public String getMid() {
        return mid;
    }

    public void setCurrentEdt(String currentEdt) {
        this.currentEdt = currentEdt;
    }

    public void setEdtName(String edtName) {
        this.edtName = edtName;
    }

    public void setEdtSlug(String edtSlug) {
        this.edtSlug = edtSlug;
    }

    public void setMid(String mid) {

        this.mid = mid;
    }

    @Override
    public String toString() {
        return "OtherEditions{" +
                "edtSlug='" + edtSlug + '\'' +
                ", mid='" + mid + '\'' +
                ", edtName='" + edtName + '\'' +
                ", currentEdt='" + currentEdt + '\'' +
                '}';
    }
}
