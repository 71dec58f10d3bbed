package fr.selsalin.tvslidelauncher.data.admin

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

private const val TAG = "DeviceAdminManager"

private suspend fun runAsRoot(commands: Array<String>): Boolean = withContext(Dispatchers.IO) {
    var success = false
    try {
        val process = Runtime.getRuntime().exec("su")
        val outputStream = process.outputStream
        
        commands.forEach { cmd ->
            Log.d(TAG, "Executing root command: $cmd")
            outputStream.write("$cmd\n".toByteArray())
            outputStream.flush()
        }
        
        // The su shell only ends once it reads exit and its stdin closes; without this, waitFor
        // would block forever.
        outputStream.write("exit\n".toByteArray())
        outputStream.flush()
        outputStream.close()
        
        val exitCode = process.waitFor()
        process.destroy()
        
        // A bare exit returns the last command's status, so an earlier failing command in the
        // batch can still report success.
        success = exitCode == 0
        Log.d(TAG, "Root commands executed with result: $exitCode (success: $success)")
    } catch (e: IOException) {
        Log.e(TAG, "Failed to execute root commands", e)
    } catch (e: InterruptedException) {
        Log.e(TAG, "Root command execution interrupted", e)
    }
    success
}
