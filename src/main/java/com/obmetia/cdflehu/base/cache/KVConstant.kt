/*
 * Names the storage files and keys; KVUtils reads SP_FILE_NAME by reflection and treats every
 * constant in it as a file to migrate or purge.
 */
package com.obmetia.cdflehu.base.cache

/**
 *文件名    : KVConstant
 *描述      : sp缓存文件名和key管理类
 */
class KVConstant {

    object SP_FILE_NAME {
        const val SP_NAME = "lehu_sharedpreferences"
        const val SP_NAME_DEBUG = "lehu_sharedpreferences_debug"
        const val SP_NAME_HOME = "lehu_sharedpreferences_home"
    }

    object MMKV_KEY {
        const val SP_TO_MMKV = "sp_to_mmkv"
        const val SPLASH_AD_KEY = "splash_ad_key"
    }
}
