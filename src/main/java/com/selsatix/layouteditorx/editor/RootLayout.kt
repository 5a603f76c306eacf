/*
 * Builds live views from layout XML and adds views for palette items dropped on it or on its view
 * groups, recording each view's attributes in attributeMap for the XML generator. load and onDrag
 * both make views through newView and place them through add, which sizes them, applies text and
 * orientation, and makes groups drop targets.
 */
package com.selsatix.layouteditorx.editor

import android.content.Context
import android.util.Xml
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.selsatix.layouteditorx.editor.map.AttributeMap
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/**
 * The design's root: builds its views from layout XML and takes palette items dropped on its view
 * groups, keeping each view's attributes in [attributeMap].
 */
class RootLayout(context: Context) : FrameLayout(context), View.OnDragListener {
  /**
   * Keyed by view; add is the only writer, and the root itself has no entry.
   */
  val attributeMap = mutableMapOf<View, AttributeMap>()

  init {
    setOnDragListener(this)
  }

  fun load(xml: String) {
    if (xml.isBlank()) return
    val parser = Xml.newPullParser()
    // Attributes keep their written names, such as android:text.
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
    parser.setInput(StringReader(xml))
    // Stack of open elements: each start tag pushes its view and each end tag pops it, so for
    // <LinearLayout><TextView/></LinearLayout> the TextView goes into the LinearLayout;
    // self-closing tags also give an end event.
    val parents = ArrayDeque<View>(listOf(this))
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      if (parser.eventType == XmlPullParser.END_TAG) parents.removeLast()
      if (parser.eventType != XmlPullParser.START_TAG) continue
      val attributes = AttributeMap()
      for (i in 0 until parser.attributeCount) {
        val name = parser.getAttributeName(i)
        // xmlns declarations are dropped because the generator writes xmlns:android on each
        // top-level element itself.
        if (!name.startsWith("xmlns")) attributes[name] = parser.getAttributeValue(i)
      }
      parents.add(add(parents.last() as ViewGroup, newView(parser.name), attributes))
    }
  }

  override fun onDrag(view: View, event: DragEvent): Boolean {
    // Returning true for every other action, DRAG_STARTED included, keeps this view receiving the
    // drag until the drop.
    if (event.action != DragEvent.ACTION_DROP) return true
    // The root holds one view, the layout's root element.
    if (view == this && childCount > 0) return false
    val attributes = AttributeMap()
    attributes["android:layout_width"] = "wrap_content"
    attributes["android:layout_height"] = "wrap_content"
    val newView = newView(event.clipData.getItemAt(0).text.toString())
    // The text comes from the clip's label, so a dropped TextView or subclass shows the item's
    // name.
    if (newView is TextView) attributes["android:text"] = event.clipDescription.label.toString()
    add(view as ViewGroup, newView, attributes)
    return true
  }

  /** A tag with no dot names a class of android.widget or android.view. */
  private fun newView(tag: String): View {
    val type =
      if ('.' in tag) {
        Class.forName(tag)
      } else {
        // If both packages fail, the second lookup's ClassNotFoundException propagates.
        runCatching { Class.forName("android.widget.$tag") }
          .getOrElse { Class.forName("android.view.$tag") }
      }
    return type.getConstructor(Context::class.java).newInstance(context) as View
  }

  private fun add(parent: ViewGroup, view: View, attributes: AttributeMap): View {
    view.layoutParams =
      LayoutParams(
        size(attributes["android:layout_width"]),
        size(attributes["android:layout_height"]),
      )
    attributes["android:text"]?.let { (view as? TextView)?.text = it }
    if (view is LinearLayout && attributes["android:orientation"] == "vertical") {
      view.orientation = LinearLayout.VERTICAL
    }
    if (view is ViewGroup) view.setOnDragListener(this)
    parent.addView(view)
    attributeMap[view] = attributes
    return view
  }

  private fun size(value: String?) =
    when (value) {
      "match_parent", "fill_parent" -> LayoutParams.MATCH_PARENT
      null, "wrap_content" -> LayoutParams.WRAP_CONTENT
      else -> (value.removeSuffix("dp").toFloat() * resources.displayMetrics.density).toInt()
    }
}
