package com.talvarex.evrorex.views;

/**
 * Single callback that StartListener in ViewAnimatorHelper invokes when an animation starts.
 */
public interface AnimationStartListener {
  void onStart();
}
