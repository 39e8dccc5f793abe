package com.valrebex.suji.data.model

/**
 * 标记接口
 */
interface HomeListItem
