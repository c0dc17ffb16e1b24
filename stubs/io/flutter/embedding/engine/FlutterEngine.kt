/* Stand-in for Flutter's embedding (not served): an engine whose only part is its messenger. */
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
