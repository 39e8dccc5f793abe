package com.valrebex.suji.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.valrebex.suji.data.local.entity.ExampleEntity
import com.valrebex.suji.data.repository.ExampleRepository
import com.valrebex.suji.utils.NetworkResult

/**
 * Example ViewModel.
 *
 * Features:
 * - BaseViewModel for exception handling
 * - LiveData for observations
 * - Coroutine usage with launchCoroutine()
 * - NetworkResult wrapper for refresh results
 */
class ExampleViewModel(
        private val repository: ExampleRepository
) : BaseViewModel() {

    // LiveData for UI state
    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = _uiState

    // LiveData for data list
    val dataList: LiveData<List<ExampleEntity>> = repository.getAll().asLiveData()

    // LiveData for error messages
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    // LiveData for loading state
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Must stay below the LiveData fields, because loadData may post to them as soon as it is
     * launched.
     */
    init {
        // Initial setup
        loadData()
    }

    /** Load data from repository */
    fun loadData() {
        launchCoroutine {
            // postValue coalesces: if several values are posted before the main thread runs,
            // observers may see only the last one.
            _isLoading.postValue(true)

            val result = repository.refreshData()

            when (result) {
                is NetworkResult.Success -> {
                    _isLoading.postValue(false)
                    _uiState.postValue(UiState.Success)
                }
                is NetworkResult.Error -> {
                    _isLoading.postValue(false)
                    // The same message goes to both errorMessage and uiState.
                    _errorMessage.postValue(result.message)
                    _uiState.postValue(UiState.Error(result.message))
                }
                is NetworkResult.Loading -> {
                    _isLoading.postValue(true)
                }
            }
        }
    }

    /** Insert new data */
    fun insertData(entity: ExampleEntity) {
        // Failures here reach handleException only; no loading or error state is posted.
        launchCoroutine { repository.insert(entity) }
    }

    /** Update existing data */
    fun updateData(entity: ExampleEntity) {
        launchCoroutine { repository.update(entity) }
    }

    /** Delete data */
    fun deleteData(entity: ExampleEntity) {
        launchCoroutine { repository.delete(entity) }
    }

    /** Delete data by ID */
    fun deleteDataById(id: Long) {
        launchCoroutine { repository.deleteById(id) }
    }

    // Sealed class for UI states
    sealed class UiState {
        object Loading : UiState()
        object Success : UiState()
        data class Error(val message: String) : UiState()
    }
}
