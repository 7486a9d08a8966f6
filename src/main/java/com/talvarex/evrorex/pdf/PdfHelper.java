/*
 * Abstract class whose only member, the static init method, does nothing.
 */
package com.talvarex.evrorex.pdf;

public abstract class PdfHelper {
    public static void init() {
    }
}
