/*
 * Robolectric tests that run MainActivity through the Compose rule and check the editor from start
 * to save: the empty first design, loading the main layout, error toasts, palette drag and drop,
 * the save round trip and the XML view. open rewrites the layout file and recreates the activity
 * so DesignEditor loads it again, rootLayout finds the design in the view tree, and drop replays
 * the drag that a palette long click started.
 */
package com.selsatix.layouteditorx

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.view.children
import com.selsatix.layouteditorx.activities.MainActivity
import com.selsatix.layouteditorx.activities.ShowXMLActivity
import com.selsatix.layouteditorx.editor.RootLayout
import com.selsatix.layouteditorx.tools.XmlLayoutGenerator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerGlobal

@RunWith(RobolectricTestRunner::class)
class EditorScreenTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()

  /**
   * A getter, so it reads the current activity's files after each recreate.
   */
  private val mainLayout get() = File(rule.activity.filesDir, "MyProject/activity_main.xml")

  /**
   * Written exactly as the generator formats it: trimIndent drops the opening newline and the last
   * blank line, leaving one trailing newline after </LinearLayout>. The first TextView has no size
   * attributes, so both default to WRAP_CONTENT.
   */
  private val layout =
    """
    <LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"
      android:layout_width="match_parent"
      android:orientation="vertical">
      <TextView
        android:text="a &amp; &lt;b&gt; &quot;c&quot;" />
      <TextView
        android:layout_width="20dp"
        android:text="d" />
    </LinearLayout>

    """.trimIndent()

  /** Starts the editor again on [xml], as the next start of the app does. */
  private fun open(xml: String) {
    mainLayout.writeText(xml)
    // MainActivity keeps the existing file, so the new DesignEditor loads xml.
    rule.activityRule.scenario.recreate()
    // Lets composition and the AndroidView factory finish before the test looks at the views.
    rule.waitForIdle()
  }

  private fun rootLayout(): RootLayout {
    fun find(view: View): RootLayout? =
      view as? RootLayout ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
    return find(rule.activity.window.decorView)!!
  }

  /** Drops the item that the last drag carries on [target]. */
  private fun drop(target: ViewGroup) {
    val clip = ShadowWindowManagerGlobal.getLastDragClipData()!!
    // DRAG_STARTED comes first, as in a real drag, so the target has accepted the drag before it
    // sees the drop.
    for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP)) {
      val event =
        DragEventBuilder.newBuilder()
          .setAction(action)
          .setClipData(clip)
          .setClipDescription(clip.description)
          .build()
      target.dispatchDragEvent(event)
    }
  }

  @Test
  fun startShowsTheProjectWithAnEmptyDesign() {
    rule.onNodeWithText("Layout Editor").assertExists()
    rule.onNodeWithText("MyProject").assertExists()
    assertEquals("", mainLayout.readText())
    assertEquals(0, rootLayout().childCount)
  }

  @Test
  fun designShowsTheMainLayout() {
    open(layout)
    val linearLayout = rootLayout().getChildAt(0) as LinearLayout
    assertEquals(LinearLayout.VERTICAL, linearLayout.orientation)
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, linearLayout.layoutParams.width)
    val texts = linearLayout.children.map { "${(it as TextView).text}" }.toList()
    assertEquals(listOf("a & <b> \"c\"", "d"), texts)
    val view = linearLayout.getChildAt(1)
    // 20dp is scaled by the density and truncated, as RootLayout's size does.
    assertEquals((20 * view.resources.displayMetrics.density).toInt(), view.layoutParams.width)
    val attributes = mapOf("android:layout_width" to "20dp", "android:text" to "d")
    // There is no xmlns entry and no layout_height, since only written attributes are kept.
    assertEquals(attributes, rootLayout().attributeMap[view])
  }

  @Test
  fun badLayoutsShowAnErrorAndAnEmptyDesign() {
    // The end tag that does not match TextView makes the pull parser fail; only the toast is
    // checked here.
    open("<LinearLayout><TextView></LinearLayout>")
    assertTrue(ShadowToast.getTextOfLatestToast().contains("XmlPullParserException"))
    open("<NoSuchView />")
    assertTrue(ShadowToast.getTextOfLatestToast().contains("ClassNotFoundException"))
    // NoSuchView fails before any view is added, leaving the design empty.
    assertEquals(0, rootLayout().childCount)
  }

  @Test
  fun paletteListsTheChosenCategory() {
    rule.onNodeWithContentDescription("Palette Drawer").performClick()
    rule.onNodeWithText("Buttons", useUnmergedTree = true).performClick()
    rule.onNodeWithText("android.widget.CheckBox").assertExists()
  }

  @Test
  fun droppedPaletteItemsJoinTheDesign() {
    val root = rootLayout()
    rule.onNodeWithContentDescription("Palette Drawer").performClick()
    rule.onNodeWithText("LinearLayout").performTouchInput { longClick() }
    drop(root)
    val linearLayout = root.getChildAt(0) as LinearLayout
    rule.onNodeWithContentDescription("Palette Drawer").performClick()
    rule.onNodeWithText("TextView").performTouchInput { longClick() }
    // onDrag refuses drops on the root once it has a child, so the root must still hold only the
    // LinearLayout after these drops.
    drop(root)
    drop(linearLayout)
    assertEquals(1, root.childCount)
    val textView = linearLayout.getChildAt(0) as TextView
    assertEquals("TextView", textView.text.toString())
    val attributes = listOf("android:layout_width", "android:layout_height", "android:text")
    // The keys keep the order in which onDrag set them.
    assertEquals(attributes, root.attributeMap[textView]!!.keys.toList())
    rule.onNodeWithText("Save").performClick()
    assertTrue("android:text=\"TextView\"" in mainLayout.readText())
  }

  @Test
  fun saveWritesTheDesignThatTheNextStartShows() {
    open(layout)
    rule.onNodeWithText("Save").performClick()
    assertEquals(layout, mainLayout.readText())
    assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast())
    rule.activityRule.scenario.recreate()
    val root = rootLayout()
    // Regenerating from the reloaded design gives the same text, so load and generate round-trip
    // this layout.
    assertEquals(layout, XmlLayoutGenerator().generate(root, root.attributeMap, false))
    root.removeAllViews()
    rule.onNodeWithText("Save").performClick()
    // An empty design saves as an empty file.
    assertEquals("", mainLayout.readText())
  }

  @Test
  fun viewXmlCodeShowsTheGeneratedXml() {
    open(layout)
    rule.onNodeWithContentDescription("Menu").performClick()
    rule.onNodeWithText("View XML Code").performClick()
    val intent = shadowOf(rule.activity).nextStartedActivity
    val xml = intent.getStringExtra("xml")!!
    // Only this path adds the XML declaration; Save writes the layout without it.
    assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n$layout", xml)
    Robolectric.buildActivity(ShowXMLActivity::class.java, intent).setup()
    rule.onNodeWithText(xml).assertExists()
  }
}
