package cn.allemex.app

import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the Dart side of the app: starts MainActivity and talks to it through its own engine. */
class DartSide {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * setup() ran onCreate, which created the engine, so it is non-null here.
     */
    private val messenger = activity.get().flutterEngine!!.dartExecutor
    /**
     * A copy-on-write list lets a test read events while more are added.
     */
    val events = CopyOnWriteArrayList<String>()
    val stream = EventChannel(messenger, "cn.shaketowin.app/flutterFunc")

    /** Calls [method] on the native channel and gives its answer, or "notImplemented". */
    fun call(method: String, arguments: Any?): Any? {
        // Stays null if no handler answers; the stub messenger delivers at once, so any answer is
        // set before this returns.
        var answer: Any? = null
        MethodChannel(messenger, "cn.shaketowin.app/nativeFunc").invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    fun listen() = stream.listen { events.add(it as String) }

    /** Idles the main looper until [done] holds or [millis] pass. */
    fun await(millis: Long = 5000, done: () -> Boolean = { events.isNotEmpty() }) {
        val end = System.currentTimeMillis() + millis
        // Sleeping lets work on other threads post back; idling runs what reached the main looper.
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // A last idle runs anything posted as time ran out.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
