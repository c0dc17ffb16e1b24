/*
 * Bridges Flutter payment requests to the payment server and to the native WeChat and Alipay SDKs.
 * A method channel accepts requestPayment, answers at once, and posts the arguments as a form to
 * payUrl; the outcome comes back later on the event channel. The event sink lives in the companion
 * so that AliPay and the HTTP callback can reach it. Flutter listening sets it and cancel or
 * destroy clears it, so events sent while nobody listens are dropped. register must run before any
 * payment can be requested.
 */
package cn.allemex.app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class PaymentMethod {
    companion object {
        /**
         * Null whenever Flutter is not listening; every write goes through a safe call, so events
         * are then discarded.
         */
        var eventSink: EventSink? = null
    }

    /**
     * A pay.url JVM system property overrides the default endpoint; the value is read once for
     * each instance.
     */
    private val payUrl = System.getProperty("pay.url") ?: "https://api.payment-service.example/payment"

    private val okHttp by lazy {
        OkHttpClient.Builder().build()
    }

    internal val gson:Gson by lazy {
        Gson()
    }

    fun destory() {
        eventSink = null
    }

    fun register(messenger: BinaryMessenger, context: Activity) {

        MethodChannel(messenger,"cn.shaketowin.app/nativeFunc").setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

                // Any other method name gets notImplemented. A requestPayment call whose arguments
                // are not a map still succeeds but starts nothing.
                if (call.method == "requestPayment") {
                    val arguments = call.arguments
                    if(arguments is Map<*, *>) {
                        pay(arguments, context)
                    }
                    // Success here only acknowledges the call; the payment result arrives later as
                    // an event.
                    result.success("");
                }
                else {
                    result.notImplemented();
                }
            }
        })


        EventChannel(messenger,"cn.shaketowin.app/flutterFunc").setStreamHandler(object : EventChannel.StreamHandler {

            override fun onListen(arguments: Any?, events: EventSink?) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })
    }

    private fun pay(argument: Map<*, *>, context: Activity) {

        // The access token is left out of the log line only; the loop below still adds it as a
        // form field, along with every other argument.
        Log.d("PaymentMethod", argument.filterKeys { it != "access_token" }.toString())
        val formBody = FormBody.Builder().apply {
            // Each value passes through toString, so a null value is sent as the text null.
            argument.forEach { entry ->
                add(entry.key.toString(), entry.value.toString())
            }
        }

        val request = Request.Builder()
            .url(payUrl)
            .header("Authorization", argument["access_token"]?.toString() ?:"")
            .post(formBody.build())
            .build()

        // Kept for failure events; a missing pay_type prints as null there.
        var payType = argument["pay_type"]
        okHttp.newCall(request).enqueue(object: Callback {
            // Builds the failure event on the main thread. The code is inserted unquoted as a JSON
            // number, and the message is escaped by Gson, so fail(-1, "timeout") sends resultCode
            // -1, resultMsg "timeout", executeQuery "false".
            private fun fail(code: Any?, message: String?) {
                Handler(Looper.getMainLooper()).post {
                    eventSink?.success("{\"payType\":\"$payType\", \"resultCode\": $code, \"resultMsg\": ${gson.toJson("$message")}, \"executeQuery\": \"false\"}")
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                fail(-1, e.message)
            }
            override fun onResponse(call: Call, result: Response) {
                if(result.isSuccessful) {
                    Log.d("PaymentMethod", result.body?.toString())
                    val typeObj  = object: TypeToken<PaymentResult<Payment>>() {}
                    // The body can be read only once. An empty or unparseable body makes fromJson
                    // return null or throw, and both cases report -1 with "invalid response".
                    val paymentResult = runCatching { gson.fromJson<PaymentResult<Payment>>(result.body?.string(), typeObj.type) }.getOrNull() ?: return fail(-1, "invalid response")
                    // An error_code of 0 means the server created the order; any other code is
                    // passed to Flutter along with the server message.
                    if (paymentResult.error_code == 0) {
                        val payment = paymentResult.data

                        // Gson decodes an untyped JSON object into a LinkedTreeMap, which is why
                        // the Any field is checked against that type.
                        if (payment?.payType == "WeChat" && payment?.trade != null) {
                            val trade = payment?.trade
                            if(trade is LinkedTreeMap<*, *>) {
                                // A missing key becomes the text null through toString.
                                val info = PayAppTrade(
                                        `pack`      = trade.get("package").toString(),
                                        appid       = trade.get("appid").toString(),
                                        sign        = trade.get("sign").toString(),
                                        partnerid   = trade.get("partnerid").toString(),
                                        prepayid    = trade.get("prepayid").toString(),
                                        noncestr    = trade.get("noncestr").toString(),
                                        timestamp   = trade.get("timestamp").toString()
                                )

                                // 微信支付
                                WechatPay(context, info).pay();
                                return
                            }
                        }

                        // If payType matches neither branch, or trade has the wrong shape, the
                        // method ends without sending any event.
                        if (payment?.payType == "Alipay") {
                            val trade = payment?.trade
                            if(trade is String) {
                                // 支付宝直接启动支付宝支付
                                AliPay(context, trade).pay();
                                return
                            }
                        }
                    }
                    else {
                        fail(paymentResult.error_code, paymentResult.message)
                    }
                }
                else {
                    // Closes the unread body before it reports the HTTP status code and reason
                    // phrase, for example 500 and its message.
                    result.close()
                    fail(result.code, result.message)
                }
            }
        })
    }
}
