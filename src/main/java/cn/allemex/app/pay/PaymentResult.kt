/*
 * Generic envelope for a payment server response; Gson maps data, error_code and message from
 * their JSON keys, defaulting to null or 0.
 */
package cn.allemex.app.pay

import com.google.gson.annotations.SerializedName

data class PaymentResult<T>(


    @SerializedName(value = "data")
    val data: T? = null,

    /**
     * 错误码
     */
    @SerializedName(value = "error_code")
    val error_code: Int = 0,

    /**
     * 错误描述
     */
    @SerializedName(value = "message")
    val message: String? = null
){

}
