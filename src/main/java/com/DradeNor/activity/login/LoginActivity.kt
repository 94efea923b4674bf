/*
 * Hosts the sign-in screens as tabs over a pager whose pages come from a fragment factory, and
 * acts as the view for an email-confirmation presenter. onCreate binds the views, then init links
 * pager and tabs in both directions and restores presenter state. The presenter is told of start,
 * stop and state saving, and calls back to show or hide the confirm-email dialog or to return to
 * the first tab. New intents either open the first page or go to the login fragment for email
 * validation.
 */
package com.DradeNor.activity.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.DradeNor.R
import com.DradeNor.activity.login.confirm.EmailConfirmationPresenter
import com.DradeNor.activity.login.confirm.EmailConfirmationPresenterImpl
import com.DradeNor.activity.login.confirm.EmailConfirmationView
import com.DradeNor.activity.login.ui.Factory
import com.DradeNor.activity.login.ui.FragmentFactory
import com.DradeNor.activity.login.ui.LoginFragment
import com.DradeNor.dialogs.DialogManager
import com.DradeNor.dialogs.OnActionClickListener
import com.DradeNor.utils.BitmapUtils
import com.DradeNor.utils.ScreenUtils
import com.DradeNor.view.ScrollableNestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class LoginActivity : AppCompatActivity(), EmailConfirmationView {

    private lateinit var viewPager: ViewPager

    private lateinit var tabLayout: TabLayout

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var buildVersion: TextView

    private lateinit var scrollView: ScrollableNestedScrollView

    @SuppressLint("SetTextI18n")
    private fun init(savedInstanceState: Bundle?) {
        confirmationPresenter = EmailConfirmationPresenterImpl(this)

        buildVersion.text = "v. 7.7.1 (3430)"

        val factory: FragmentFactory = FragmentFactory()
        val fragmentAdapter: SlidePagerAdapter = SlidePagerAdapter(supportFragmentManager, factory)
        viewPager.adapter = fragmentAdapter
        // Keeps the tab indicator in step with swipes; page 0 expands the app bar on phones, shows
        // the version label and scrolls to the top, while other pages collapse the bar on phones
        // and hide the label.
        viewPager.addOnPageChangeListener(object : TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (!ScreenUtils.isTablet(applicationContext)) {
                    appBarLayout.setExpanded(position == 0)
                }
                buildVersion.visibility = if (position == 0) View.VISIBLE else View.GONE
                if (position == 0) {
                    scrollView.scrollTo(0, 0)
                }
            }
        })

        // Tab taps move the pager; together with the listener above, tabs and pages stay in sync.
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        // One tab per factory page, titled by the adapter, so the tab count always equals the page
        // count.
        for (i in 0 until fragmentAdapter.count) {
            tabLayout.addTab(tabLayout.newTab().setText(fragmentAdapter.getPageTitle(i)))
        }

        // The presenter was created at the start of init, so the non-null assertion holds here.
        confirmationPresenter!!.onRestoreState(savedInstanceState)
    }

    override fun hideConfirmDialog() {
        DialogManager.hideConfirmEmailDialog(supportFragmentManager)
    }

    /**
     * Back steps to the previous tab, for example from tab 2 to tab 1; only on the first tab does
     * it close the activity.
     */
    override fun onBackPressed() {
        hideKeyboard()
        if (tabLayout.selectedTabPosition > 0) {
            tabLayout.getTabAt(tabLayout.selectedTabPosition - 1)?.select()
        } else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login_register)
        findViewById<ImageView>(R.id.header_background).setImageBitmap(
            BitmapUtils.getBitmap(
                resources, R.drawable._ic_top_image
            )
        )

        viewPager = findViewById(R.id.act_login_register_viewpager)
        tabLayout = findViewById(R.id.act_login_register_tab_layout)
        appBarLayout = findViewById(R.id.act_login_register_appbar)
        buildVersion = findViewById(R.id.act_login_register_tv_build_version)
        scrollView = findViewById(R.id.act_login_register_viewpager_scrollview)
        init(savedInstanceState)
    }

    override fun onNeedConfirmEmail(message: String, actionClickListener: OnActionClickListener) {
        DialogManager.showConfirmEmailDialog(supportFragmentManager, message, actionClickListener)
    }

    /**
     * The open-login action jumps to page 0; any other intent is offered to the login fragment for
     * email validation.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (ACTION_OPEN_LOGIN_TAB == intent.action) {
            onOpenLogin()
        } else {
            val fragments = supportFragmentManager.fragments
            // Only acts when the first fragment in the manager is a LoginFragment; otherwise the
            // intent is ignored.
            if (fragments.size > 0 && fragments[0] is LoginFragment) {
                (fragments[0] as LoginFragment).actionValidateEmail(intent)
            }
        }
    }

    override fun onOpenLogin() {
        viewPager.currentItem = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        confirmationPresenter?.onSaveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        confirmationPresenter?.onStart()
    }

    /**
     * The presenter is stopped before the activity's own onStop, the reverse of the order in
     * onStart.
     */
    override fun onStop() {
        confirmationPresenter?.onStop()
        super.onStop()
    }

    /**
     * Adapter that delegates page count, pages and titles to the factory;
     * FragmentStatePagerAdapter may destroy and later recreate pages, so createFragment can run
     * more than once for the same position.
     */
    class SlidePagerAdapter(fm: FragmentManager, val fragmentFactory: Factory<Fragment>) :
        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return fragmentFactory.size()
        }

        override fun getItem(position: Int): Fragment = fragmentFactory.createFragment(position)
        override fun getPageTitle(position: Int): CharSequence = fragmentFactory.getTitle(position)
    }

    /**
     * Set in init; null only before onCreate has finished, hence the safe calls in the lifecycle
     * callbacks.
     */
    private var confirmationPresenter: EmailConfirmationPresenter? = null

    companion object {
        const val ACTION_OPEN_LOGIN_TAB = "ACTION_OPEN_LOGIN_TAB"
    }

    /**
     * Hides the soft keyboard from the focused view and does nothing when no view has focus.
     */
    private fun hideKeyboard() {
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }
}
