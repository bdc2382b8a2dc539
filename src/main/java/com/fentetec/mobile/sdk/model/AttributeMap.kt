/*
 * Collects typed attributes by key, each wrapped in a NamedAttribute whose type string goes out in
 * its JSON; putting a key again replaces the earlier value.
 */
package com.fentetec.mobile.sdk.model

import com.fentetec.mobile.sdk.internal.notifications.Attribute
import com.fentetec.mobile.sdk.internal.notifications.NamedAttribute

/**
 * Custom attributes to set on the device
 */
class AttributeMap {

    internal val attributes = HashMap<String, Attribute<*>?>()

    fun putString(key: String, value: String?) {
        attributes[key] = NamedAttribute("string", value)
    }

    fun putBoolean(key: String, value: Boolean) {
        attributes[key] = NamedAttribute("boolean", value)
    }

    fun putInt(key: String, value: Int) {
        attributes[key] = NamedAttribute("integer", value)
    }
}
