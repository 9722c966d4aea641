/*
 * Tracks the download of chat file links through Android's DownloadManager, one entry per URL, in
 * a map that Compose can observe. A tap reads the entry's state: an idle or failed entry starts a
 * download, a running one is ignored or cancelled, and a finished one opens the file. Each started
 * download gets its own IO coroutine that polls DownloadManager every 250 ms and posts the state
 * on Main until the download succeeds or fails. The job and download-id maps are shared by these
 * polls and by taps.
 */
package com.gr.buirai.ui.screens.chat

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.compose.runtime.mutableStateMapOf
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileDownloadController(
    private val appContext: Context,
    private val scope: CoroutineScope
) {
    private val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * A snapshot state map, so Compose recomposes when one URL's entry changes.
     */
    private val states = mutableStateMapOf<String, FileDownloadUiState>()
    // Polling cleans these up on IO while taps change them on main.
    private val activeIds = ConcurrentHashMap<String, Long>()
    private val pollJobs = ConcurrentHashMap<String, Job>()

    /**
     * A URL with no entry reads as Idle.
     */
    fun stateFor(url: String): FileDownloadUiState {
        return states[url] ?: FileDownloadUiState.Idle
    }

    /**
     * A tap while downloading does nothing, so a second tap cannot restart a running transfer.
     */
    fun onPrimaryClick(url: String, fileName: String) {
        when (val state = stateFor(url)) {
            is FileDownloadUiState.Completed -> openDownloaded(state.downloadId, state.mimeType, url)
            is FileDownloadUiState.Downloading -> Unit
            FileDownloadUiState.Failed, FileDownloadUiState.Idle -> startDownload(url, fileName)
        }
    }

    /**
     * Differs from onPrimaryClick only while downloading, where this tap cancels the transfer.
     */
    fun onIconClick(url: String, fileName: String) {
        when (val state = stateFor(url)) {
            is FileDownloadUiState.Downloading -> cancel(url)
            is FileDownloadUiState.Completed -> onPrimaryClick(url, fileName)
            FileDownloadUiState.Failed, FileDownloadUiState.Idle -> startDownload(url, fileName)
        }
    }

    private fun startDownload(url: String, fileName: String) {
        // Drops any earlier job and queued download for this URL before the new one is queued.
        cancel(url)
        // The timestamp in the name keeps a repeated download from clashing with an earlier file
        // in Downloads.
        val targetName = buildFileName(fileName)
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setDescription("Скачивание файла")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, targetName)

        // Any exception from enqueue becomes a Failed state, and no poll is started.
        val downloadId = runCatching { downloadManager.enqueue(request) }.getOrNull()
        if (downloadId == null) {
            states[url] = FileDownloadUiState.Failed
            return
        }

        activeIds[url] = downloadId
        // Shows zero progress until the first poll reports real numbers.
        states[url] = FileDownloadUiState.Downloading(0)
        pollJobs[url] = scope.launch(Dispatchers.IO) {
            pollDownload(url, downloadId)
        }
    }

    private suspend fun pollDownload(url: String, downloadId: Long) {
        // Ends when the whole scope is cancelled; cancelling a single job stops it at delay or
        // withContext.
        while (scope.isActive) {
            val query = DownloadManager.Query().setFilterById(downloadId)
            // use closes each round's cursor even when handleCursor throws.
            val shouldStop = downloadManager.query(query).use { cursor ->
                handleCursor(cursor, url, downloadId)
            }
            if (shouldStop) return
            delay(250)
        }
    }

    // Returns true once the download has finished or failed and polling should stop.
    private suspend fun handleCursor(cursor: Cursor, url: String, downloadId: Long): Boolean {
        // If there is no row for this id, the download counts as failed.
        if (!cursor.moveToFirst()) {
            withContext(Dispatchers.Main) { states[url] = FileDownloadUiState.Failed }
            cleanup(url)
            return true
        }

        // A missing status column falls back to STATUS_FAILED, which leads to the else branch.
        val status = cursor.intOrDefault(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED)
        when (status) {
            DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING -> {
                val downloadedBytes = cursor.longOrDefault(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, -1L)
                val totalBytes = cursor.longOrDefault(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, -1L)
                // Multiplies before dividing to keep integer precision: 512 of 2048 bytes gives
                // 25. An unknown or zero total gives null, meaning progress of unknown size.
                val progress = if (downloadedBytes >= 0 && totalBytes > 0) {
                    ((downloadedBytes * 100L) / totalBytes).toInt()
                } else {
                    null
                }
                withContext(Dispatchers.Main) { states[url] = FileDownloadUiState.Downloading(progress) }
                return false
            }

            DownloadManager.STATUS_SUCCESSFUL -> {
                // Success with no resolvable file URI is still reported as Failed.
                val uri = downloadManager.getUriForDownloadedFile(downloadId)
                val mimeFromManager = cursor.stringOrNull(DownloadManager.COLUMN_MEDIA_TYPE)
                withContext(Dispatchers.Main) {
                    if (uri == null) {
                        states[url] = FileDownloadUiState.Failed
                    } else {
                        states[url] = FileDownloadUiState.Completed(downloadId, mimeFromManager)
                    }
                }
                // Cancels this polling job itself, which is harmless because the loop returns at
                // once without suspending again.
                cleanup(url)
                return true
            }

            else -> {
                withContext(Dispatchers.Main) { states[url] = FileDownloadUiState.Failed }
                cleanup(url)
                return true
            }
        }
    }

    /**
     * Unlike cleanup, this also removes the entry from DownloadManager and resets the state.
     * runCatching swallows errors from remove.
     */
    private fun cancel(url: String) {
        pollJobs.remove(url)?.cancel()
        activeIds.remove(url)?.let { id ->
            runCatching { downloadManager.remove(id) }
        }
        states[url] = FileDownloadUiState.Idle
    }

    /**
     * Keeps the state and the downloaded file, and only forgets the job and the id.
     */
    private fun cleanup(url: String) {
        pollJobs.remove(url)?.cancel()
        activeIds.remove(url)
    }

    /**
     * Looks up the URI again at open time, so a file that has since disappeared turns the entry
     * into Failed.
     */
    private fun openDownloaded(downloadId: Long, mimeType: String?, fallbackUrl: String) {
        val uri = downloadManager.getUriForDownloadedFile(downloadId)
        if (uri == null) {
            states[fallbackUrl] = FileDownloadUiState.Failed
            return
        }

        // Uses the stored type unless it is blank or the generic octet-stream. Otherwise it
        // guesses from the URI text and, as a last resort, uses a wildcard type.
        val safeMime = mimeType?.takeIf { it.isNotBlank() && it != "application/octet-stream" }
            ?: uri.toString().let { guessMimeType(it) }
            ?: "*/*"

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, safeMime)
            // NEW_TASK is needed because the activity is started from the application context. The
            // read grant lets the chosen app open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            appContext.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            runCatching {
                appContext.startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(fallbackUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * "report.pdf" becomes "report_<millis>.pdf". A leading or trailing dot, or no dot at all,
     * gives "<millis>_" plus the name, and a blank name becomes "<millis>_file.bin".
     */
    private fun buildFileName(fileName: String): String {
        val safe = fileName.trim().ifBlank { "file.bin" }
        val extIndex = safe.lastIndexOf('.')
        return if (extIndex <= 0 || extIndex == safe.lastIndex) {
            "${System.currentTimeMillis()}_$safe"
        } else {
            val name = safe.substring(0, extIndex)
            val ext = safe.substring(extIndex + 1)
            "${name}_${System.currentTimeMillis()}.$ext"
        }
    }

    private fun guessMimeType(url: String): String? {
        // The extension is lowercased because the MIME lookup is keyed by lowercase extensions. No
        // extension yields null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase(Locale.US)
        if (extension.isBlank()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /**
     * getColumnIndex returns -1 for an absent column, which these helpers turn into the fallback.
     */
    private fun Cursor.intOrDefault(columnName: String, fallback: Int): Int {
        val index = getColumnIndex(columnName)
        return if (index < 0) fallback else getInt(index)
    }

    private fun Cursor.longOrDefault(columnName: String, fallback: Long): Long {
        val index = getColumnIndex(columnName)
        return if (index < 0) fallback else getLong(index)
    }

    private fun Cursor.stringOrNull(columnName: String): String? {
        val index = getColumnIndex(columnName)
        return if (index < 0) null else getString(index)
    }
}
