package com.talvarex.evrorex.views;

/**
 * Receives the ViewAnimatorHelper just before its view draws, through whenPreDraw.
 */
public interface PreDrawListener {
  void onReady(ViewAnimatorHelper animatorHelper);
}
