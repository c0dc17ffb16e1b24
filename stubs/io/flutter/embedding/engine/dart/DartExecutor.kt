/* Stand-in for Flutter's embedding (not served): the engine's messenger, delivering each message to the handler set for its channel. */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, (Any?) -> Unit>()

    override fun setMessageHandler(channel: String, handler: ((Any?) -> Unit)?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun send(channel: String, message: Any?) {
        // Synchronous here; Flutter delivers asynchronously.
        handlers[channel]?.invoke(message)
    }
}
