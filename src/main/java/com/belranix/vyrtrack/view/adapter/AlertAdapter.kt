/*
 * Binds AlertData to item_alert rows. updateData swaps the whole list and redraws every row.
 * onBindViewHolder writes a plate-and-subject line and a date-and-time line, then makes a click on
 * the row pass that alert and its bound position to IAlertCallback.
 */
package com.belranix.vyrtrack.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belranix.vyrtrack.R
import com.belranix.vyrtrack.model.data.AlertData
import com.belranix.vyrtrack.view.callback.IAlertCallback

/**
 * Shows one row per alert in the order given; a tap hands the alert to the callback.
 */
class AlertAdapter(
    private val callback: IAlertCallback,
    private val context: Context
) : RecyclerView.Adapter<AlertAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until the first updateData.
     */
    private var items: List<AlertData> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(list: List<AlertData>) {
        // The list is kept by reference, not copied; if the caller changes it later without
        // calling updateData, the rows go stale.
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_alert, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alertData = items[position]
        // For example, plate ABC-123 with subject Exceso gives "ABC-123 - Exceso".
        holder.tvTitle.text = "${alertData.licensePlate} - ${alertData.subject}"
        holder.tvDate.text = "${alertData.timestamp_date} ${alertData.timestamp_time}"
        // The listener is set again on every bind, so a recycled row reports the alert it now
        // shows, and the position is the one captured at bind time.
        holder.itemView.setOnClickListener {
            callback.onItemClicked(alertData, position)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_alert_title)
        val tvDate: TextView = view.findViewById(R.id.tv_alert_date)
    }
}
