/*
 * Loads the current user, or null, from the shared user DAO for the safety prompt.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.data.local.entity.UserEntity
import com.valrebex.suji.di.DependencyProvider

suspend fun loadDiarySafetyPromptUser(): UserEntity? = DependencyProvider.userDao.getCurrentUser()
