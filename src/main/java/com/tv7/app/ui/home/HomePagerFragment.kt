/*
 * Builds the home tabs once the view exists by attaching a HomePageAdapter to the ViewPager and
 * linking the TabLayout to it, so the tab titles come from getPageTitle. currentTab and
 * setFirstTab look up the pager on each call, so they must run only while the view exists, or the
 * !! throws.
 */
package com.tv7.app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tv7.app.R
import com.tv7.app.ui.HomeActivity

class HomePagerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any host other than HomeActivity throws ClassCastException.
        val activity: HomeActivity = requireActivity() as HomeActivity
        // childFragmentManager ties the page fragments to this fragment's lifecycle.
        val adapter = HomePageAdapter(activity, childFragmentManager)

        // connect view pager & adapter
        val viewPager = this.view!!.findViewById<ViewPager>(R.id.home_pager)

        viewPager.adapter = adapter
        val tabs = this.view!!.findViewById<TabLayout>(R.id.home_tabs)

        tabs.setupWithViewPager(viewPager);
    }

    fun currentTab(): Int {
        val viewPager = view!!.findViewById<ViewPager>(R.id.home_pager)
        return viewPager.currentItem
    }

    fun setFirstTab() {
        val viewPager = view!!.findViewById<ViewPager>(R.id.home_pager)
        viewPager.currentItem = 0
    }

}
