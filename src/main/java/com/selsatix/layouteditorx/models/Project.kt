/*
 * Names a project and holds the path of its main layout file.
 */
package com.selsatix.layouteditorx.models

data class Project(val name: String, val mainLayoutPath: String)
