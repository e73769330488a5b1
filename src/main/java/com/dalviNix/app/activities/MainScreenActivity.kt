/*
 * Hosts the app's main screen: a drawer sidebar whose items swap fragments into the
 * main_root_layout container, with a toolbar styled for each fragment. onCreate loads stored user,
 * zip code and radar data, builds the toolbar and sidebar adapter, then either selects the first
 * sidebar group or, after recreation, maps the restored fragment back to its group and dashboard
 * sub item. Sidebar clicks come back through the TWRecyclerExpandableListDelegate callbacks, which
 * close the drawer, restyle the toolbar and show the fragment. The shared UserModel singleton
 * links the parts: a timed network task and the zip code dialog refresh it and notify observers,
 * and this activity rebuilds the sidebar on each notification.
 */
package com.dalviNix.app.activities

import android.app.Fragment
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.instacart.library.truetime.TrueTimeRx
import com.dalviNix.app.R
import com.dalviNix.app.base.BaseActivity
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.dialog.SendQuestionDialog
import com.dalviNix.app.extensions.setHide
import com.dalviNix.app.fragments.AskAmetFragment
import com.dalviNix.app.fragments.CertifiedSnowfallReportsFragment
import com.dalviNix.app.fragments.DashboardFragment
import com.dalviNix.app.fragments.LivecastFragment
import com.dalviNix.app.fragments.WeatherMapFragment
import com.dalviNix.app.helpers.TWRecyclerExpandableListAdapter
import com.dalviNix.app.helpers.TWRecyclerExpandableListDelegate
import com.dalviNix.app.helpers.ZipCodeAdapter
import com.dalviNix.app.models.RepositoryObserver
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.network.Network
import com.dalviNix.app.repositories.SidebarRepository
import com.dalviNix.app.repositories.UserPreferenceRepository

import io.reactivex.schedulers.Schedulers

import java.util.TimerTask

import me.grantland.widget.AutofitTextView

class MainScreenActivity : BaseActivity(), TWRecyclerExpandableListDelegate, RepositoryObserver {

    /**
     * Set in setupExpandedList during onCreate. The restore path, the sidebar rebuild and the
     * public click helpers all use it, so each of them must run after that point.
     */
    private lateinit var expandableListAdapter: TWRecyclerExpandableListAdapter

    /**
     * Shared singleton instance. The timer task and the zip code dialog update it, and this
     * activity observes it from the end of onCreate until onDestroy.
     */
    val userModel: UserModel = UserModel.getInstance()

