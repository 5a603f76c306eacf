/*
 * Shows error messages as long toasts; rememberToastHostState keeps one instance per context
 * across recompositions and makes a new one when the context changes.
 */
package com.selsatix.layouteditorx.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

class ToastHostState(private val context: Context) {
  fun showError(message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
  }
}

@Composable
fun rememberToastHostState(): ToastHostState {
  val context = LocalContext.current
  return remember(context) { ToastHostState(context) }
}
