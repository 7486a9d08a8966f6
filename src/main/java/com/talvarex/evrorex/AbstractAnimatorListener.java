package com.talvarex.evrorex;

import android.animation.AnimatorListenerAdapter;

/**
 * Implementation of {@link AnimatorListenerAdapter} with all methods unimplemented.
 */
abstract class AbstractAnimatorListener extends AnimatorListenerAdapter {
}
