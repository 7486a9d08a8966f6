/*
 * Hosts the magazine filter list: it builds a MagFilterAdapter over R.array.filter_mag and passes
 * each chosen value on to the host activity's onGoldSelected. The listener is bound in onAttach
 * and cleared in onDetach. The view binding exists only between onCreateView and onDestroyView,
 * and onViewCreated uses it to set up the list.
 */
package com.talvarex.evrorex.filter_global

import callback.FilterResultListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentFilterMagBinding
import com.talvarex.evrorex.R

class MagFilterFragment : Fragment(), MagFilterAdapter.OnFilterSelectedListener {


	companion object {

		/**
		 * @param param1 Parameter 1.
		 * @param param2 Parameter 2.
		 * @return A new instance of fragment MagFilterFragment.
		 */
		fun newInstance(param1: String, param2: String) =
				MagFilterFragment().apply {
					arguments = Bundle().apply {
						putString("param1", param1)
						putString("param2", param2)
					}
				}
	}

	private var param1: String? = null
	private var param2: String? = null
	private var listener: FilterResultListener? = null


	private var _binding: FragmentFilterMagBinding? = null
	/**
	 * Throws if read before onCreateView or after onDestroyView.
	 */
	private val binding get() = _binding!!

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host activity must implement FilterResultListener, otherwise this cast throws
		// ClassCastException.
		listener = context as FilterResultListener
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Values come from newInstance and stay null when the fragment is created without
		// arguments.
		arguments?.let {
			param1 = it.getString("param1")
			param2 = it.getString("param2")

	}
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {

		_binding = FragmentFilterMagBinding.inflate(inflater, container, false)
		return binding.rootView
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null

	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val recyclerView = binding.filterMagList
		recyclerView.layoutManager = LinearLayoutManager(activity)
		// Null when the fragment has no activity, and the list then shows no rows.
		val adapter = activity?.let {
			MagFilterAdapter(
					this,
					it,
					getResources().getStringArray(R.array.filter_mag)
			)
		}
		recyclerView.adapter = adapter
	}

	/**
	 * Passes on the adapter's "1" or "2" string unchanged; it is dropped while no listener is
	 * attached.
	 */
	override fun onFilterSelected(isGold: String) {
		listener?.onGoldSelected(isGold)
	}


}
