/*
 * Copies the fields of a PayAppTrade into a WeChat SDK pay request and sends it. pay registers the
 * trade's appid first, so every call registers again with whatever app id that trade carries.
 */
package cn.allemex.app.pay

import android.content.Context

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WechatPay (context: Context, private val payTrade : PayAppTrade) {
    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private val msgApi: IWXAPI =
        WXAPIFactory.createWXAPI(context, null)

    fun pay(){
        // 将该app注册到微信

        msgApi.registerApp(payTrade.appid)
        val req = PayReq()
        req.appId = payTrade.appid
        req.partnerId = payTrade.partnerid
        req.prepayId = payTrade.prepayid
        req.packageValue = payTrade.pack
        req.nonceStr = payTrade.noncestr
        req.timeStamp = payTrade.timestamp
        req.sign = payTrade.sign
        // No result comes back here; the outcome arrives asynchronously through the SDK's response
        // callback.
        msgApi.sendReq(req)
    }
}
