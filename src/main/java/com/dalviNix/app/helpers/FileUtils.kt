/*
 * Stores radar atlas images in one folder under the app's private files directory and reads them
 * back. OkHttp responses are streamed to disk under a name the caller gives or one built from
 * their LAYERS and TIME query parameters. Frames are later decoded by name or by index in sorted
 * file order, which MapImagesLoader uses to count, fetch and cycle frames. The folder path is
 * fixed on first use and is created lazily by the save methods. Decode failures are printed and
 * turned into null rather than thrown.
 */
package com.dalviNix.app.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.dalviNix.app.extensions.append
import com.dalviNix.app.helpers.Constants.Extensions
import com.dalviNix.app.network.VelocityWeatherRequestGenerator

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.Response

import okio.Okio

class FileUtils(private val context: Context) {
    private val requestGenerator = VelocityWeatherRequestGenerator()
    /**
     * The path is resolved once, on first access, from the request generator's radar
     * configuration; a null configuration makes the folder name the text null.
     */
    private val folder by lazy {
        File(context.filesDir,
                "/atlases/${
                    requestGenerator.radarConfiguration?.name
                }"
        )
    }

    /**
     * Reads "<imageName>.<extension's name>" from the folder and returns null when the folder is
     * missing or the file cannot be opened or decoded.
     */
    fun getBitmapImage(imageName: String, extension: Extensions): Bitmap? {
        var imageBitmap: Bitmap? = null
        if (folder.exists()) {
            try {
                val filePath =
                    append(folder.path, "/${imageName}.${extension.name}")
                // use closes the stream even when decoding throws.
                imageBitmap = FileInputStream(File(filePath).path).use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                print(e)
            }
        }
        return imageBitmap
    }

    private fun constructBitmapDescriptor(path: String): Pair<BitmapDescriptor, Bitmap>? {
        return try {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.RGB_565
            val bitmap = BitmapFactory.decodeFile(path, options)
            BitmapDescriptorFactory.fromBitmap(bitmap) to bitmap
        } catch (e: Exception) {
            print(e)
            null
        }
    }

    /**
     * Counts every entry in the folder, or returns 0 when it cannot be listed; this is the frame
     * count the loader wraps around.
     */
    fun getImagesCountFromStorage(): Int = folder.listFiles()?.size ?: 0

    fun getImageFromStorage(
        imageIdx: Int
    ): Pair<Bitmap?, String>? {
        // The index follows the sorted file names, i.e. the frame times; an index past the end
        // throws.
        val path = folder.listFiles()?.sorted()?.get(imageIdx)?.absolutePath ?: return null

        var bmp: Bitmap?
        try {
            var options = BitmapFactory.Options()
            // RGB_565 stores two bytes per pixel instead of four, halving memory at the cost of
            // alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565
            bmp = BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {
            print("oops")
            bmp = null
        }

        return bmp to path
    }

    /**
     * The files go first because File.delete removes only an empty directory; the lazy path stays
     * set, so a later save recreates the same folder.
     */
    fun removeStorage() {
        if (folder.exists()){
            val files = folder.listFiles()
            files.forEach { it.delete() }
            val res = folder.delete()
            print(res)
        }
    }

    @Throws(IOException::class)
    fun saveFileToStorageWithoutName(response: Response, extension: Extensions) {
        if (!folder.exists()) {
            val result = folder.mkdirs()
            print(result)
        }

        // The name is built with append from LAYERS and TIME, and each colon becomes an
        // underscore; without a LAYERS parameter the file is named with the text null.
        val name = response.request().url().queryParameter("LAYERS")
            ?.let {
                append(it, (response.request().url().queryParameter("TIME") ?: "") )
                    .replace(":", "_", true)
            }

        val path =  append(folder.path, "/${name}.${extension.name}")
        val file = File(path)
        // createNewFile returns false for an existing file, and the sink then overwrites that
        // file's contents.
        val res = file.createNewFile()
        print(res)
        val bufferedSink = Okio.buffer(Okio.sink(file))
        // The nested use blocks close both the file sink and the response even if writing fails.
        response.use { bufferedSink.use { it.writeAll(response.body()?.source()) } }
    }

    /**
     * Same flow as saveFileToStorageWithoutName, but with a caller-chosen name, so saving an
     * existing name overwrites it.
     */
    fun saveFileToStorage(response: Response, fileName: String, extension: Extensions) {
        if (!folder.exists()) {
            val result = folder.mkdirs()
            print(result)
        }

        val path =  append(folder.path, "/${fileName}.${extension.name}")
        val file = File(path)
        val res = file.createNewFile()
        print(res)
        val bufferedSink = Okio.buffer(Okio.sink(file))
        response.use { bufferedSink.use { it.writeAll(response.body()?.source()) } }
    }

    /**
     * The match is exact and case-sensitive on the name plus "." plus the extension's name.
     */
    fun findFileInStorage(fileName: String, extension: Extensions): Boolean {
        if (!folder.exists()) {
            return false
        }

        return !folder.listFiles().filter { it.name == fileName + "." + extension.name }.isEmpty()
    }

    fun fullFileNames(): List<String> {
        return folder.listFiles().mapNotNull { it?.name }
    }

}
