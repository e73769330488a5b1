package com.dalviNix.app

import android.app.Activity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

/**
 * Robolectric's ShadowActivity answers back by finishing the activity. A device's Activity first pops
 * the framework fragment back stack (as the radar settings screen relies on) and only then leaves;
 * this shadow does that pop before Robolectric's finish. Registered in robolectric.properties.
 */
@Implements(Activity::class)
class FragmentBackShadowActivity : ShadowActivity() {

    @Implementation
    override fun onBackPressed() {
        val fragments = realActivity.fragmentManager
        if (fragments.isStateSaved || !fragments.popBackStackImmediate()) super.onBackPressed()
    }
}
