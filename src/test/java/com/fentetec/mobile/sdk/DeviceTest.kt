/*
 * Checks that a fresh app's SDK gets a device, its session events, a logged event and a signed-in
 * user's attributes onto the server. Each test first starts a session or reaches the signed-in
 * home, then polls with waitFor until the server's JSON for the device id shows the expected data.
 * The uploaded helper flattens every stored post of one kind into a single event list.
 * sessionCodes narrows the session events to the open and end codes, in upload order.
 */
package com.fentetec.mobile.sdk

import com.fentetec.mobile.sdk.enums.EventSource
import com.fentetec.mobile.sdk.internal.model.SessionEventCode
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.notifications.SdkState
import com.qualadex.android.host.Host
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshSdkApp::class)
class DeviceTest {

    /** The events of one kind ("sessions" or "events") the server stored for the device */
    private fun uploaded(id: String, kind: String): List<JSONObject> = server("devices/$id/events.json").getJSONArray(kind).let { posts ->
        (0 until posts.length()).flatMap { p -> posts.getJSONObject(p).getJSONArray("events").let { e -> (0 until e.length()).map(e::getJSONObject) } }
    }

    /**
     * Other session codes are dropped, so a complete session leaves exactly two entries here: the
     * open code, then the end code.
     */
    private fun sessionCodes(id: String) = uploaded(id, "sessions").map { it.getString("code") }
        .filter { it == SessionEventCode.APP_OPEN.code || it == SessionEventCode.SESSION_END.code }

    @Test
    fun appStartRegistersTheDeviceAndItsSessionAndALoggedEventReachTheServer() {
        // startSession has already waited for registration, so the device record exists before the
        // next line reads its "device" object.
        val (session, id) = startSession()
        assertEquals("Android", server("devices/$id.json").getJSONObject("device").getString("os_name"))

        // The enum source is expected on the server as the string "localytics", which a later
        // assertion checks.
        FentetecMobile().logEvent(EventSource.SOURCE_LOCALYTICS, "deck_studied")
        // Pausing and stopping the activity controller ends the session, which is what produces
        // the SESSION_END code.
        session.pause().stop()
        waitFor("the event and the session's end on the server") {
            // Both conditions are polled together because either the event or the session end may
            // appear first.
            uploaded(id, "events").any { it.getString("name") == "deck_studied" } && sessionCodes(id).size == 2
        }
        assertEquals("localytics", uploaded(id, "events").single { it.getString("name") == "deck_studied" }.getString("source"))
        assertEquals(listOf(SessionEventCode.APP_OPEN.code, SessionEventCode.SESSION_END.code), sessionCodes(id))
        // the upload drained what it sent from the database, so no later upload sends it again
        runBlocking {
            // The DAO reads run under runBlocking so each assertion waits for its read to finish.
            assertTrue(SdkEngine.instance.daoProvider.customEventDao.getCustomEvents().isEmpty())
            // Only the open and end codes must be gone; any other session events may stay.
            assertTrue(SdkEngine.instance.daoProvider.sessionDao.getAllSessionEvents().none { it.code == SessionEventCode.APP_OPEN || it.code == SessionEventCode.SESSION_END })
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aSignedInUsersEmailAndAttributesAndTheApptimizeOnesReachTheServer() {
        Host().signedInHome("Ada")
        // The !! fails the test at once if no device id is stored after the signed-in home is
        // reached.
        val id = runBlocking { SdkState.fetchDeviceId() }!!
        // the app sets the user's attributes (IdentifyTask), then the Apptimize variables (SyncDataTask)
        waitFor("both sets of attributes on the server") {
            // optJSONObject gives null while "custom" is missing, so the condition compares null
            // with true and stays false instead of throwing, and the poll continues.
            server("devices/$id.json").getJSONObject("device").optJSONObject("custom")?.run { has("First Name") && has("auto_start_questions") } == true
        }
        val device = server("devices/$id.json").getJSONObject("device")
        // The email is passed as the assertion message, so a failure shows the actual value.
        assertTrue(device.getString("user_email"), device.getString("user_email").startsWith("ada-"))
        assertEquals("Ada", device.getJSONObject("custom").getJSONObject("First Name").getString("value"))
        // Attribute values arrive as strings, so the boolean is compared as "false".
        assertEquals("false", device.getJSONObject("custom").getJSONObject("auto_start_questions").getString("value"))
    }
}
