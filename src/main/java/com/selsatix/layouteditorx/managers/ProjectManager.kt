/*
 * Reads the palette from assets/palette.json once and serves one category at a time as a list of
 * maps, through one shared instance.
 */
package com.selsatix.layouteditorx.managers

import android.content.Context
import org.json.JSONArray

class ProjectManager private constructor() {
  private var palette: JSONArray? = null

  /** The palette's category [index] from assets/palette.json: name, className and iconResId. */
  fun getPalette(index: Int, context: Context): List<Map<String, Any>> {
    // Parsed on the first call and cached; later calls reuse it whatever context they pass.
    val palette =
      palette
        ?: JSONArray(context.assets.open("palette.json").bufferedReader().use { it.readText() })
          .also { palette = it }
    val category = palette.getJSONArray(index)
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
