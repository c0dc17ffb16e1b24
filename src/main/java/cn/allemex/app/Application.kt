/*
 * Sets up each app process at start: installs Condom in every process except the default one, then
 * starts Bugly crash reporting.
 */
package cn.allemex.app

import com.oasisfeng.condom.CondomProcess
import com.tencent.bugly.crashreport.CrashReport
import io.flutter.app.FlutterApplication

class Application: FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
        CondomProcess.installExceptDefaultProcess(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }
}
