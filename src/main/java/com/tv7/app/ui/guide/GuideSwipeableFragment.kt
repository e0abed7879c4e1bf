/*
 * Hosts the swipeable guide: a ViewPager fed by GuideFragmentAdapter, a TabLayout mirroring its
 * pages, and an action bar title showing the selected day's full date. It opens on today's page
 * and offers a menu action to jump back there. One adapter instance serves both the pager and the
 * title updates, so both read the same tab list.
 */
package com.tv7.app.ui.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.tv7.app.R

class GuideSwipeableFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the guide menu never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_guide_swipeable, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // childFragmentManager makes the page fragments children of this fragment rather than of
        // the activity.
        val adapter = GuideFragmentAdapter(requireContext(), childFragmentManager)

        requireView().findViewById<ViewPager>(R.id.panel_view_pager).apply {
            this.adapter = adapter
        }

        // Comes after the pager has its adapter; tab labels are taken from getPageTitle.
        requireView().findViewById<TabLayout>(R.id.panel_tabs).setupWithViewPager(
            requireView().findViewById<ViewPager>(R.id.panel_view_pager)
        )

        // Position GUIDE_SHIFT is today because the tab list starts that many days earlier.
        requireView().findViewById<ViewPager>(R.id.panel_view_pager).currentItem = GUIDE_SHIFT

        val appBarTitle = requireContext().getString(R.string.TV_GUIDE)
        val homeActivity = requireActivity() as AppCompatActivity
        homeActivity.supportActionBar?.apply {
            // Set directly because the page listener is added only after currentItem, so it is not
            // called for the initial page.
            title = "$appBarTitle   ${adapter.getFormattedDate(GUIDE_SHIFT)}"
        }

        requireView().findViewById<ViewPager>(R.id.panel_view_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    homeActivity.supportActionBar?.apply {
                        title = "$appBarTitle   ${adapter.getFormattedDate(position)}"
                    }
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.guide_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_today -> {
                // Selecting the tab also moves the pager, which fires onPageSelected and updates
                // the title.
                requireView().findViewById<TabLayout>(R.id.panel_tabs).getTabAt(GUIDE_SHIFT)?.select()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
