/*
 * Hosts the View-based design in Compose: a RootLayout is made, filled from the XML that the
 * caller's callback returns, and any failure is shown as an error toast.
 */
package com.selsatix.layouteditorx.editor

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.selsatix.layouteditorx.editor.map.AttributeMap
import com.selsatix.layouteditorx.models.Project
import com.selsatix.layouteditorx.ui.ToastHostState
import kotlinx.coroutines.CoroutineScope

enum class ViewType { DESIGN }

/**
 * Shows the design in a [RootLayout]. [onLayout] gets the layout and its views' attributes, and
 * returns the layout XML to build the design from.
 */
@Composable
fun DesignEditor(
  modifier: Modifier = Modifier,
  type: ViewType,
  project: Project,
  scope: CoroutineScope,
  toastHostState: ToastHostState,
  onLayout: (RootLayout, Map<View, AttributeMap>) -> String,
) {
  // The factory runs when the view is made, so recomposition does not reload the design; onLayout
  // gets the still empty attributeMap.
  AndroidView(
    factory = { context ->
      RootLayout(context).apply {
        try {
          load(onLayout(this, attributeMap))
        } catch (e: Exception) {
          // Views added before a parse or class failure stay in the design; the message is the
          // exception's toString, class name included.
          toastHostState.showError(e.toString())
        }
      }
    },
    modifier = modifier,
  )
}
