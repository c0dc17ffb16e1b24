/*
 * Stand-in for the payment server (billing, not here): takes the app's form POST on this machine and
 * answers in the PaymentResult<Payment> form with a trade prepared for the order. Nothing is ever paid.
 */
package paymentserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID

class PaymentServer(
    private val wechatAppId: String = "wx5a1e0f3c2b7d9e40",
    private val wechatPartnerId: String = "1900000109",
    private val wechatKey: String = "stand-in-merchant-key",
    private val alipayAppId: String = "2021000000000000",
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.hostString}:${server.address.port}/payment"

    /** The last order's form, with its Authorization header. */
    @Volatile var lastOrder: Map<String, String> = emptyMap()

    init {
        server.createContext("/payment") { exchange ->
            val form = String(exchange.requestBody.readBytes()).split('&').filter { it.isNotEmpty() }
                .associate { field -> field.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it.getOrElse(1) { "" } } }
            lastOrder = form + ("Authorization" to exchange.requestHeaders.getFirst("Authorization").orEmpty())
            val body = Gson().toJson(answer(form, lastOrder.getValue("Authorization"))).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(form: Map<String, String>, authorization: String): Map<String, Any?> {
        val payType = form["pay_type"].orEmpty()
        val amount = form["transaction_amount"].orEmpty()
        val orderNo = UUID.randomUUID().toString().replace("-", "")
        val trade: Any = when {
            authorization.isEmpty() -> return mapOf("error_code" to 401, "message" to "access token required")
            payType == "WeChat" -> wechatTrade(orderNo)
            payType == "Alipay" -> "app_id=$alipayAppId&method=alipay.trade.app.pay&biz_content=" +
                URLEncoder.encode("{\"out_trade_no\":\"$orderNo\",\"total_amount\":\"$amount\"}", "UTF-8")
            else -> return mapOf("error_code" to 400, "message" to "unsupported pay_type $payType")
        }
        val data = mapOf("pay_type" to payType, "pay_apptrade" to trade)
        return mapOf("error_code" to 0, "message" to "order created", "data" to data)
    }

    private fun wechatTrade(orderNo: String): Map<String, String> {
        val trade = sortedMapOf(
            "appid" to wechatAppId, "partnerid" to wechatPartnerId, "prepayid" to "wx$orderNo",
            "package" to "Sign=WXPay", "noncestr" to UUID.randomUUID().toString().replace("-", ""),
            "timestamp" to (System.currentTimeMillis() / 1000).toString(),
        )
        val signed = trade.entries.joinToString("&") + "&key=$wechatKey"
        trade["sign"] = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02X".format(it) }
        return trade
    }
}
