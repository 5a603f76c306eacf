/*
 * Small helpers: turns a path string into a File, and gives launch options that start an activity
 * with no enter or exit animation.
 */
package com.selsatix.layouteditorx.extensions

import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import java.io.File

fun String.toFile() = File(this)

/** The options of an activity launch with no animation. */
val Context.emptyActivityBundle: Bundle?
  get() = ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle()
