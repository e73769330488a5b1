/*
 * Shows a calendar dialog limited to a set of ISO date strings. A decorator disables days not in
 * activeDates, the selectable range is clamped to the list's two ends, and OK hands the chosen day
 * back as a string. activeDates and onDateSelectedListener must both be assigned before the view
 * is created, because onViewCreated and the button handlers read them directly.
 */
package com.dalviNix.app.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.dalviNix.app.R

import org.threeten.bp.LocalDate

class CalendarDialogFragment : DialogFragment() {

    lateinit var activeDates: List<String>
    lateinit var onDateSelectedListener: OnDateSelectedListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_calendar, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        this.view.findViewById<MaterialCalendarView>(R.id.calendarView).addDecorator(PrimeDayDisableDecorator())

        val today = LocalDate.now()
        this.view.findViewById<MaterialCalendarView>(R.id.calendarView).setSelectedDate(CalendarDay.from(today.year, today.monthValue - 1, today.dayOfMonth))

        // Each entry is split as year-month-day. activeDates must be non-empty here. The last
        // entry becomes the minimum and the first becomes the maximum, so the list is read as
        // newest first.
        val lastYear = activeDates.last().split("-")[0].toInt()
        val lastMonth = activeDates.last().split("-")[1].toInt()
        val lastDay = activeDates.last().split("-")[2].toInt()

        val firstYear = activeDates.first().split("-")[0].toInt()
        val firstMonth = activeDates.first().split("-")[1].toInt()
        val firstDay = activeDates.first().split("-")[2].toInt()

        // CalendarDay months are zero-based here, hence the -1: "2021-03-05" becomes
        // CalendarDay.from(2021, 2, 5).
        val minDate = CalendarDay.from(lastYear, lastMonth - 1, lastDay)
        val maxDate = CalendarDay.from(firstYear, firstMonth - 1, firstDay)

        this.view.findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
                .setMinimumDate(minDate)
                .setMaximumDate(maxDate)
                .commit()

    }

    private fun initViews() {
        view.findViewById<TextView>(R.id.okButton).setOnClickListener {
            // The +1 undoes the zero-based month, so LocalDate.toString yields the same yyyy-MM-dd
            // form as the entries in activeDates.
            onDateSelectedListener.onDateSelected(view.findViewById<MaterialCalendarView>(R.id.calendarView).selectedDate?.let { LocalDate.of(it.year, it.month + 1, it.day) }.toString())
            this@CalendarDialogFragment.dismiss()
        }

        view.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            this@CalendarDialogFragment.dismiss()
        }
    }

    interface OnDateSelectedListener {
        fun onDateSelected(date: String)
    }

    inner class PrimeDayDisableDecorator(): DayViewDecorator{

        /**
         * Returns true, which disables the day, only when the day's ISO string differs from every
         * entry. For ["2021-03-05", "2021-03-01"], 5 March yields one false, the reduce gives
         * false, and the day stays enabled.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean {
            return if(activeDates.isNotEmpty()){
                         activeDates.map { it != LocalDate.of(day.year, day.month + 1, day.day).toString() }.reduce { allDiffer, differs ->  allDiffer && differs }
                   }else false
        }

        override fun decorate(view: DayViewFacade) {
            view.setDaysDisabled(true)
        }
    }
}
