/*
 * Supplies the day-by-day TV guide pager with 39 pages, running from GUIDE_SHIFT days before
 * today. Each page gets a GuidePageFragment for its date. The date list is built once, and
 * getItem, getPageTitle and both formatting methods index into it by position, so each position
 * must be below getCount.
 */
package com.tv7.app.ui.guide

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.tv7.app.BuildConfig
import com.tv7.app.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Also the position of today's page, since the tab list begins this many days back.
 */
const val GUIDE_SHIFT = 7

class GuideFragmentAdapter(
    var context: Context,
    fm: FragmentManager
): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Fixed at construction, so the today label follows this instant, not the current clock.
     */
    private val today = Calendar.getInstance()
    /**
     * Scratch calendar reused by getPageTitle to read a tab's day of year without allocating.
     */
    private val temp = Calendar.getInstance()

    private val tabs = getAllTabs()
    private val dateFormat = SimpleDateFormat("dd MMM", BuildConfig.API_PATH.getLocale())
    private val fullFormat = SimpleDateFormat("dd MMMM", BuildConfig.API_PATH.getLocale())

    override fun getItem(position: Int): Fragment {
        return GuidePageFragment.newInstance(tabs[position])
    }

    override fun getPageTitle(position: Int): CharSequence? {
        temp.time = tabs[position]
        // Matches on day-of-year numbers only.
        return if (today[Calendar.DAY_OF_YEAR] == temp[Calendar.DAY_OF_YEAR]) {
            context.getString(R.string.today)
        } else {
            getSmallFormattedDate(position)
        }
    }

    fun getSmallFormattedDate(position: Int): CharSequence? {
        val res = dateFormat.format(tabs[position]).replace(".","")
        val builder = StringBuilder(res)
        // Index 3 is the first month letter after "dd ", so "05 jan" becomes "05 Jan"; the dot
        // removal above strips abbreviation periods first.
        builder.setCharAt(3, builder[3].toUpperCase())
        return builder
    }

    fun getFormattedDate(position: Int): CharSequence? {
        val res = fullFormat.format(tabs[position]).replace(".","")
        val builder = StringBuilder(res)
        builder.setCharAt(3, builder[3].toUpperCase())
        return builder
    }

    override fun getCount(): Int {
        return tabs.size
    }

    // Starts GUIDE_SHIFT days before today, then one tab per following day
    private fun getAllTabs(): List<Date> {
        val tabsTemp = emptyList<Date>().toMutableList()
        val calendar = GregorianCalendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -GUIDE_SHIFT)

        tabsTemp.add(calendar.time)

        // 38 more days after the first entry give 39 tabs, from today-7 through today+31.
        for (i in 1..38) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            tabsTemp.add(calendar.time)
        }
        return tabsTemp
    }
}
