/*
 * Robolectric tests for a signed-in user's profile, notifications, push badge, about, privacy and
 * contact screens. Each test first builds its users, groups, questions and join requests through
 * the backend helpers and QuestionData. It then signs in, starts or follows the activities and
 * polls with waitUntil until the screens' asynchronous loads have arrived. The private helpers at
 * the end find the screen a drawer row opens and the list of the resumed pager page. They also
 * drive a list's second load by scrolling to its last row. Assertions compare what the views show
 * with the counts the seeded data must produce.
 */
package com.lorvatro.eatraf

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.lorvatro.eatraf.ui.activities.AboutUsActivity
import com.lorvatro.eatraf.ui.activities.ContactUsActivity
import com.lorvatro.eatraf.ui.activities.GroupDetailsActivity
import com.lorvatro.eatraf.ui.activities.HomeActivity
import com.lorvatro.eatraf.ui.activities.NotificationsActivity
import com.lorvatro.eatraf.ui.activities.PrivacyPolicyActivity
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.ui.fragments.GroupMemebersFragment
import com.lorvatro.eatraf.ui.fragments.ProfileAnswersFragment
import com.lorvatro.eatraf.ui.fragments.ProfileGroupsFragment
import com.lorvatro.eatraf.ui.fragments.ProfileQuestionsFragment
import com.lorvatro.eatraf.utils.MyFirebaseMessagingService
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.time.Period

