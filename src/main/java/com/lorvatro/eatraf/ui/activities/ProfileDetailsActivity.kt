/*
 * Shows a member's profile that the presenter fetches by the member_id extra, with a tab pager
 * below it. The presenter answers through profileFetched, which stores the user and fills the
 * header views. The pager always holds a groups fragment. Questions and answers fragments are
 * added only when operation_type is "my_profile", and icons are set for exactly those tabs. Tab
 * labels arrive as TabsEventBus events on the main thread. The activity registers for them in
 * onCreate and unregisters in onDestroy.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.SplashPresenter
import com.lorvatro.eatraf.ui.fragments.ProfileAnswersFragment
import com.lorvatro.eatraf.ui.fragments.ProfileGroupsFragment
import com.lorvatro.eatraf.ui.fragments.ProfileQuestionsFragment
import com.lorvatro.eatraf.utils.TabsEventBus
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.SplashView
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_profile_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileDetailsActivity : BaseActivity<SplashPresenter>(), SplashView {

    /**
     * Stays null until profileFetched assigns it, and initializeData reads it only after that.
     */
    var user: User ? = null
    var userId: Long? = null
    override fun instantiatePresenter(): SplashPresenter {
        return SplashPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_profile_details)
        // Any non-null operation_type keeps the edit button visible, not only "my_profile".
        if (intent?.extras?.getString("operation_type") == null)
            editBtn.visibility = View.GONE

        // Registration happens before the tabs and their fragments are built, so title events the
        // fragments post can reach updateTabsTitles.
        EventBus.getDefault().register(this)
        // If extras exist but lack member_id, getLong returns 0 and that id is requested. If there
        // are no extras, the !! throws.
        userId = intent?.extras?.getLong("member_id")!!
        presenter.getProfile(userId!!)
        initializeTabs()
        // Must follow initializeTabs, because the tab views it walks exist only after
        // setupWithViewPager.
        changeTabsFont()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.e("TAB_SELECTED:","${tab.position} - ${tab.text}")
                // The unselected colour is always gray_light_1, and the selected colour depends on
                // the position: 0 green, 1 orange, 2 blue.
                when(tab.position){
                    0 -> {
                        tabLayout.setTabTextColors(resources.getColor(R.color.gray_light_1),
                                resources.getColor(R.color.green))
                    }
                    1 -> {
                        tabLayout.setTabTextColors(resources.getColor(R.color.gray_light_1),
                                resources.getColor(R.color.orange))
                    }
                    2->{
                        tabLayout.setTabTextColors(resources.getColor(R.color.gray_light_1),
                                resources.getColor(R.color.blue))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                Log.e("TAB_UN_SELECTED:","${tab.position} - ${tab.text}")
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.e("TAB_RE_SELECTED:","${tab.position} - ${tab.text}")
            }

        })

        // Opens SignUpActivity with operation_type "edit".
        editBtn.setOnClickListener {
            var intent = Intent(this, SignUpActivity::class.java)
            intent.putExtra("operation_type", "edit")
            startActivity(intent)
        }
        backBtn.setOnClickListener {
            finish()
        }

    }

    private fun initializeData() {
        // A null or empty image skips both loads. Otherwise the same URL loads circle-cropped into
        // profileImg and uncropped into bkgImg.
        if(!user?.image.isNullOrEmpty()) {
            Glide.with(this).load(user?.image!!).apply(RequestOptions.circleCropTransform()).into(profileImg)
            Glide.with(this).load(user?.image!!).into(bkgImg)
        }
        nameTV.text = user?.name
        emailTV.text = user?.job
        // Joins the age label, a space and the number, for example "Age" and 30 give "Age 30". A
        // null age throws at the !!.
        ageTV.text = "${resources.getString(R.string.age)} ${user?.age!!}"
        aboutTV.text = user?.about

    }

    private fun changeTabsFont() {

        // The TabLayout's first child is the strip holding one ViewGroup per tab. Every TextView
        // inside each tab gets the Cairo font, loaded from assets once per TextView.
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

    private fun initializeTabs() {
        setupViewPager(viewpager!!)
        tabLayout!!.setupWithViewPager(viewpager)
        for (i in 0 until tabLayout.tabCount) {
            val tab = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(i)
            val p = tab.layoutParams as ViewGroup.MarginLayoutParams
            // setMargins takes raw pixels, so this is 10px on each side, not 10dp.
            p.setMargins(10, 0, 10, 0)
            tab.requestLayout()
        }
        // Tab 0 always exists. Tabs 1 and 2 get icons only under the same "my_profile" check that
        // setupViewPager uses to add them, so the !! finds a tab.
        tabLayout.getTabAt(0)!!.icon = resources.getDrawable(R.drawable.group_icon_selector)
        if (intent?.extras?.getString("operation_type") == "my_profile") {
            var operationType = intent?.extras?.getString("operation_type")!!
            tabLayout.getTabAt(1)!!.icon = resources.getDrawable(R.drawable.info_icon_selector)
            tabLayout.getTabAt(2)!!.icon = resources.getDrawable(R.drawable.chat_icon_selector)
        }

    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        // set Fragment class Arguments
        val fragmentBundle = Bundle()
        // Each fragment reads the same member_id; questions and answers also get the operation_type
        // that names the tab count they post.
        fragmentBundle.putLong("member_id", userId!!)
        val groupsFrag = ProfileGroupsFragment()
        val questionsFrag = ProfileQuestionsFragment()
        val answersFrag = ProfileAnswersFragment()
        groupsFrag.arguments = fragmentBundle
        // The Bundle copy gives each fragment its own arguments. Only questions and answers get
        // operation_type, and groups keeps the shared bundle with member_id alone.
        questionsFrag.arguments = Bundle(fragmentBundle).apply { putString("operation_type", "questions") }
        answersFrag.arguments = Bundle(fragmentBundle).apply { putString("operation_type", "answers") }

        adapter.addFragment(groupsFrag,"")
        // With "my_profile" the pager has three pages; otherwise it has only the groups page.
        if (intent?.extras?.getString("operation_type") != null) {
            var operationType = intent?.extras?.getString("operation_type")!!
            if (operationType == "my_profile") {
                adapter.addFragment(questionsFrag,"")
                adapter.addFragment(answersFrag,"")
            }
        }
        viewPager.adapter = adapter
    }

    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE makes the pager drop and recreate every page whenever
            // notifyDataSetChanged is called.
            return FragmentStatePagerAdapter.POSITION_NONE
        }

        /**
         * The two lists stay parallel, so index i in both is page i. All titles added here are
         * empty, which leaves the labels to updateTabsTitles.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTabsTitles(obj: TabsEventBus) {
        Log.e("ProfileDetails EB", "${obj.tab1Title} - ${obj.tab2Title}")
        // A null or empty title leaves the current label. tab1Title goes to the questions tab (1)
        // and tab2Title to the answers tab (2); a missing tab is ignored.
        if (!obj.tab1Title.isNullOrEmpty())
            tabLayout.getTabAt(1)?.text = obj.tab1Title
        if (!obj.tab2Title.isNullOrEmpty())
            tabLayout.getTabAt(2)?.text = obj.tab2Title
    }

    override fun updateUI(response: NotificationsResponse) {
        TODO("not implemented")
    }

    /**
     * Called by the presenter with the fetched profile; storing it first is required because
     * initializeData reads the user field.
     */
    override fun profileFetched(response: User) {
        Log.e("profileFetched", response.toString())
        this.user = response
        initializeData()
    }

}
