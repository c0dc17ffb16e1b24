/*
 * Checks under Robolectric that the app's Application class runs and that MainActivity serves both
 * channels: unknown methods get notImplemented, and pushes through PaymentMethod.eventSink reach
 * only a current listener.
 */
package cn.allemex.app

import cn.allemex.app.pay.PaymentMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    @Test
    fun startsTheAppAndAnswersOnBothChannels() {
        val dart = DartSide()
        assertTrue(RuntimeEnvironment.getApplication() is Application)
        assertEquals("notImplemented", dart.call("getBatteryLevel", null))
        dart.listen()
        PaymentMethod.eventSink?.success("pushed")
        assertEquals(listOf("pushed"), dart.events)
    }

    @Test
    fun noEventsAfterCancelOrDestroy() {
        val dart = DartSide()
        dart.listen()
        dart.stream.cancel()
        PaymentMethod.eventSink?.success("after cancel")
        // Listening again before destroy means the last push is stopped by destroying the
        // activity, not by the earlier cancel.
        dart.listen()
        dart.activity.destroy()
        PaymentMethod.eventSink?.success("after destroy")
        assertEquals(emptyList<String>(), dart.events)
    }
}
