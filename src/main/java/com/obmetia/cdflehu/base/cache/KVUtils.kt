/*
 * Lets callers read, write and delete typed values by key and file name without knowing whether
 * SharedPreferences or MMKV holds them. Each operation checks USE_MMKV when it is called and takes
 * one of two parallel branches. Each branch picks the typed getter or putter from the runtime type
 * of the value, and only String, Int, Boolean, Float and Long are handled. copySp2MMKV copies
 * every SharedPreferences file named in KVConstant.SP_FILE_NAME into MMKV once, and
 * removeKeysAllIDs walks the same names.
 */
package com.obmetia.cdflehu.base.cache

import android.content.Context
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.tencent.mmkv.MMKV

/**
 *文件名    : KVUtils
 *描述      : sp、mmkv读写工具类
 */
object KVUtils {
    /**
     * Selects the store for every read, write and remove below. It defaults to SharedPreferences,
     * and nothing in this object changes it, including copySp2MMKV.
     */
    var USE_MMKV = false

    /**
     * The lock on KVUtils stops two concurrent callers from both seeing the flag unset and
     * importing twice. Once the flag is stored in the SP_NAME MMKV file, later calls do nothing.
     */
    @Synchronized
    fun copySp2MMKV(context: Context) {
        //用此字段做一次标记,已复制过就不再复制
        if (MMKV.mmkvWithID(KVConstant.SP_FILE_NAME.SP_NAME)
                ?.getBoolean(KVConstant.MMKV_KEY.SP_TO_MMKV, false)!! == false
        ) {
            // Reflection over SP_FILE_NAME returns the three file-name constants plus the object's
            // INSTANCE field, so any constant added there is migrated too.
            val kVConstant = KVConstant.SP_FILE_NAME::class.java
            for (declaredField in kVConstant.declaredFields) {
                try {
                    // The fields are static, so the receiver passed here is ignored. A read that
                    // throws is caught below, and only that file is skipped.
                    val item = declaredField[kVConstant]
                    // Skips INSTANCE, whose value is the object itself rather than a name.
                    if (item !is KVConstant.SP_FILE_NAME) {
                        val spName = item?.toString()
                        // Imports into the MMKV instance whose ID matches the file name. It then
                        // empties the SharedPreferences file with a synchronous commit, so the old
                        // copy is gone before the flag is written.
                        MMKV.mmkvWithID(spName)
                            ?.importFromSharedPreferences(context.getSharedPreferences(spName, Context.MODE_PRIVATE))
                        context.getSharedPreferences(spName, Context.MODE_PRIVATE)
                            .edit()
                            .clear()
                            .commit()
                    }
                } catch (e: Exception) {
                    //拿不到就拿不到啊,不影响后续功能就行
                }
            }
            //标记记录,下次再也不干这件事了
            MMKV.mmkvWithID(KVConstant.SP_FILE_NAME.SP_NAME)?.edit()
                ?.putBoolean(KVConstant.MMKV_KEY.SP_TO_MMKV, true)
        }
    }

    /**
     * 获取缓存数据
     * @param key 属性名
     * @param defaultValue 默认值
     * @param fileName 要读取的文件名
     */
    fun <T> getData(key: String, defaultValue: T, fileName: String = KVConstant.SP_FILE_NAME.SP_NAME): T? {

        // A null default is replaced by "" only to choose the branch. So getData(key, null) reads
        // a String and yields "" when the key is absent. A default of any other type, such as a
        // Double, reads nothing and returns "" cast to T.
        if (USE_MMKV)
            when (defaultValue ?: "") {
                is String -> return MMKV.mmkvWithID(fileName)?.getString(key, (defaultValue ?: "") as String) as T
                is Int -> return (MMKV.mmkvWithID(fileName)?.getInt(key, defaultValue as Int)) as T
                is Boolean -> return MMKV.mmkvWithID(fileName)?.getBoolean(key, defaultValue as Boolean) as T
                is Float -> return MMKV.mmkvWithID(fileName)?.getFloat(key, defaultValue as Float) as T
                is Long -> return MMKV.mmkvWithID(fileName)?.getLong(key, defaultValue as Long) as T
                else -> return "" as T
            }
        else {
            // Same type dispatch as the MMKV branch, but it reads from the SharedPreferences file
            // of this name, and a missing key returns the default itself.
            val sp = BaseAppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            return when (defaultValue ?: "") {
                is String -> (sp.getString(key, (defaultValue ?: "") as String))
                is Int -> (sp.getInt(key, defaultValue as Int))
                is Boolean -> (sp.getBoolean(key, defaultValue as Boolean))
                is Float -> (sp.getFloat(key, defaultValue as Float))
                is Long -> (sp.getLong(key, defaultValue as Long))
                else -> ""
            } as T
        }
    }


