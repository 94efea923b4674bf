/*
 * Maps the two login-screen tabs to fragments and titles: id 0 gives LoginFragment and id 1 gives
 * RegistrationFragment, and any other id throws. Titles are read once from app string resources
 * when the factory is built. size() counts the title entries, so it reports 2, and because the ids
 * equal the positions, a pager can pass the same position to createFragment and getTitle.
 */
package com.DradeNor.activity.login.ui

import lorrevio.App

import android.util.SparseArray

import androidx.fragment.app.Fragment

import com.DradeNor.R

/**
 * Implementation of [Factory] for fragments
 */
internal class FragmentFactory : Factory<Fragment> {
    companion object {
        const val TAB_LOGIN_ID = 0
        const val TAB_REGISTRATION_ID = 1
    }

    private var mTitles: SparseArray<String> = createTitles()

    private fun createTitles(): SparseArray<String> {
        val titles = SparseArray<String>()
        titles.put(TAB_LOGIN_ID, App.getAppContext().getString(R.string.lbl_title_action_sign_in))
        titles.put(TAB_REGISTRATION_ID, App.getAppContext().getString(R.string.lbl_action_register))
        return titles
    }

    override fun getTitle(position: Int): CharSequence = mTitles[position]

    override fun size() = mTitles.size()

    override fun createFragment(id: Int): Fragment {
        return when (id) {
            TAB_LOGIN_ID -> LoginFragment()
            TAB_REGISTRATION_ID -> RegistrationFragment()
            else -> throw IllegalArgumentException("unknown fragment id: $id")
        }
    }
}
