/*
 * Describes the shop and introduction entries served by the cloud /api/shop endpoint and the
 * requests that fetch them. Both entry types share BaseShopInfo's fields and change checks, and
 * each compareTo splits a difference into a content change and a version change. ShopRequest and
 * IntroductionRequest send loginID, category and language as a GET to the same endpoint. They
 * differ only in the category and in the list type parsed from the reply, and they hand either
 * that list or the failing ApiResult to one OnCompleteCallback.
 */
package com.syrovia.cloud.shop;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public interface Shop {
    /**
     * Defaults used by the request methods that take only a callback.
     */
    String DEFAULT_LANGUAGE = "zh";

    String DEFAULT_LOGIN_ID = "ExampleVendor";
    String SHOP_CATEGORY = "Shop";
    String INTRODUCTION_CATEGORY = "Introduction";

    abstract class BaseShopInfo extends Base.CBase {
        @JSONField
        public String groupNameF;
        @JSONField
        public String shopNameF;
        @JSONField
        public String shopVersion;
        @JSONField
        public String describe;
        @JSONField
        public String shopURL;
        @JSONField
        public String imageURL;
        @JSONField
        public int shopFlag;

        /**
         * True if any bit of mask is set: shopFlag 5, binary 101, gives true with mask 4 and false
         * with mask 2.
         */
        public boolean hasFlag(int mask) {
            return (shopFlag & mask) != 0;
        }

        /**
         * Compares every field except shopVersion with null-safe string equality, so two nulls
         * count as equal, and returns true on any difference. another must not be null, since its
         * fields are read directly.
         */
        protected boolean isContentChanged(BaseShopInfo another) {
            if (StringUtils.equalsNullSafe(groupNameF, another.groupNameF) &&
                    StringUtils.equalsNullSafe(shopNameF, another.shopNameF) &&
                    StringUtils.equalsNullSafe(describe, another.describe) &&
                    StringUtils.equalsNullSafe(shopURL, another.shopURL) &&
                    StringUtils.equalsNullSafe(imageURL, another.imageURL) &&
                    shopFlag == another.shopFlag) {
                return false;
            }
            return true;
        }

        /**
         * Only shopVersion is checked here, so a content change and a version change can be
         * reported apart.
         */
        protected boolean isVersionChanged(BaseShopInfo another) {
            if (StringUtils.equalsNullSafe(shopVersion, another.shopVersion)) {
                return false;
            }
            return true;
        }
    }

    class ShopInfo extends BaseShopInfo {
        /**
         * Returns the local image path from ShopManager, not a text form of the fields, and null
         * when shopNameF is empty.
         */
        @Override
        public String toString() {
            return ShopManager.getShopFile(this);
        }

        @Override
        public Base.CResult compareTo(Base.CBase another) {
            if (!(another instanceof ShopInfo)) {
                return Base.CResult.BothChanged;
            }
            ShopInfo e = (ShopInfo) another;
            return union(isContentChanged(e), isVersionChanged(e));
        }
    }

    /**
     * List reply for the shop category: VersionItems supplies the items, and this adds a
     * fileVersion string.
     */
    class ShopInfos extends ApiResult.VersionItems<ShopInfo> {
        @JSONField
        public String fileVersion;
    }

    class IntroductionInfo extends BaseShopInfo {
        /**
         * Same checks as ShopInfo, but they accept only IntroductionInfo and map to the
         * introduction image file.
         */
        @Override
        public Base.CResult compareTo(Base.CBase another) {
            if (!(another instanceof IntroductionInfo)) {
                return Base.CResult.BothChanged;
            }
            IntroductionInfo e = (IntroductionInfo) another;
            return union(isContentChanged(e), isVersionChanged(e));
        }

        @Override
        public String toString() {
            return ShopManager.getIntroductionFile(this);
        }
    }

    class IntroductionInfos extends ApiResult.VersionItems<IntroductionInfo> {
        @JSONField
        public String fileVersion;
    }

    /**
     * The one-argument form uses the default login ID, the Shop category and the default language.
     */
    class ShopRequest {
        public static void getShopInfos(OnCompleteCallback callback) {
            getShopInfos(DEFAULT_LOGIN_ID, SHOP_CATEGORY, DEFAULT_LANGUAGE, callback);
        }

        public static void getShopInfos(String loginID, String category, String language, final OnCompleteCallback callback) {
            Map<String, String> data = new HashMap<>();
            data.put("loginID", loginID);
            data.put("category", category);
            data.put("language", language);
            // The reply is parsed as ShopInfos; the introduction request uses this same URL with
            // another category.
            ApiResult.request(LoginManager.sCloudURL + "/api/shop", data, RequestMethod.GET, ShopInfos.class, new ApiResult.Listener<ShopInfos>() {
                @Override
                public void onFailed(ApiResult result) {
                    // The callback gets the ApiResult on failure and the ShopInfos on success, so
                    // it must test its argument's type. A null callback is skipped.
                    super.onFailed(result);
                    if (callback != null) callback.onComplete(result);
                }

                @Override
                public void onSucceed(ShopInfos info) {
                    super.onSucceed(info);
                    if (callback != null) callback.onComplete(info);
                }
            });
        }
    }

    class IntroductionRequest {
        public static void getIntroductionInfos(OnCompleteCallback callback) {
            getIntroductionInfos(DEFAULT_LOGIN_ID, INTRODUCTION_CATEGORY, DEFAULT_LANGUAGE, callback);
        }

        /**
         * Mirror of getShopInfos that parses the reply as IntroductionInfos.
         */
        public static void getIntroductionInfos(String loginId, String category, String language, final OnCompleteCallback callback) {
            Map<String, String> data = new HashMap<>();
            data.put("loginID", loginId);
            data.put("category", category);
            data.put("language", language);
            ApiResult.request(LoginManager.sCloudURL + "/api/shop", data, RequestMethod.GET, IntroductionInfos.class, new ApiResult.Listener<IntroductionInfos>() {
                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);
                    if (callback != null) callback.onComplete(result);
                }

                @Override
                public void onSucceed(IntroductionInfos info) {
                    super.onSucceed(info);
                    if (callback != null) callback.onComplete(info);
                }
            });
        }
    }
}
