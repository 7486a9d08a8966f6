/*
 * Five callbacks for an implementer; the last receives activity transition options.
 */
package com.talvarex.evrorex.views;

public interface ActionCallbacks {
	public void onStart2();
	public void onRefresh();
	public void onDone();
	public void onRetry();
	public void onResult(androidx.core.app.ActivityOptionsCompat options);
}
