/*
 * Stand-in for Flutter's platform channels (not served): messages travel by channel name inside the
 * process as plain objects, with no codec. invokeMethod, listen and cancel are what the Dart side does.
 */
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: ((Any?) -> Unit)?)
    fun send(channel: String, message: Any?)
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    /**
     * Flutter's Result also has error(), and its EventSink has error() and endOfStream(); both are
     * left out here.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) =
        messenger.setMessageHandler(name, handler?.let { { message -> (message as Pair<*, *>).let { (call, result) -> it.onMethodCall(call as MethodCall, result as Result) } } })

    fun invokeMethod(method: String, arguments: Any?, callback: Result) =
        messenger.send(name, Pair(MethodCall(method, arguments), callback))
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) =
        messenger.setMessageHandler(name, handler?.let { { sink -> if (sink is EventSink) it.onListen(null, sink) else it.onCancel(null) } })

    fun listen(sink: EventSink) = messenger.send(name, sink)

    fun cancel() = messenger.send(name, null)
}
