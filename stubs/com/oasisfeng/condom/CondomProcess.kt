/*
 * Stand-in for Condom (not served). Like the library it leaves the default process, named as the
 * package, as it is; the guard it installs in other processes hooks the system and is not rebuilt here.
 */
package com.oasisfeng.condom

import android.app.Application
import android.util.Log

object CondomProcess {
    @JvmStatic
    fun installExceptDefaultProcess(app: Application) {
        val process = Application.getProcessName()
        if (process != app.packageName) Log.w("Condom", "process $process runs unguarded")
    }
}
