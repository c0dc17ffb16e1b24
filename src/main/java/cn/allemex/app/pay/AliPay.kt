/*
 * Starts an Alipay payment from a server-supplied order string and tells Flutter through the
 * shared event sink that it finished.
 */
package cn.allemex.app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alipay.sdk.app.PayTask

class AliPay(private val context: Activity, private val payTradeInfo: String) {

    fun pay() {
        val runnable = Runnable {
            val alipay = PayTask(context)
            val result: Map<String, String> = alipay.payV2(payTradeInfo, true)
            Log.d("AliPay", result.toString())

            // Posting to the main looper makes the sink call on the main thread.
            Handler(Looper.getMainLooper()).post {
                // The event carries fixed values; the payV2 result map is only logged.
                PaymentMethod.eventSink?.success("{\"payType\":\"AliPay\", \"resultCode\": \"0\", \"resultMsg\": \"\", \"executeQuery\": \"true\"}")
            }
        }
        // run() executes on the calling thread, so payV2 blocks whichever thread called pay.
        runnable.run()
    }
}
