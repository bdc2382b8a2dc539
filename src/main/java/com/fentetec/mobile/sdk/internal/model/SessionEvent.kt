package com.fentetec.mobile.sdk.internal.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fentetec.mobile.sdk.internal.model.TokenUtils.getTokenAt
import com.fentetec.mobile.sdk.internal.model.TokenUtils.isEmptyToken
import java.text.ParseException
import java.util.Date
import java.util.UUID
import org.json.JSONObject

/**
 * Encapsulates data surrounding a session event
 *
 * @param id [UUID] Unique identifier for the session event entity
 * @param date [Long] Timestamp of creation for the session event
 * @param code [SessionEventCode] A category designation for the event
 * @param sessionHash [String] Unique token identifying the current session
 * @param notificationId [String] Unique token identifying push notification
 * @param notificationAction [String] Action associated with the notification
 * @param messageId [String] Unique message identifier
 * @param value [Long] Numeric value attached to the event
 */
@Entity(tableName = "session_events")
internal data class SessionEvent(
	@PrimaryKey
	val id: UUID = UUID.randomUUID(),
	val date: Long = Date(System.currentTimeMillis()).time / 1000,
	val code: SessionEventCode,
	val sessionHash: String? = null,
	val notificationId: String? = null,
	val notificationAction: String? = null,
	val messageId: String? = null,
	val value: Long? = null
) {

  companion object SessionEventParser {

    /**
     * Builds and returns a [SessionEvent] object from the supplied comma separated string.
     *
     * @param csv comma separated string containing session event details
     * @throws ParseException when csv string does not have the proper amount of tokens
     * @throws ParseException when csv string does not begin with "session" token
     * @throws ParseException when session event code is not provided or is invalid
     * @throws ParseException when session hash token is not found
     * @return well formed [SessionEvent] object
     * @see SessionEvent
     */
    @Throws(ParseException::class)
    internal fun fromCsv(csv: String): SessionEvent {
      // Trailing empty fields are kept, so "session,1100,,,,,hash" counts as 7 tokens.
      val tokens = csv.split(",").toTypedArray()

      when {
        tokens.size < 7 || tokens.size > 8 -> throw ParseException("Wrong number of tokens. Found <${tokens.size}> should be 7 or 8", 0)
        "session" != tokens[0] -> throw ParseException("First token is not 'session'", 0)
      }

      // The code must exactly match a SessionEventCode string. An empty, "null" or unknown code
      // throws.
      val code = SessionEventCode.fromCode(tokens.getTokenAt(1)) ?: throw ParseException("Invalid Session Event Code", 1)
      // Integer division truncates milliseconds to seconds, e.g. 1234567 ms becomes 1234. A
      // non-numeric date throws NumberFormatException.
      val date = if (tokens[2].isEmptyToken()) Date().time / 1000 else tokens[2].toLong()
      // A blank value becomes 0 rather than null, so parsed events always carry a value.
      val value = if (tokens[3].isEmptyToken()) 0L else tokens[3].toLong()
      val messageId = tokens.getTokenAt(4)
      val notificationId = tokens.getTokenAt(5)
      // The session hash is required. An empty or "null" token throws with error offset 6.
      val sessionHash = tokens.getTokenAt(6) ?: throw ParseException("Session Hash is missing", 6)
      // This is null when only 7 tokens are present.
      val notificationAction = tokens.getTokenAt(7)

      return SessionEvent(
        date = date,
        code = code,
        sessionHash = sessionHash,
        notificationId = notificationId,
        notificationAction = notificationAction,
        messageId = messageId,
        value = value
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
    // code.code writes the string form, e.g. APP_OPEN becomes "1100".
    json.put("code", code.code)
    // Null fields are omitted from the JSON, not written as null.
    sessionHash?.let { json.put("session_hash", it) }
    notificationId?.let { json.put("notification_id", it) }
    notificationAction?.let { json.put("notification_action", it) }
    messageId?.let { json.put("message_id", it) }
    value?.let { json.put("value", it) }

    return json
  }

  override fun toString(): String {
    return "SessionEvent(id=$id, date=$date, code=$code, session_hash=$sessionHash, notification_id=$notificationId, notification_action=$notificationAction, message_id=$messageId, value=$value)"
  }
}
