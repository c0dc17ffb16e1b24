/*
 * Describes the data part of the payment response; trade is untyped because WeChat sends an object
 * and Alipay sends a string.
 */
package cn.allemex.app.pay

import com.google.gson.annotations.SerializedName

data class Payment(
    @SerializedName("pay_apptrade")         val trade:Any? =null,
    @SerializedName("pay_type")             val payType: String = "",
    @SerializedName("wallet")               val wallet: String = "",
    @SerializedName("transaction_amount")   val amount: String = ""
)
