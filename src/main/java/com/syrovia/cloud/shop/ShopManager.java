/*
 * Keeps a per-login cache of shop and introduction entries together with their downloaded images.
 * init loads each saved list from the data directory on a work thread and indexes its items by
 * shopNameF. getShopInfos and getIntroductionInfos fetch a fresh list, and the matching setter
 * swaps it in, deletes cached entries that are gone or lack an image, and downloads images for new
 * or changed ones. Each finished download re-adds its entry on the main handler, queues a save and
 * posts a What code on piShopChanged. Saves are coalesced into one pending runnable per kind that
 * runs 100 ms later, and fini runs any pending ones at once.
 */
package com.syrovia.cloud.shop;

import android.content.Context;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.view.MessageHandlers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;

public class ShopManager {
    public static final Logger2 Log = Logger2.forName("ShopManager");

    /**
     * Codes posted on piShopChanged: 16 to 18 for shops and 1 to 3 for introductions, so listeners
     * of the one registry can tell the lists and events apart.
     */
    public final static int WhatShopList = 16;
    public static final int WhatShopDelete = 17;
    public final static int WhatShopChanged = 18;

    public final static int WhatIntroductionList = 1;
    public static final int WhatIntroductionDelete = 2;
    public final static int WhatIntroductionChanged = 3;
    /**
     * A saved list lives at dataDir + prefix + loginID + suffix, such as Shops.u1.bin for login
     * u1. An image is stored as shopNameF + .png + _shop or _introduction, so shopNameF A gives
     * A.png_shop.
     */
    private final static String SHOPS_PREFIX = "Shops.";
    private static final String SHOPS_SUFFIX = ".bin";
    private final static String INTRODUCTIONS_PREFIX = "Introductions.";
    private static final String INTRODUCTIONS_SUFFIX = ".bin";
    private final static String PNG_EXT = ".png";
    private final static String EXT_SHOP = "_shop";
    private final static String EXT_INTRODUCTION = "_introduction";

    /**
     * Reads 0 before init, 1 once init starts and 2 after both saved lists are loaded; volatile
     * lets other threads read the latest stage.
     */
    protected static volatile int sInitStage = 0;
    protected static Shop.ShopInfos sShopInfos = new Shop.ShopInfos();
    /**
     * Keyed by shopNameF in insertion order; putting a second item with the same name replaces the
     * first but keeps its place.
     */
    protected static Map<String, Shop.ShopInfo> sMapShopInfos = new LinkedHashMap<>();

    protected static Shop.IntroductionInfos sIntroductionInfos = new Shop.IntroductionInfos();
    protected static Map<String, Shop.IntroductionInfo> sMapIntroductionInfos = new LinkedHashMap<>();

    /**
     * Pending delayed saves, where non-null means one is queued. Each runnable sets its own field
     * back to null under DzApplication.sLock when it runs.
     */
    protected static Runnable sShopAutoSaveRunnable = null;
    protected static Runnable sIntroductionAutoSaveRunnable = null;

    public static final HandlerRegistry piShopChanged = new HandlerRegistry();

    /**
     * Loading runs on a WorkThread, so sInitStage stays 1 until both lists are read and indexed.
     */
    public static void init(Context context) {
        sInitStage = 1;
        final WorkThread thread = new WorkThread() {
            @Override
            public void loop() {
                final DzApplication app = DzApplication.getInstance();
                final String loginID = LoginManager.getLoginID();
                loadShopInfos(loginID);
                loadIntroductionInfos(loginID);
                sInitStage = 2;
            }
        };
        thread.start(4);
    }

    private static void loadShopInfos(String loginID) {
        // When the text read is empty, the current sShopInfos stays, which starts as an empty
        // list. The checks below also cover a null parse result or null items.
        String filePath = AppConfig.dataDir + SHOPS_PREFIX + loginID + SHOPS_SUFFIX;
        String content = FileUtils.readText(filePath);
        if (!StringUtils.isEmpty(content)) {
            sShopInfos = Base.parse(content, Shop.ShopInfos.class);
        }

        List<Shop.ShopInfo> shops = sShopInfos != null ? sShopInfos.items : null;
        if (shops != null) {
            for (Shop.ShopInfo info : shops) {
                sMapShopInfos.put(info.shopNameF, info);
            }
        }
    }

