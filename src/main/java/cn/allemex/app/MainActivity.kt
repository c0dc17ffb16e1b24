/*
 * Hosts the Flutter UI and attaches the native payment bridge to its engine, then clears the
 * shared payment event sink when the activity is destroyed.
 */
package cn.allemex.app

import cn.allemex.app.pay.PaymentMethod
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity()
{
    private var payment: PaymentMethod? = PaymentMethod()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Passing this activity lets later payments launch the payment SDKs from it.
        payment?.register(flutterEngine.dartExecutor, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        payment?.destory()
    }
}
