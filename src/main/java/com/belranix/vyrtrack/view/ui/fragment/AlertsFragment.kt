/*
 * Shows the alerts from AlertsViewModel in a vertical RecyclerView, with pull-to-refresh and a
 * loader overlay. onViewCreated builds the adapter and view model, then hides the main toolbar's
 * search layout once the view is posted. setupUI attaches the list, and setupViewModel requests
 * alerts and observes three LiveData streams. The alerts observer sets alertsCount, which
 * checkItemsLength uses to show or hide the empty message. The loading observer clears both
 * spinners, the error observer hides the list for known error codes, and tapping an item opens the
 * alert detail screen.
 */
package com.belranix.vyrtrack.view.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ferfalk.simplesearchview.SimpleSearchView
import com.belranix.vyrtrack.R
import com.belranix.vyrtrack.databinding.FragmentAlertsBinding
import com.belranix.vyrtrack.model.data.AlertData
import com.belranix.vyrtrack.util.Function
import com.belranix.vyrtrack.view.adapter.AlertAdapter
import com.belranix.vyrtrack.view.callback.IAlertCallback
import com.belranix.vyrtrack.viewmodel.AlertsViewModel

class AlertsFragment : Fragment(), SimpleSearchView.OnQueryTextListener, IAlertCallback {
    private lateinit var viewBinding: FragmentAlertsBinding // View Binding
    private lateinit var appContext: Context
    private lateinit var function: Function
    private lateinit var viewModel: AlertsViewModel
    private lateinit var alertAdapter: AlertAdapter
    /**
     * Holds the number of alerts last given to the adapter. It stays 0 until the first list
     * arrives, so a loading signal that comes earlier shows the empty text.
     */
    private var alertsCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentAlertsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    @SuppressLint("NotifyDataSetChanged", "FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appContext = view.context
        function = Function()
        // The view model is scoped to this fragment, so its LiveData outlives a recreated view.
        viewModel = ViewModelProvider(this).get(AlertsViewModel::class.java)
        alertAdapter = AlertAdapter(this, appContext)

        // Posted: on MainActivity's start this view is made while the activity inflates its
        // layout, before the toolbar is in its content view.
        view.post {
            // Setting main toolbar layout visibility
            val toolbarMainSearchLayout = activity?.findViewById<RelativeLayout>(R.id.rl_toolbar_main_search)
            toolbarMainSearchLayout?.visibility = View.GONE

            // Setting main toolbar searchview
            val toolbarMainSearchView = activity?.findViewById<SimpleSearchView>(R.id.ssv_toolbar_main)
            toolbarMainSearchView?.setOnQueryTextListener(this)
        }

        // Each pull reruns the fetch. Re-registering the same observer objects with the same owner
        // adds no duplicate observers.
        viewBinding.srlAlerts.setOnRefreshListener {
            setupViewModel()
        }

        setupUI()
        setupViewModel()
    }

    private fun setupUI() {
        viewBinding.rvAlertsList.layoutManager = LinearLayoutManager(
            appContext,
            LinearLayoutManager.VERTICAL,
            false
        )
        viewBinding.rvAlertsList.adapter = alertAdapter
    }

    private fun setupViewModel() {
        viewBinding.rlAlertsLoader.visibility = View.VISIBLE

        // The fetch can start before observing because LiveData hands its latest value to an
        // observer when it registers.
        viewModel.getAlerts(appContext)
        viewModel.listAlerts.observe(viewLifecycleOwner, isAlertObserver)
        viewModel.isLoading().observe(viewLifecycleOwner, isLoadingObserver)
        viewModel.errorCode.observe(viewLifecycleOwner, isErrorObserver)
    }

    /**
     * The query is only logged. All three callbacks return true, so the search view treats each
     * event as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        Log.d(TAG, "onQueryTextChange: $newText")
        return true
    }

    override fun onQueryTextCleared(): Boolean {
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return true
    }

    override fun onItemClicked(alertData: AlertData, position: Int) {
        // The alert travels under the key alertData. bundleOf throws if AlertData is not a type a
        // Bundle can hold.
        val bundle = bundleOf(
            "alertData" to alertData
        )
        findNavController().navigate(R.id.navigation_alert_detail, bundle)
    }

    private fun checkItemsLength() {
        if (alertsCount == 0) {
            viewBinding.tvNoAlerts.visibility = View.VISIBLE
        } else {
            viewBinding.tvNoAlerts.visibility = View.GONE
        }
    }

    /**
     * When the flag is on, alerts are grouped by ruleID and each group keeps its three latest. For
     * example, rule A at times 1, 2, 3 and 4 plus rule B at time 5 give 5, 4, 3, 2. Otherwise the
     * list is reversed as received, so the last item received is shown first.
     */
    private val isAlertObserver = Observer<MutableList<AlertData>> { response ->
        if (resources.getBoolean(R.bool.app_show_three_last_alerts)) {
            // Keep the three newest alerts of each rule, whatever the order received, newest first
            val filteredAlerts = response.groupBy { it.ruleID }.flatMap { (_, alerts) ->
                alerts.sortedByDescending { it.timestamp }.take(3)
            }.sortedBy { it.timestamp }.reversed()

            alertsCount = filteredAlerts.size
            alertAdapter.updateData(filteredAlerts)
        } else {
            alertsCount = response.size
            alertAdapter.updateData(response.reversed())
        }

        // Shown again after an error code hid it
        viewBinding.rlAlertsList.visibility = View.VISIBLE
        checkItemsLength()
    }

    /**
     * Any emission, whatever its value, stops the refresh spinner and hides the loader.
     */
    private val isLoadingObserver = Observer<Boolean> { isLoading ->
        viewBinding.srlAlerts.isRefreshing = false
        viewBinding.rlAlertsLoader.visibility = View.GONE

        checkItemsLength()
    }

    /**
     * Other codes leave the list as it is. The next list delivered makes it visible again.
     */
    private val isErrorObserver = Observer<String> { response ->
        when(response) {
            "error_exception", "error_response", "error_data" -> {
                viewBinding.rlAlertsList.visibility = View.GONE
            }
        }
    }

    /**
     * Companion object holding the log tag and a factory method for this fragment.
     */
    companion object {
        /**
         * Used as the log tag in onQueryTextChange.
         */
        const val TAG = "LOG - AlertsFragment... "

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment AlertsFragment.
         */
        fun newInstance() =  AlertsFragment()
    }
}
