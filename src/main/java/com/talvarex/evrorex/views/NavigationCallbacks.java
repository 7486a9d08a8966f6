package com.talvarex.evrorex.views;

/** Marks the activity that hosts the magazine content list; the list calls nothing on it. */
public interface NavigationCallbacks {
}
