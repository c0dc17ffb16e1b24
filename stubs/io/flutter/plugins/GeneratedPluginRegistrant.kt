/* Stand-in for the file Flutter's tool generates: this app uses no plugins, so there is nothing to register. */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {}
}
