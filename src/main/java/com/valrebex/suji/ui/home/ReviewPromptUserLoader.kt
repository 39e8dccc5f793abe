/*
 * Loads the current user, possibly null, for the review prompt.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.data.local.entity.UserEntity
import com.valrebex.suji.di.DependencyProvider

suspend fun loadReviewPromptUser(): UserEntity? = DependencyProvider.userDao.getCurrentUser()
