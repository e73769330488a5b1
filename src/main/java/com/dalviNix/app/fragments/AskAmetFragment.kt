/*
 * Shows questions and answers fetched through AskMetLayer. Once the view is created, it sets up
 * the RecyclerView with its adapter and then starts the fetch, showing a progress bar until the
 * success or error callback turns it off. An empty result or a failure reveals the empty-data
 * layout, and a failure also hides the list and calls networkProblems().
 */
package com.dalviNix.app.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalviNix.app.R
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.extensions.hide
import com.dalviNix.app.extensions.visible
import com.dalviNix.app.helpers.TWAskMetQuestionsAdapter
import com.dalviNix.app.network.AskMetLayer
import kotlinx.android.synthetic.main.fragment_ask_a_met.view.*

class AskAmetFragment: BaseFragment() {

    private val askMetService = AskMetLayer()
    private val questionsAdapter = TWAskMetQuestionsAdapter()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_ask_a_met, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        updateQuestions()
    }

    private fun setupRecyclerView() {
        // view is the fragment's root view from onCreateView, and the synthetic properties look up
        // its children.
        view.ask_met_recycler_view.layoutManager = LinearLayoutManager(activity)
        view.ask_met_recycler_view.adapter = questionsAdapter
    }

    private fun updateQuestions() {
        startProgressBar()
        // Hidden before each fetch so an earlier empty or error state does not show while loading.
        view.ask_met_empty_data_layout.hide = true
        askMetService.getQuestionsAndAnswers(
            { questions ->
                safety {
                    questionsAdapter.updateItems(questions)
                    // The list stays shown even when it is empty, and the empty-data layout
                    // appears as well.
                    if (questions.isEmpty()) {
                        view.ask_met_empty_data_layout.hide = false
                    }
                    view.ask_met_recycler_view.hide = false
                    stopProgressBar()
                }
            },{ throwable ->
                safety {
                    view.ask_met_empty_data_layout.hide = false
                    view.ask_met_recycler_view.hide = true
                    stopProgressBar()
                    networkProblems()
                }
            })

    }

    private fun startProgressBar() {
        view.ask_a_met_view_progres_bar.visible = true
    }

    private fun stopProgressBar() {
        view.ask_a_met_view_progres_bar.visible = false
    }
}
