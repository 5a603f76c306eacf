/*
 * Serializes the RootLayout's children depth first into indented layout XML, writing only the
 * attributes recorded in attributeMap, so loading the output rebuilds the same design.
 */
package com.selsatix.layouteditorx.tools

import android.view.View
import android.view.ViewGroup
import com.selsatix.layouteditorx.editor.RootLayout
import com.selsatix.layouteditorx.editor.map.AttributeMap

/** Writes a design as layout XML that the design editor reads back. */
class XmlLayoutGenerator {
  fun generate(
    layout: RootLayout,
    attributeMap: Map<View, AttributeMap>,
    xmlDeclaration: Boolean,
  ): String {
    val xml = StringBuilder()
    if (xmlDeclaration) xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")

    fun write(view: View, indent: String) {
      // android.widget and android.view classes go by their simple name, as the editor reads them.
      val type = view.javaClass
      // Other classes keep their full name, which RootLayout's newView loads as it stands.
      val simple = type.`package`?.name in setOf("android.widget", "android.view")
      val tag = if (simple) type.simpleName else type.name
      xml.append("$indent<$tag")
      // An empty indent marks a top-level element, and each one declares the android namespace.
      if (indent.isEmpty()) {
        xml.append(" xmlns:android=\"http://schemas.android.com/apk/res/android\"")
      }
      attributeMap[view]?.forEach { (name, value) ->
        xml.append("\n$indent  $name=\"${escape(value)}\"")
      }
      // Views with no children close themselves, so an empty LinearLayout becomes <LinearLayout
      // ... />.
      if (view !is ViewGroup || view.childCount == 0) {
        xml.append(" />\n")
        return
      }
      xml.append(">\n")
      for (i in 0 until view.childCount) write(view.getChildAt(i), "$indent  ")
      xml.append("$indent</$tag>\n")
    }

    for (i in 0 until layout.childCount) write(layout.getChildAt(i), "")
    return xml.toString()
  }

  private fun escape(value: String) =
    value
      .replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;")
}
