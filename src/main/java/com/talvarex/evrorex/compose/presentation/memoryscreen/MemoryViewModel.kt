/*
 * Backs a storage screen: it lists entries of a storage folder, tracks which entries the user has
 * selected by name and deletes folder entries on request. loadDirectory fills items and
 * storageUsage. The two toggle methods keep selected and allSelected consistent with items.
 * clearCache deletes the selected entries, or every entry when nothing is selected, while
 * freeStorage deletes the newest entries until a target size is reached. Both deletion paths reset
 * or recompute the usage figure, set cleared and reload cacheNames in a new coroutine.
 */
package com.talvarex.evrorex.compose.presentation.memoryscreen

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.models.ListItem
import com.talvarex.evrorex.utils.EvrorexApp
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class MemoryViewModel : BaseViewModel() {
    val items = MutableStateFlow<List<ListItem>>(emptyList())
    private val storageUsage = MutableStateFlow(0.0)
    val cacheNames = MutableStateFlow<List<String>>(emptyList())
    private val loading = MutableStateFlow(false)
    private val cleared = MutableStateFlow(false)
    val selected = MutableStateFlow<Set<String>>(emptySet())

    val sessionStore = super.repository.sessionStore
    val preferences = super.repository.prefs
    /**
     * Compose state derived from selected, recomputed by the toggle methods rather than observed.
     */
    private val _allSelected = mutableStateOf(false)
    val allSelected: State<Boolean> = _allSelected

    init {
        loadCacheNames()
    }

    private fun loadCacheNames() {
        viewModelScope.launch {
            val names = withContext(Dispatchers.IO) { storageSummary(preferences) }
            cacheNames.value = names
        }
    }

    fun loadDirectory(currentDir: String) {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) { listFilesWithMagazines(currentDir, sessionStore) }
            items.value = list ?: emptyList()
            storageUsage.value = BigDecimal(getUsedStorage(preferences)).setScale(2, RoundingMode.HALF_UP).toDouble()
        }
    }

    fun toggleSelection(itemId: String) {
        val newSelectedItems = selected.value.toMutableSet()
        if (newSelectedItems.contains(itemId)) newSelectedItems.remove(itemId) else newSelectedItems.add(itemId)
        selected.value = newSelectedItems
        // Counts only, not contents: with 3 items, selecting the third name makes this true.
        _allSelected.value = selected.value.size == items.value.size
    }

    fun toggleSelectAll() {
        // The flag is flipped first, so the next line either selects every item's mName or clears
        // the selection.
        _allSelected.value = !_allSelected.value
        selected.value = if (_allSelected.value) items.value.map { it.mName }.toSet() else emptySet()
    }

    fun clearCache(context: Context) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The folder comes from the "user_storage" preference, falling back to the
                    // app's own folder.
                    val magFolder = preferences.getStringWithDefault("user_storage", (context.applicationContext as EvrorexApp).getEvrorexFolder())
                    val dir = File(magFolder)

                    if (selected.value.isNotEmpty()) {
                        // Matches selected names against the folder's direct children. Names with
                        // no matching child are dropped by mapNotNull, so they cause no deletion.
                        val selectedDirs = selected.value.mapNotNull { name -> dir.listFiles()?.firstOrNull { it.name == name } }
                        selectedDirs.forEach { it.deleteRecursively() }
                        items.value = items.value.filter { !selected.value.contains(it.mName) }
                    } else {
                        // With an empty selection this branch deletes every direct child of the
                        // folder.
                        dir.listFiles()?.forEach { it.deleteRecursively() }
                        items.value = emptyList()
                    }

                    selected.value = emptySet()
                    storageUsage.value = BigDecimal(getUsedStorage(preferences)).setScale(2, RoundingMode.HALF_UP).toDouble()
                    cleared.value = true
                    // Starts a separate coroutine on viewModelScope, so cacheNames updates after
                    // this block returns.
                    loadCacheNames()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun freeStorage(context: Context, sliderPosition: Float, currentStorage: Float) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val magFolder = preferences.getStringWithDefault("user_storage", (context.applicationContext as EvrorexApp).getEvrorexFolder())
                    val dir = File(magFolder)

                    // Newest entries come first, so they are deleted first. A null listing becomes
                    // an empty list and nothing is freed.
                    val files = dir.listFiles()?.sortedWith(LastModifiedComparator()) ?: emptyList()
                    var freedUp = 0f
                    var remainingStorage = currentStorage

                    // For example, currentStorage 500 and sliderPosition 300 give 200 MB to free.
                    // The loop stops once the freed total reaches 200.
                    val storageToFree = currentStorage - sliderPosition
                    if (storageToFree > 0 && files.isNotEmpty()) {
                        for (file in files) {
                            if (freedUp >= storageToFree) break
                            // Sums the lengths of all regular files under the entry and converts
                            // bytes to MB (divides by 1048576). The size counts toward freedUp
                            // only if the deletion succeeds.
                            val fileSizeMB = (file.walkTopDown().filter { it.isFile }.sumOf { it.length() } / (1024.0 * 1024.0)).toFloat()
                            if (file.deleteRecursively()) freedUp += fileSizeMB
                        }
                    }

                    remainingStorage -= freedUp
                    // Clamps the result to the target. With 500 - 250 = 250, the reported value
                    // becomes 300.
                    remainingStorage = maxOf(remainingStorage, sliderPosition)

                    withContext(Dispatchers.Main) {
                        // Going through the Float's string form rounds its printed value to two
                        // decimals.
                        storageUsage.value = BigDecimal(remainingStorage.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
                        cleared.value = true
                        loadCacheNames()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Orders files newest first.
    private class LastModifiedComparator : Comparator<File?> {
        /**
         * Null entries throw here. Comparing f2 to f1 gives descending lastModified order.
         */
        override fun compare(f1: File?, f2: File?): Int {
            return f2!!.lastModified().compareTo(f1!!.lastModified())
        }
    }


}
