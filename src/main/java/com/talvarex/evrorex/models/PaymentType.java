/*
 * Holds a payment type's name, an int icon id and a checked flag, all set by the single
 * constructor. The fields are package-private, so classes in this package can read and change them
 * without the accessors.
 */
package com.talvarex.evrorex.models;

public class PaymentType {
    String typeName;
    int iconId;
    boolean checked;



    public PaymentType(String typeName, int iconId, boolean checked) {
        this.typeName = typeName;
        this.iconId = iconId;
        this.checked = checked;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