@RunWith(RobolectricTestRunner::class)
class ProfilePagesJobsTest {
    /**
     * Short alias for the data helpers shared with the question tests.
     */
    private val d = QuestionData
    /**
     * Application context, used for shared preferences and string resources.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun myProfileFromTheDrawerShowsMyDataAndPagesMyGroupsQuestionsAndAnswers() {
        // Only Badr goes through withPhoto; the recycled-row check on the answers page below
        // depends on that.
        val a = register("Amal"); val b = withPhoto(register("Badr")); val c = register("Caro")
        call(a.token, "user/edit", "name" to "Amal", "job" to "Pilot", "about" to "Likes quizzes",
                "year" to 1990, "month" to 1, "day" to 2)
        val g = d.group(a, b)
        // Together with g and g2, Amal ends up in 12 groups, the total the groups page must reach.
        repeat(10) { d.group(a) }
        repeat(45) { d.ask(if (it % 2 == 0) a else b, g, "Q$it?", "A$it") } // Amal asks 23 and answers 22
        val g2 = d.group(a, c)
        repeat(3) { d.ask(if (it % 2 == 0) a else c, g2, "R$it?", "S$it") } // and asks 2 more, and answers Caro's
        signIn(a)
        // Drawer row 0 opens the signed-in user's own profile.
        val profile = drawer(home(), 0, ProfileDetailsActivity::class.java)
        waitUntil { profile.findViewById<TextView>(R.id.nameTV).text == "Amal" }
        assertEquals("Pilot", profile.findViewById<TextView>(R.id.emailTV).text)
        // The age is computed from the same birth date sent above and from today's date, so the
        // expectation holds on any day.
        assertEquals("Age: ${Period.between(LocalDate.of(1990, 1, 2), LocalDate.now()).years}", profile.findViewById<TextView>(R.id.ageTV).text)
        assertEquals("Likes quizzes", profile.findViewById<TextView>(R.id.aboutTV).text)
        // On her own profile the edit button shows and there are three tabs, unlike a member's
        // profile in the next test.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.editBtn).visibility)
        val tabs = profile.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(3, tabs.tabCount)

        pages(page<ProfileGroupsFragment>(profile), 12)
        // The questions tab label follows the rows loaded so far: 10 after the first page, then 25
        // once all have arrived.
        waitUntil { tabs.getTabAt(1)!!.text == "10" }
        profile.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        pageByPage(page<ProfileQuestionsFragment>(profile), 25)
        waitUntil { tabs.getTabAt(1)!!.text == "25" }
        profile.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        val answers = page<ProfileAnswersFragment>(profile)
        assertRecycledRowDropsPhoto(answers, 1, 0, R.id.questionOwnerImg) // Badr's question, then Caro's
        pageByPage(answers, 23)
        waitUntil { tabs.getTabAt(2)!!.text == "23" }
        // The groups tab keeps an empty label even after its 12 groups have loaded.
        assertEquals("", tabs.getTabAt(0)!!.text)
    }

    @Test
    fun aMembersProfileFromTheirRowHasNoEditButtonAndTheGroupsTabAlone() {
        val a = register("Amal"); val b = register("Badr")
        val shared = d.group(a, b)
        signIn(a)
        val details = Robolectric.buildActivity(GroupDetailsActivity::class.java, Intent().putExtra("group_id", shared)).setup().get()
        // The members page exists only once the group's details have arrived, so the test waits
        // before switching the pager to it.
        waitUntil { details.supportFragmentManager.fragments.any { it is GroupMemebersFragment } }
        details.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        d.rowNamed(page<GroupMemebersFragment>(details), "Badr").performClick()
        val profile = follow(details, ProfileDetailsActivity::class.java)
        waitUntil { profile.findViewById<TextView>(R.id.nameTV).text == "Badr" }
        assertEquals(View.GONE, profile.findViewById<View>(R.id.editBtn).visibility)
        assertEquals(1, profile.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // Starting the profile directly with the member extras gives the same single tab as coming
        // from the members row.
        val other = Robolectric.buildActivity(ProfileDetailsActivity::class.java,
                Intent().putExtra("member_id", b.id).putExtra("operation_type", "member")).setup().get()
        assertEquals(1, other.findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun myQuestionsAndAnswersShowEachRowOnceWhenTheProfileComesBack() {
        val a = register("Amal"); val b = register("Badr")
        val g = d.group(a, b)
        repeat(3) { d.ask(if (it % 2 == 0) a else b, g, "Q$it?", "A$it") } // Amal asks 2 and answers 1
        signIn(a)
        val screen = Robolectric.buildActivity(ProfileDetailsActivity::class.java,
                Intent().putExtra("member_id", a.user.id!!).putExtra("operation_type", "my_profile")).setup()
        screen.get().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val lists = listOf(page<ProfileQuestionsFragment>(screen.get()), page<ProfileAnswersFragment>(screen.get()))
        // These are the adapters shown before the pause, so the wait below can tell a reload from
        // the state before it.
        val shown = lists.map { it.adapter }
        val rows = listOf(2, 1)
        screen.pause().resume()
        // The wait ends once each list has a new adapter or a changed row count, that is, once the
        // reload after resume has landed. The assertion then rejects rows added twice, such as 4
        // and 2 instead of 2 and 1.
        waitUntil { lists.indices.all { lists[it].adapter !== shown[it] || lists[it].adapter!!.itemCount != rows[it] } }
        assertEquals(rows, lists.map { it.adapter!!.itemCount })
    }

    @Test
    fun notificationsPageOpenTheirGroupAndReadingThemClearsTheBadge() {
        val a = register("Amal")
        val g = d.group(a)
        // Twelve requests give Amal twelve notifications, more than the first page of 10.
        val fans = (1..12).map { register("Fan$it") }
        fans.forEach { call(it.token, "group/request", "groupid" to g) } // each tells the admin
        signIn(a)
        SharedPreferenceHelper.saveValue(app, "notification_count", "12") // as the launch screen saves the unread count
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val badge = home.get().findViewById<TextView>(R.id.notificationCount)
        assertEquals("12", badge.text)
        home.get().findViewById<View>(R.id.notificationBtn).performClick()
        val screen = follow(home.get(), NotificationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        pages(list, 12)
        // Row 0 is the newest notification, from Fan12, the last to ask.
        assertEquals("Fan12 asked to join " + d.groupNames(a).single(), d.row(list, 0).findViewById<TextView>(R.id.titleTV).text)
        // Showing the list must mark every notification read on the backend.
        waitUntil { call(a.token, "notifications", get = true).get("unread_count").asInt == 0 }
        // Row 11 is the oldest notification; tapping it must open the group it is about.
        d.row(list, 11).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(GroupDetailsActivity::class.java.name, open.component!!.className)
        assertEquals(g, open.getLongExtra("group_id", 0))
        // After resume, with nothing left unread, the badge must be hidden.
        home.pause().resume()
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun aPushMessageRaisesTheCountOnTheOpenHomeBadge() {
        signIn(register("Amal"))
        // An empty stored count leaves the badge hidden before any push arrives.
        SharedPreferenceHelper.saveValue(app, "notification_count", "")
        val badge = home().findViewById<TextView>(R.id.notificationCount)
        assertEquals(View.GONE, badge.visibility)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A message with a notification part raises the count from nothing to 1 and shows the
        // badge.
        service.onMessageReceived(RemoteMessage(mapOf("group" to "1"), RemoteMessage.Notification("Badr asked you a question")))
        // Gives the service's update time to reach the open screen.
        idleFor(100)
        assertEquals(listOf("1", View.VISIBLE), listOf(badge.text, badge.visibility))
        // A data-only message, with a null notification, counts as well: 1 becomes 2.
        service.onMessageReceived(RemoteMessage(mapOf("group" to "1"), null))
        idleFor(100)
        assertEquals("2", badge.text)
    }

    @Test
    fun aboutUsAndPrivacyShowTheBackendsPagesAndContactUsSends() {
        // The expected page bodies, keyed about and privacy, are read from the JSON file under
        // stubs/backend.
        val pages = JsonParser().parse(File("stubs/backend/pages.json").readText()).asJsonObject
        signIn(register("Amal"))
        val home = home()
        // Drawer rows 3 and 5 open the about and privacy pages; row 4 is contact, used below.
        for ((row, screen, key) in listOf(Triple(3, AboutUsActivity::class.java, "about"), Triple(5, PrivacyPolicyActivity::class.java, "privacy"))) {
            val web = drawer(home, row, screen).findViewById<WebView>(R.id.webView)
            // The WebView is given the page as data, so the check looks for the backend text
            // inside what was loaded with a base URL.
            waitUntil { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains(pages.get(key).asString) == true }
        }
        val contact = drawer(home, 4, ContactUsActivity::class.java)
        // The name field starts filled from the signed-in user.
        assertEquals("Amal", contact.findViewById<EditText>(R.id.nameET).text.toString())
        contact.findViewById<EditText>(R.id.messageET).setText("The quiz timer is too short")
        contact.findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Thank you, your message was received" }
        // Sending a message empties the message field.
        assertEquals("", contact.findViewById<EditText>(R.id.messageET).text.toString())
    }

    @Test
    fun contactUsWantsANameAnEmailOfTheRightFormAndAMessage() {
        signIn(register("Amal"))
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        val (name, email, message) = listOf(R.id.nameET, R.id.emailET, R.id.messageET).map { screen.findViewById<EditText>(it) }
        val empty = app.getString(R.string.empty_field)
        // Every error is cleared first, so a message left from the previous case cannot satisfy
        // the check; the case then expects exactly error on field.
        fun send(n: String, e: String, m: String, field: EditText, error: String) {
            listOf(name, email, message).forEach { it.error = null }
            name.setText(n); email.setText(e); message.setText(m)
            screen.findViewById<View>(R.id.sendBtn).performClick()
            assertEquals(error, field.error?.toString())
        }
        // Each case leaves exactly one field wrong: an empty name, an empty email, a malformed
        // email, then an empty message.
        send("", "a@b.co", "Hi", name, empty)
        send("Amal", "", "Hi", email, empty)
        send("Amal", "not an email", "Hi", email, app.getString(R.string.wrong_email_format))
        send("Amal", "a@b.co", "", message, empty)
        // No toast after all four refusals shows that nothing was sent.
        idleFor(500)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    // ------------------------------------------------------------------ driving the screens

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Taps row [row] of the home screen's drawer and starts the screen it asks for. */
    private fun <T : FragmentActivity> drawer(home: HomeActivity, row: Int, screen: Class<T>): T {
        // The row view comes fresh from the adapter, with no view to reuse, and is clicked itself.
        // This drives the click handling the adapter sets on its rows, not the list's item-click
        // listener.
        val nav = home.findViewById<ListView>(R.id.navList)
        nav.adapter.getView(row, null, nav).performClick()
        return follow(home, screen)
    }

    /** The list of the resumed page of type [F], once it shows rows. */
    private inline fun <reified F : Fragment> page(screen: FragmentActivity): RecyclerView {
        var list: RecyclerView? = null
        waitUntil {
            // The pager can hold several pages of type F at once; only the last resumed one is
            // taken.
            list = screen.supportFragmentManager.fragments.lastOrNull { it is F && it.isResumed }?.view?.findViewById(R.id.recyclerView)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        // The wait above guarantees a list with at least one row here.
        return list!!
    }

    /** A first page of 10 rows; scrolling to the end of the list brings the rest, up to [all]. */
    private fun pages(list: RecyclerView, all: Int) {
        // The total must be at least 10, or this wait cannot end.
        waitUntil { (list.adapter?.itemCount ?: 0) >= 10 }
        // Bringing the last row into view is what asks for the next page. This happens only once,
        // so the rest must arrive in a single further load, as the 12 rows here do.
        d.row(list, list.adapter!!.itemCount - 1)
        waitUntil { list.adapter!!.itemCount == all }
    }
}
