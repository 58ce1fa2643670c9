/*
 * Runs the home screen: three tabbed group lists in a ViewPager, a navigation drawer, a search
 * dialog and a notification badge. onCreate registers with EventBus and builds the views. The
 * badge is redrawn from the saved "notification_count" value on resume, on post-resume and
 * whenever a NotificationsCountEventBus event arrives. The presenter reports sign-out through
 * signOutSuccess, which clears local and social login state and restarts at Splash2Activity. The
 * drawer is also published through a static companion field, which is set during setup and cleared
 * in onDestroy.
 */
package com.lorvatro.eatraf.ui.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.TextView

import com.facebook.login.LoginManager
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.presenter.HomePresenter
import com.lorvatro.eatraf.ui.adapters.NavigationDrawerAdapter
import com.lorvatro.eatraf.ui.fragments.FavoriteGroupsFragment
import com.lorvatro.eatraf.ui.fragments.MyGroupsFragment
import com.lorvatro.eatraf.ui.fragments.PublicGroupsFragment
import com.lorvatro.eatraf.utils.NotificationsCountEventBus
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.HomeView
import com.twitter.sdk.android.core.TwitterCore

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.dialog_search.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity<HomePresenter>(), HomeView {
    /**
     * These lateinit fields are assigned only in setupNavigationDrawer; onPostCreate and
     * onConfigurationChanged read mDrawerToggle, so onCreate must run setup first or they throw.
     */
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mDrawerToggle: ActionBarDrawerToggle
    private lateinit var navList: ListView

    override fun instantiatePresenter(): HomePresenter {
        return HomePresenter(this)
    }

    /**
     * Unregistering from EventBus here stops count events from being delivered to a destroyed
     * screen whose views are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        EventBus.getDefault().unregister(this)
        // the static field would keep this screen's views alive
        drawerLayout = null
    }

    override fun onResume() {
        super.onResume()
        refreshNotificNumber()
    }

    /**
     * Order matters: changeTabsFont runs after initializeTabs because the tab views it walks exist
     * only once tabLayout is bound to the pager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        Log.e("USER_ID: ", SharedPreferenceHelper.getUserData(this)?.id.toString() + " - " + SharedPreferenceHelper.getUserData(this)?.id.toString())
        Util.changeLang(this)
        setContentView(R.layout.activity_home)
        searchBtn.setOnClickListener {
            showSearchDialog()
        }
        notificationBtn.setOnClickListener {
            // The badge is hidden on tap only; refreshNotificNumber on return shows it again if
            // the stored count is still non-zero.
            notificationCount.visibility = View.GONE
            startActivity(Intent(this, NotificationsActivity::class.java))
        }
        initializeTabs()
        changeTabsFont()
        setupNavigationDrawer()
        val intentFilter = IntentFilter("unique_name")
        Log.e("Filter", intentFilter.toString())
    }

    private fun showSearchDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_search)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.backBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.dialogSearchBtn.setOnClickListener {
            // Any non-empty text passes, including whitespace, so " " (length 1) opens
            // SearchActivity; empty text instead puts an error on the field and keeps the dialog
            // open.
            if (dialog.searchET.text != null && dialog.searchET.text.length != 0) {
                val intent = Intent(this, SearchActivity::class.java)
                intent.putExtra("search_value", dialog.searchET.text.toString())
                dialog.dismiss()
                startActivity(intent)
            } else {
                dialog.searchET.error = resources.getString(R.string.empty_field)
            }
        }
        dialog.show()
        // The full-screen size is set after show(), once the dialog's window has been laid out.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    /**
     * The tab layout's first child is the strip holding one view per tab; each TextView found one
     * level inside a tab gets the Cairo font from assets.
     */
    private fun changeTabsFont() {
        val vg = tabLayout.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.setTypeface(Typeface.createFromAsset(assets, "fonts/Cairo-Regular.ttf"), Typeface.NORMAL)
                }
            }
        }
    }

    fun initializeTabs() {
        setupViewPager(viewpager)
        tabLayout.setupWithViewPager(viewpager)
    }

    /**
     * Tab positions follow insertion order: 0 is my groups, 1 is public groups and 2 is favorites.
     * Only the public tab gets an "operation_type" argument.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(MyGroupsFragment(), getString(R.string.my_groups))
        adapter.addFragment(PublicGroupsFragment().apply {
            arguments = Bundle().apply { putString("operation_type", "public_groups") }
        }, getString(R.string.public_groups))
        adapter.addFragment(FavoriteGroupsFragment(), getString(R.string.favorite_groups))
        viewPager.adapter = adapter
    }

    /**
     * Setup navigation drawer
     */
    private fun setupNavigationDrawer() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navList = findViewById<ListView>(R.id.navList)
        // enable ActionBar app icon to behave as action to toggle nav drawer
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon
        mDrawerToggle = ActionBarDrawerToggle(
                this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                toolbar, /* nav drawer icon to replace 'Up' caret */
                R.string.app_name, /* "open drawer" description */
                R.string.app_name /* "close drawer" description */)
        mDrawerToggle.isDrawerIndicatorEnabled = true
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        // set a custom adapter
        navList.adapter = NavigationDrawerAdapter(this, mDrawerLayout, presenter)
        // Exposes the drawer through the companion field so code outside this activity can reach
        // it while this screen is alive.
        drawerLayout = mDrawerLayout
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncing after onCreate's state restore makes the toolbar indicator match whether the
        // drawer is open or closed.
        mDrawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDrawerToggle.onConfigurationChanged(newConfig)
    }

    companion object {
        /**
         * Null before setup and after onDestroy, so every reader must handle null.
         */
        @SuppressLint("StaticFieldLeak")
        var drawerLayout: DrawerLayout? = null
    }

    /**
     * Adapter for the viewpager using FragmentStatePagerAdapter
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        /**
         * Fragments and titles are parallel lists kept aligned by addFragment, so getItem(1) and
         * getPageTitle(1) describe the same tab.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Returning POSITION_NONE makes the pager treat every page as removed on
         * notifyDataSetChanged, so each one is rebuilt through getItem.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Hands back the stored instance, which the state adapter calls only when it needs to
         * create that page.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    /**
     * Delivered on the main thread, so the badge views can be touched directly from the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun NotificationNumberUpdated(obj: NotificationsCountEventBus) {
        refreshNotificNumber()
        Log.e("NotificationNumUpdated", "" + notificationCount + "!!")
    }

    fun refreshNotificNumber() {
        // The count is kept as a string: "3" shows a badge reading 3, while "0", "", or a missing
        // value hide it.
        val notific_count = SharedPreferenceHelper.getSavedValue(this, "notification_count")
        Log.e("refreshNotificNumber:", notific_count.toString())
        if (notific_count != "0" && !notific_count.isNullOrEmpty()) {
            notificationCount.text = notific_count.toString()
            notificationCount.visibility = View.VISIBLE
        } else {
            notificationCount.visibility = View.GONE
        }
    }

    /**
     * The badge is refreshed here as well as in onResume.
     */
    override fun onPostResume() {
        super.onPostResume()
        Log.e("onPostResume: ", "onPostResume")
        refreshNotificNumber()
    }

    /**
     * Only a status with succeed == 1 signs out; any other value leaves the user logged in with no
     * feedback.
     */
    override fun signOutSuccess(response: StatusResponse) {
        if (response.status.succeed == 1) {
            SharedPreferenceHelper.deleteUserData(this)
            // Saving "" makes refreshNotificNumber hide the badge for the next user.
            SharedPreferenceHelper.saveValue(this, "notification_count", "")
            val loginType = SharedPreferenceHelper.getSavedValue(this, "register_login_type")
            Log.e("loginType:", loginType.toString())
            // The saved login type picks which SDK session to end: Facebook logs out through
            // LoginManager, Twitter clears its active session, and any other type needs neither.
            if (loginType == "facebook") {
                LoginManager.getInstance().logOut()
            } else if (loginType == "twitter") {
                val twitter = TwitterCore.getInstance()
                twitter.sessionManager.clearActiveSession()
            }
            val intent = Intent(this, Splash2Activity::class.java)
            // Calling finish() before starting the splash screen keeps this screen out of the back
            // stack after sign-out.
            finish()
            startActivity(intent)
        }
    }
}
