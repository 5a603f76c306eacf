/*
 * Starts the editor on its one project: makes sure the project's main layout file exists, then
 * shows EditorScreen for it inside the Material theme.
 */
package com.selsatix.layouteditorx.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.selsatix.layouteditorx.models.Project
import com.selsatix.layouteditorx.screens.EditorScreen
import java.io.File

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The one project lives in the app's files; its main layout starts empty and is kept.
    val mainLayout =
      File(filesDir, "MyProject/activity_main.xml").apply {
        parentFile?.mkdirs()
        // createNewFile leaves an existing file untouched, so a saved design is loaded on the next
        // start; mkdirs must run first so the folder exists.
        createNewFile()
      }
    val project = Project("MyProject", mainLayout.path)
    setContent { MaterialTheme { EditorScreen(project) } }
  }
}
