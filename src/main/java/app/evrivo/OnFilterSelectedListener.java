/*
 * Callback contract with one method that receives a filter selection string.
 */
package app.evrivo;

public interface OnFilterSelectedListener {
    void onSelected(String message);
}
