/*
 * Shows the reactions to one question as a list that loads one page at a time through the
 * presenter. onCreate reads the question id from the intent and requests page 1. showDataList
 * appends each non-empty page to dataList; it builds the adapter on the first such page and only
 * notifies it after that. When the list is scrolled to the bottom, the scroll listener calls
 * loadMoreItems, which requests the next page until lastPage is reached. isLoading blocks further
 * requests from the time one is sent until showDataList clears it.
 */
package com.lorvatro.eatraf.ui.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.QuestionReactionsResponse
import com.lorvatro.eatraf.presenter.QuestionReactionsPresenter
import com.lorvatro.eatraf.ui.adapters.QuestionReactionsAdapter
import com.lorvatro.eatraf.view.QuestionReactionsView
import kotlinx.android.synthetic.main.activity_question_reactions.*

class QuestionReactionsActivity : BaseActivity<QuestionReactionsPresenter>(), QuestionReactionsView {

    private var questionId: Long? = null
    // The page count reported by the server; it is refreshed from every non-empty response and
    // caps loadMoreItems.
    private var lastPage: Int = 1
    private var pageNumber: Int = 1
    private var adapter: QuestionReactionsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    // Starts true so that scrolling before the first response arrives cannot ask for a second
    // page.
    var isLoading = true
    // The adapter is built on this same list, so adding to it and notifying is enough to show new
    // pages.
    private var dataList: MutableList<QuestionReactionsResponse.Results.Reaction.Data> = ArrayList()
    override fun instantiatePresenter(): QuestionReactionsPresenter {
        return QuestionReactionsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading)
                return
            // canScrollVertically(1) is false once the last row is fully shown, which is the
            // trigger for the next page.
            if (!recyclerView.canScrollVertically(1)) {
                Log.e("Scroll", "Last")

                loadMoreItems()

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_reactions)

        intent.apply {
            // The intent must carry extras holding the question id under "id"; without extras
            // questionId stays null.
            questionId = extras?.getLong("id")
        }
        presenter.getQuestionReactions(questionId!!, pageNumber)

        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)


        closeBtn.setOnClickListener {
            finish()
        }
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showDataList(response: QuestionReactionsResponse) {

        Log.e("response: ", response.toString())

        // An empty page changes neither the list nor lastPage, but the code still falls through to
        // clear isLoading.
        if (response.result?.reactions!!.data!!.isNotEmpty()) {
            lastPage = response.result.reactions!!.last_page!!

            dataList.addAll(response.result?.reactions!!.data!!)
            if (adapter == null) {
                Log.e("adapter", "null")
                layoutManager = LinearLayoutManager(this)
                recyclerView.setLayoutManager(layoutManager)
                adapter = QuestionReactionsAdapter(this, dataList);
                recyclerView.setAdapter(adapter)
            } else {
                Log.e("adapter", "not null")

                adapter!!.notifyDataSetChanged()

            }
        }

        // Runs for both empty and non-empty pages, so scrolling can trigger the next request
        // again.
        isLoading = false


    }

    // Function that is called when user scrolls and we must load more items
    private fun loadMoreItems() {
        Log.e("page", "$pageNumber - $lastPage")
        // With pageNumber 2 and lastPage 3, page 3 is requested; once pageNumber reaches 3,
        // further scrolls do nothing.
        if (pageNumber < lastPage) {
            pageNumber += 1
            isLoading = true

            presenter.getQuestionReactions(questionId!!, pageNumber)

        }
    }


}
