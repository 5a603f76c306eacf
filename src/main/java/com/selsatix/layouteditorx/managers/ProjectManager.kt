package com.selsatix.layouteditorx.managers

import android.content.Context
import org.json.JSONArray

class ProjectManager private constructor() {
  /** The palette's category [index] from assets/palette.json: name, className and iconResId. */
  fun getPalette(index: Int, context: Context): List<Map<String, Any>> {
    val json = context.assets.open("palette.json").bufferedReader().use { it.readText() }
    val category = JSONArray(json).getJSONArray(index)
    return (0 until category.length()).map {
      val item = category.getJSONObject(it)
      mapOf(
        "name" to item.getString("name"),
        "className" to item.getString("className"),
        "iconResId" to
          context.resources.getIdentifier(item.getString("icon"), "drawable", context.packageName),
      )
    }
  }

  companion object {
    private val instance = ProjectManager()

    fun getInstance() = instance
  }
}
