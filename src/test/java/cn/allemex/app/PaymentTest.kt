/*
 * Checks the payment path end to end. A requestPayment call answers at once, the app posts the
 * order to the PaymentServer named by pay.url, and the outcome comes back as one JSON event on the
 * event channel. The WeChat tests instead check the hand-off to the SDK and the WXPayEntryActivity
 * callback.
 */
package cn.allemex.app

import android.os.Bundle
import cn.allemex.app.wxapi.WXPayEntryActivity
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import paymentserver.PaymentServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server on a free
     * loopback port and resets pay.url to it before any DartSide exists.
     */
    private val server = PaymentServer().also { System.setProperty("pay.url", it.url) }

    @After
    fun stop() = server.stop()

    private fun pay(payType: String, accessToken: String) = DartSide().apply {
        listen()
        val order = mapOf("pay_type" to payType, "transaction_amount" to "9.90", "wallet" to "balance", "access_token" to accessToken)
        // The answer is an empty string, and the outcome arrives only as a later event, which is
        // why callers await.
        assertEquals("", call("requestPayment", order))
    }

    /**
     * single() fails unless exactly one event arrived; every JSON value is read as a string, so a
     * numeric 401 compares as "401".
     */
    private fun DartSide.event() = JsonParser.parseString(events.single()).asJsonObject.entrySet().associate { it.key to it.value.asString }

    @Test
    fun alipayPushesItsResult() {
        val dart = pay("Alipay", "abc").apply { await() }
        // The event spells the type AliPay, unlike the order's Alipay.
        assertEquals(mapOf("payType" to "AliPay", "resultCode" to "0", "resultMsg" to "", "executeQuery" to "true"), dart.event())
    }

    @Test
    fun refusedRequestPushesTheServersError() {
        // With an empty token the server answers error_code 401, and the event carries that code
        // and message with executeQuery false.
        val dart = pay("WeChat", "").apply { await() }
        assertEquals(mapOf("payType" to "WeChat", "resultCode" to "401", "resultMsg" to "access token required", "executeQuery" to "false"), dart.event())
    }

    private fun errorFrom(url: String): String? {
        // The changed pay.url stays set for the rest of the test, so each later call here sets its
        // own.
        System.setProperty("pay.url", url)
        return pay("Alipay", "abc").apply { await() }.event()["resultCode"]
    }

    @Test
    fun failedRequestsPushAnError() {
        // The path /none matches no context on the server, so the JDK server answers 404, which
        // becomes the resultCode.
        assertEquals("404", errorFrom(server.url.replace("payment", "none")))
        // This server answers 200 with no body (length -1); such an empty reply gives resultCode
        // -1.
        val empty = HttpServer.create(InetSocketAddress(0), 0).apply { createContext("/") { it.sendResponseHeaders(200, -1) }; start() }
        assertEquals("-1", errorFrom("http://localhost:${empty.address.port}/"))
        // Once stopped, nothing listens on the port, so the next request fails outright and also
        // gives -1.
        empty.stop(0)
        assertEquals("-1", errorFrom("http://localhost:${empty.address.port}/"))
    }

    @Test
    fun wechatTradeGoesToTheSdk() {
        val dart = pay("WeChat", "abc")
        // No event is expected for WeChat, so the wait ends when a log line containing sendReq
        // shows the trade reached the SDK.
        dart.await { ShadowLog.getLogs().any { "sendReq" in it.msg } }
        assertEquals("abc", server.lastOrder["Authorization"])
        assertTrue(ShadowLog.getLogs().any { "register app" in it.msg })
        assertTrue(dart.events.isEmpty())
    }

    /**
     * MMessageActV2.send starts WXPayEntryActivity with the response in the intent bundle; the
     * started intent is then taken from the shadow application to build the page. await(0) idles
     * the main looper once, so a posted event is delivered before the checks.
     */
    private fun wechatCallback(resp: BaseResp): DartSide {
        val dart = DartSide().apply { listen() }
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = Bundle().also { resp.toBundle(it) }.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
            content = "pay"
        })
        val page = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        dart.await(0)
        // Whatever the response type, the page must finish.
        assertTrue(page.isFinishing)
        return dart
    }

    @Test
    fun wechatPayCallbackPushesItsCodeAndCloses() {
        val dart = wechatCallback(PayResp().apply { errCode = -2 })
        assertEquals(mapOf("payType" to "WeChat", "resultCode" to "-2", "resultMsg" to "", "executeQuery" to "true"), dart.event())
    }

    @Test
    fun otherWechatResponseOnlyCloses() {
        // SendAuth.Resp is not a pay response, so no event may be pushed.
        assertTrue(wechatCallback(SendAuth.Resp()).events.isEmpty())
    }
}