    /**
     * 保存缓存数据
     * @param key 属性名
     * @param value 属性值
     * @param fileName 要保存的文本文件名
     */
    fun <T> saveData(key: String, value: T?, fileName: String? = KVConstant.SP_FILE_NAME.SP_NAME) {

        // saveData only delegates, so both names behave the same way: memory is updated at once,
        // and the SharedPreferences branch leaves the disk write to apply().
        asyncSaveData(key, value, fileName)

    }

    /**
     * 保存缓存数据
     * @param key 属性名
     * @param value 属性值
     * @param fileName 要保存的文本文件名
     */
    fun <T> asyncSaveData(key: String, value: T?, fileName: String? = KVConstant.SP_FILE_NAME.SP_NAME) {
        if (USE_MMKV) {
            // A null value or an unsupported type such as Double falls into the empty else branch,
            // so nothing is stored and any existing value under the key stays.
            when (value) {
                is String -> {
                    // MMKV's editor stores on each put, so no apply follows, unlike the
                    // SharedPreferences branch.
                    MMKV.mmkvWithID(fileName)?.edit()?.putString(key, value)
                }
                is Int -> {
                    MMKV.mmkvWithID(fileName)?.edit()?.putInt(key, value)
                }
                is Boolean -> {
                    MMKV.mmkvWithID(fileName)?.edit()?.putBoolean(key, value)
                }
                is Float -> {
                    MMKV.mmkvWithID(fileName)?.edit()?.putFloat(key, value)
                }
                is Long -> {
                    MMKV.mmkvWithID(fileName)?.edit()?.putLong(key, value)
                }
                else -> {
                }
            }
        } else {
            val sp = BaseAppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val editor = sp.edit()
            when (value) {
                is String -> {
                    editor.putString(key, value)
                }
                is Int -> {
                    editor.putInt(key, value)
                }
                is Boolean -> {
                    editor.putBoolean(key, value)
                }
                is Float -> {
                    editor.putFloat(key, value)
                }
                is Long -> {
                    editor.putLong(key, value)
                }
                else -> {
                }
            }
            // apply updates memory at once and writes to disk in the background.
            editor.apply()
        }
    }

    /**
     * 保存缓存数据
     * @param hashMap 属性名和属性值
     * @param fileName 要保存的文本文件名
     */
    fun saveData(hashMap: HashMap<String, Any>, fileName: String = KVConstant.SP_FILE_NAME.SP_NAME) {

        // The map overload stores every entry through one editor.
        asyncSaveData(hashMap, fileName)
    }

    /**
     * 清空缓存数据
     * @param fileName 要清空的文本文件名
     */
    fun clearData(fileName: String = KVConstant.SP_FILE_NAME.SP_NAME) {

        if (USE_MMKV) {
            // Only the MMKV branch calls UserManager.clear(), and it does so whatever fileName is
            // given.
            UserManager.clear()
            MMKV.mmkvWithID(fileName)?.edit()?.clear()

        } else {
            val sp = BaseAppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            sp.edit().clear().apply()
        }
    }

