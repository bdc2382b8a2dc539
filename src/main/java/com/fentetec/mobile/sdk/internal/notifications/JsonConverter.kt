/*
 * Recursively turns org.json values into plain Kotlin collections: toMap passes each key's value
 * through unwrapJson, which maps JSONObject.NULL to null, arrays to ArrayLists and nested objects
 * back through toMap. The result is a tree of HashMaps, lists and primitives.
 */
package com.fentetec.mobile.sdk.internal.notifications

import org.json.JSONArray
import org.json.JSONObject

/**
 * Helper class to convert `JSONObject` to `Map` and `JSONArray` to `List`.
 */
internal object JsonConverter {
  fun toMap(jsonObject: JSONObject?): HashMap<String, Any?>? {
    // A null object yields null, not an empty map.
    if (jsonObject == null) return null
    val map = HashMap<String, Any?>()
    val keysItr: Iterator<String> = jsonObject.keys()
    while (keysItr.hasNext()) {
      val key = keysItr.next()
      val value: Any = jsonObject[key]
      val unwrappedValue = unwrapJson(value)
      map[key] = unwrappedValue
    }
    return map
  }

  fun unwrapJson(value: Any): Any? {
    return when (value) {
      // The NULL sentinel becomes a real null, so map values and list elements may be null.
      JSONObject.NULL -> null
      is JSONArray -> {
        val list: MutableList<Any?> = ArrayList()
        var j = 0
        val n = value.length()
        while (j < n) {
          val elValue: Any = value[j]
          val unwrappedElValue = unwrapJson(elValue)
          list.add(unwrappedElValue)
          j++
        }
        list
      }
      is JSONObject -> {
        toMap(value)
      }
      else -> value
    }
  }
}
