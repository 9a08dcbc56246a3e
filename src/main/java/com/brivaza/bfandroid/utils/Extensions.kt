/*
 * Casts the fragment's host to ParentActivity; it throws if the fragment is detached or hosted by
 * any other activity.
 */
package com.brivaza.bfandroid.utils

import androidx.fragment.app.Fragment
import com.brivaza.bfandroid.ui.activity.ParentActivity

val Fragment.parentActivity: ParentActivity get() = this.requireActivity() as ParentActivity
