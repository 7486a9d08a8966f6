package com.talvarex.evrorex.views;

/**
 * Three callbacks for a collapsed flag, a slide offset with state, and hiding.
 */
public interface SheetStateListener {
  void onStateChanged(boolean collapsed);
  void onSlide(float slideOffset, int state);
  void onHidden();
}
