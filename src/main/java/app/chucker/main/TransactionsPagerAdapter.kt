/*
 * Backs a two-page pager, with network transactions at position 0 and errors at 1. Titles are read
 * through a weak context reference.
 */
package app.chucker.main

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.chuckerteam.chucker.internal.ui.throwable.ThrowableListFragment
import com.chuckerteam.chucker.internal.ui.transaction.TransactionListFragment
import com.zalrolix.fpuk.R

import java.lang.ref.WeakReference

/**
 * The behavior value 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is
 * resumed.
 */
class TransactionsPagerAdapter(context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, 1) {

    /**
     * Weak, so the adapter does not keep the context alive; once it is collected, getPageTitle
     * returns null.
     */
    val contextRef = WeakReference(context)

    /**
     * Every position other than 0 maps to the errors list, and getCount keeps positions at 0 and
     * 1.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> TransactionListFragment()
        else -> ThrowableListFragment()

    }

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence? = contextRef.get()?.let {
        when (position) {
            0 -> it.getString(R.string.chucker_tab_network)
            else -> it.getString(R.string.chucker_tab_errors)
        }
    }
}
