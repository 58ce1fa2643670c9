/*
 * Drives the group screens under Robolectric, one scenario per test. Each test first sets up
 * members and groups over HTTP on the shared test backend, then signs one member in through the
 * app's prefs. It starts an activity and works it with clicks, touches, typed text and popup menu
 * choices. The app's requests finish off the main thread, so every check that depends on them goes
 * through waitUntil, which idles the main looper until the condition holds. Outcomes are then read
 * back from the backend through small query helpers, not only from the screens. Names carry a
 * per-instance tag so that searches and lists match only this test's data.
 */
package com.lorvatro.eatraf

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.lorvatro.eatraf.ui.activities.*
import com.google.gson.Gson
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.ui.adapters.FavoriteGroupsAdapter
import com.lorvatro.eatraf.ui.fragments.*
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/** Group jobs from their screens: home tabs, create and edit, details, join requests, members, search. */
@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {
    /**
     * A getter, so each use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own tag; for example, a
     * nanoTime of 1000000 becomes "lfls" in base 36.
     */
    private val tag = System.nanoTime().toString(36)

    /**
     * Returns the new group's id. The owner creates the group with the tag appended to its name,
     * and the defaults are a public group, admin membership and 10 for times.
     */
    private fun newGroup(owner: Member, name: String, type: String = "public", membership: String = "admin", times: Int = 10,
                         vararg members: Member): Long {
        // Members become indexed form fields; two members give "users[0]" and "users[1]", each
        // paired with that member's id.
        val users = members.mapIndexed { i, m -> "users[$i]" to m.id }.toTypedArray()
        return call(owner.token, "group/create", "name" to "$name $tag", "type" to type, "membership" to membership,
            "times" to times, "about" to "about $name", *users).result().getAsJsonObject("group").get("id").asLong
    }

    /**
     * The GET groups/{g} result as member a sees it; tests read "group", "userrequest" and
     * "isuseringroup" from it.
     */
    private fun groupSeenBy(a: Member, g: Long) = call(a.token, "groups/$g", get = true).result()
    /**
     * Joins the named fields of the group with "|", so one assertEquals checks several; for
     * example, name and times give "club <tag>|30".
     */
    private fun fields(a: Member, g: Long, vararg f: String) =
        groupSeenBy(a, g).getAsJsonObject("group").let { o -> f.joinToString("|") { o.get(it).asString } }
    /**
     * Maps user id to pivot role over pages 1 and 2 of group/users only; toMap keeps insertion
     * order, so keys.toList() compares members in the order the backend lists them.
     */
    private fun memberRoles(a: Member, g: Long) = (1..2).flatMap { p ->
        call(a.token, "group/users", "groupid" to g, "page" to p, get = true).result().getAsJsonObject("users").getAsJsonArray("data")
            .map { it.asJsonObject.get("id").asLong to it.asJsonObject.getAsJsonObject("pivot").get("role").asString }
    }.toMap()
    /**
     * The group ids on the first page of a's favourites.
     */
    private fun favourites(a: Member) = call(a.token, "favourites", "page" to 1, get = true).result().getAsJsonObject("groups")
        .getAsJsonArray("data").map { it.asJsonObject.get("groupid").asLong }
    /**
     * How many join requests the backend holds for g, asked as a.
     */
    private fun requests(a: Member, g: Long) = call(a.token, "group/requests", "groupid" to g).result().getAsJsonArray("users").size()

    private fun string(id: Int) = app.getString(id)
    /**
     * Sends one MotionEvent per action, in order, at (0,0). DOWN then CANCEL is a gesture that
     * never completes, while DOWN then UP is a tap.
     */
    private fun press(v: View, vararg actions: Int) = actions.forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
    /**
     * A lone ACTION_DOWN, for views the tests expect to act on the down event without a click.
     */
    private fun touch(v: View) = press(v, MotionEvent.ACTION_DOWN)
    private fun Activity.touch(id: Int) = touch(findViewById<View>(id))
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Switches the ViewPager's page directly rather than tapping the tab.
     */
    private fun Activity.tab(i: Int) { findViewById<ViewPager>(R.id.viewpager).currentItem = i }
    private fun Activity.tabTitles() =
        findViewById<TabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * Clicks the positive button of the newest AlertDialog, so call it only after the step that
     * opens the confirmation.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Returns 0 while no adapter is set, so waitUntil can poll before the list is ready.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Takes the first attached fragment of type T. It throws if there is none or its view is not
     * yet created, so call it after the activity or tab has set the fragment up.
     */
    private inline fun <reified T : android.support.v4.app.Fragment> FragmentActivity.list() =
        supportFragmentManager.fragments.filterIsInstance<T>().first().view!!.findViewById<RecyclerView>(R.id.recyclerView)

    /** Row [i] as the list's own adapter creates and binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun row(rv: RecyclerView, i: Int): View {
        // The view comes from a fresh holder bound to position i, not from the row on screen;
        // clicks on it reach the adapter's data and listeners.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }
    /**
     * Binds each row and reads groupName, falling back to nameTV when a row has none, so the same
     * helper serves group lists and member lists.
     */
    private fun names(rv: RecyclerView) = (0 until count(rv)).map {
        row(rv, it).let { r -> (r.findViewById<TextView>(R.id.groupName) ?: r.findViewById(R.id.nameTV)).text.toString() }
    }

    /** Lays the list out and scrolls to its end, so that its scroll listener runs; waits for [rows] rows. */
    private fun scrollForMore(rv: RecyclerView, rows: Int) {
        // Under Robolectric the list has no size until it is measured and laid out; at 300 by 300,
        // a scroll of 100000 px reaches its end.
        val spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 300, 300)
        rv.scrollBy(0, 100000)
        waitUntil { count(rv) >= rows }
        // Lets work posted after the new rows arrived run, so counts read next are settled.
        idleFor(200)
    }

    /**
     * The view and all of its descendants, depth first, each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The item list of the popup menu last shown. */
    private fun popup() = views(WindowManagerGlobal.getInstance().windowViews.last()).filterIsInstance<ListView>().first()
    /**
     * The popup's menu item ids, in the order the list shows them.
     */
    private fun ListView.ids() = (0 until adapter.count).map { (adapter.getItem(it) as MenuItem).itemId }
    /**
     * Clicks the row whose item has this id; the assertion checks that the list had a listener to
     * take the click.
     */
    private fun ListView.choose(id: Int) = assertTrue(performItemClick(null, ids().indexOf(id), 0L))

    /**
     * Builds an explicit intent and runs the activity through create, start and resume.
     */
    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val i = Intent(app, cls)
        // Long and Boolean extras keep their type; anything else is put as its string, so an Int
        // would arrive as a String extra.
        extras.forEach { (k, v) -> if (v is Long) i.putExtra(k, v) else if (v is Boolean) i.putExtra(k, v) else i.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(cls, i).setup().get()
    }
    /**
     * The title contains the tag only once the group's data has loaded, so callers can read the
     * screen straight away.
     */
    private fun openDetails(g: Long) =
        start(GroupDetailsActivity::class.java, "group_id" to g).also { d -> waitUntil { tag in d.text(R.id.titleTV) } }

    @Test
    fun homeTabsListPageFavouriteAndJoinAndTheDrawerOpensItsScreens() {
        val me = register("me $tag")
        repeat(10) { newGroup(me, "mine$it") }
        // Created last and with a photo. The first page is expected to start with it, and its row
        // gives the recycle check a loaded photo.
        callWithPhoto(me.token, "group/create", "name" to "mine10 $tag", "type" to "public", "membership" to "admin", "times" to 10).result()
        val open = newGroup(register("other $tag"), "open")
        signIn(me)
        // Saved before the home screen starts, which shows it as the badge checked next.
        SharedPreferenceHelper.saveValue(app, "notification_count", "4")
        val home = start(HomeActivity::class.java)
        assertEquals(View.VISIBLE to "4", home.findViewById<View>(R.id.notificationCount).visibility to home.text(R.id.notificationCount))

        val mine = home.list<MyGroupsFragment>()
        // Of the 11 groups, the first page holds 10; scrollForMore brings the 11th.
        waitUntil { count(mine) == 10 }
        assertEquals("mine10 $tag", names(mine)[0])
        assertRecycledRowDropsPhoto(mine, 0, 1, placeholder = R.drawable.ph_group)
        scrollForMore(mine, 11)
        assertEquals(11, count(mine))

        home.tab(1)
        val public = home.list<PublicGroupsFragment>()
        waitUntil { count(public) == 10 }
        val openRow = row(public, 0)
        assertEquals("open $tag", openRow.findViewById<TextView>(R.id.groupName).text)
        openRow.click(R.id.favoriteBtn)
        waitUntil { open in favourites(me) }
        press(openRow.findViewById(R.id.joinGroupBtn), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL) // only starts a scroll
        // After the cancelled press, 300 ms pass and the backend must still show no request.
        idleFor(300)
        assertEquals(0, groupSeenBy(me, open).get("userrequest").asInt)
        press(openRow.findViewById(R.id.joinGroupBtn), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        waitUntil { groupSeenBy(me, open).get("userrequest").asInt == 1 }
        // The public tab pages too; it waits for at least 11 rows, whatever other tests have
        // created.
        scrollForMore(public, 11)

        home.tab(2)
        val favs = home.list<FavoriteGroupsFragment>()
        // The favourites tab lists exactly the one group favourited above.
        waitUntil { names(favs) == listOf("open $tag") }

        val drawer = home.findViewById<ListView>(R.id.navList)
        // Each pair is a drawer position and the screen its click must start; position 2 is not
        // checked here.
        for ((position, screen) in listOf(0 to ProfileDetailsActivity::class.java, 1 to NotificationsActivity::class.java,
                3 to AboutUsActivity::class.java, 4 to ContactUsActivity::class.java, 5 to PrivacyPolicyActivity::class.java)) {
            // Each row view is built by the drawer's adapter and clicked. nextStartedActivity then
            // takes that click's intent off the queue, so the loop checks one screen at a time.
            drawer.adapter.getView(position, null, drawer).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun favouriteTabPagesAndItsRowsJoinAndUnfavouriteTheirOwnGroup() {
        val me = register("me $tag")
        val other = register("other $tag")
        // Eleven groups, so the favourites tab needs a second page.
        val groups = (0..10).map { newGroup(other, "fav$it") }
        // favourited in reverse, so that a favourite's own id and its group's id can't be equal throughout
        groups.reversed().forEach { call(me.token, "favourites", "groupid" to it, "userid" to me.id).result() }
        signIn(me)
        val home = start(HomeActivity::class.java)
        home.tab(2)
        val favs = home.list<FavoriteGroupsFragment>()
        waitUntil { count(favs) == 10 }
        scrollForMore(favs, 11)
        assertEquals(11, count(favs))

        val data = (favs.adapter as FavoriteGroupsAdapter).dataList
        // Gives (row index, group id) for the first two rows whose favourite id differs from their
        // group id; the destructuring throws if there are fewer than two.
        val (join, drop) = data.indices.filter { data[it].id != data[it].group.id }.take(2).map { it to data[it].group.id!! }
        press(row(favs, join.first).findViewById(R.id.joinGroupBtn), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        waitUntil { groupSeenBy(me, join.second).get("userrequest").asInt == 1 }
        row(favs, drop.first).click(R.id.favoriteBtn)
        waitUntil { drop.second !in favourites(me) }
        // Eleven favourites less the one dropped.
        assertEquals(10, favourites(me).size)
        // the list's response can be handed on as a Serializable extra
        val response = Gson().fromJson(call(me.token, "favourites", "page" to 1, get = true), FavoriteGroupsResponse::class.java)
        // Throws NotSerializableException if any object in the response graph is not Serializable.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(response)
    }

    @Test
    fun createGroupWithPhotoAndPickedMembersThenAskTheFirstQuestion() {
        val me = register("me $tag")
        val a = withPhoto(register("pa $tag"))
        val b = register("pb $tag")
        signIn(me)
        val home = start(HomeActivity::class.java)
        // The add button lives in the My Groups fragment's view, not in the activity's own layout.
        home.supportFragmentManager.fragments.first { it is MyGroupsFragment }.view!!.click(R.id.addGroupBtn)
        val create = follow(home, CreateNewGroupActivity::class.java)
        create.type(R.id.groupNameET, "club $tag")
        create.type(R.id.groupDescriptionET, "we ask")
        // Positions 1, 1 and 2 come back from the backend below as private, user and 30.
        create.findViewById<Spinner>(R.id.groupPrivacySpinner).setSelection(1)
        create.findViewById<Spinner>(R.id.memberShipSpinner).setSelection(1)
        create.findViewById<Spinner>(R.id.answerDurationSpinner).setSelection(2)

        // Granted up front, so the camera path runs without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        create.touch(R.id.cameraBtn)
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the dialog that the touch opened must have started an activity for a result;
        // its intent is used to deliver the results.
        val camera = shadowOf(create).nextStartedActivityForResult.intent
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null) // a camera app that hands back no picture
        // The second result carries a 40 by 40 bitmap in "data", which the upload below turns into
        // an image path.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)))

        create.touch(R.id.addMembersBtn)
        val picker = follow(create, MembersActivity::class.java)
        waitUntil { count(picker.rows()) > 0 }
        picker.type(R.id.searchET, tag)
        // Searching by the tag lists exactly the two members registered for this test.
        waitUntil { names(picker.rows()) == listOf("pa $tag", "pb $tag") }
        assertRecycledRowDropsPhoto(picker.rows(), 0, 1)
        // Row 0 is bound afresh for each click; the order list checked next must then hold both
        // picks after me.
        repeat(2) { row(picker.rows(), 0).click(R.id.addBtn) }
        picker.click(R.id.backBtn)
        assertEquals(listOf("me $tag", "pa $tag", "pb $tag"), names(create.findViewById(R.id.orderRecycleView)))

        create.click(R.id.doneBtn)
        waitUntil { create.isFinishing }
        // Takes queued intents until none are left. single() fails unless exactly one of them
        // names a component.
        val next = generateSequence { shadowOf(create).nextStartedActivity }.single { it.component != null }
        assertEquals(AnswerQuestionActivity::class.java.name, next.component!!.className)
        val g = next.getLongExtra("group_id", 0)
        // users_count is 3: me plus the two picked members.
        assertEquals("club $tag|we ask|private|user|30|3", fields(me, g, "name", "about", "type", "membership", "times", "users_count"))
        assertTrue("/uploads/" in fields(me, g, "image"))
        assertEquals(listOf(me.id, a.id, b.id), memberRoles(me, g).keys.toList())
    }

    @Test
    fun createGroupWantsANameAndWithFewerThanThreeMembersOnlySaysSo() {
        signIn(register("me $tag"))
        val create = start(CreateNewGroupActivity::class.java, "operation_type" to "create")
        create.click(R.id.doneBtn)
        // With no name the field shows the error and the activity stays open.
        assertEquals(string(R.string.empty_field), create.findViewById<EditText>(R.id.groupNameET).error)
        assertFalse(create.isFinishing)

        create.type(R.id.groupNameET, "alone $tag")
        create.click(R.id.doneBtn)
        // With only one member the screen closes without starting another and just shows the
        // toast.
        waitUntil { create.isFinishing }
        assertNull(shadowOf(create).nextStartedActivity)
        assertTrue(ShadowToast.showedToast(string(R.string.group_members_less)))
    }

    @Test
    fun memberPickerPagesAndASearchPagesThroughItsOwnMatches() {
        val me = register("me $tag")
        // Twelve members share the tag, so that search's results also need a second page.
        repeat(12) { register("z$it $tag") }
        signIn(me)
        val picker = start(MembersActivity::class.java, "operation_type" to "create")
        waitUntil { count(picker.rows()) == 10 }
        scrollForMore(picker.rows(), 11)

        picker.type(R.id.searchET, "nobody $tag")
        // A search that matches no one shows the no-result layout.
        waitUntil { picker.findViewById<View>(R.id.noResultLayout).visibility == View.VISIBLE }
        picker.type(R.id.searchET, tag)
        // The search's first page holds 10 of the 12 matches, and every one carries the tag.
        waitUntil { count(picker.rows()) == 10 && names(picker.rows()).all { tag in it } }
        assertEquals(View.VISIBLE to View.GONE, picker.rows().visibility to picker.findViewById<View>(R.id.noResultLayout).visibility)
        scrollForMore(picker.rows(), 12)
        // Paging the search gives all 12 matches, in the order they were registered.
        assertEquals((0..11).map { "z$it $tag" }, names(picker.rows()))
    }

    @Test
    fun editGroupFromItsSettingsShowsTheSavedValuesAndSavesChangesAndAddedMembers() {
        val me = register("me $tag")
        val x = register("x $tag")
        val y = register("y $tag")
        // Private group with user membership and 45 for times, with x as its one added member.
        val g = newGroup(me, "old", "private", "user", 45, x)
        signIn(me)
        val details = openDetails(g)
        details.touch(R.id.menuBtn)
        // The owner's menu offers settings and join requests.
        assertEquals(listOf(R.id.addFavoriteItem, R.id.groupSettingsItem, R.id.joinRequestsItem, R.id.exitGroupItem), popup().ids())
        popup().choose(R.id.groupSettingsItem)
        val edit = follow(details, CreateNewGroupActivity::class.java)
        assertEquals(listOf(string(R.string.edit_group), "old $tag", "about old"),
            listOf(R.id.titleTV, R.id.groupNameET, R.id.groupDescriptionET).map { edit.text(it) })
        // Positions 1, 1 and 3 stand for private, user and 45, the values saved above.
        assertEquals(listOf(1, 1, 3), listOf(R.id.groupPrivacySpinner, R.id.memberShipSpinner, R.id.answerDurationSpinner)
            .map { edit.findViewById<Spinner>(it).selectedItemPosition })

        edit.type(R.id.groupNameET, "new $tag")
        edit.findViewById<Spinner>(R.id.groupPrivacySpinner).setSelection(0)
        edit.touch(R.id.addMembersBtn)
        val picker = follow(edit, MembersActivity::class.java)
        picker.type(R.id.searchET, "y $tag") // its own list may still be on its way
        waitUntil { names(picker.rows()) == listOf("y $tag") }
        row(picker.rows(), 0).click(R.id.addBtn)
        // Leaves the picker with y picked and returns to the edit screen.
        picker.finish()
        edit.click(R.id.doneBtn)
        waitUntil { edit.isFinishing }
        assertEquals("new $tag|public|user|45", fields(me, g, "name", "type", "membership", "times"))
        // y is now listed after x.
        assertEquals(listOf(me.id, x.id, y.id), memberRoles(me, g).keys.toList())
    }

    @Test
    fun aNonMemberSeesTheGroupAndAsksToJoinAndOfAPrivateOneGetsTheMembersTabAlone() {
        val other = register("other $tag")
        val pub = newGroup(other, "pub")
        val priv = newGroup(other, "priv", "private")
        signIn(register("me $tag"))
        val details = openDetails(pub)
        // The tab titles carry counts, and the members title ends with a space, as the screen
        // builds it.
        assertEquals(listOf("${string(R.string.questions)} (0)", "${string(R.string.members)} (1) "), details.tabTitles())
        assertEquals(string(R.string.join_group), details.text(R.id.joinGroupBtn))
        details.click(R.id.joinGroupBtn)
        // The button's text changes at once, before the backend answers; the wait below checks
        // that the request arrived.
        assertEquals(string(R.string.request_pending), details.text(R.id.joinGroupBtn))
        waitUntil { requests(other, pub) == 1 }

        val private = openDetails(priv)
        // For a non-member, a private group shows only the members tab.
        assertEquals(listOf("${string(R.string.members)} (1) "), private.tabTitles())
        assertEquals(R.drawable.members_icon_selector, shadowOf(private.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.icon).createdFromResId)
    }

    @Test
    fun aMemberFavouritesReportsSharesAndLeavesAfterConfirming() {
        val me = register("me $tag")
        val g = newGroup(register("other $tag"), "club", "public", "user", 10, me)
        signIn(me)
        val details = openDetails(g)
        details.touch(R.id.menuBtn)
        // A plain member's menu has no settings or join-requests items.
        assertEquals(listOf(R.id.addFavoriteItem, R.id.reportGroupItem, R.id.exitGroupItem), popup().ids())
        popup().choose(R.id.addFavoriteItem)
        waitUntil { g in favourites(me) }

        details.touch(R.id.menuBtn)
        popup().choose(R.id.reportGroupItem)
        val report = ShadowDialog.getLatestDialog()
        report.click(R.id.sendBtn)
        // An empty report opens a dialog whose message is the empty-field text.
        assertEquals(string(R.string.empty_field), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        report.findViewById<EditText>(R.id.msgTV).setText("spam")
        report.click(R.id.sendBtn)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Thank you, your report was sent" }

        details.touch(R.id.shareBtn)
        val share = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps a text intent reading "<name>: <about>".
        assertEquals("club $tag: about club", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        details.touch(R.id.menuBtn)
        popup().choose(R.id.exitGroupItem)
        confirm()
        // Waits both for the screen to close and for the backend to no longer count me in the
        // group.
        waitUntil { details.isFinishing && !groupSeenBy(me, g).get("isuseringroup").asBoolean }
    }

    @Test
    fun theAdminAcceptsAndDeclinesJoinRequests() {
        val admin = register("admin $tag")
        val u1 = withPhoto(register("u1 $tag"))
        val u2 = register("u2 $tag")
        val g = newGroup(admin, "club", "private")
        // Each of the two users asks to join the group.
        listOf(u1, u2).forEach { call(it.token, "group/request", "groupid" to g, "users[0]" to it.id).result() }
        signIn(admin)
        val details = openDetails(g)
        details.touch(R.id.menuBtn)
        popup().choose(R.id.joinRequestsItem)
        val rows = follow(details, GroupRequestsActivity::class.java).rows()
        waitUntil { names(rows) == listOf("u1 $tag", "u2 $tag") }
        assertRecycledRowDropsPhoto(rows, 0, 1)
        val first = QuestionData.row(rows, 0)
        repeat(2) { first.click(R.id.acceptBtn) } // a quick second tap, before the list is laid out again
        // The accepted row leaves the list at once.
        assertEquals(listOf("u2 $tag"), names(rows))
        waitUntil { u1.id in memberRoles(admin, g) }
        QuestionData.row(rows, 0).click(R.id.declinetBtn)
        waitUntil { requests(admin, g) == 0 }
        // The declined user was not added; only the admin and u1 remain.
        assertEquals(listOf(admin.id, u1.id), memberRoles(admin, g).keys.toList())
    }

    @Test
    fun membersTabPagesAndTheAdminMakesAnAdminRemovesOneAndAddsOneDirectly() {
        val me = register("me $tag")
        val others = (0..10).map { register("m$it $tag") }
        val newcomer = register("newcomer $tag")
        // Twelve members in all, so the members tab needs a second page.
        val g = newGroup(me, "big", "public", "user", 10, *others.toTypedArray())
        signIn(me)
        val details = openDetails(g)
        details.tab(1)
        val rows = details.list<GroupMemebersFragment>()
        waitUntil { count(rows) == 10 }
        scrollForMore(rows, 12)
        // me first, then the others in the order they were added.
        assertEquals(listOf("me $tag") + others.map { it.user.name }, names(rows))
        details.tab(0)
        details.tab(1) // shown again, the tab loads again from its first page
        // Waits until the reload has replaced the 12 rows from before.
        waitUntil { count(rows) != 12 }
        assertEquals(10, count(rows))
        scrollForMore(rows, 12)
        // the count it posts is of all the members: the questions tab doesn't ask for more
        assertNotEquals(string(R.string.group_members_less), details.supportFragmentManager.fragments
            .first { it is GroupQuestionsFragment }.view!!.findViewById<TextView>(R.id.noResultTV).text.toString())

        // the rows as the list shows them: after a removal the ones below it move up unbound
        touch(QuestionData.row(rows, 2).findViewById(R.id.menuBtn))
        // The owner gets both items on another member's row; row 2 is others[1], after me and
        // others[0].
        assertEquals(listOf(R.id.makeAdminItem, R.id.removeMemberItem), popup().ids())
        popup().choose(R.id.removeMemberItem)
        confirm()
        // The member has left the group on the backend, and the list is down to 11.
        waitUntil { others[1].id !in memberRoles(me, g) && count(rows) == 11 }
        val shown = QuestionData.row(rows, 2)
        // Position 2 now shows others[2].
        assertEquals(others[2].user.name, shown.findViewById<TextView>(R.id.nameTV).text)
        shown.performClick()
        // Tapping the row opens that member's profile.
        assertEquals(others[2].id, shadowOf(details).nextStartedActivity.getLongExtra("member_id", 0))
        touch(shown.findViewById(R.id.menuBtn))
        popup().choose(R.id.makeAdminItem)
        confirm()
        waitUntil { memberRoles(me, g)[others[2].id] == "admin" && row(rows, 2).findViewById<View>(R.id.adminTV).visibility == View.VISIBLE }
        // others[3] is still a plain user, so only the chosen member was promoted.
        assertEquals("user", memberRoles(me, g)[others[3].id])

        details.supportFragmentManager.fragments.first { it is GroupMemebersFragment }.view!!.click(R.id.addMembersBtn)
        val picker = follow(details, MembersActivity::class.java)
        picker.type(R.id.searchET, "newcomer $tag")
        waitUntil { count(picker.rows()) == 1 }
        row(picker.rows(), 0).click(R.id.addBtn)
        // The pick alone adds the member on the backend, with no save step.
        waitUntil { newcomer.id in memberRoles(me, g) }
    }

    @Test
    fun aGroupAdminMayOnlyRemoveMembersAndAPlainMemberNeitherButMayAnswerRequestsWhereAllMayAdd() {
        val owner = register("owner $tag")
        val admin = register("admin $tag")
        val plain = register("plain $tag")
        val asker = register("asker $tag")
        val g = newGroup(owner, "club", "public", "admin", 10, admin, plain)
        // The owner makes admin a group admin, beside the owner.
        call(owner.token, "add_user_admin", "group_id" to g, "user_id" to admin.id).result()
        call(asker.token, "group/request", "groupid" to g, "users[0]" to asker.id).result()
        fun membersAs(a: Member): GroupDetailsActivity {
            signIn(a)
            return openDetails(g).also { it.tab(1); waitUntil { count(it.list<GroupMemebersFragment>()) == 3 } }
        }
        // As a group admin, another member's row offers removal alone.
        touch(QuestionData.row(membersAs(admin).list<GroupMemebersFragment>(), 2).findViewById(R.id.menuBtn))
        assertEquals(listOf(R.id.removeMemberItem), popup().ids())

        val details = membersAs(plain)
        // A plain member gets no menu on member rows.
        assertEquals(View.GONE, row(details.list<GroupMemebersFragment>(), 1).findViewById<View>(R.id.menuBtn).visibility)
        details.touch(R.id.menuBtn)
        // A plain member's group menu still includes join requests.
        assertEquals(listOf(R.id.addFavoriteItem, R.id.joinRequestsItem, R.id.reportGroupItem, R.id.exitGroupItem), popup().ids())
        popup().choose(R.id.joinRequestsItem)
        val rows = follow(details, GroupRequestsActivity::class.java).rows()
        waitUntil { names(rows) == listOf("asker $tag") }
        QuestionData.row(rows, 0).click(R.id.acceptBtn)
        // The request accepted by the plain member makes asker a member.
        waitUntil { asker.id in memberRoles(plain, g) }
    }

    @Test
    fun addMemberScreenHandsItsGroupOnToTheMemberPicker() {
        // group_id and add_members_direct go in typed, as Long and Boolean.
        val add = start(AddMemberActivity::class.java, "operation_type" to "edit", "group_id" to 7L, "add_members_direct" to true)
        add.click(R.id.searchMemberBtn)
        assertTrue(add.isFinishing)
        val next = shadowOf(add).nextStartedActivity
        assertEquals(MembersActivity::class.java.name, next.component!!.className)
        // All three extras are passed on to the picker unchanged.
        assertEquals("edit 7 true",
            next.run { "${getStringExtra("operation_type")} ${getLongExtra("group_id", 0)} ${getBooleanExtra("add_members_direct", false)}" })
    }

    @Test
    fun searchFromHomeFindsGroupsAndMembersAndOpensThem() {
        val other = withPhoto(register("other $tag"))
        register("plain $tag")
        val pub = newGroup(other, "pub")
        newGroup(other, "priv", "private")
        signIn(register("me $tag"))
        val home = start(HomeActivity::class.java)
        home.click(R.id.searchBtn)
        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.searchET)
        dialog.click(R.id.dialogSearchBtn)
        // An empty search shows the error and opens nothing.
        assertEquals(string(R.string.empty_field), field.error)
        field.setText(tag)
        dialog.click(R.id.dialogSearchBtn)
        val search = follow(home, SearchActivity::class.java)

        val groups = search.list<SearchGroupsFragment>()
        // Both of other's groups are found, the private one listed first.
        waitUntil { names(groups) == listOf("priv $tag", "pub $tag") }
        row(groups, 0).performClick()
        // Tapping a private group shows a toast instead of opening the group.
        assertEquals(string(R.string.private_group_msg), ShadowToast.getTextOfLatestToast())
        row(groups, 1).performClick()
        shadowOf(search).nextStartedActivity.let {
            assertEquals(GroupDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(pub, it.getLongExtra("group_id", 0))
        }

        search.tab(1)
        val members = search.list<SearchMemebersFragment>()
        waitUntil { names(members) == listOf("other $tag", "plain $tag") }
        assertRecycledRowDropsPhoto(members, 0, 1)
        // A member row opens that member's profile.
        row(members, 0).performClick()
        shadowOf(search).nextStartedActivity.let {
            assertEquals(ProfileDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(other.id, it.getLongExtra("member_id", 0))
        }

        val many = "many$tag"
        // Twenty-five groups and 25 members share a prefix not used by the tagged names above.
        repeat(25) { newGroup(other, "$many g$it"); register("$many m$it") }
        val more = start(SearchActivity::class.java, "search_value" to many)
        // Checks that the results arrive 10 at a time: 10, then 20, then all 25.
        pageByPage(more.list<SearchGroupsFragment>(), 25)
        more.tab(1)
        pageByPage(more.list<SearchMemebersFragment>(), 25)
    }
}