    /**
     * 保存缓存数据
     * @param hashMap 属性名和属性值
     * @param fileName 要保存的文本文件名
     */
    fun asyncSaveData(hashMap: HashMap<String, Any>, fileName: String = KVConstant.SP_FILE_NAME.SP_NAME) {
        if (USE_MMKV) {
            // One editor is fetched for the whole map. If mmkvWithID returns null, every put is
            // skipped through the safe calls.
            val editor = MMKV.mmkvWithID(fileName)?.edit()
            for ((k, v) in hashMap) {
                // Entries with unsupported value types, such as a Double, are skipped while the
                // others are stored.
                when (v) {
                    is String -> {
                        editor?.putString(k, v)
                    }
                    is Int -> {
                        editor?.putInt(k, v)
                    }
                    is Boolean -> {
                        editor?.putBoolean(k, v)
                    }
                    is Float -> {
                        editor?.putFloat(k, v)
                    }
                    is Long -> {
                        editor?.putLong(k, v)
                    }
                    else -> {
                    }
                }
            }
        } else {
            val sp = BaseAppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val editor = sp.edit()
            for ((k, v) in hashMap) {

                when (v) {
                    is String -> {
                        editor.putString(k, v)
                    }
                    is Int -> {
                        editor.putInt(k, v)
                    }
                    is Boolean -> {
                        editor.putBoolean(k, v)
                    }
                    is Float -> {
                        editor.putFloat(k, v)
                    }
                    is Long -> {
                        editor.putLong(k, v)
                    }
                    else -> {
                    }
                }
            }
            // One apply writes all the map's entries together.
            editor.apply()
        }
    }

    /**
     * 从所有缓存文件清除Key缓存
     * @param spKeys 待操作的key们
     */
    fun removeKeysAllIDs(vararg spKeys: String) {

        // Same reflection walk as copySp2MMKV, so the keys are removed from each SP_FILE_NAME file
        // and from any name added there later.
        val kVConstant = KVConstant.SP_FILE_NAME::class.java
        for (declaredField in kVConstant.declaredFields) {
            try {
                val fieldID = declaredField[kVConstant]
                if (fieldID is KVConstant.SP_FILE_NAME) {
                    continue
                }
                if (USE_MMKV) {
                    MMKV.mmkvWithID(fieldID?.toString())?.removeValuesForKeys(spKeys)
                } else {
                    // Each file gets its own editor and apply. An exception on one file is caught,
                    // and the loop moves on to the next.
                    val sp = BaseAppUtils.getApp().getSharedPreferences(fieldID.toString(), Context.MODE_PRIVATE)
                    val editor = sp.edit()
                    for (key in spKeys) {
                        editor.remove(key)
                    }
                    editor.apply()
                }
            } catch (e: Exception) {
                //拿不到就拿不到啊,不影响后续功能就行
            }
        }
    }

    /**
     * 从指定文件清除Key缓存
     * @param key 待操作的key
     * @param fileName 要操作的文本文件名
     */
    fun removeKeyWithID(key: String, fileName: String = KVConstant.SP_FILE_NAME.SP_NAME) {

        if (USE_MMKV) {
            MMKV.mmkvWithID(fileName)?.removeValueForKey(key)
        } else {
            val sp = BaseAppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            sp.edit().remove(key).apply()
        }
    }

    /**
     * 从指定文件清除Key缓存
     * @param spKeys 待操作的key们
     * @param fileName 要操作的文本文件名
     */
    fun removeKeysWithID(spKeys: Array<String>, fileName: String = KVConstant.SP_FILE_NAME.SP_NAME) {

        if (USE_MMKV) {
            // An empty array removes nothing, though the SharedPreferences branch still applies an
            // empty edit.
            MMKV.mmkvWithID(fileName)?.removeValuesForKeys(spKeys)
        } else {
            val sp = BaseAppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val editor = sp.edit()
            for (key in spKeys) {
                editor.remove(key)
            }
            editor.apply()
        }
    }

}
