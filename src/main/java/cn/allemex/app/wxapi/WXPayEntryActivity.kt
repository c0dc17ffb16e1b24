/*
 * Receives callbacks from the WeChat SDK: the intents passed to onCreate and onNewIntent are
 * handed to handleIntent, which dispatches them to onResp or onReq. Only pay responses are
 * forwarded, as a JSON string carrying errCode, to PaymentMethod.eventSink when it is set, and
 * every callback then closes the activity.
 */
package cn.allemex.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.allemex.app.pay.PaymentMethod

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信sdk会回调的页面
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxapi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxapi = WXAPIFactory.createWXAPI(this, null)
        wxapi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent consistent with the one being dispatched.
        setIntent(intent)
        wxapi?.handleIntent(intent, this)
    }

    /**
     * 微信给发消息到结果处理
     */
    override fun onResp(resp: BaseResp?) {
        Log.d("WXPayEntryActivity:", "req=$resp")

        // A null response or any other response type is ignored, apart from closing the activity.
        if ((resp != null) && (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX)) {
            runOnUiThread {
                // errCode is written as a quoted string, so an errCode of 0 arrives as "0".
                PaymentMethod.eventSink?.success("{\"payType\":\"WeChat\", \"resultCode\": \"${resp.errCode}\", \"resultMsg\": \"\", \"executeQuery\": \"true\"}")
            }
        }
        finish()
    }

    /**
     * 微信请求处理
     */
    override fun onReq(req: BaseReq?) {
        Log.d("WXPayEntryActivity:", "req=$req")
        finish()
    }

}
