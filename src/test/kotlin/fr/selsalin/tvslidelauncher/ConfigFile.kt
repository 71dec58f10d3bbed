/*
 * Test helper that creates the file's folder before writing, so a test can drop in any config
 * text.
 */
package fr.selsalin.tvslidelauncher

import java.io.File

/** The configuration file that ConfigManager reads once, at /sdcard on this machine */
object ConfigFile {
    val file = File("/sdcard/tvslide_config.json")

    fun write(text: String) {
        file.parentFile.mkdirs()
        file.writeText(text)
    }
}
