/*
 * Loads one group's details by id through the presenter and builds the screen from the result.
 * onCreate reads group_id and group_type from the intent extras. onResume asks the presenter for
 * the details. refreshUIData stores the response in the shared `group` field and calls
 * initializeViews, which wires the header, the join, menu and share buttons, and rebuilds the
 * tabbed pager through initializeTabs and setupViewPager. Most handlers force-unwrap `group` and
 * its fields, so they must only run after refreshUIData has delivered a response.
 */
package com.lorvatro.eatraf.ui.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.PopupMenu
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.GroupDetailsResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.GroupDetailsPresenter
import com.lorvatro.eatraf.ui.fragments.GroupMemebersFragment
import com.lorvatro.eatraf.ui.fragments.GroupQuestionsFragment
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.GroupDetailsView
import kotlinx.android.synthetic.main.activity_group_details.*

class GroupDetailsActivity : BaseActivity<GroupDetailsPresenter>(), GroupDetailsView,
        PopupMenu.OnMenuItemClickListener {

    override fun instantiatePresenter(): GroupDetailsPresenter = GroupDetailsPresenter(this)
    // Read from the "group_id" extra. It stays null when the intent has no extras, and then the
    // `!!` in onResume throws.
    var groupId: Long? = null
    // Null until refreshUIData assigns the presenter's response; replaced whole on every refresh.
    var group: GroupDetailsResponse.Results? = null
    var groupType: String? = null

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_group_details)
        // Bundle.getLong returns 0L when the key is absent but other extras exist, so a missing id
        // reaches the presenter as 0 rather than null.
        groupId = intent?.extras?.getLong("group_id")
        groupType = intent?.extras?.getString("group_type")

    }

    override fun onResume() {
        super.onResume()
        Log.e("onResume", "GroupDetailsActivity")
        // Details are fetched on every resume, so the screen reloads after returning from the
        // settings or requests screens. The menu button stays hidden until refreshUIData shows it,
        // because its handler reads `group`.
        presenter.groupDetails(groupId!!)
        menuBtn.visibility = View.GONE
        backBtn.setOnClickListener {
            Log.e("backBtn", "backBtn")
            finish()
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.e("TAB_SELECTED:", "${tab.position} - ${tab.text}")
                // Colors the selected tab's text blue at position 0 and orange at position 1; any
                // other position leaves the colors unchanged. When only the members tab exists, it
                // sits at position 0 and gets blue.
                when (tab.position) {
                    0 -> {
                        tabLayout.setTabTextColors(resources.getColor(R.color.gray_light_2), resources.getColor(R.color.blue))
                    }
                    1 -> {
                        tabLayout.setTabTextColors(resources.getColor(R.color.gray_light_2), resources.getColor(R.color.orange))
                    }
                }
            }

        })
    }

    // Runs after each refreshUIData. It requires `group` and its name to be non-null, or the `!!`
    // on the title throws.
    private fun initializeViews() {
        val title = group?.group?.name
        titleTV.text = title!!
        val img = group?.group?.image
        // The image is loaded only for a non-null, non-empty URL; otherwise the ImageView keeps
        // whatever it already shows.
        if (!img.isNullOrEmpty()) {
            val imgURL = group?.group?.image.toString()
            Glide.with(this).load(imgURL).into(findViewById<ImageView>(R.id.img))
        }

        joinGroupBtn.setOnClickListener {
            val userrequest = group?.userrequest
            // A join request is sent only when userrequest is exactly 0; for example, with 1
            // (pending) or null the tap does nothing. The button switches to pending and is
            // disabled at once, without waiting for the presenter's result.
            if (userrequest != null && userrequest == 0) {
                presenter.handleJoinGroup(groupId!!)
                joinGroupBtn.text = resources.getString(R.string.request_pending)
                joinGroupBtn.isEnabled = false
            }
        }
        menuBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Acts on ACTION_DOWN only, so one touch opens one menu. A non-member gets no
                // menu. A member who is userisadmin gets the admin menu. Otherwise a group
                // membership of "admin" selects member_menu2, and any other value selects the
                // plain member menu.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    println("menuBtn")
                    if (group?.isuseringroup!!) {
                        if (group?.userisadmin!!) {
                            showPopupMenu(R.menu.group_details_admin_menu)
                        } else {
                            if (group?.group?.membership!! == "admin") {

                                showPopupMenu(R.menu.group_details_member_menu2)
                                Log.e("membership: ", "admin")
                            } else {
                                showPopupMenu(R.menu.group_details_member_menu)
                                Log.e("membership: ", "not admin")
                            }
                        }
                    }
                }
                // Passes the event on to the view's own onTouchEvent so normal press handling
                // still runs; with a null view the event counts as consumed.
                return v?.onTouchEvent(event) ?: true
            }
        })

        shareBtn.setOnTouchListener { v, event ->

            if (event?.action == MotionEvent.ACTION_DOWN) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The shared text is the group's facebook field, which may be null.
                val content = group?.group?.facebook
                sendIntent.putExtra(Intent.EXTRA_TEXT, content)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share_with)))

            }

            v?.onTouchEvent(event) ?: true
        }

        initializeTabs()
    }

    private fun showPopupMenu(menu: Int) {
        val popup = PopupMenu(this, menuBtn, Gravity.START, 0, R.style.MyPopupMenu)
        popup.menuInflater?.inflate(menu, popup.menu)
        popup.setOnMenuItemClickListener(this)
        // Assumes the inflated menu has at least one item. Only when that first item is the
        // favorite entry is its title replaced with a red-colored copy of the string.
        val favoriteItem = popup.menu.getItem(0)
        if (favoriteItem.itemId == R.id.addFavoriteItem) {
            val s = SpannableString(resources.getString(R.string.add_favorite))
            s.setSpan(ForegroundColorSpan(Color.RED), 0, s.length, 0)
            favoriteItem.title = s
        }
        // force the popup to show item icons through its hidden helper
        try {
            // The private field and method are looked up by name. If either lookup fails, the
            // exception is only printed and the finally block still shows the popup, just without
            // forced icons.
            val mPopup = PopupMenu::class.java.getDeclaredField("mPopup")
            mPopup.isAccessible = true
            val popupM = mPopup.get(popup)
            popupM.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java).invoke(popupM, true)


        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            popup.show()
        }
    }

    // Returns true for each id handled here and false for any other item, leaving it to other
    // handlers.
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.addFavoriteItem -> {
                presenter.handleGroupFavoriteService(groupId!!)
                return true
            }
            R.id.groupSettingsItem -> {
                val i = Intent(this, CreateNewGroupActivity::class.java)
                i.putExtra("operation_type", "edit")
                // Opens the create-group screen in edit mode, with the current group object
                // attached whole as an extra.
                i.putExtra("group", group)
                startActivity(i)
                return true
            }
            R.id.joinRequestsItem -> {
                val i = Intent(this, GroupRequestsActivity::class.java)
                i.putExtra("group_id", groupId!!)
                startActivity(i)
                return true
            }
            R.id.reportGroupItem -> {
                showReportDialog()
                return true
            }
            R.id.exitGroupItem -> {
                handleExitGroup()
                return true
            }

            else -> return false
        }
    }

    private fun handleExitGroup() {
        // The positive button sends the leave request and finishes this screen at once, without
        // waiting for the presenter's result. The negative button only cancels the dialog.
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.exit_group))
                .setMessage(resources.getString(R.string.leave_group_msg))
                .setPositiveButton(resources.getString(R.string.yes), { dialog, id ->

                    presenter.handleLeaveGroup(groupId!!)
                    finish()
                })
                .setNegativeButton(resources.getString(R.string.no), { dialog, id -> dialog.cancel() })
                .show()

        // Applied after show(), once the dialog's window exists, so the dialog wraps its content.
        alertDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun showReportDialog() {
        val d = Dialog(this)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setCancelable(true)
        d.setContentView(R.layout.report_dialog)

        d.findViewById<Button>(R.id.closeBtn).setOnClickListener {
            d.dismiss()
        }

        d.findViewById<Button>(R.id.sendBtn).setOnClickListener {
            val msg = d.findViewById<EditText>(R.id.msgTV).text.toString()

            // Only an empty message is rejected. Whitespace such as "  " has length 2 and is sent
            // as a report of type "group".
            if (msg.length > 0) {
                presenter.handleReport(groupId!!, "group", msg)
                d.dismiss()
            } else {
                Util.showMsgDialog(this@GroupDetailsActivity, resources.getString(R.string.empty_field))
            }
        }

        d.show()
        // Widens the dialog to the full screen width after it is shown; its height wraps the
        // content.
        d?.window?.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    // Walks TabLayout's internal view tree, first child as the tab strip and then each tab view's
    // children, and sets the Cairo font on every TextView it finds. It depends on that hierarchy
    // and must run after the tabs exist.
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

        // Called on every refresh, so the old tabs are removed before the pager and tabs are
        // rebuilt from the new response.
        tabLayout.removeAllTabs()

        setupViewPager(viewpager)
        tabLayout.setupWithViewPager(viewpager)
        // after the tabs are made again, so that the new ones get the font
        changeTabsFont()



        // Gives each tab view 10 raw pixels of margin on the left and right, then requests a
        // layout so the margins take effect.
        val childCount = tabLayout.tabCount
        for (i in 0 until childCount) {

            val tab = ((tabLayout.getChildAt(0) as ViewGroup).getChildAt(i))

            (tab.layoutParams as ViewGroup.MarginLayoutParams).setMargins(10, 0, 10, 0)
            tab.requestLayout()
        }

        // A non-member of a private group gets the members page alone: the last tab is always the
        // members one.
        val t1 = tabLayout.getTabAt(0)!!
        // With a single tab, getTabAt(0) and the last tab are the same tab, so the members icon
        // set next overwrites this chat icon.
        t1.icon = resources.getDrawable(R.drawable.chat_icon_selector)

        val t2 = tabLayout.getTabAt(tabLayout.tabCount - 1)!!
        t2.icon = resources.getDrawable(R.drawable.members_icon_selector)

    }

    // Both fragments receive the same Bundle, filled from `group`; each `!!` throws if that field
    // is null. Page order follows the addFragment calls: the questions page for members or for any
    // public group, then the members page always last.
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        val bundle = Bundle()
        bundle.clear()

        Log.e("myTurn - activity", "${group?.myturn!!}")
        bundle.putInt("my_turn",group?.myturn!!)
        bundle.putLong("group_id", groupId!!)
        bundle.putBoolean("member", group?.isuseringroup!!)
        bundle.putInt("user_request", group?.userrequest!!)
        bundle.putBoolean("userisadmin", group?.userisadmin!!)
        bundle.putString("membership", group?.group?.membership!!)
        val questions = GroupQuestionsFragment()
        questions.arguments = bundle
        val members = GroupMemebersFragment()
        members.arguments = bundle
        Log.e("isuseringroup, ", "${group?.isuseringroup!!}")
        if (group?.isuseringroup!!) { // user is group member
            // The tab title joins the localized label with the count, for example "Questions
            // (12)".
            adapter.addFragment(questions, "${resources.getString(R.string.questions)} (${group!!.group!!.quetions_count})")
        } else { // user is not group member
            Log.e("userrequest, ", "${group?.userrequest} - ${group?.group?.type}")

            if (group?.group?.type == "public") {
                adapter.addFragment(questions, "${resources.getString(R.string.questions)} (${group!!.group!!.quetions_count})")
            }
            // Non-members always see the join button. Userrequest 0 gives an orange join label and
            // 1 a green pending label; any other value keeps the button's current text and color.
            joinGroupBtn.visibility = View.VISIBLE
            if (group?.userrequest == 0) {
                joinGroupBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
                joinGroupBtn.text = resources.getString(R.string.join_group)

            } else if (group?.userrequest == 1) {
                joinGroupBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                joinGroupBtn.text = resources.getString(R.string.request_pending)
            }
        }
        adapter.addFragment(members, "${resources.getString(R.string.members)} (${group!!.group!!.users_count}) ")
        // Installing a new adapter discards the previous pages, and setupWithViewPager then
        // rebuilds the tabs from this adapter's titles.
        viewPager.adapter = adapter
    }

    override fun addMembersDirectSuccess() {
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showJoinButton() {
        joinGroupBtn.visibility = View.VISIBLE
    }

    override fun hideJoinButton() {
        joinGroupBtn.visibility = View.GONE
    }

    override fun showMembersList(response: List<User>) {
    }

    override fun showRequestsList(response: List<User>) {
    }

    override fun refreshUIData(response: GroupDetailsResponse.Results) {
        progressBar.visibility = View.GONE
        // `group` must be assigned before initializeViews runs, because every view setup step
        // reads it.
        group = response
        menuBtn.visibility = View.VISIBLE
        initializeViews()
    }

    // Holds two parallel lists, fragments and titles, indexed by page position. addFragment keeps
    // them the same length.
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        /**
         * Returning POSITION_NONE makes the pager treat every page as changed whenever the data
         * set changes, so it recreates the pages instead of reusing them.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * The call order decides the tab order, since getItem and getPageTitle index both lists by
         * position.
         */
        fun addFragment(fragment: Fragment, title: String) {

            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}
