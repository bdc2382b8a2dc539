/*
 * Builds the JSON body that describes a device from an SdkState, and reads such a body back into
 * that state. Each builder method writes into one shared inner object and returns the same
 * instance, so calls can be chained in any order, and a later write to the same key replaces the
 * earlier one. toJson wraps that object under "device". The companion goes the other way: it turns
 * the "custom" attributes into typed attribute objects and copies id, user, token and wrapper
 * fields into the SdkState.
 */
package com.fentetec.mobile.sdk.internal.notifications

import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DeviceJson(private val device: SdkState) {

    /**
     * Every builder method mutates this one object, and nothing resets it, so one DeviceJson keeps
     * adding to the same payload.
     */
    private var json = JSONObject()

    fun toJson(): JSONObject {
        // Each call makes a new wrapper, but the wrappers all hold the same inner object, so later
        // builder calls also show up in wrappers already returned.
        return JSONObject().put("device", json)
    }

    suspend fun addToken(): DeviceJson = apply {
        json.put("token", device.fetchPushToken())
    }

    fun withGeoipTrackingDisabled(): DeviceJson = apply {
        json.put("disabled_geoip_tracking", device.geoipTrackingDisabled.get())
    }

    fun withNotificationsAllowed(): DeviceJson = apply {
        json.put("notifications_allowed", SdkState.computeNotificationStatus())
    }

    fun withUserEmail(): DeviceJson = apply {
        // A null email is written as an explicit JSON null, so the key is still sent.
        json.put("user_email", device.userEmail.get() ?: JSONObject.NULL)
    }

    fun withUserId(): DeviceJson = apply {
        json.put("user_id", device.userId.get() ?: JSONObject.NULL)
    }

    fun withWrapperName(): DeviceJson = apply {
        // putOpt leaves the key out entirely when the value is null, unlike the user fields above.
        json.putOpt("wrapper_name", device.wrapperName.get())
    }

    fun withWrapperVersion(): DeviceJson = apply {
        json.putOpt("wrapper_version", device.wrapperVersion.get())
    }

    suspend fun addSystemInfo(): DeviceJson {
        json.put("locale", SdkState.getLocale())
            .put("time_zone", SdkState.getTimeZoneId())
            .put("hardware_name", SdkState.getDeviceModel())
            .put("hardware_version", SdkState.getDeviceHardware())
            .put("os_name", "Android")
            .put("os_version", SdkState.getOsVersion())
            .put("sdk_version", "18.0.0")
            .put("platform", "Android")
            .put("push_platform", "gcm-android")
            .put("badge", 0)
            .put("app_version", SdkState.getAppVersion())
            .put("api_version", "7")

        // addToken is a suspend call inside this chain, so the whole chain can only run in a
        // coroutine.
        withUserId()
            .withUserEmail()
            .addToken()
            .withGeoipTrackingDisabled()
            .withWrapperName()
            .withWrapperVersion()
            .withNotificationsAllowed()
            .addStoredCustomAttributes()

        return this
    }

    fun addStoredCustomAttributes(): DeviceJson {
        return addCustomAttributes(device.getAttributesCopy())
    }

    /**
     * A null key, or a key with no stored attribute, leaves the payload unchanged.
     */
    fun addCustomAttribute(key: String?): DeviceJson {
        if (key != null) {
            device.getAttribute(key)?.let {
                val properties = HashMap<String, JsonAttribute<*>>()
                properties[key] = it
                return addCustomAttributes(properties)
            }
        }
        return this
    }

    fun addCustomAttributes(attributes: Map<String, JsonAttribute<*>?>): DeviceJson {
        if (attributes.isEmpty()) {
            return this
        }

        // Merges into any existing "custom" object rather than replacing it, so repeated calls add
        // up.
        val customJson: JSONObject =
            if (json.has("custom")) json.getJSONObject("custom") else JSONObject()

        for ((key, value) in attributes) {
            // A null attribute is sent as JSON null, so the key appears in the payload with no
            // value.
            val jsonValue = value?.toJson() ?: JSONObject.NULL
            customJson.put(key, jsonValue)
        }

        json.put("custom", customJson)

        return this
    }

    companion object DeviceJsonParser {
        val attributeTypes = arrayOf("string", "integer", "float", "boolean", "date")

        internal fun parseDateAttribute(json: JSONObject, value: Any?): JsonAttribute<out Any> {
            // isNull is also true when the key is missing, so both cases give an empty
            // DateAttribute.
            return if (json.isNull("value")) {
                DateAttribute(null)
            } else if (value is JSONArray) {
                val values = ArrayList<Date>()
                val length = value.length()
                for (i in 0 until length) {
                    val epochSeconds = value.getLong(i)
                    // Values are epoch seconds and Date wants milliseconds, so 1700 becomes
                    // Date(1700000).
                    values.add(Date(epochSeconds * 1000))
                }
                ListValue("date", values as ArrayList<Any?>)
            } else {
                val epochSeconds = json.getLong("value")
                DateAttribute(Date(epochSeconds * 1000))
            }
        }

        internal fun parseAttribute(
            json: JSONObject,
            value: Any?,
            type: String
        ): JsonAttribute<out Any> {
            return if (json.isNull("value")) {
                NamedAttribute(type, null)
            } else if (value is JSONArray) {
                val values = ArrayList<Any?>()
                val length = value.length()
                for (i in 0 until length) {
                    // Elements are kept as raw JSON values with no conversion to the declared
                    // type.
                    values.add(value.get(i))
                }
                ListValue(type, values)
            } else {
                NamedAttribute(type, value)
            }
        }

        fun loadCustomAttributes(device: SdkState, attributes: JSONObject?) {
            // Cleared first, so a null or absent "custom" object leaves the device with no
            // attributes.
            device.clearAttributes()

            if (attributes == null) {
                return
            }

            val iterator = attributes.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                try {
                    val jsonObject = attributes.getJSONObject(key)
                    val type = jsonObject.getString("type")
                    val value = jsonObject.get("value")
                    val jsonAttribute: JsonAttribute<out Any>?

                    if (!attributeTypes.contains(type)) {
                        // An unrecognised type is still stored under its key, with a null
                        // attribute.
                        jsonAttribute = null
                    } else {
                        jsonAttribute = if (type == "date") {
                            parseDateAttribute(jsonObject, value)
                        } else {
                            parseAttribute(jsonObject, value, type)
                        }
                    }
                    device.putAttribute(key, jsonAttribute)
                } catch (e: Exception) {
                    SdkEngine.logger.e("FentetecMobile",
                        "Failed to load custom device attribute $key: ${e.localizedMessage}")
                }
            }
        }

        suspend fun buildFromJson(device: SdkState, root: JSONObject): SdkState {
            try {
                val deviceJson = root.getJSONObject("device")

                // Custom attributes load before the id is read, so they stay applied even if the
                // id lookup throws.
                loadCustomAttributes(device, deviceJson.optJSONObject("custom"))

                // getString throws when "id" is missing, and the catch below then skips every
                // remaining field.
                val id = deviceJson.getString("id")
                device.saveDeviceId(id)

                // userId field provided but value is null
                device.setUserId(if (deviceJson.isNull("user_id")) null else deviceJson.getString("user_id"))
                // isNull is true for a missing key as well, so an absent email clears the stored
                // one.
                device.setUserEmail(if (deviceJson.isNull("user_email")) null else deviceJson.getString("user_email"))

                // The stored token changes only when the key is present, and an explicit null
                // passes null through.
                if (deviceJson.has("token")) {
                    val pushToken = if (deviceJson.isNull("token")) null else deviceJson.getString("token")
                    SdkEngine.instance.daoProvider.deviceDao.updateToken(pushToken)
                }

                // optBoolean gives false and optString gives its default when a key is missing, so
                // these setters always run.
                device.setGeoipTrackingDisabled(deviceJson.optBoolean("disabled_geoip_tracking"))
                device.setWrapperName(deviceJson.optString("wrapper_name"))
                device.setWrapperVersion(deviceJson.optString("wrapper_version"))

            } catch (e: JSONException) {
                SdkEngine.logger.e("FentetecMobile", "Failed to build device from JSON: $e")
            }

            return device
        }
    }
}
