/*
 * Defines the custom_events Room entity and converts it to and from other forms. fromCsv parses a
 * comma-separated line into a new event with a fresh random id, and toJson builds a payload that
 * leaves out the id.
 */
package com.fentetec.mobile.sdk.internal.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fentetec.mobile.sdk.enums.EventSource
import com.fentetec.mobile.sdk.internal.model.TokenUtils.getTokenAt
import com.fentetec.mobile.sdk.internal.model.TokenUtils.isEmptyToken
import com.fentetec.mobile.sdk.internal.util.toJsonObject
import java.text.ParseException
import java.util.Date
import java.util.UUID
import org.json.JSONObject

@Entity(tableName = "custom_events")
internal data class CustomEvent(
	@PrimaryKey
	val id: UUID = UUID.randomUUID(),
	val date: Long = Date(System.currentTimeMillis()).time / 1000,
	val name: String,
	val source: EventSource? = null,
	val vars: String? = null
) {
	companion object CustomEventParser {

		@Throws(ParseException::class)
		fun fromCsv(csv: String) : CustomEvent {
			val tokens = csv.split(Regex(",")).toTypedArray()

			when {
				// Example: "custom,login,,app" has 4 tokens; its empty date becomes the current
				// epoch seconds, its name is login and its vars are null.
				tokens.size < 4 || tokens.size > 5 -> throw ParseException("Wrong number of tokens. Found <${tokens.size}> should be either 4 or 5", 0)
				"custom" != tokens[0] -> throw ParseException("First token is not 'custom'", 0)
			}

			// An empty or "null" date token means now; a non-numeric date throws
			// NumberFormatException from toLong rather than ParseException.
			val date: Long = if (tokens[2].isEmptyToken()) {
				Date().time / 1000
			} else {
				tokens[2].toLong()
			}
			val vars = if (tokens.size == 5 && !tokens[4].isEmptyToken()) {
				tokens[4]
			} else {
				null
			}

			return CustomEvent(
				date = date,
				name = tokens[1],
				source = EventSource.fromSourceName(tokens.getTokenAt(3)),
				vars = vars
			)
		}

	}

	/**
	 * Converts encapsulated object to [JSONObject]
	 *
	 */
	fun toJson(): JSONObject {
		val json = JSONObject()
		json.put("date", date)
		json.put("name", name)
		// source and vars are added to the JSON only when they yield a value, so null fields are
		// left out rather than written as null.
		source?.sourceName?.let { json.put("source", it) }
		vars
			?.toJsonObject()
			?.let { json.put("vars", it) }
		return json
	}
}
