/*
 * Shows a map with a half-transparent radar tile layer and a top bar with the current weather. The
 * play button starts an animation: a ground overlay whose image is swapped through radar frames
 * downloaded for the visible area. The map arrives asynchronously in onMapReady, and
 * googleMapInited gates every use of googleMap until then. During playback mapSpeedManager drives
 * two listeners: updateMapFrame swaps the overlay image from frameManager, and updateControls
 * redraws the control panel. Starting an animation removes the tile layer, and stopping it removes
 * the ground overlay and adds the tiles back, so the two layers take turns.
 */
package com.dalviNix.app.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.extensions.bounds
import com.dalviNix.app.extensions.colorize
import com.dalviNix.app.extensions.hide
import com.dalviNix.app.extensions.imageTitle
import com.dalviNix.app.extensions.progressWithAnimation
import com.dalviNix.app.extensions.visible
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.helpers.FileUtils
import com.dalviNix.app.helpers.MapImagesLoader
import com.dalviNix.app.helpers.MapSpeedManager
import com.dalviNix.app.helpers.MarkersClickListener
import com.dalviNix.app.helpers.PlayStates
import com.dalviNix.app.helpers.SpeedState
import com.dalviNix.app.helpers.TWClusterManager
import com.dalviNix.app.helpers.TWInfoWindowAdapter
import com.dalviNix.app.helpers.TileProviderAdapter
import com.dalviNix.app.helpers.isFirst
import com.dalviNix.app.helpers.isLast
import com.dalviNix.app.models.RepositoryObserver
import com.dalviNix.app.models.SubRadars
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.models.ZipcodeItem
import com.dalviNix.app.models.observationModel.SimpleObservationData
import com.dalviNix.app.models.weatherRadarModel.TimestampsObserver
import com.dalviNix.app.models.weatherRadarModel.VelocityWeatherRadarTimestamps
import com.dalviNix.app.network.ForecastNetworkLayer
import com.dalviNix.app.network.Network
import com.dalviNix.app.network.WeatherRadarLayer

import java.util.Timer
import java.util.TimerTask

import me.grantland.widget.AutofitTextView

/**
 * The fragment is the single listener for the map's camera start, move and cancel events, for the
 * cluster manager's map-stop event, and for the user-data and radar-timestamp observers.
 */
