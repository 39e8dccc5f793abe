/*
 * Describes a diary page background and loads the available set from an assets JSON file, mapping
 * each entry's key to a drawable resource of the same name. Every lookup goes through
 * loadBackgroundsFromJson, which keeps a successfully parsed list in a companion-level cache for
 * later calls. fromId and isValidId then search that list by id, and a null id is handled before
 * any loading happens.
 */
package com.valrebex.suji.data.model

import android.content.Context
import org.json.JSONArray
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 日记背景模型
 */
data class DiaryBackground(
    val id: Int,
    val key: String,
    val name: String,
    val drawableRes: Int
) {
    companion object {
        // 默认背景 ID
        val DEFAULT_ID: Int? = null
        
        // 缓存背景列表
        private var cachedBackgrounds: List<DiaryBackground>? = null
        
        /**
         * 从 JSON 文件加载背景列表
         */
        private fun loadBackgroundsFromJson(context: Context): List<DiaryBackground> {
            // Only a load that succeeded is cached; a failed load returns an empty list without
            // caching it, so the next call reads the asset again.
            cachedBackgrounds?.let { return it }
            
            val backgrounds = mutableListOf<DiaryBackground>()
            try {
                val inputStream = context.assets.open("page_background_colors.json")
                val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                val jsonString = reader.use { it.readText() }
                
                val jsonArray = JSONArray(jsonString)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getInt("id")
                    val key = jsonObject.getString("key")
                    val name = jsonObject.getString("name")
                    
                    // 以 key 作为 drawable 资源名称查找资源 ID，找不到的跳过
                    val drawableRes = context.resources.getIdentifier(
                        key,
                        "drawable",
                        context.packageName
                    )
                    
                    // getIdentifier returns 0 when no drawable has that name, so such entries are
                    // skipped. The result can therefore be shorter than the JSON array.
                    if (drawableRes != 0) {
                        backgrounds.add(DiaryBackground(id, key, name, drawableRes))
                    }
                }
                
                // 缓存结果
                cachedBackgrounds = backgrounds
            } catch (e: IOException) {
                e.printStackTrace()
                // 如果读取失败，返回空列表
                return emptyList()
            } catch (e: Exception) {
                // Malformed JSON, or a missing id, key or name field, abandons the whole load with
                // an empty list rather than skipping only the bad entry.
                e.printStackTrace()
                return emptyList()
            }
            
            return backgrounds
        }
        
        /**
         * 获取所有可用的背景列表（从 assets JSON 文件加载）
         */
        fun getAllBackgrounds(context: Context): List<DiaryBackground> {
            return loadBackgroundsFromJson(context)
        }
        
        /**
         * 根据 ID 获取背景
         */
        fun fromId(context: Context, id: Int?): DiaryBackground? {
            return if (id == null) {
                null
            } else {
                val backgrounds = loadBackgroundsFromJson(context)
                // Gives null when the id is absent from the list, including after a failed load.
                backgrounds.find { it.id == id }
            }
        }
        
        /**
         * 验证背景 ID 是否有效
         */
        fun isValidId(context: Context, id: Int?): Boolean {
            if (id == null) return true // null 视为有效
            // After a failed load the list is empty, so every non-null id counts as invalid.
            val backgrounds = loadBackgroundsFromJson(context)
            return backgrounds.any { it.id == id }
        }
    }
}
