/*
 * A bottom sheet dialog fragment that inflates its layout in onCreateView and keeps the Context
 * passed to onAttach. It shows itself by adding itself through its own fragment transaction
 * instead of the default show path.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.fragment.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talvarex.evrorex.R

class ShareDialog : BottomSheetDialogFragment() {
    private var context: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.payment_progress_dialog, container, false)
        setupViews()
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * The transaction is committed with commitAllowingStateLoss, so show can run after the host
     * has saved its state. An IllegalStateException from the transaction is caught and ignored,
     * and in that case the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupViews() {

    }
}
