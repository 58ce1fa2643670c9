/*
 * Runs a search screen with a groups tab and a members tab, each a fragment that reads the current
 * query from its arguments. The first query comes from the intent extra "search_value" and is put
 * into the text field before the text watcher is attached, so the explicit initializeTabs call in
 * onCreate is the only initial build. After that, every text change stores searchValue and calls
 * initializeTabs. That method gives both fragments a fresh Bundle, installs a new ViewPagerAdapter
 * and relinks the tab layout. The tab font is then applied again.
 */
package com.lorvatro.eatraf.ui.activities

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.TextView

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.ui.fragments.SearchGroupsFragment
import com.lorvatro.eatraf.ui.fragments.SearchMemebersFragment
import com.lorvatro.eatraf.utils.Util
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : AppCompatActivity() {


    // These two instances are reused on every rebuild, so each new adapter holds the same fragment
    // objects.
    val membersFragment = SearchMemebersFragment()
    val groupsFragment = SearchGroupsFragment()
    var searchValue: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        Util.changeLang(this)
        setContentView(R.layout.activity_search)


        // getString with a default gives "" when the key is absent; the !! only fails when the
        // intent or its extras are null.
        searchValue = intent?.extras?.getString("search_value", "")!!
        searchET.setText(searchValue);
        initializeTabs()


        changeTabsFont()

        backBtn.setOnClickListener {
            finish()
        }


        clearBtn.setOnClickListener {

            // Clearing the text fires afterTextChanged, which rebuilds the tabs with an empty
            // query.
            searchET.setText("");
        }

        searchET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {

                searchValue = text.toString()
                initializeTabs()


            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })


    }

    // The first child of tabLayout is the strip of tab views. Every TextView inside each tab view
    // gets the Cairo font, and a Typeface is loaded from assets for each TextView.
    private fun changeTabsFont() {

        val vg = tabLayout.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.setTypeface(
                        Typeface.createFromAsset(assets, "fonts/Cairo-Regular.ttf"),
                        Typeface.NORMAL
                    )
                }
            }
        }
    }


    fun initializeTabs() {

        setupViewPager(viewpager!!)
        tabLayout!!.setupWithViewPager(viewpager)
        // the tabs were made again, so they get the font again
        changeTabsFont()
    }

    private fun setupViewPager(viewPager: ViewPager) {

        // One Bundle is shared by both fragments, so both see the same search_value.
        val bundle = Bundle()
        bundle.putString("search_value", searchValue)
        membersFragment.arguments = bundle
        groupsFragment.arguments = bundle

        val adapter = ViewPagerAdapter(supportFragmentManager)
        // The order of adding sets the positions: groups is at 0 and members is at 1.
        adapter.addFragment(groupsFragment, getString(R.string.groups))
        adapter.addFragment(membersFragment, getString(R.string.members))
        viewPager.adapter = adapter


    }

    inner class ViewPagerAdapter : FragmentStatePagerAdapter {
        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE makes the pager treat every page as changed when it refreshes, so it
            // recreates the pages rather than keeping the old ones.
            return PagerAdapter.POSITION_NONE
        }

        private val mFragmentList = ArrayList<Fragment>()
        /**
         * Kept parallel to mFragmentList: the title at index i belongs to the fragment at index i.
         */
        private val mFragmentTitleList = ArrayList<String>()

        constructor(manager: FragmentManager) : super(manager) {}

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

        /**
         * This looks up the position in the titles list that addFragment keeps in step with the
         * fragments.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }


}
