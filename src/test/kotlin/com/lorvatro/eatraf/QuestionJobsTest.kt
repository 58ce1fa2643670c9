/*
 * Robolectric tests for a group's questions page, the answer-and-ask screen, reactions and
 * reports, together with QuestionData. QuestionData sets up groups, questions and reactions over
 * the backend's API and reads rows back for both test classes. A test seeds its data, signs in,
 * opens GroupDetailsActivity and waits through questionList until the resumed questions page shows
 * rows. Rows are taken through row, which scrolls and waits for a bound holder, and are taken
 * again after each change because a row's view can be rebound. In groups made by
 * groupWithQuestions, askers rotate Amal, Badr, Caro, so each test knows who has a question
 * waiting.
 */
package com.lorvatro.eatraf

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonObject
import com.lorvatro.eatraf.ui.activities.AnswerQuestionActivity
import com.lorvatro.eatraf.ui.activities.GroupDetailsActivity
import com.lorvatro.eatraf.ui.activities.QuestionReactionsActivity
import com.lorvatro.eatraf.ui.fragments.GroupQuestionsFragment
import com.lorvatro.eatraf.utils.GroupMembersCountEventBus
import io.zla.reactions.ReactionPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class QuestionJobsTest {
    private val d = QuestionData
    private fun row(list: RecyclerView, i: Int) = d.row(list, i)
    private fun rowNamed(list: RecyclerView, name: String) = d.rowNamed(list, name)

    @Test
    fun groupQuestionsPageShowTheTurnAndTakeReactionsAndReports() {
        val g = d.groupWithQuestions(27) // 26 answered; Caro's question 27 waits for Amal
        withPhoto(g.b) // the asker of the newest answered question, the one in row 0
        signIn(g.a)
        val list = questionList(openGroup(g.id))
        // Only the first page of 10 is loaded when the group opens.
        assertEquals(10, list.adapter!!.itemCount)
        assertRecycledRowDropsPhoto(list, 0, 1, R.id.questionOwnerImg)
        pageByPage(list, 26)
        // The list is newest first, so the 26th row, index 25, is the oldest question.
        assertEquals("Question 1?", row(list, 25).findViewById<TextView>(R.id.questionTV).text)
        val pager = (list.context as Activity).findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 1
        pager.currentItem = 0 // the page shown again reloads from its first page, each question once
        waitUntil { list.adapter!!.itemCount == 10 }

        // The ask button sits in the page's layout, two levels above the list.
        val add = (list.parent.parent as View).findViewById<View>(R.id.addQuestionBtn)
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        val ask = shadowOf(list.context as Activity).nextStartedActivity
        // The started screen's extras carry the question waiting for Amal and the name of its
        // asker.
        assertEquals("Question 27?", ask.getStringExtra("question"))
        assertEquals("Caro", ask.getStringExtra("question_user_name"))

        val first = row(list, 0)
        // Backend id of the answered question in row 0, in the same newest-first order as the
        // list.
        val id = d.questionId(g.a, g.id, 0)
        // Icon index 1 is stored as reaction value 2, which the next assertion checks.
        react(first, 1)
        waitUntil { d.reactions(g.a, id).size() == 1 }
        assertEquals(2, d.reactions(g.a, id)[0].asJsonObject.get("reaction").asInt)
        // The row is taken anew rather than reusing first, whose view may have been rebound.
        val shown = row(list, 0)
        assertEquals("1", shown.findViewById<TextView>(R.id.reactionsSum).text)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.reaction1, R.id.reaction2).map { shown.findViewById<View>(it).visibility })

        // The same reaction given again takes it back: the backend list empties and the row hides
        // its reaction summary.
        react(row(list, 0), 1)
        waitUntil { d.reactions(g.a, id).size() == 0 }
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.reactionsLayout).visibility)

        row(list, 0).findViewById<Button>(R.id.reportBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.msgTV).setText("Off topic")
        dialog.findViewById<Button>(R.id.sendBtn).performClick()
        // With a message in the dialog the report goes through; compare the refused empty report
        // in the last test.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Thank you, your report was sent" }
    }

    @Test
    fun onTheirTurnAMemberAnswersAndAsksOneMember() {
        val g = d.groupWithQuestions(3) // Caro's question 3 waits for Amal
        // Only Badr goes through withPhoto, so the members list gets one row of each kind for the
        // recycling check.
        withPhoto(g.b)
        signIn(g.a)
        val details = Robolectric.buildActivity(GroupDetailsActivity::class.java, groupIntent(g.id)).setup()
        val list = questionList(details.get())
        (list.parent.parent as View).findViewById<View>(R.id.addQuestionBtn).performClick()
        val screen = follow(details.get(), AnswerQuestionActivity::class.java)
        assertEquals("Question 3?", screen.findViewById<TextView>(R.id.questionTV).text)
        screen.findViewById<EditText>(R.id.answerET).setText("Blue")
        screen.findViewById<EditText>(R.id.questionET).setText("Cats or dogs?")
        // Asking one member turns the members button into a picker.
        screen.findViewById<RadioButton>(R.id.memberQuestionBtn).isChecked = true
        screen.findViewById<Button>(R.id.membersSpinner).performClick()
        val members = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows are expected, Badr and Caro.
        waitUntil { members.adapter?.itemCount == 2 }
        // Row positions are looked up by name, so the check does not depend on the order of the
        // list.
        assertRecycledRowDropsPhoto(members, (0..1).first { row(members, it).findViewById<TextView>(R.id.nameTV).text == "Badr" },
                (0..1).first { row(members, it).findViewById<TextView>(R.id.nameTV).text == "Caro" })
        rowNamed(members, "Caro").performClick()
        // The picked name replaces the button's label.
        assertEquals("Caro", screen.findViewById<Button>(R.id.membersSpinner).text)
        screen.findViewById<View>(R.id.doneBtn).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("Your answer and question were sent", ShadowToast.getTextOfLatestToast())
        // The new question now waits for Caro, the member picked, not the next in turn.
        assertEquals("Cats or dogs?", d.waiting(g.c, g.id)!!.get("ques").asString)

        details.pause().resume() // back on the group's screen, which builds its pages again
        // Passing the old list makes the wait skip the page that was built before the resume.
        val top = row(questionList(details.get(), list), 0)
        assertEquals("Question 3?", top.findViewById<TextView>(R.id.questionTV).text)
        // Question 3 is now answered and is the newest, so it heads the list with Amal's answer.
        assertEquals("Blue", top.findViewById<TextView>(R.id.answerTV).text)
    }

    @Test
    fun aFirstQuestionAsksOnlyAndGoesToAllWhenGeneralIsPickedAgain() {
        // There are no questions yet, so nothing waits for Amal and she may only ask.
        val g = d.groupWithQuestions(0)
        signIn(g.a)
        val screen = Robolectric.buildActivity(AnswerQuestionActivity::class.java,
                Intent().putExtra("group_id", g.id)).setup().get()
        // With nothing to answer, the answer field is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.answerET).visibility)
        screen.findViewById<RadioButton>(R.id.memberQuestionBtn).isChecked = true
        screen.findViewById<Button>(R.id.membersSpinner).performClick()
        val members = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { members.adapter?.itemCount == 2 }
        rowNamed(members, "Caro").performClick()
        // Switching back to general after picking Caro must drop that pick.
        screen.findViewById<RadioButton>(R.id.generalQuestionBtn).isChecked = true
        screen.findViewById<EditText>(R.id.questionET).setText("Tea or coffee?")
        screen.findViewById<View>(R.id.doneBtn).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("Tea or coffee?", d.waiting(g.b, g.id)!!.get("ques").asString) // the next member in turn
        assertNull(d.waiting(g.c, g.id))

        val details = openGroup(g.id)
        val pages = details.supportFragmentManager
        waitUntil { pages.fragments.any { it is GroupQuestionsFragment } } // the pages come with the group's details
        val page = pages.fragments.first { it is GroupQuestionsFragment }
        waitUntil { page.view?.findViewById<View>(R.id.noResultLayout)?.visibility == View.VISIBLE } // nothing answered yet
        // Badr answers Amal's question and asks his own, which gives the group its first answered
        // question.
        d.ask(g.b, g.id, "Sun or rain?", "Tea")
        val pager = details.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 1
        pager.currentItem = 0 // shown again, the page loads again
        val list = questionList(details)
        // After the reload the list shows and the empty layout hides.
        assertEquals(View.VISIBLE to View.GONE, list.visibility to page.view!!.findViewById<View>(R.id.noResultLayout).visibility)

        // the pager may destroy the page's view and make it again while the page itself lives on
        details.supportFragmentManager.beginTransaction().detach(page).commitNow()
        // One event goes out while the page has no view and one after its view is made again. The
        // check reads noResultLayout from the new view, not from a view kept from before.
        EventBus.getDefault().post(GroupMembersCountEventBus(2))
        details.supportFragmentManager.beginTransaction().attach(page).commitNow()
        EventBus.getDefault().post(GroupMembersCountEventBus(2))
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.noResultLayout).visibility)
    }

    @Test
    fun emptyAnswerOrQuestionIsRefusedBeforeAnythingIsSent() {
        val g = d.groupWithQuestions(3)
        signIn(g.a)
        val screen = Robolectric.buildActivity(AnswerQuestionActivity::class.java, Intent().putExtra("group_id", g.id)
                .putExtra("question", "Question 3?").putExtra("question_id", d.waiting(g.a, g.id)!!.get("id").asLong)).setup().get()
        val done = screen.findViewById<View>(R.id.doneBtn)
        screen.findViewById<EditText>(R.id.questionET).setText("Why?")
        // The answer is empty while the question is filled, so the press is refused with the first
        // message.
        done.performClick()
        assertEquals("اكتب إجابة السؤال اولا", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.answerET).setText("Because")
        screen.findViewById<EditText>(R.id.questionET).setText("")
        // The answer is filled but the question is empty, so the press is refused with the second
        // message.
        done.performClick()
        assertEquals("اكتب سؤالك اولا", ShadowToast.getTextOfLatestToast())
        idleFor(500)
        // The screen is still open after idling and question 3 still waits for Amal, so neither
        // press sent anything.
        assertTrue(!screen.isFinishing)
        assertEquals("Question 3?", d.waiting(g.a, g.id)!!.get("ques").asString)
    }

    @Test
    fun aQuestionsReactionsListPagesWhoReactedWithWhat() {
        val g = d.groupWithQuestions(2)
        // Question 2 still waits for Caro, so row 0 is question 1, the only answered one.
        val id = d.questionId(g.a, g.id, 0)
        // Nine more users; only the last, Fan9, goes through withPhoto.
        val others = (1..9).map { register("Fan$it") }.also { withPhoto(it.last()) }
        (listOf(g.a, g.b, g.c) + others).forEachIndexed { i, m -> d.react(m, id, i % 5 + 1) }
        signIn(g.a)
        val details = openGroup(g.id)
        row(questionList(details), 0).findViewById<View>(R.id.reactionsLayout).performClick()
        val screen = follow(details, QuestionReactionsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page brings 10 reactors; showing row 9 then loads the other 2.
        waitUntil { list.adapter?.itemCount == 10 }
        row(list, 9)
        waitUntil { list.adapter!!.itemCount == 12 }
        assertRecycledRowDropsPhoto(list, 0, 1)
        val top = row(list, 0)
        // Fan9 reacted last and heads the list, which is newest first; his value 2 shows as
        // emoji_love.
        assertEquals("Fan9", top.findViewById<TextView>(R.id.nameTV).text)
        assertEquals(R.drawable.emoji_love, shadowOf(top.findViewById<ImageView>(R.id.reactionImg).drawable).createdFromResId)
        top.performClick()
        // Tapping a reactor's row starts a screen with that reactor's member id.
        assertEquals(others.last().user.id, shadowOf(screen).nextStartedActivity.getLongExtra("member_id", 0))
    }

    @Test
    fun offTheirTurnNoAskButtonShowsAndAReportNeedsAMessage() {
        val g = d.groupWithQuestions(2) // Badr's question 2 waits for Caro
        signIn(g.a)
        val list = questionList(openGroup(g.id))
        // It is not Amal's turn, so no ask button shows.
        assertEquals(View.GONE, (list.parent.parent as View).findViewById<View>(R.id.addQuestionBtn).visibility)
        row(list, 0).findViewById<Button>(R.id.reportBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Sending with an empty message is refused: the report dialog stays up and a newer dialog
        // shows the empty_field text.
        dialog.findViewById<Button>(R.id.sendBtn).performClick()
        assertTrue(dialog.isShowing)
        // The latest dialog is read again here, because the message dialog is newer than the
        // report dialog.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_field),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
    }

    // ------------------------------------------------------------------ driving the screens

    private fun groupIntent(id: Long) = Intent().putExtra("group_id", id).putExtra("group_type", "my_groups")

    private fun openGroup(id: Long) = Robolectric.buildActivity(GroupDetailsActivity::class.java, groupIntent(id)).setup().get()

    /** The questions page of the group's screen (another than [old]), once its first page is shown. */
    private fun questionList(details: GroupDetailsActivity, old: RecyclerView? = null): RecyclerView {
        var list: RecyclerView? = null
        waitUntil {
            // The pager may keep more than one questions page; only the last resumed one counts.
            val page = details.supportFragmentManager.fragments.lastOrNull { it is GroupQuestionsFragment && it.isResumed }
            list = page?.view?.findViewById(R.id.recyclerView)
            // Only a list other than old that already has rows is accepted.
            list !== old && (list?.adapter?.itemCount ?: 0) > 0
        }
        return list!!
    }

    /**
     * Presses the row's react button, which opens the reactions popup, slides to reaction [index] and lifts the finger
     * there: one gesture through the screen's window, so that the list and the pager around the row see it too.
     */
    private fun react(row: View, index: Int) {
        val button = row.findViewById<Button>(R.id.reactBtn)
        // The reaction popup is installed as the button's touch listener, which is how the test
        // reaches it.
        val popup = shadowOf(button).onTouchListener as ReactionPopup
        // Events go to the window's decor view, so every view on the way to the button receives
        // them too.
        val window = (row.context as Activity).window.decorView
        val list = row.parent as RecyclerView
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        // Scrolls just enough to bring the button's bottom inside the list. For example, a button
        // with top 900 and height 60 in a list with top 100 and height 800 scrolls the list by 60;
        // a button already in view scrolls it by 0.
        list.scrollBy(0, maxOf(0, top(button) + button.height - top(list) - list.height)) // the button in sight
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        // The finger goes down 5 pixels inside the button's top-left corner, at event time 0.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5f, at[1] + 5f, 0))
        // Lets the popup open before its icons are located.
        idleFor(100)
        // The popup's first child holds the reaction icons; children that are not images are
        // skipped, so index counts images only.
        val icons = ((popup.contentView as ViewGroup).getChildAt(0) as ViewGroup)
        val icon = (0 until icons.childCount).map { icons.getChildAt(it) }.filterIsInstance<ImageView>()[index]
        val to = IntArray(2).also { icon.getLocationOnScreen(it) }
        for (action in listOf(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            // A move and an up at the icon's centre, 50 ms after the down, complete the slide.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, to[0] + icon.width / 2f, to[1] + icon.height / 2f, 0))
        // Lifting the finger on an icon must close the popup.
        assertTrue(!popup.isShowing)
    }
}

/** Groups and questions made over the backend's HTTP API, where a test needs them only as a precondition. */
object QuestionData {
    /**
     * A group id with its three members, which groupWithQuestions fills with Amal, Badr and Caro.
     */
    class Group(val id: Long, val a: Member, val b: Member, val c: Member)

    /**
     * A random name keeps groups from clashing between tests. Members are sent as indexed form
     * fields users[0], users[1] and so on, and the new group's id is read from the result.
     */
    fun group(creator: Member, vararg members: Member): Long =
            call(creator.token, "group/create", "name" to "Quiz ${UUID.randomUUID()}", "type" to "public", "membership" to "admin",
                    *members.mapIndexed { i, m -> "users[$i]" to m.id }.toTypedArray()).result().getAsJsonObject("group").get("id").asLong

    /** Amal's group with Badr and Caro; [asks] questions go round in that order, each asker first answering the one put to them. */
    fun groupWithQuestions(asks: Int): Group {
        val a = register("Amal"); val b = register("Badr"); val c = register("Caro")
        val id = group(a, b, c)
        // With 4 asks, questions 1 to 4 come from Amal, Badr, Caro and Amal, and question 4 then
        // waits for Badr.
        for (i in 0 until asks) ask(listOf(a, b, c)[i % 3], id, "Question ${i + 1}?", "Answer $i")
        return Group(id, a, b, c)
    }

    /** The question waiting for [m] in the group, or null. */
    fun waiting(m: Member, group: Long): JsonObject? =
            call(m.token, "group/questions", "groupid" to group).result().get("queswithoutanswer")
                    .let { if (it.isJsonNull) null else it.asJsonObject }

    /** [m] answers the question waiting for them, if any, and asks the next one. */
    fun ask(m: Member, group: Long, ques: String, answer: String, to: Long = 0) {
        val form = mutableListOf<Pair<String, Any>>("groupid" to group, "ques" to ques, "touser" to to)
        // The question's id and the answer are added only when a question waits; otherwise the
        // call only asks.
        waiting(m, group)?.let { form += listOf("quesid" to it.get("id").asLong, "answer" to answer) }
        call(m.token, "questions", *form.toTypedArray()).result()
    }

    /** The id of answered question [i] of the group's list, newest first. */
    fun questionId(m: Member, group: Long, i: Int): Long = call(m.token, "group/questions", "groupid" to group).result()
            .getAsJsonObject("queswithanswer").getAsJsonArray("data")[i].asJsonObject.get("id").asLong

    /** The names of every group [m] is a member of. */
    fun groupNames(m: Member): Set<String> {
        val names = mutableSetOf<String>()
        var page = 1
        do {
            val groups = call(m.token, "mygroups", "page" to page, get = true).result().getAsJsonObject("groups")
            groups.getAsJsonArray("data").forEach { names += it.asJsonObject.get("name").asString }
        } while (page++ < groups.get("last_page").asInt)
        return names
    }

    /** Row [i] of [list], scrolled into view. */
    fun row(list: RecyclerView, i: Int): View {
        // Scrolling first gets a holder for i laid out, and the wait lets that finish. The
        // returned view belongs to the holder and can be rebound later.
        list.scrollToPosition(i)
        waitUntil { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Visits every row in order and returns the first whose text under id equals name; if no row
     * matches, first throws.
     */
    fun rowNamed(list: RecyclerView, name: String, id: Int = R.id.nameTV): View =
            (0 until list.adapter!!.itemCount).map { row(list, it) }.first { it.findViewById<TextView>(id).text == name }

    fun react(m: Member, question: Long, reaction: Int) {
        call(m.token, "reaction", "ques" to question, "react" to reaction)
    }

    /**
     * Reads the data array of the reactions result for the question.
     */
    fun reactions(m: Member, question: Long) = call(m.token, "question/reaction", "quetion_id" to question, get = true).result()
            .getAsJsonObject("reactions").getAsJsonArray("data")
}
