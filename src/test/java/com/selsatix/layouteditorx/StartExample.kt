/*
 * Runs MainActivity under Robolectric and prints its unmerged semantics tree, with every text and
 * description node on its own; it asserts nothing, so it checks no result.
 */
package com.selsatix.layouteditorx

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.selsatix.layouteditorx.activities.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays the Android host's part: starts the launcher activity and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()

  @Test
  fun start() {
    println(rule.onRoot(useUnmergedTree = true).printToString())
  }
}
