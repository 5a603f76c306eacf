/*
 * Shows the XML text passed in the intent's "xml" extra as monospace text that scrolls vertically.
 */
package com.selsatix.layouteditorx.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

class ShowXMLActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing extra becomes an empty string, so the screen then shows nothing instead of
    // failing.
    val xml = intent.getStringExtra("xml").orEmpty()
    setContent {
      MaterialTheme {
        Text(
          text = xml,
          modifier =
            Modifier
              .verticalScroll(rememberScrollState())
              .padding(16.dp),
          fontFamily = FontFamily.Monospace,
        )
      }
    }
  }
}