    private static void loadIntroductionInfos(String loginID) {
        String filePath = AppConfig.dataDir + INTRODUCTIONS_PREFIX + loginID + INTRODUCTIONS_SUFFIX;
        String content = FileUtils.readText(filePath);
        if (!StringUtils.isEmpty(content)) {
            sIntroductionInfos = Base.parse(content, Shop.IntroductionInfos.class);
        }

        List<Shop.IntroductionInfo> infos = sIntroductionInfos != null ? sIntroductionInfos.items : null;
        if (infos != null) {
            for (Shop.IntroductionInfo info : infos) {
                sMapIntroductionInfos.put(info.shopNameF, info);
            }
        }
    }

    /**
     * Writes each pending save now instead of waiting for its delay. synchronized is reentrant, so
     * the runnable's own lock on sLock inside run does not block.
     */
    public static void fini() {
        synchronized (DzApplication.sLock) {
            executeAndClearRunnable(sShopAutoSaveRunnable);
            sShopAutoSaveRunnable = null;
            executeAndClearRunnable(sIntroductionAutoSaveRunnable);
            sIntroductionAutoSaveRunnable = null;
        }
    }

    /**
     * Iterates over a copy because onShopDelete removes entries from sMapShopInfos. An entry and
     * its image are dropped when the image file is absent or when contains does not find the entry
     * in the new list.
     */
    private static void cleanupExpiredShopData(List<Shop.ShopInfo> shops) {
        Map<String, Shop.ShopInfo> tmp = new LinkedHashMap<>(sMapShopInfos);
        for (Map.Entry<String, Shop.ShopInfo> entry : tmp.entrySet()) {
            Shop.ShopInfo info = entry.getValue();
            if (!FileUtils.exists(getShopFile(info)) || !shops.contains(info)) {
                onShopDelete(info);
            }
        }
    }

    private static void cleanupExpiredIntroductionData(List<Shop.IntroductionInfo> infos) {
        Map<String, Shop.IntroductionInfo> tmp = new LinkedHashMap<>(sMapIntroductionInfos);
        for (Map.Entry<String, Shop.IntroductionInfo> entry : tmp.entrySet()) {
            Shop.IntroductionInfo info = entry.getValue();
            if (!FileUtils.exists(getIntroductionFile(info)) || !infos.contains(info)) {
                onIntroductionDelete(info);
            }
        }
    }

