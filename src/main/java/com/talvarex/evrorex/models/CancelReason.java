/*
 * Pairs a reason text and a hint with a checked flag; the flag can be toggled through setChecked
 * while both texts stay as given.
 */
package com.talvarex.evrorex.models;

public class CancelReason {
    private String reason;
    private String hint;
    private boolean isChecked;

    /**
     * Argument order is reason, isChecked, hint, which differs from the field order; the two
     * Strings can be swapped without a compile error.
     */
    public CancelReason(String reason, boolean isChecked, String hint) {
        this.reason = reason;
        this.isChecked = isChecked;
        this.hint = hint;
    }

    public String getReason() {
        return reason;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
