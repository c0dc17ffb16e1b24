/* Stand-in for Flutter's embedding (not served): the app's base Application; the Flutter runtime is not started. */
package io.flutter.app

open class FlutterApplication : android.app.Application()
