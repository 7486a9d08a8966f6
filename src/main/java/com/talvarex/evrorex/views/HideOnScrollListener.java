/*
 * Calls onHide after more than 20 pixels of positive dy while visible, and onShow after more than
 * 20 of negative dy while hidden.
 */
package com.talvarex.evrorex.views;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {
	private int scrollDistance = 0;
	private boolean visible = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// The check runs before dy is added, so it fires one event late. While visible, dy of 15
		// then 10 totals 25, and onHide comes on the third call.
		if (scrollDistance > 20 && visible) {
			onHide();
			visible = false;
			scrollDistance = 0;
		} else if (scrollDistance < -20 && !visible) {
			onShow();
			visible = true;
			scrollDistance = 0;
		}

		// Only movement toward the opposite state is added, so direction changes do not reduce the
		// total.
		if ((visible && dy > 0) || (!visible && dy < 0)) {
			scrollDistance += dy;
		}
	}

	public abstract void onHide();

	public abstract void onShow();
}
