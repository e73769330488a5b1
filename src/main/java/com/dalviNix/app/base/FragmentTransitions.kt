/*
 * Callback contract told which BaseFragment a fragment change moved to.
 */
package com.dalviNix.app.base

interface FragmentTransitions {

    fun fragmentDidChangeTo(fragment: BaseFragment)

}
