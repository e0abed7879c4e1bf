/*
 * Binds Program entries to guide rows that show time, name and caption, and lets a row with a
 * caption be tapped open. Only one row stays open at a time: the click listener records its
 * position in currentSelected, and onBindViewHolder reads that value back. In today's list, the
 * row whose time window holds the adapter's creation moment is tinted.
 */
package com.tv7.app.ui.guide.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tv7.app.R
import java.util.Date

/**
 * getData returns this same list, so changes made through it show only after a notify call.
 */
class GuideAdapter(context: Context, private val data: MutableList<Program>, private val isToday: Boolean) : RecyclerView.Adapter<GuideAdapter.ProgramHolder>() {
    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Position of the open row, or -1 when none is open.
     */
    private var currentSelected = -1

    /**
     * Read once at construction, so the tinted row stays the same until a new adapter is made.
     */
    private val curTime = Date()

    fun getData(): MutableList<Program> {
        return data
    }

    fun isToday(): Boolean {
        return isToday;
    }

    class ProgramHolder constructor(root: View) : RecyclerView.ViewHolder(root) {
        val time: TextView = this.itemView.findViewById(R.id.time)
        val name: TextView = root.findViewById(R.id.program)
        val caption: TextView = root.findViewById(R.id.caption)
        val arrow: ImageView = root.findViewById(R.id.item_arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramHolder {
        val entryView: View = inflater.inflate(R.layout.view_guide_list_item, null)
        return ProgramHolder(entryView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: ProgramHolder, position: Int) {
        viewHolder.time.text = data[position].timeText
        viewHolder.name.text = data[position].name
        viewHolder.caption.text = data[position].caption

        // Both bounds are inclusive: with time 1000 and endTime 2000, a curTime of 1500 or 2000
        // tints the row.
        if(isToday){
            if(curTime.time >= data[position].time && curTime.time <= data[position].endTime ){
                viewHolder.itemView.setBackgroundColor(viewHolder.itemView.resources.getColor(R.color.guide_current))
            }else{
                viewHolder.itemView.setBackgroundColor(Color.WHITE)
            }
        }

        // The empty listener replaces any listener left on a recycled view, so a row without a
        // caption does nothing when tapped.
        if (TextUtils.isEmpty(data[position].caption)) {
            viewHolder.arrow.visibility = View.INVISIBLE;
            viewHolder.caption.visibility = View.GONE;
            viewHolder.itemView.setOnClickListener {}
        } else {
            viewHolder.arrow.visibility = View.VISIBLE;
            viewHolder.itemView.setOnClickListener {
                // Collapsing happens in place, without a rebind, and clears the selection.
                if (viewHolder.caption.visibility == View.VISIBLE) {
                    viewHolder.caption.visibility = View.GONE;
                    currentSelected = -1;
                    viewHolder.arrow.rotation = -90f;
                } else {
                    // The caption starts transparent so the fade shows, while the arrow turns from
                    // -90 to 0 degrees.
                    viewHolder.caption.alpha = 0f;
                    viewHolder.caption.visibility = View.VISIBLE;

                    viewHolder.arrow.animate().rotation(0f).setDuration(100L);
                    viewHolder.caption.animate().alpha(1f).setDuration(500L);
                    // The row expanded before is rebound, and so collapsed.
                    if (currentSelected != -1) notifyItemChanged(currentSelected)
                    currentSelected = position;
                }
            }

            // Recycled holders keep the look of their last row, so each bind sets the open or
            // closed state again.
            if(currentSelected == position){
                viewHolder.caption.visibility = View.VISIBLE;
                viewHolder.arrow.rotation = 0f;
            }else{
                viewHolder.caption.visibility = View.GONE;
                viewHolder.arrow.rotation =  -90f;
            }

        }
    }
}