@Suppress("DEPRECATION")
class WeatherMapFragment : BaseFragment(), OnMapReadyCallback,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraMoveListener,
    GoogleMap.OnCameraMoveCanceledListener,
    TWClusterManager.OnMapStopListener,
    RepositoryObserver,
    TimestampsObserver {

    companion object {
        /**
         * The dashboard button passes this value to MainScreenActivity.clickOnGroupCell.
         */
        const val cellPosition = 2 // position for dashboard in activity controller
    }

    // Service layer
    internal val userData = UserModel.getInstance()
    /**
     * Each setupForecastEngine call builds a new layer here, so only the latest forecast request's
     * layer is held.
     */
    private var forecastEngine: ForecastNetworkLayer? = null
    /**
     * onResume replaces this with a fresh layer. The play button, the frame download and the
     * cancel paths all use whichever instance is current when they run.
     */
    internal var weatherRadar = WeatherRadarLayer()
    // The layer whose hourly timer onCreate starts; onResume replaces weatherRadar, so onDestroy
    // cancels the timer through this one.
    private val passiveUpdateRadar = weatherRadar
    /**
     * Assign only through setFrameManager, which recycles the loader being replaced.
     */
    internal var frameManager: MapImagesLoader? = null
        private set
    /**
     * Read only once googleMapInited is true; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var googleMap: GoogleMap // UI FIELD
    /**
     * setupGroundOverlay sets this tag on the animation overlay, and updateMapFrame swaps images
     * only on an overlay that carries it.
     */
    internal val groundOverlayTag = "mGroundOverlay"

    // UI Data
    private var wmsIsLoaded = false
    /**
     * onUserDataChanged compares zipcodes with this value to decide whether the map must be
     * recentred.
     */
    private var lastUserPosition: ZipcodeItem? = null
    /**
     * onStop saves the camera zoom here and onStop saves the target in recentLatLng; onResume and
     * onMapReady restore both through moveMap.
     */
    private var recentZoom: Float? = null
    private var recentLatLng: LatLng? = null
    /**
     * Removed before each rebuild in setupTileOverlay, so tile layers never stack.
     */
    private var mapTileOverlay: TileOverlay? = null
    private var forecastFragment: ForecastFragment? = null
    /**
     * The forecast button toggles this flag, and every setupForecastEngine call resets it to
     * false.
     */
    private var forecastDidShow = false // whether the forecast panel is shown
    /**
     * A java.util.Timer cannot schedule tasks after cancel, so onMapStop creates a new timer for
     * each delayed reshow of the info bar.
     */
    private var infoBarShowTimer: Timer? = Timer("showInfoBar")
    private var clusterManager: TWClusterManager? = null
    private var mapGroundOverlay: GroundOverlay? = null
    /**
     * Set once in onMapReady and never cleared.
     */
    private var googleMapInited = false

    private val mapSpeedManager = MapSpeedManager()

    // MARK: Life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so onCreate runs once while the view,
        // and onViewCreated with it, can be rebuilt many times.
        retainInstance = true

        // setup dashBoard engine timer events
        weatherRadar.runTimerDataUpdate(task = object : TimerTask() {
            override fun run() {
                // The task reads weatherRadar when it fires, so it requests through the layer that
                // is current at that moment.
                weatherRadar.requestProductInstance({}, {}, true)
                Log.d("Pass timer", "Timer scheduled 60 minutes request")
            }
        })

        mapSpeedManager.changeSpeed() // (re)starts the ticks that onDestroy ends
        forecastFragment = ForecastFragment() // redefine the instance of forecast model
        // The forecast child fragment is added only on a fresh start, not when state is restored.
        setupForecast(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_weather_map, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tick listener: each tick gives updateMapFrame the current play state.
        mapSpeedManager.addListener(::updateMapFrame)
        // updateControls receives both the play state and the speed whenever either changes.
        mapSpeedManager.addChangeStateListener(::updateControls)

        this.view.findViewById<ImageButton>(R.id.animation_minus)
            .setOnClickListener { mapSpeedManager.decSpeed() }
        this.view.findViewById<ImageButton>(R.id.animation_plus)
            .setOnClickListener { mapSpeedManager.incSpeed() }
        this.view.findViewById<ImageButton>(R.id.animation_pause)
            .setOnClickListener { mapSpeedManager.togglePause() }

        setupForecastEngine()
        setupMap(savedInstanceState)
        setupListenersForNavigation()
        // Setup alert button status
        Network().getUserAlertsCount(userData,{ safety {
                this.view.findViewById<AutofitTextView>(R.id.notifiesCounterTextView).visible = userData.userAlerts?.totalAlertCount != 0
                this.view.findViewById<AutofitTextView>(R.id.notifiesCounterTextView).text = userData.userAlerts?.totalAlertCount.toString()
                val iconTint = if (userData.userAlerts?.totalAlertCount != 0) Color.RED else Color.WHITE
                this.view.findViewById<ImageButton>(R.id.dashboardButton).setColorFilter(iconTint)
            }},{})

        lastUserPosition = userData.currentPosition

        // On a restored state the animation controls start hidden and the layers are rebuilt.
        // Before the map is ready, setupTileOverlay only stops any ground overlay animation.
        if(savedInstanceState != null) {
            this.view.findViewById<ConstraintLayout>(R.id.weatherMap_animationControls).visible = false

            setupTileOverlay()
        }
    }

    override fun onStop() {
        super.onStop()

        // Cancels a pending reshow of the info bar. A later reshow needs a new Timer, which
        // onMapStop creates.
        infoBarShowTimer?.cancel()
        infoBarShowTimer?.purge()
        // Saving the target here means onResume restores it as is, without the extra latitude
        // shift.
        if (googleMapInited) {
            recentLatLng = googleMap.cameraPosition?.target
            recentZoom = googleMap.cameraPosition.zoom
        }
        // Makes the bar visible again, so a bar hidden by a camera move is shown when the fragment
        // returns.
        hideInfoBar(false)
        UserModel.getInstance().removeObserver(this)
        VelocityWeatherRadarTimestamps.removeObserver(this)

        // Removes the overlay and recycles its frames before stopping the manager, so no tick
        // touches released images.
        closeMapGroundOverlay()
        mapSpeedManager.stop()

        Log.d("TAG_LOG", "fragment stopped")
    }

    override fun onResume() {
        super.onResume()

        // Each resume starts with a new radar layer.
        weatherRadar = WeatherRadarLayer()
        if (googleMapInited) {
            // clear wipes every marker and overlay, so the tile layer is rebuilt just below.
            googleMap.clear()
            mapGroundOverlay?.remove()

            setupForecastEngine()
            setupTileOverlay()

            // Centering must come first: shiftMap offsets whatever target the camera has at that
            // moment. A target saved in onStop already is where the user left the map, so it is not
            // shifted again.
            moveMap(true, recentZoom)
            if (recentLatLng == null) shiftMap()
        }

        // These registrations pair with the removals in onStop.
        UserModel.getInstance().registerObserver(this)
        VelocityWeatherRadarTimestamps.registerObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        passiveUpdateRadar.cancelPassiveTimerDataUpdate()
        // cancel ends the ticks that onCreate started; onStop only calls stop.
        mapSpeedManager.cancel()
        UserModel.getInstance().removeObserver(this)
        VelocityWeatherRadarTimestamps.removeObserver(this)

        print("fragment was destroyed. Remove all observers and links")
    }

    private fun setupForecast(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.forecast_container, forecastFragment, ForecastFragment::class.java.simpleName).commit()
        }
    }

    private fun setupMap(savedInstanceState: Bundle?) {
        // The map fragment added for an earlier view stays in the child fragment manager; it is
        // reused, so only one map is ever added.
        val mapFragment = childFragmentManager.findFragmentByTag(com.google.android.gms.maps.MapFragment::class.java.simpleName) as? com.google.android.gms.maps.MapFragment ?: com.google.android.gms.maps.MapFragment()

        // getMapAsync hands the map to onMapReady, so onMapReady can run again each time the view
        // is created.
        if (!mapFragment.isAdded) childFragmentManager.beginTransaction().add(R.id.fragment_container, mapFragment, com.google.android.gms.maps.MapFragment::class.java.simpleName).commit()
        mapFragment.getMapAsync(this)
    }

    private fun setupForecastEngine() {
        // The forecast panel is collapsed first; its items refresh again only when the user opens
        // it.
        safety {
            forecastDidShow = false
            redrawForecastLayout()
        }

        // The non-null assertion throws if the fragment is no longer attached to an activity.
        forecastEngine = ForecastNetworkLayer(activity!!)
        forecastEngine?.getForecastForPlace(userData.currentPosition, {
            print(it)

            // Only SimpleObservationData results fill the info bar; any other result is printed
            // and otherwise ignored.
            if (it is SimpleObservationData) {
                safety {
                    view.findViewById<AutofitTextView>(R.id.temperatureTextView).text = it.currentTemperature
                    view.findViewById<AutofitTextView>(R.id.cityTextView).text = it.cityFullName
                    view.findViewById<AutofitTextView>(R.id.weatherDescTextView).text = it.currentWeather
                    // The image name loses its ".png" suffix in any case, so "sunny.PNG" looks up
                    // drawable "sunny"; getIdentifier returns 0 when no drawable matches or the reply
                    // has no observation.
                    view.findViewById<ImageButton>(R.id.weatherButton).setImageResource(resources.getIdentifier(it.imgName.orEmpty().replace(".png", "", ignoreCase = true), "drawable", activity!!.packageName))
                }
            }
        }, {
            // On failure the bar keeps its previous text and networkProblems is called.
            networkProblems()
        })
    }

    private fun setupListenersForNavigation() {
        // The unchecked cast requires the host activity to be a MainScreenActivity.
        val mainActivity = activity as MainScreenActivity
        view.findViewById<ImageButton>(R.id.dashboardButton).setOnClickListener {
            mainActivity.clickOnGroupCell(cellPosition)
        }

        // Play Button instance
        view.findViewById<ImageButton>(R.id.playButton).setOnClickListener {
            // While the animation plays or is paused, a tap stops it: the manager stops, tiles
            // replace the ground overlay, and timestamp polling ends.
            if (mapSpeedManager.state != PlayStates.STOPPED) {
                mapSpeedManager.stop()
                stopGroundOverlayAnimationAndSetupTiles()
                weatherRadar.cancelFetchingTimeStamp()
            } else if (googleMapInited) {
                // actual animation starting
                weatherRadar.runFetchingTimeStampsWithTimer(object : TimerTask() {
                    // Polling that re-requests the radar product while the animation runs; the
                    // stop branch cancels it.
                    override fun run() {
                            weatherRadar.requestProductInstance({ }, { }, true)
                    }
                })

                // Clears any earlier overlay and downloads before the new download starts.
                // cancelGroundOverlayAnimation adds tiles back, and startGroundOverlayAnimation
                // removes them again.
                stopGroundOverlayAnimationAndSetupTiles()
                cancelGroundOverlayAnimation()
                startGroundOverlayAnimation()
            } else {
                // With no map yet, frames cannot load. The icon shows play, the manager enters its
                // play state, and polling is canceled.
                view.findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.play)
                mapSpeedManager.play()
                weatherRadar.cancelFetchingTimeStamp()
            }
        }

        // Radar button instance
        view.findViewById<ImageButton>(R.id.radarButton).setOnClickListener {
            // Opens the radar settings screen in place of this fragment.
            this.makeFragmentTransition(this,
                WeatherRadarSettingsFragment()
            )
        }

        // Ask About Weather instance
        view.findViewById<ImageButton>(R.id.askAmetButton).setOnClickListener {
            mainActivity.clickOnCellNamed(R.string.sidebar_ask_a_met)
        }

        // Selector Button
        view.findViewById<Button>(R.id.forecastButton).setOnClickListener {
            // A running or paused animation is stopped before the panel toggles.
            if(mapSpeedManager.state != PlayStates.STOPPED) stopGroundOverlayAnimationAndSetupTiles()
            forecastDidShow = !forecastDidShow
            redrawForecastLayout()
        }
    }

    private fun redrawForecastLayout() {
        // Items refresh only when the panel is about to be shown.
        if (forecastDidShow) {
            forecastFragment?.updateItems {  }
        }

        view.findViewById<FrameLayout>(R.id.forecast_container).hide = !forecastDidShow
        // The top bar is opaque while the forecast panel is open and translucent while it is
        // closed.
        val backgroundColor = if (forecastDidShow) ContextCompat.getColor(activity!!, R.color.weatherInfoHeaderColorWithoutOpacity) else ContextCompat.getColor(activity!!, R.color.weatherInfoHeaderColorWithOpacity)
        view.findViewById<View>(R.id.weatherTopInfoBar).setBackgroundColor(backgroundColor)
    }

    private fun setupTileOverlay() {
        if (googleMapInited) {
            // The old tile overlay is removed first so that only one tile layer exists; tiles are
            // 50% transparent.
            mapTileOverlay?.remove()
            mapTileOverlay = null
            mapTileOverlay = googleMap.addTileOverlay(TileOverlayOptions()
                .tileProvider(TileProviderAdapter(Constants.DEFAULT_TILE_SIZE, Constants.DEFAULT_TILE_SIZE))
                .transparency(0.5f)
            )!!

            // Rebuilding tiles also reapplies the traffic setting.
            setupTrafficCondition()
        } else {
            // Without a map, only the ground overlay animation and its frames are torn down.
            stopGroundOverlayAnimation()
        }
    }

    private fun setupTrafficCondition() {
        if(googleMapInited) {
            // Traffic display follows the TRAFFIC_CONDITIONS sub-radar setting each time it is
            // applied.
            googleMap.isTrafficEnabled = WeatherRadarSettings.isSubRadarEnabled(SubRadars.TRAFFIC_CONDITIONS)
        }
    }

    // MARK: Radar layer logic

    internal fun setFrameManager(value: MapImagesLoader?) {
        // Recycles the outgoing loader before it is replaced; passing null just releases the
        // current frames.
        frameManager?.recycle()
        frameManager = value
    }

    /**
     * stops ground Overlay regional animation on the top of tiles
     * map must be initialized previously
     */
    internal fun stopGroundOverlayAnimationAndSetupTiles() {
        stopGroundOverlayAnimation()
        setupTileOverlay()
    }

    /**
     * Setting up all things to start ground overlay animation
     * Loading all frames from server. Export local frames in reference sequence
     * Setup mapSpeedManager to start all automatically
     */
    private fun setupGroundOverlay() {
        // map is ready to begin loading request
        if (googleMapInited) {
            // The visible region is captured once. The overlay is later placed on these same
            // bounds, so the frames line up with the area that was requested.
            val latLongBounds = googleMap.projection?.visibleRegion?.latLngBounds!!

            // The download is sized to the pixel bounds of the map container.
            weatherRadar.downloadAllWMSTiles(activity!!, latLongBounds,
                bounds(this.view.findViewById<FrameLayout>(R.id.fragment_container)), {
                    // Frames are used only if the animation is still wanted; otherwise the success
                    // reply falls back to tiles.
                    if (wmsIsLoaded) safety {
                        this.setFrameManager(MapImagesLoader(FileUtils(this.activity!!)))

                        this.frameManager?.let { framesManager ->
                            // enable getting frames from preview manager
                            this.mapSpeedManager.play()

                            view.findViewById<ImageButton>(R.id.playButton).visible = true
                            view.findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.stop_icon)
                            view.findViewById<ProgressBar>(R.id.bottomProgressBar).visible = false

                            // The flag is consumed, so any later success reply without a new start
                            // falls back to tiles.
                            wmsIsLoaded = false

                            // Re-enables the gestures that startGroundOverlayAnimation turned off,
                            // keeping rotate and tilt off as set in onMapReady.
                            googleMap.uiSettings?.isAllGesturesEnabled = true
                            googleMap.uiSettings?.isRotateGesturesEnabled = false
                            googleMap.uiSettings?.isTiltGesturesEnabled = false

                            // The bitmap of the current frame becomes the first overlay image; if
                            // there is no frame, tiles come back.
                            framesManager.currFrame()?.let { (bitmap) ->
                                try {
                                    mapGroundOverlay = googleMap.addGroundOverlay(
                                        GroundOverlayOptions()
                                            .positionFromBounds(latLongBounds)
                                            .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    )
                                    mapGroundOverlay?.apply {
                                        // zIndex 0 and 50% transparency match the tile layer; the
                                        // tag lets updateMapFrame accept this overlay.
                                        zIndex = 0.0f
                                        bearing = 0.0f
                                        transparency = 0.5f
                                        tag = groundOverlayTag
                                    }
                                } catch (ex: Exception) {
                                    // If adding the overlay fails, the animation is dropped and
                                    // tiles return.
                                    ex.printStackTrace()
                                    stopGroundOverlayAnimationAndSetupTiles()
                                } ?: run {
                                    stopGroundOverlayAnimationAndSetupTiles()
                                }

                            } ?: run { stopGroundOverlayAnimationAndSetupTiles() }
                        } ?: run {
                            stopGroundOverlayAnimationAndSetupTiles()
                        }
                    } else {
                        safety {
                            stopGroundOverlayAnimationAndSetupTiles()
                        }
                    }
                }, {
                    safety {
                        // On a failed download, cancelling also restores gestures and tiles before
                        // networkProblems is called.
                        cancelGroundOverlayAnimation()
                    }

                    networkProblems() }
            )
        }
    }

    //MARK - MapFrame Manager

    private fun updateMapFrame(state:PlayStates){
        // do nothing when state is "stop" or imageLoader is empty
        if (state == PlayStates.STOPPED || this.frameManager == null) return

        // do nothing if Map is nil
        val groundOverlay = mapGroundOverlay ?: return

        // do nothing if frameManager is nil
        if (frameManager == null) return

        // we want to change images on playing
        val frame = frameManager?.getFrame(state == PlayStates.PLAYED) ?: return

        // transform bitmap to Bitmap Descriptor- image of GroundOverlay
        val anImage = frame.first?.let { BitmapDescriptorFactory.fromBitmap(it) }

        // Ticks return early when stopped, without a loader, or without an overlay. getFrame is
        // told whether the state is PLAYED. Progress and title update only while playing, so
        // paused ticks change at most the image.
        safety {
            if (state == PlayStates.PLAYED) {
                // The loader's progress is cut to an Int; it is 0 if the loader is gone.
                val progress = frameManager?.getProgress()?.toInt() ?: 0
                view.findViewById<ProgressBar>(R.id.animation_progress).progressWithAnimation(progress, mapSpeedManager.speed)
                view.findViewById<ProgressBar>(R.id.animation_progress).progress = progress

                // The second part of the frame is formatted by imageTitle into the frame label.
                view.findViewById<TextView>(R.id.animation_frameText).text = frame.second.imageTitle()

                println("!!!!${view.findViewById<TextView>(R.id.animation_frameText).text}")
            }

            // set ready image to Ground Overlay
            anImage?.let { theImage ->
                if (groundOverlay.tag == groundOverlayTag) {
                    // Only the tagged animation overlay is updated. Failures from setImage are
                    // printed and the tick goes on.
                    try {
                        groundOverlay.setImage(theImage)
                    } catch (ex: Throwable) {
                        print(ex)
                    }
                }
            }
        }
    }

    /**
     * Stop animation of GroundOverlay
     * Remove memory from stored images
     * Set previews to the begging to load in future
     */
    private fun closeMapGroundOverlay() {
        // Removes the overlay, releases the frames and resets the play icon. Any failure,
        // including a missing view, is logged and dropped.
        try {
            mapGroundOverlay?.remove()
            setFrameManager(null)
            view.findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.play)
        } catch (ex: Throwable) {
            Log.d("WeatherMapFragment", "Ooooops....")
        }
    }

    /** Stops the Ground Overlay animation and clear all frames in preview buffer */
    private fun stopGroundOverlayAnimation() {
        closeMapGroundOverlay()
        // The manager stops only after the frames are gone.
        mapSpeedManager.stop()
    }

    /** Cancel loading any requests on server and set up progressBar at the beginning to load progress
     * Only GroundOverlay is possible Style. We can check this in this place because mapView is exist now
     */
    internal fun cancelGroundOverlayAnimation() {
        // Download tasks are cancelled and the flag below is cleared, so a reply still in flight
        // takes the fallback branch.
        weatherRadar.cancelAllTasks()

        view.findViewById<ProgressBar>(R.id.bottomProgressBar).visible = false
        wmsIsLoaded = false
        view.findViewById<ImageButton>(R.id.playButton).visible = true

        googleMap.uiSettings?.isAllGesturesEnabled = true
        googleMap.uiSettings?.isRotateGesturesEnabled = false
        googleMap.uiSettings?.isTiltGesturesEnabled = false

        // Always ends with the ground overlay gone and tiles restored.
        stopGroundOverlayAnimationAndSetupTiles()
    }

    /**
     * Start the preview loading process
     * Normally it's possible if map fully loaded
     */
    internal fun startGroundOverlayAnimation() {
        // The progress bar replaces the play button while frames download.
        view.findViewById<ProgressBar>(R.id.bottomProgressBar).visible = true
        view.findViewById<ImageButton>(R.id.playButton).visible = false

        setupGroundOverlay()
        // Set after the request is issued. The success handler relies on arriving after this
        // method returns to see the flag as true.
        wmsIsLoaded = true

        // Gestures are off during the download, because any camera move start would cancel the
        // animation through onCameraMoveStarted.
        googleMap.uiSettings?.isAllGesturesEnabled = false

        // Tiles are removed so that only the animation frames show.
        mapTileOverlay?.remove()
    }

    /**
     * shifts the map center latitude by the default map shift
     */
    private fun shiftMap() {
        safety {
            val cameraTarget = googleMap.cameraPosition?.target
            // Adds DEFAULT_MAP_SHIFT to the latitude and keeps the longitude. For example, a
            // target at 40.0 with a shift of 0.5 moves to 40.5.
            val mapCenter = LatLng(cameraTarget!!.latitude + Constants.DEFAULT_MAP_SHIFT, cameraTarget.longitude)

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(mapCenter))
        }
    }

    /** Return map focus to the recent position or the user geoposition
     * param repeatMapZoom if no zoom is given, keep the current map zoom instead of the default one
     */
    private fun moveMap(repeatMapZoom: Boolean, zoom: Float?) {
        safety {
            // The centre comes from the saved camera target, else the last user position, with 0.0
            // for each missing coordinate. With neither, the centre is (0.0, 0.0).
            val mapCenter = recentLatLng ?: LatLng(lastUserPosition?.latitude?.toDouble() ?: 0.0, lastUserPosition?.longitude?.toDouble() ?: 0.0)

            // An explicit zoom wins; otherwise the current zoom is kept when repeatMapZoom is
            // true, else 7. For example, onMapReady with no saved zoom uses 7, and onResume with
            // recentZoom 10 uses 10.
            val mapZoom = zoom ?: if (repeatMapZoom) googleMap.cameraPosition.zoom else 7f
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, mapZoom))
        }
    }

    // MARK: OnMapReady Callback
    override fun onMapReady(map: GoogleMap?) {
        if (map == null) throw Exception("oops")

        // From here on googleMap may be used.
        googleMapInited = true
        googleMap = map
        // Rotate and tilt stay off for the map's lifetime; code that re-enables gestures turns
        // these two off again.
        googleMap.uiSettings?.isRotateGesturesEnabled = false
        googleMap.uiSettings?.isTiltGesturesEnabled = false

        googleMap.setOnCameraMoveStartedListener(this)
        googleMap.setOnCameraMoveListener(this)
        googleMap.setOnCameraMoveCanceledListener(this)

        // The cluster manager gets this fragment as its OnMapStopListener and serves as the camera
        // idle listener, so onMapStop is driven by camera idle events.
        clusterManager = TWClusterManager.setupClusterManager(activity!!, googleMap, this)
        val mapInfoAdapter = TWInfoWindowAdapter(activity!!, fragmentManager!!)
        val markerClickListener = MarkersClickListener(googleMap)

        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.setInfoWindowAdapter(mapInfoAdapter)
        googleMap.setOnMarkerClickListener(markerClickListener)

        clusterManager?.cluster()

        // Tiles are added first, then the camera goes to the saved or user position.
        setupTileOverlay()
        moveMap(false, recentZoom)

        UserModel.getInstance().registerObserver(this)
        VelocityWeatherRadarTimestamps.registerObserver(this)
    }

    // MARK: Map events listener methods
    override fun onCameraMoveStarted(reason: Int) {
        // The reason is ignored, so programmatic moves such as moveMap, and not only user drags,
        // also hide the bar and cancel any animation or download.
        safety {
            hideInfoBar(true)
            infoBarShowTimer?.cancel()
            infoBarShowTimer?.purge()
            // The cancelled timer is dropped; onMapStop makes a fresh one.
            infoBarShowTimer = null

            cancelGroundOverlayAnimation()
        }
    }

    override fun onCameraMove() {
        print("camera moving")
    }

    override fun onCameraMoveCanceled() {
        print("camera move canceled")
    }

    internal fun hideInfoBar(hidden: Boolean) {
        // shows or hides the top info bar
        if (view.findViewById<View>(R.id.weatherTopInfoBar) != null) {
            view.findViewById<View>(R.id.weatherTopInfoBar).visible = !hidden
        }
    }

    // TWClusterManager.OnMapStopListener callback
    override fun onMapStop() {
        // show the weather info bar again after a delay
        if (view.findViewById<View>(R.id.weatherTopInfoBar) != null) {
            // The reshow is scheduled only while the bar is hidden; the delay is in milliseconds
            // as Timer.schedule expects.
            if (!view.findViewById<View>(R.id.weatherTopInfoBar).visible) {
                infoBarShowTimer = Timer("showInfoBar")
                infoBarShowTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        safety {
                            hideInfoBar(false)
                        }
                    }
                }, Constants.DEFAULT_HEADER_SHOW_DELAY)
            }
        }
    }

    override fun onUserDataChanged(data: UserModel) {
        safety {
            // Every user-data change re-requests the forecast and collapses the forecast panel.
            setupForecastEngine()

            // A missing alert count counts as 0, so the badge shows only for a positive count.
            val notifyCount = data.userAlerts?.totalAlertCount ?: 0
            view.findViewById<AutofitTextView>(R.id.notifiesCounterTextView).visible = notifyCount > 0
            view.findViewById<AutofitTextView>(R.id.notifiesCounterTextView).text = notifyCount.toString()
            val color = if (notifyCount > 0) Color.RED else Color.WHITE
            view.findViewById<ImageButton>(R.id.dashboardButton).setColorFilter(color)

            // The map recentres only when the zipcode changes, keeping the current zoom; the move
            // also cancels any animation through onCameraMoveStarted.
            if (lastUserPosition?.zipcode != data.currentPosition?.zipcode) {
                lastUserPosition = data.currentPosition

                val mapFocusPosition = LatLng(lastUserPosition?.latitude?.toDouble() ?: 0.0, lastUserPosition?.longitude?.toDouble() ?: 0.0)

                if (googleMapInited) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapFocusPosition, googleMap.cameraPosition.zoom))
            }
        }
    }

    override fun timestampsChanged(timeStamps: VelocityWeatherRadarTimestamps) {
        safety {
            // Only a playing animation is rebuilt for new timestamps. A paused one keeps its
            // frames.
            if (mapSpeedManager.state == PlayStates.PLAYED) {
                stopGroundOverlayAnimationAndSetupTiles()
                cancelGroundOverlayAnimation()
                startGroundOverlayAnimation()
                Log.d("TAG_CHANGES", "timestamp has been changed")
            }
        }
    }

    private fun updateControls(state: PlayStates, speed: SpeedState) {
        safety {
            // Controls are visible unless the state is STOPPED.
            view.findViewById<ConstraintLayout>(R.id.weatherMap_animationControls).visible = state != PlayStates.STOPPED
            view.findViewById<TextView>(R.id.animation_speedText).setText(speed.titleID)

            val image = if (state == PlayStates.PLAYED) R.drawable.pause_button else  R.drawable.play
            // Stopping resets the progress bar to 0 and clears the frame label.
            if (state == PlayStates.STOPPED) {
                view.findViewById<ProgressBar>(R.id.animation_progress).progress = 0
                view.findViewById<TextView>(R.id.animation_frameText).text = ""
            }

            view.findViewById<ImageButton>(R.id.animation_pause).setImageResource(image)
            // Minus is disabled and tinted at the first speed and plus at the last; null is passed
            // for colorize otherwise.
            view.findViewById<ImageButton>(R.id.animation_minus).isEnabled = !speed.isFirst
            view.findViewById<ImageButton>(R.id.animation_minus).colorize(if (speed.isFirst) R.color.tw_cell_dashboard_subtitle else null)
            view.findViewById<ImageButton>(R.id.animation_plus).isEnabled = !speed.isLast
            view.findViewById<ImageButton>(R.id.animation_plus).colorize(if (speed.isLast) R.color.tw_cell_dashboard_subtitle else null)
        }
    }
}
