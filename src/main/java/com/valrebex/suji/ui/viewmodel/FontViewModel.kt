/*
 * Keeps the font screens' data in LiveData: the built-in, downloaded and combined font lists, plus
 * download progress, download state, loading state and an error message. Every public method
 * launches in viewModelScope and posts its results with postValue. Each list passes through
 * FontRepository, and downloads and deletes run through FontDownloadManager on the IO dispatcher.
 * After a download or delete, refreshDownloadStatus re-reads the last delivered _allFonts list and
 * replaces it. The font choice itself is written through FontManager.
 */
package com.valrebex.suji.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valrebex.suji.data.model.FontInfo
import com.valrebex.suji.data.repository.FontRepository
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.utils.FontDownloadManager
import com.valrebex.suji.utils.FontManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 字体管理 ViewModel
 *
 * 管理字体状态，与 FontRepository 交互
 */
class FontViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from the application and the API service from DependencyProvider; every list load and
     * availability check goes through this one repository.
     */
    private val fontRepository = FontRepository(
        application,
        DependencyProvider.getApiService()
    )

    /**
     * The combined list is replaced by loadFonts, fetchRemoteFonts and refreshDownloadStatus; the
     * last of these reads it back, so it is shared state between them.
     */
    private val _allFonts = MutableLiveData<List<FontInfo>>()
    val allFonts: LiveData<List<FontInfo>> = _allFonts

    private val _builtInFonts = MutableLiveData<List<FontInfo>>()
    val builtInFonts: LiveData<List<FontInfo>> = _builtInFonts

    private val _downloadedFonts = MutableLiveData<List<FontInfo>>()
    val downloadedFonts: LiveData<List<FontInfo>> = _downloadedFonts

    /**
     * Holds the file name paired with (bytes downloaded, total), for example "a.ttf" to (512 to
     * 2048), so observers can tell which font the numbers belong to.
     */
    private val _downloadProgress = MutableLiveData<Pair<String, Pair<Long, Long>>>()
    val downloadProgress: LiveData<Pair<String, Pair<Long, Long>>> = _downloadProgress

    /**
     * Loading, Success and Error each carry the file name, so one observer can follow several
     * fonts.
     */
    private val _downloadState = MutableLiveData<DownloadState>()
    val downloadState: LiveData<DownloadState> = _downloadState

    private val _loadingState = MutableLiveData<LoadingState>()
    val loadingState: LiveData<LoadingState> = _loadingState

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /** 下载状态 */
    sealed class DownloadState {
        object Idle : DownloadState()
        data class Loading(val fileName: String) : DownloadState()
        data class Success(val fileName: String) : DownloadState()
        data class Error(val fileName: String, val message: String) : DownloadState()
    }

    /** 加载状态 */
    sealed class LoadingState {
        object Idle : LoadingState()
        object Loading : LoadingState()
        object Success : LoadingState()
        data class Error(val message: String) : LoadingState()
    }

    /**
     * Runs once on creation, so the local lists fill without the UI calling anything.
     */
    init {
        loadFonts()
    }

    /**
     * 加载字体列表（初始加载）
     */
    fun loadFonts() {
        viewModelScope.launch {
            val builtIn = fontRepository.getBuiltInFonts()
            _builtInFonts.postValue(builtIn)

            val downloaded = fontRepository.getDownloadedFonts()
            _downloadedFonts.postValue(downloaded)

            // 初始展示内置字体和已下载字体
            val initialList = fontRepository.getAllLocalFonts()
            // Takes the combined local list from the repository rather than joining the two lists
            // above.
            _allFonts.postValue(initialList)
        }
    }

    /**
     * 从服务器获取字体列表
     *
     * 保留内置字体，追加服务器字体列表
     */
    fun fetchRemoteFonts() {
        viewModelScope.launch {
            // Set first, so observers see Loading before any of the lists below arrive.
            _loadingState.postValue(LoadingState.Loading)

            // 先加载内置字体
            val builtIn = fontRepository.getBuiltInFonts()
            _builtInFonts.postValue(builtIn)

            val result = fontRepository.fetchRemoteFonts()
            result.fold(
                onSuccess = { remoteFonts ->
                    // 合并内置字体和服务器字体
                    val allFonts = builtIn + remoteFonts
                    _allFonts.postValue(allFonts)
                    _loadingState.postValue(LoadingState.Success)
                    _errorMessage.postValue(null)
                },
                onFailure = { e ->
                    // 加载失败，仅展示内置字体
                    _allFonts.postValue(builtIn)
                    _loadingState.postValue(LoadingState.Error(e.message ?: "加载失败"))
                    _errorMessage.postValue(e.message)
                }
            )
        }
    }

    /**
     * 刷新下载状态
     */
    fun refreshDownloadStatus() {
        viewModelScope.launch {
            // value reflects only posts already delivered to the main thread; if no list has been
            // delivered yet, the refresh does nothing.
            val currentFonts = _allFonts.value ?: return@launch
            val refreshed = fontRepository.refreshDownloadStatus(currentFonts)
            _allFonts.postValue(refreshed)
        }
    }

    /**
     * 下载字体
     */
    fun downloadFont(fontInfo: FontInfo) {
        viewModelScope.launch {
            _downloadState.postValue(DownloadState.Loading(fontInfo.fileName))

            // The callback runs on the IO thread, which is why progress uses postValue rather than
            // setting the value directly.
            val result = withContext(Dispatchers.IO) {
                FontDownloadManager.downloadFont(
                    getApplication(),
                    fontInfo
                ) { downloaded, total ->
                    _downloadProgress.postValue(fontInfo.fileName to (downloaded to total))
                }
            }

            result.fold(
                onSuccess = {
                    _downloadState.postValue(DownloadState.Success(fontInfo.fileName))
                    // 刷新下载状态
                    refreshDownloadStatus()
                },
                onFailure = { e ->
                    _downloadState.postValue(DownloadState.Error(fontInfo.fileName, e.message ?: "下载失败"))
                }
            )
        }
    }

    /**
     * 下载并设置为当前字体
     */
    fun downloadAndSetFont(fontInfo: FontInfo) {
        viewModelScope.launch {
            _downloadState.postValue(DownloadState.Loading(fontInfo.fileName))

            val result = withContext(Dispatchers.IO) {
                FontDownloadManager.downloadFont(
                    getApplication(),
                    fontInfo
                ) { downloaded, total ->
                    _downloadProgress.postValue(fontInfo.fileName to (downloaded to total))
                }
            }

            result.fold(
                onSuccess = {
                    _downloadState.postValue(DownloadState.Success(fontInfo.fileName))
                    // 下载成功后立即设置为当前字体
                    FontManager.setFontFileName(getApplication(), fontInfo.fileName)
                    // 刷新下载状态
                    refreshDownloadStatus()
                },
                onFailure = { e ->
                    _downloadState.postValue(DownloadState.Error(fontInfo.fileName, e.message ?: "下载失败"))
                }
            )
        }
    }

    /**
     * 删除已下载的字体
     */
    fun deleteFont(fontInfo: FontInfo) {
        viewModelScope.launch {
            // Deletion finishes before the current-font check, so a reset never happens while the
            // file is still present.
            withContext(Dispatchers.IO) {
                FontDownloadManager.deleteFont(getApplication(), fontInfo.fileName)
            }
            
            // 如果删除的是当前字体，重置为默认字体
            if (FontManager.getCurrentFontFileName(getApplication()) == fontInfo.fileName) {
                // Resets by font type, not by file name, using FontManager's default type.
                FontManager.setFontType(getApplication(), FontManager.getDefaultFontType())
            }

            // 刷新下载状态
            refreshDownloadStatus()
        }
    }

    /**
     * 切换到指定字体
     */
    fun switchFont(fontInfo: FontInfo) {
        viewModelScope.launch {
            // 检查字体是否可用
            val isAvailable = fontRepository.isFontAvailable(fontInfo.fileName)
            // An unavailable font is reported through downloadState rather than errorMessage, and
            // the current font stays unchanged.
            if (!isAvailable) {
                _downloadState.postValue(DownloadState.Error(fontInfo.fileName, "字体不可用，请先下载"))
                return@launch
            }
            FontManager.setFontFileName(getApplication(), fontInfo.fileName)
        }
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        // postValue lets this be called from any thread; the null is delivered later on the main
        // thread.
        _errorMessage.postValue(null)
    }
}
