package com.talvarex.evrorex.compose.presentation.memoryscreen

import android.os.Environment
import com.talvarex.evrorex.models.ListItem
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import java.io.File
import java.security.AccessController
import java.util.LinkedList

/**
 * Walks the folder stored under "user_storage" breadth first and adds the length of every entry it
 * lists. A missing path gives 0, and a plain file gives its own length.
 */
fun getUsedStorage(sharedPreferenceUtility: UserPrefs): Long
{
    val destPath = getUserStorage(sharedPreferenceUtility)
    var size: Long = 0
    val dir = File(destPath)
    // Can't scan the folder, most likely a bad path or a restricted area.
    if (!dir.exists())
    {
        return 0
    }
    // Current folder is not a folder afterall, return the size of the file.
    if (!dir.isDirectory)
    {
        return dir.length()
    }
    // Used as a FIFO queue, so removing the head of this linked list stays cheap.
    val traverseDirectories: MutableList<File> = LinkedList()
    // Start with directory provided
    traverseDirectories.add(dir)
    // List is not empty, lets get a folder
    while (!traverseDirectories.isEmpty())
    {
        // Retrieve directory, and remove it from the list so on next traversals it won't be included
        val scanningFolder = traverseDirectories.removeAt(0)
        // Skip folders that no longer exist
        if (!scanningFolder.exists())
        {
            continue
        }
        val filesInDirectory = scanningFolder.listFiles()
        // Ensure that we have access to this folders
        if (filesInDirectory == null || !(filesInDirectory != null && filesInDirectory.isNotEmpty()))
        {
            continue
        }
        for (file in filesInDirectory)
        {
            size += file.length()
            if (file.isDirectory)
            {
                traverseDirectories.add(file)
            }
        }
    }
    return size
}

fun getUserStorage(sharedPreferenceUtility: UserPrefs): String
{
    return sharedPreferenceUtility.getStringPref("user_storage")
}

// Formats a byte count with two decimals; values below 1024 get the " B" suffix
private fun formatSize(bytes: Long): String
{
    // Stops dividing at GB, so 2 TB shows as "2048.0 GB".
    var size: Double = bytes.toDouble()
    var source: String? = null

    if (size >= 1024.0) {
        size = (size / 1024.0)
        if (size >= 1024) {
            size = (size / 1024.0)
            if (size >= 1024) { //Checks if the size is in GB
                size = (size / 1024.0)
                source = " GB"
            } else { //If not, then it must be in MB
                source = " MB"
            }
        } else { //If not, it must be in KB
            source = " KB"
        }
    }

    // Truncates instead of rounding. 1536 bytes gives 1.5 KB, and 1.999 KB shows as "1.99 KB".
    var temp = (size * 100.0).toInt()
    var spaceRequired = (temp/100.0)
    if(source!= null)
        return "$spaceRequired$source"
    else
        return "$spaceRequired B"
}

private fun getFreeSpace(): String
{
    return formatSize(Environment.getDataDirectory().freeSpace)
}

private fun getTotalSpace(): String
{
    return formatSize(Environment.getDataDirectory().totalSpace)
}

/**
 * Folders get a child count. Their size is computed only when timeWeek is true, otherwise it is 0.
 * Files always report their own length.
 */
private fun toListItem(file: File, timeWeek: Boolean, dbMag: MagazineDatabase): ListItem
{
    val mPath = file.absolutePath
    val mName = file.name
    val isFolder = file.isDirectory
    val elements = if (isFolder) countFolderElements(file) else 0
    val size = if (!isFolder) file.length() else if (timeWeek) getFileSize(file, true) else 0L
    val modified = file.lastModified()

    val listItem = ListItem(mPath, mName, isFolder, elements, size, modified, false)

    return listItem
}

/**
 * Sums regular-file lengths at every depth. Missing or unreadable folders add 0.
 */
private fun getFolderSize(file: File, recursive: Boolean): Long {
    var size: Long = 0
    if (file.exists()) {
        val subFiles = file.listFiles()
        if (subFiles != null) {
            for (child: File in subFiles) {
                size += if (child.isDirectory) getFolderSize(child, recursive) else child.length()
            }
        }
    }
    return size
}

/**
 * Counts direct children only, not nested entries.
 */
private fun countFolderElements(file: File): Int {
    return file.listFiles()?.size ?: 0
}

private fun getFileSize(file: File, timeWeek: Boolean): Long {
    return if (file.isDirectory) getFolderSize(file, timeWeek) else file.length()
}

internal fun listFilesWithMagazines(root: String, dbMag: MagazineDatabase): List<ListItem>? {
    val files = File(root).listFiles()

    val items: MutableList<ListItem> = mutableListOf()
    // Returns null, not an empty list, when no access-control context is present.
    if (AccessController.getContext() == null) return null
    // An unreadable or missing root leaves the list empty.
    files?.forEach{
        val item = toListItem(it, true, dbMag)

        //Trim started

        val value: CharSequence = item.mName

        // Strips leading and trailing characters <= ' ', so "  abc\n" becomes "abc".
        var length = value.length - 1
        var index = 0
        var startFound = false

        while (index <= length) {
            val match: Boolean = value[if (!startFound) index else length] <= ' '
            if (!startFound) {
                if (!match) {
                    startFound = true

                } else {
                    ++index
                }
            } else if (!match) {
                break
            } else {
                --length
            }
        }

        // With no metadata match, toString() turns the null into the text "null".
        val may_name: String = findMagName(value.subSequence(index, length + 1).toString(), dbMag).toString()


        item.magazineName = may_name
        //Trimmed ends
        items.add(item)
    }
    return items
}

/**
 * Takes the name from the first metadata row, or null if there are none.
 */
private fun findMagName(mName: String, dbMag: MagazineDatabase): String?{
    val magazines = dbMag.getMagazineMetadata(mName)
    val magName: String? = if (magazines.size > 0) {
        magazines[0].mag_Name
    } else {
        null
    }
return magName
}

/**
 * Order is used, total, free. Total and free are measured on the data directory, not the user
 * storage path.
 */
internal fun storageSummary(sharedPreferenceUtility: UserPrefs): List<String>
{
    val used = getUsedStorage(sharedPreferenceUtility)
    return listOf(
        if (used != 0L) formatSize(used) else "0.0 GB",
        getTotalSpace(),
        getFreeSpace()
    )
}
