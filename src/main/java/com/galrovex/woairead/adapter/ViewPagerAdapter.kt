/*
 * FragmentPagerAdapter calls getItem only the first time a position is shown and reuses that
 * fragment afterwards. The list order therefore fixes the page order.
 */
package com.galrovex.woairead.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages are the given fragment instances, in list order; pages left behind are detached, not
 * destroyed, so each fragment keeps its state.
 */
class ViewPagerAdapter(fm: FragmentManager, private val mFragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size
}
