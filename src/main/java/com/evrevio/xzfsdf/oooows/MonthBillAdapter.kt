/*
 * Shows a flat list of HomeSection rows in a RecyclerView. Each day header uses item_bill_day and
 * each bill uses item_bill_record. getItemViewType returns 0 for a header and 1 for a bill,
 * onCreateViewHolder picks the layout from that type, and onBindViewHolder fills the row from
 * whichever object it holds. A listener set with setOnItemClick gets the adapter position of the
 * tapped row.
 */
package com.evrevio.xzfsdf.oooows

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrevio.xzfsdf.oooows.dgggcx.HomeSection
import com.fh.wallpaper.moe.R

/** The month list: day headers, each followed by its bills. */
class MonthBillAdapter(private val billItems: List<HomeSection>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setOnItemClick is called, so any click before that does nothing.
     */
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = billItems.size

    override fun getItemViewType(position: Int): Int = if (billItems[position].isHeader) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_bill_day else R.layout.item_bill_record
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val holder = object : RecyclerView.ViewHolder(view) {}
        // The position is read when the click happens, not when the row is bound, so it stays
        // correct after rows move.
        view.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        // A row that holds a day detail is drawn as a header. Any other row must hold a bill, and
        // the !! below throws if it holds neither.
        val day = billItems[position].getDailyBillDetail()
        if (day != null) {
            row.findViewById<TextView>(R.id.tv_day_date).text = "${day.billDate} ${day.weekFlag}"
            row.findViewById<TextView>(R.id.tv_day_amount).text =
                row.context.getString(R.string.bill_day_amount, day.incomeAmount, day.expenditureAmount)
        } else {
            val bill = billItems[position].getUserAccountBook()!!
            row.findViewById<TextView>(R.id.tv_bill_name).text = bill.billName
            row.findViewById<TextView>(R.id.tv_bill_remarks).text = bill.remarks
            // billType 1 gets a plus sign and every other value gets a minus, so type 1 with
            // amount 12.5 shows "+12.5".
            row.findViewById<TextView>(R.id.tv_bill_amount).text =
                (if (bill.billType == 1) "+" else "-") + bill.billAmount
        }
    }
}
