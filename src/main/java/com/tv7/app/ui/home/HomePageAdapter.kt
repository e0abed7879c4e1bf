/*
 * Supplies the four home pages and their tab titles to a ViewPager. getCount comes from the title
 * list, positions 0 to 2 build VideoFragments from server URLs, and every later position gets a
 * VodFragment.
 */
package com.tv7.app.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.tv7.app.R
import com.tv7.app.browser.VideoFragment
import com.tv7.app.ui.HomeActivity
import com.tv7.app.ui.archive.VodFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only the visible page is resumed, and the others stay started.
 */
class HomePageAdapter(activity: HomeActivity, fm: FragmentManager) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var activity: HomeActivity = activity;
    private val data: MutableList<String> = getTabTitles();
    /**
     * Fixed at adapter creation as year-month-day with hyphens, and used only by the recommended
     * page.
     */
    private var strDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date());

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Each URL is the SITE_PATH resource plus an endpoint. Recommended is keyed by date,
            // and the other two by the VOD resource.
            0 -> VideoFragment.newInstance(activity.getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_recommended?date=" + strDate)
            1 -> VideoFragment.newInstance(activity.getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_proposed?vod=" + activity.getString(R.string.VOD))
            2 -> VideoFragment.newInstance(activity.getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_most_viewed?vod=" + activity.getString(R.string.VOD))
            else -> {
                VodFragment()
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size;
    }


    /**
     * The title order must match the getItem branches, so the fourth title pairs with VodFragment.
     */
    private fun getTabTitles(): MutableList<String>{
        val list = mutableListOf<String>()

        list.add(activity.getString(R.string.RECOMMENDED))
        list.add(activity.getString(R.string.NEWEST))
        list.add(activity.getString(R.string.MOST_VIEWED))
        list.add(activity.getString(R.string.categories))

        return list
    }

}
