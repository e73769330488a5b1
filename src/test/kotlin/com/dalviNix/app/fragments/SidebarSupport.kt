package com.dalviNix.app.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity

/** Starts the main screen for a stored login and taps the sidebar rows in turn, as a user opens a screen. */
fun AppTest.openFromSidebar(vararg rows: Int): MainScreenActivity {
    val main = startMain()
    settle()
    rows.forEach { main.findViewById<RecyclerView>(R.id.recycler_view).row(it).performClick(); settle() }
    return main
}

fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 800, 1600)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