    /**
     * Entries whose compareTo against the cached one gives Equal are skipped. Others go into the
     * map at once, and then their image is downloaded. onShopAdd, which saves and notifies, runs
     * only after a successful download, so an entry whose download fails stays in the map without
     * a file and is removed by the next cleanup.
     */
    private static void updateShopData(List<Shop.ShopInfo> shops) {
        for (final Shop.ShopInfo info : shops) {
            String infoKey = info.shopNameF;
            Shop.ShopInfo localInfo = sMapShopInfos.get(infoKey);
            // 已经存在，且没有更新，不必更新
            if (localInfo != null && info.compareTo(localInfo) == Base.CResult.Equal) {
                continue;
            }
            sMapShopInfos.put(infoKey, info);
            loadBitmap(info.imageURL, getShopFile(info), new OnLoadBitmapCallback() {
                @Override
                public void onComplete() {
                    MessageHandlers.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onShopAdd(info);
                        }
                    });
                }
            });
        }
    }

    /**
     * Introduction counterpart of updateShopData, ending in onIntroductionInfoAdd.
     */
    private static void updateIntroductionData(List<Shop.IntroductionInfo> shops) {
        for (final Shop.IntroductionInfo info : shops) {
            String infoKey = info.shopNameF;
            Shop.IntroductionInfo localInfo = sMapIntroductionInfos.get(infoKey);
            // 已经存在，且没有更新，不必更新
            if (localInfo != null && info.compareTo(localInfo) == Base.CResult.Equal) {
                continue;
            }
            sMapIntroductionInfos.put(infoKey, info);
            loadBitmap(info.imageURL, getIntroductionFile(info), new OnLoadBitmapCallback() {
                @Override
                public void onComplete() {
                    MessageHandlers.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onIntroductionInfoAdd(info);
                        }
                    });
                }
            });
        }
    }

    /**
     * content is the list text taken when the save was queued. The pending field is cleared under
     * the lock so the next save call can queue again, while the file write happens outside it. Any
     * prefix other than SHOPS_PREFIX clears the introduction field, and nothing is written if
     * getDataFile rejects the path.
     */
    private static Runnable createSaveRunnable(final String content, final String loginID, final String prefix, final String suffix) {
        return new Runnable() {
            @Override
            public void run() {
                String tmpData = null;
                synchronized (DzApplication.sLock) {
                    tmpData = content;
                    if (prefix.equals(SHOPS_PREFIX)) sShopAutoSaveRunnable = null;
                    else sIntroductionAutoSaveRunnable = null;
                }
                final String filePath = getDataFile(prefix + loginID + suffix);
                if (filePath == null) return;
                FileUtils.writeText(filePath, tmpData);
            }
        };
    }

    private static void executeAndClearRunnable(Runnable r) {
        if (r != null) r.run();
    }

    /**
     * Queues at most one save, so a call while one is pending adds nothing. The file receives the
     * text of sShopInfos, the whole list last set, not the map.
     */
    private static void saveShopInfos() {
        synchronized (DzApplication.sLock) {
            if (sShopAutoSaveRunnable == null) {
                sShopAutoSaveRunnable = createSaveRunnable(sShopInfos.toString(), LoginManager.getLoginID(), SHOPS_PREFIX, SHOPS_SUFFIX);
                MessageHandlers.getMainHandler().postDelayed(sShopAutoSaveRunnable, 100);
            }
        }
    }

    private static void saveIntroductionInfos() {
        synchronized (DzApplication.sLock) {
            if (sIntroductionAutoSaveRunnable == null) {
                sIntroductionAutoSaveRunnable = createSaveRunnable(sIntroductionInfos.toString(), LoginManager.getLoginID(), INTRODUCTIONS_PREFIX, INTRODUCTIONS_SUFFIX);
                MessageHandlers.getMainHandler().postDelayed(sIntroductionAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Returns at once, with no callback, if either argument is empty. The old file is deleted
     * first, so a failed download leaves no image behind. The download runs on a new thread, and
     * only an HTTP 200 whose body copyStreamTo reports as copied triggers the callback, on that
     * thread. Any Throwable is logged instead.
     */
    public static void loadBitmap(final String urls, final String filePath, final OnLoadBitmapCallback callback) {
        if (StringUtils.isEmpty(urls) || StringUtils.isEmpty(filePath)) return;
        if (FileUtils.exists(filePath)) FileUtils.delete(filePath);

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urls);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream in = connection.getInputStream();

                        if (FileUtils.copyStreamTo(in, filePath) && callback != null)
                            callback.onComplete();
                    }
                } catch (Throwable e) {
                    Log.error("loadBitmap failed: " + e.getMessage());
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Null input or null items are ignored. Cleanup runs before the update, so an entry removed
     * for a missing image is downloaded again if it is still listed. The list is swapped in
     * before both steps, so any save they queue holds the new list.
     */
    private static void setShopInfos(Shop.ShopInfos shopInfos) {
        if (shopInfos == null || shopInfos.items == null) return;
        sShopInfos = shopInfos;
        cleanupExpiredShopData(shopInfos.items);
        updateShopData(shopInfos.items);
        // WhatShopList goes out right away, and WhatShopChanged events follow as downloads finish.
        piShopChanged.post(WhatShopList);
    }

    /**
     * On success the reply is handed to setShopInfos; on failure its resultInfo is shown as a
     * toast.
     */
    public static void getShopInfos(String loginId, String language) {
        Shop.ShopRequest.getShopInfos(loginId, Shop.SHOP_CATEGORY, language, new OnCompleteCallback() {
            @Override
            public void onComplete(Object result) {
                if (result instanceof Shop.ShopInfos) {
                    setShopInfos((Shop.ShopInfos) result);
                } else if (result instanceof ApiResult) {
                    ActivityHelper.showToast(((ApiResult) result).resultInfo.toString());
                }
            }
        });
    }

    /**
     * Same steps as setShopInfos, applied to introductions, but public and ending with
     * WhatIntroductionList.
     */
    public static void setIntroductionInfos(Shop.IntroductionInfos shopInfos) {
        if (shopInfos == null || shopInfos.items == null) return;
        sIntroductionInfos = shopInfos;
        cleanupExpiredIntroductionData(shopInfos.items);
        updateIntroductionData(shopInfos.items);
        piShopChanged.post(WhatIntroductionList);
    }

    public static void getIntroductionInfos(String loginId, String language) {
        Shop.IntroductionRequest.getIntroductionInfos(loginId, Shop.INTRODUCTION_CATEGORY, language, new OnCompleteCallback() {
            @Override
            public void onComplete(Object result) {
                if (result instanceof Shop.IntroductionInfos) {
                    setIntroductionInfos((Shop.IntroductionInfos) result);
                } else if (result instanceof ApiResult) {
                    ActivityHelper.showToast(((ApiResult) result).resultInfo.toString());
                }
            }
        });
    }

    /**
     * Returns the live map itself, so callers see later changes to it.
     */
    public static Map<String, Shop.ShopInfo> getShopInfoMaps() {
        return sMapShopInfos;
    }

    public static Map<String, Shop.IntroductionInfo> getIntroductionInfoMaps() {
        return sMapIntroductionInfos;
    }

    /**
     * Runs on the main handler after an image is written: it re-puts the entry, queues a save and
     * posts WhatShopChanged.
     */
    private static void onShopAdd(Shop.ShopInfo info) {
        if (info == null) return;
        sMapShopInfos.put(info.shopNameF, info);
        saveShopInfos();
        piShopChanged.post(WhatShopChanged);
    }

    /**
     * Removes the entry and its image file, then queues a save and posts WhatShopDelete.
     */
    private static void onShopDelete(Shop.ShopInfo info) {
        if (info == null) return;
        sMapShopInfos.remove(info.shopNameF);
        final String filePath = getShopFile(info);
        if (FileUtils.exists(filePath)) FileUtils.delete(filePath);
        saveShopInfos();
        piShopChanged.post(WhatShopDelete);
    }

    private static void onIntroductionInfoAdd(Shop.IntroductionInfo info) {
        if (info == null) return;
        sMapIntroductionInfos.put(info.shopNameF, info);
        saveIntroductionInfos();
        piShopChanged.post(WhatIntroductionChanged);
    }

    private static void onIntroductionDelete(Shop.IntroductionInfo info) {
        if (info == null) return;
        sMapIntroductionInfos.remove(info.shopNameF);
        final String filePath = getIntroductionFile(info);
        if (FileUtils.exists(filePath)) FileUtils.delete(filePath);
        saveIntroductionInfos();
        piShopChanged.post(WhatIntroductionDelete);
    }

    /**
     * Returns null for a null info or an empty name, and also whenever getDataFile rejects the
     * path.
     */
    public static String getShopFile(Shop.ShopInfo info) {
        if (info != null && !StringUtils.isEmpty(info.shopNameF)) {
            return getDataFile(info.shopNameF + PNG_EXT + EXT_SHOP);
        }
        return null;
    }

    public static String getIntroductionFile(Shop.IntroductionInfo info) {
        if (info != null && !StringUtils.isEmpty(info.shopNameF)) {
            return getDataFile(info.shopNameF + PNG_EXT + EXT_INTRODUCTION);
        }
        return null;
    }

    /**
     * Returns dataDir + fileName only if its canonical form lies under the canonical data
     * directory. With dataDir /d/files/ the base is /d/files/, so A.png_shop gives
     * /d/files/A.png_shop and is returned, while ../x resolves to /d/x and yields null. An
     * IOException is logged and also yields null.
     */
    private static String getDataFile(String fileName) {
        final String filePath = AppConfig.dataDir + fileName;
        try {
            File parent = new File(AppConfig.dataDir + "_").getParentFile();
            String base = (parent != null ? parent : new File(".")).getCanonicalPath();
            if (!base.endsWith(File.separator)) base = base + File.separator;
            String target = new File(filePath).getCanonicalPath();
            if (target.startsWith(base)) return filePath;
        } catch (IOException e) {
            Log.error("getDataFile failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the current list object, which is replaced whenever a new list is set.
     */
    public static Shop.IntroductionInfos getIntroductionInfos() {
        return sIntroductionInfos;
    }

    public static Shop.ShopInfos getShopInfos() {
        return sShopInfos;
    }

    /**
     * Called on the download thread once an image file has been written.
     */
    private interface OnLoadBitmapCallback {
        void onComplete();
    }
}
