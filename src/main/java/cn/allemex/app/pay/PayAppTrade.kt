/*
 * Holds the WeChat app-pay fields that PaymentMethod copies out of the server's trade map before
 * handing them to WechatPay.
 */
package cn.allemex.app.pay

import com.google.gson.annotations.SerializedName

data class PayAppTrade(
    @SerializedName("package")  val `pack`: String = "",
    @SerializedName("appid")    val appid: String = "",
    @SerializedName("sign")     val sign: String = "",
    @SerializedName("partnerid")val partnerid: String = "",
    @SerializedName("prepayid") val prepayid: String = "",
    @SerializedName("noncestr") val noncestr: String = "",
    @SerializedName("timestamp")val timestamp: String = ""
)
