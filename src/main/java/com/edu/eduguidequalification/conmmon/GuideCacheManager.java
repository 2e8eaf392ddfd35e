/*
 * Points CacheManager's file cache at a FileCache folder under GuideQualification inside
 * SDCARD_PATH. The icon-cache hook does nothing.
 */
package com.edu.eduguidequalification.conmmon;

import com.elrazo.app.cache.CacheManager;

import java.io.File;

public class GuideCacheManager extends CacheManager {

    public static String FILE_CACHE_PATH = "GuideQualification" + File.separator;
    /** 文件缓存路径 */
    @Override
    protected void initFileCacheDir() {
        FILE_CACHE_DIR = getFileCacheDir();
    }

    @Override
    protected void initIconCacheDir() {

    }

    /**
     * Static, so the path can be read without a manager instance.
     */
    public static String getFileCacheDir() {
        return SDCARD_PATH + FILE_CACHE_PATH + "FileCache" + File.separator;
    }


}