    // The periodic user data update started in onCreate; onDestroy cancels it.
    private var userDataUpdateTask: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_screen)

        findViewById<TextView>(R.id.app_version_text_view).text = getString(R.string.app_version) + " 1.1.13"

        // Starts TrueTime synchronisation with a network time server on the io scheduler. The
        // result is only logged and errors are only printed, so the rest of onCreate neither waits
        // for it nor depends on it.
        TrueTimeRx.build()
                .initializeRx("time.google.com")
                .subscribeOn(Schedulers.io())
                .subscribe({ date -> Log.v("TIMEEEE!!!!", "TrueTime was initialized and we have a time: ${date}") },
                        { e -> e.printStackTrace() })

        // Load user data
        UserPreferenceRepository.loadUserLoginData(this)
        UserPreferenceRepository.loadUserZipCodes(this)

        // Load Radar settings
        UserPreferenceRepository.loadRadarSettings(this)

        // Setup toolbar
        setupToolBar()

        setupExpandedList()

        findViewById<View>(R.id.logout_btn_include).setOnClickListener { onLogoutPressed() }

        // A null bundle means a fresh start, so group 0 is selected. After recreation the fragment
        // manager has already put the old fragment back in main_root_layout, and the branch below
        // rebuilds the toolbar and sidebar selection from that fragment.
        if (savedInstanceState == null) {
            expandableListAdapter.onGroupClick(0)
        } else {
            val fragment = fragmentManager.findFragmentById(R.id.main_root_layout)
            fragment?.let {
                val simpleClassName = it::class.java.simpleName

                // Passes no subtype, so at this step a restored DashboardFragment gets the generic
                // alerts title.
                setupToolbarForFragment(simpleClassName, null)
                // Maps each fragment class to its sidebar group index; for example, a restored
                // LivecastFragment gives 3. Any other fragment gives null and leaves the sidebar
                // selection unchanged.
                val restoredGroupIndex = when(it) {
                    is WeatherMapFragment -> 0
                    is CertifiedSnowfallReportsFragment -> 1
                    is DashboardFragment -> 2
                    is LivecastFragment -> 3
                    is AskAmetFragment -> 4
                    else -> null
                }

                restoredGroupIndex?.let { groupIndex ->
                    expandableListAdapter.onGroupClick(groupIndex)
                    if(restoredGroupIndex == 2){
                        // Relies on the "type" argument that onTWSubItemClick stores; valueOf
                        // throws if the stored name is not a DashboardTypes constant. REGIONAL
                        // selects sub item 3, any other type sub item 4.
                        val dashboardType = DashboardTypes.valueOf(it.arguments.getString("type"))
                        var subItemFlatPosition = 4
                        if(dashboardType == DashboardTypes.REGIONAL){
                            subItemFlatPosition = 3
                        }
                        expandableListAdapter.onSubItemClick(null, subItemFlatPosition)
                    }
                }

            }

        }

        // Registered after setupExpandedList because onUserDataChanged uses expandableListAdapter,
        // which is lateinit; a notification before that would throw
        // UninitializedPropertyAccessException.
        userModel.registerObserver(this)

        // Update user data periodically; started after registering, so the first update's
        // notification reaches the sidebar.
        runUserDataUpdate()
    }

    private fun setupToolBar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // Titles are shown through the toolBar_title view that setupToolbarForFragment fills, so
        // the built-in action bar title is turned off.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // The toggle links the drawer to the toolbar. Adding it as a drawer listener lets it
        // follow drawer slides, and syncState matches its indicator to the drawer's current open
        // state.
        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        toggle.setHomeAsUpIndicator(R.drawable.tw_sidebar_menu)
        // Applied after syncState, so the sidebar menu drawable is the last navigation icon set on
        // the toolbar.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.tw_sidebar_menu)
    }

    /**
     * Schedules the user data refresh through Network.runTaskWithTimer. The task is kept in
     * userDataUpdateTask via also, so onDestroy can cancel it.
     */
    private fun runUserDataUpdate() {
        Network().runTaskWithTimer(object : TimerTask() {
            override fun run() {
                // On success, saves zip codes and notifies observers while holding the model's
                // lock, on whatever thread the callback runs; onUserDataChanged moves the sidebar
                // work onto the UI thread. The is-check skips notification when the callback
                // passes something other than a UserModel.
                Network().getUserAlertsCount(userModel, { model ->
                    UserPreferenceRepository.saveUserZipCodes(this@MainScreenActivity)
                    if (model is UserModel) {
                        synchronized(model) {
                            model.notifyObservers()
                        }
                    }
                }, { /* Errors are ignored */ })
            }
        }.also { userDataUpdateTask = it })
    }

    /**
     * Builds the sidebar items from SidebarRepository and gives them to a new adapter that has
     * this activity as its delegate, so item clicks return through onTWGroupClick and
     * onTWSubItemClick.
     */
    private fun setupExpandedList() {
        val sidebarItems = SidebarRepository(this).getSidebarItems()

        expandableListAdapter = TWRecyclerExpandableListAdapter(this@MainScreenActivity, sidebarItems, this@MainScreenActivity)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this@MainScreenActivity)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = expandableListAdapter
    }

    /**
     * The fragment name from the adapter is unused, and group clicks never carry a dashboard
     * subtype.
     */
    override fun onTWGroupClick(itemFragment: Fragment, fragmentName: String) {
        showChosenFragment(itemFragment, null)
    }

    /**
     * When the tag is a DashboardTypes value, its name is stored as the fragment's "type"
     * argument, which onCreate reads back after recreation. Any other tag leaves the arguments
     * untouched and passes a null subtype.
     */
    override fun onTWSubItemClick(itemFragment: Fragment, itemTag: Any?) {

        var subType: DashboardTypes? = null

        if(itemTag is DashboardTypes){
            subType = itemTag


            val bundle = Bundle()

            bundle.putString("type", itemTag.name)

            itemFragment.arguments = bundle

        }

        showChosenFragment(itemFragment, subType)
    }

    /**
     * Closes the drawer, restyles the toolbar for the fragment's class, then shows the fragment in
     * main_root_layout through BaseActivity's helper.
     */
    private fun showChosenFragment(itemFragment: Fragment, subType: DashboardTypes?) {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

        val simpleClassName = itemFragment::class.java.simpleName

        setupToolbarForFragment(simpleClassName, subType)

        showFragmentInsideContainer(itemFragment, R.id.main_root_layout)
    }

    private fun setupToolbarForFragment(simpleClassName: String, subType: DashboardTypes?) {
        // FragmentNames.valueOf needs the fragment's simple class name to match a constant
        // exactly, or it throws IllegalArgumentException. Constants without a branch fall to else
        // and leave the toolbar as it was. Each branch shows the logo, sets an 11sp title and
        // rebinds the right button, and the new listener replaces the previous one.
        when (FragmentNames.valueOf(simpleClassName)) {
            // The map screen hides the title and shows only the logo.
            FragmentNames.WeatherMapFragment -> {
                findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.LogoImageNB).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setHide(true)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setTextSize(11f)

                findViewById<ImageButton>(R.id.rightNavBarButton).setImageResource(R.drawable.search_btn_square)
                findViewById<ImageButton>(R.id.rightNavBarButton).setOnClickListener { showChooseZipcodeDialog() }
            }
            FragmentNames.DashboardFragment -> {
                findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.LogoImageNB).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setHide(false)
                // A group click passes no subtype and gets the alerts title, while a sub item
                // click picks the local or regional title. Any other DashboardTypes constant
                // leaves the title text as it was.
                if(subType == null){
                    findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setText(getString(R.string.sidebar_dashboard_alerts))
                }else{
                    when (subType) {
                        DashboardTypes.LOCAL -> {
                            findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setText(getString(R.string.sidebar_subitem_loc_wet))
                        }
                        DashboardTypes.REGIONAL -> {
                            findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setText(getString(R.string.sidebar_subitem_reg_wet))
                        }
                    }
                }

                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setTextSize(11f)

                findViewById<ImageButton>(R.id.rightNavBarButton).setImageResource(R.drawable.search_btn_square)
                findViewById<ImageButton>(R.id.rightNavBarButton).setOnClickListener { showChooseZipcodeDialog() }
            }
            FragmentNames.LivecastFragment -> {
                findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.LogoImageNB).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setText(getString(R.string.sidebar_livacasting))
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setTextSize(11f)

                findViewById<ImageButton>(R.id.rightNavBarButton).setImageResource(R.drawable.search_btn_square)
                findViewById<ImageButton>(R.id.rightNavBarButton).setOnClickListener { showChooseZipcodeDialog() }
            }
            // This is the only branch whose right button does not open the zip code dialog: it
            // shows a chat icon and opens SendQuestionDialog.
            FragmentNames.AskAmetFragment -> {
                findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.LogoImageNB).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setText(getString(R.string.sidebar_ask_a_met))
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setTextSize(11f)

                findViewById<ImageButton>(R.id.rightNavBarButton).setImageResource(R.drawable.chat)
                findViewById<ImageButton>(R.id.rightNavBarButton).setOnClickListener { SendQuestionDialog(this).show() }
            }
            FragmentNames.CertifiedSnowfallReportsFragment -> {
                findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.LogoImageNB).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setHide(false)
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setText(getString(R.string.sidebar_snowfall_reports))
                findViewById<Toolbar>(R.id.toolbar).findViewById<AutofitTextView>(R.id.toolBar_title).setTextSize(11f)

                findViewById<ImageButton>(R.id.rightNavBarButton).setImageResource(R.drawable.search_btn_square)
                findViewById<ImageButton>(R.id.rightNavBarButton).setOnClickListener { showChooseZipcodeDialog() }
            }
            else -> { /* Do nothing*/
            }
        }
    }


    /**
     * Does nothing when the model has no zip code list and shows a toast when the list is empty.
     * Otherwise a tap on a row dismisses the dialog and makes that entry current; for example,
     * position 1 selects zipCodes[1], the second entry. It then reloads user data, saves zip codes
     * and notifies observers on the UI thread, or reports a network problem on failure.
     */
    private fun showChooseZipcodeDialog() {
        userModel.userZipCodes?.getZipCodes()?.let { zipCodes ->
            if (zipCodes.isNotEmpty()) {
                val listDialogView = layoutInflater.inflate(R.layout.zipcode_dialog, null)

                listDialogView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

                // The dialog is shown before the adapter is attached, and its rows appear once
                // updateItems and notifyDataSetChanged run below.
                val dialog = dialogUtils.getAlertDialogWithList(this, getString(R.string.alert_zipcodes_name), listDialogView)
                dialog.show()

                val zipCodeAdapter = ZipCodeAdapter { position ->
                    dialog.dismiss()
                    userModel.currentPosition = zipCodes[position]
                    Network().getUserData(userModel, {
                        UserPreferenceRepository.saveUserZipCodes(this@MainScreenActivity)
                        runOnUiThread {
                            synchronized(userModel) {
                                userModel.notifyObservers()
                            }
                        }
                    },
                    { networkProblems() })
                }


                listDialogView.findViewById<RecyclerView>(R.id.recyclerView).adapter = zipCodeAdapter
                zipCodeAdapter.updateItems(zipCodes)
                zipCodeAdapter.notifyDataSetChanged()
            } else {
                Toast.makeText(this@MainScreenActivity, getString(R.string.no_zip_codes_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Login data is cleared first, then the app moves to LoginActivity.
     */
    private fun onLogoutPressed() {
        UserPreferenceRepository.clearUserLoginData(this)
        makeTransition(this@MainScreenActivity, LoginActivity(), true)
    }

    /**
     * Removes the observer first, so a refresh still in flight no longer reaches this activity,
     * then cancels the timer task. TimerTask.cancel stops future runs but lets a run already in
     * progress finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        userModel.removeObserver(this)
        userDataUpdateTask?.cancel()
    }

    /**
     * Back closes an open drawer instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Notifications can arrive off the main thread, as they do from the timer task, so the sidebar
     * items are rebuilt from SidebarRepository and swapped into the adapter on the UI thread.
     */
    override fun onUserDataChanged(userData: UserModel) {
        runOnUiThread {
            val sidebarItems = SidebarRepository(this).getSidebarItems()
            expandableListAdapter.setExpandableList(sidebarItems)
        }
    }

    /**
     * Selects a sidebar group by index. Group 2, the dashboard group in onCreate's mapping, also
     * opens the drawer before the click.
     */
    fun clickOnGroupCell(groupID: Int) {
        with(expandableListAdapter) {
            if (groupID == 2) {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }
            onGroupClick(groupID)
        }
    }

    /**
     * Returns the adapter's onGroupClickNamed result for the given name resource.
     */
    fun clickOnCellNamed(nameID: Int): Boolean {
        expandableListAdapter.apply {
            return onGroupClickNamed(nameID)
        }
    }

}
