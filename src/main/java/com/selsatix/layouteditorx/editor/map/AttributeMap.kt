package com.selsatix.layouteditorx.editor.map

/** A view's attributes, such as android:text, by written name, in the order they were set. */
class AttributeMap : LinkedHashMap<String, String>()
