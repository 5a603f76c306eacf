/*
 * A ViewModel with no state or methods of its own.
 */
package com.selsatix.layouteditorx.viemodels

import androidx.lifecycle.ViewModel

class EditorViewModel : ViewModel()
