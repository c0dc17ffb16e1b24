/*
 * Drives one payment by hand against a local PaymentServer, whose URL reaches the app through
 * pay.url, then prints the method answer and the events that arrive within await's default five
 * seconds.
 */
package cn.allemex.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import paymentserver.PaymentServer

/** The start: plays the Dart side for one payment, given as -Dpayment='pay_type=...&access_token=...'. */
@RunWith(RobolectricTestRunner::class)
class PayExample {
    @Test
    fun pay() {
        ShadowLog.stream = System.out
        val server = PaymentServer().also { System.setProperty("pay.url", it.url) }
        val dart = DartSide().apply { listen() }
        // An unset property yields the single pair "" to "".
        val order = System.getProperty("payment", "").split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        println("answer: \"${dart.call("requestPayment", order)}\"")
        dart.await()
        dart.events.forEach { println("event: $it") }
        server.stop()
    }
}
