/*
 * Shows one day's programme list. The page date comes from the fragment arguments, and a
 * GuidePresenter fetches that day's guide. Each entry becomes a Program row in guideList, which
 * the RecyclerView adapter holds before any data arrives. On today's page the list scrolls to the
 * programme on air, and the progress bar is hidden on success or failure.
 */
package com.tv7.app.ui.guide

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.tv7.app.R
import com.tv7.app.network.model.ResponseGuide
import com.tv7.app.ui.guide.adapter.GuideAdapter
import com.tv7.app.ui.guide.adapter.Program

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GuidePageFragment : Fragment() {
    private val requestDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val contentFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    private lateinit var guidePresenter: GuidePresenter

    private var isToday = false
    /**
     * Defaults to now when no arguments were set; newInstance always sets them.
     */
    private var date: Date = Date()
    /**
     * Reference instant for both isToday and the on-air check, fixed when the fragment is created.
     */
    private val today = Calendar.getInstance()
    private val temp = Calendar.getInstance()

    /**
     * The same list instance is handed to GuideAdapter, so onGuideReceived must mutate it in place
     * and notify rather than replace it.
     */
    private val guideList = emptyList<Program>().toMutableList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            date = it.getSerializable(ARG_CURRENT_DATE) as Date
            isToday = isToday()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_guide_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.guide_recycler).apply {
            adapter = GuideAdapter(requireContext(), guideList, isToday)
        }

        // Scoped to this fragment's ViewModelStore, so a recreated view reuses the same presenter
        // but still issues a new request.
        guidePresenter = ViewModelProvider(this).get(GuidePresenter::class.java)
        guidePresenter.getGuide(
            requestDate.format(date),
            { response, strDate -> onGuideReceived(response, strDate) },
            { error -> onError(error) }
        )
    }

    private fun onGuideReceived(guide: ResponseGuide, strDate: String) {
        val bar = view?.findViewById<ProgressBar>(R.id.progress_indicator)
        bar?.visibility = View.GONE
        guideList.clear()

        // Stays -1 unless this is today's page and some programme spans the reference instant;
        // with several matches the last one visited wins.
        var indexNow = -1
        for (program in guide.tv7_android_tv_guide_date) {
            temp.timeInMillis = program.time

            // Start time as zero-padded HH:mm in the device's time zone, e.g. 9:05 becomes
            // "09:05".
            val time = String.format(Locale.getDefault(),
                "%02d:%02d", temp[Calendar.HOUR_OF_DAY], temp[Calendar.MINUTE])

            // Series "News" with name "Evening" gives "News: Evening"; with an empty name the
            // title ends in first_broadcast formatted as dd.MM.yyyy.
            val series = if (!program.series.isEmpty()) { program.series + ": " } else { "" }
            val title = series + if (program.name.isEmpty()) {
                contentFormat.format(Date(program.first_broadcast))
            } else { program.name }

            if (isToday) {
                // Both bounds are inclusive, so at an exact boundary the later programme, visited
                // last, is kept.
                if (today.timeInMillis >= program.time && today.timeInMillis <= program.end_time) {
                    indexNow = guide.tv7_android_tv_guide_date.indexOf(program)
                }
            }

            guideList.add(Program(time, title, program.caption ?: "", program.time, program.end_time))
        }
        // Notify only after the full rebuild so the adapter never sees a half-filled list.
        view?.findViewById<RecyclerView>(R.id.guide_recycler)?.adapter?.notifyDataSetChanged()

        if (indexNow > -1) {
            view?.findViewById<RecyclerView>(R.id.guide_recycler)
                ?.scrollToPosition(indexNow)
        }
    }

    private fun onError(error: Throwable) {
        Log.i("1111", "error", error)
        val bar = view?.findViewById<ProgressBar>(R.id.progress_indicator)
        bar?.visibility = View.GONE
    }

    // Treats the literal text "null" as empty too
    private fun String?.isEmpty(): Boolean {
        // TextUtils.isEmpty covers null and zero length; as a member extension this shadows the
        // standard isEmpty inside the class.
        return TextUtils.isEmpty(this) || "null" == this
    }

    private fun isToday(): Boolean {
        val temp = Calendar.getInstance()
        temp.time = date

        return today[Calendar.DAY_OF_YEAR] == temp[Calendar.DAY_OF_YEAR]
    }

    companion object {

        const val ARG_CURRENT_DATE= "date_current"

        /**
         * Stores the date as Serializable in the arguments so it is restored with the fragment;
         * onCreate casts it back to Date.
         */
        @JvmStatic
        fun newInstance(date: Date) = GuidePageFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_CURRENT_DATE, date)
            }
        }
    }
}
