/*
 * Screen that only inflates the coming-soon layout and inherits everything else from BaseActivity.
 */
package com.dalviNix.app.activities

import android.os.Bundle

import com.dalviNix.app.R
import com.dalviNix.app.base.BaseActivity

class ComingSoonActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coming_soon)
    }
}
