/*
 * Features shown by Int state: showNext advances and showState sets, and both return the resulting
 * state.
 */
package com.DradeNor.globe.rr.objects.features

interface IGlobeFeaturesNextable {

    fun showNext(): Int

    fun showState(state: Int): Int
}
