/*
 * Registers label and ribbon serial numbers with the cloud. Each call sends the remaining counters
 * and an MD5 checksum over product, serial number and those counters to a product-specific
 * endpoint. It then passes either the parsed reply record or the failing ApiResult to the caller's
 * listener.
 */
package com.syrovia.cloud.serialno;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.Logger2;
import com.syrovia.common.Md5Utils;

import java.util.HashMap;
import java.util.Map;

public class SerialNoManager {
    public static final Logger2 Log = Logger2.forName("SerialNoManager");

    /**
     * Hashes the text product,serialNo,leftLength@, so product P1, serial 7 and 300 left give
     * P1,7,300@. Returns null for null info, and String.format turns a null product into the word
     * null in the text.
     */
    protected static String generateInfoCRC(LabelSerialNo info) {
        if (info == null) return null;
        return Md5Utils.md5(String.format("%s,%d,%d@", info.product, info.serialNo, info.leftLength));
    }

    /**
     * Ribbon form appends leftPages: P1, 7, 300 and 12 pages hash the text P1,7,300,12@.
     */
    protected static String generateInfoCRC(RibbonSerialNo info) {
        if (info == null) return null;
        return Md5Utils.md5(String.format("%s,%d,%d,%d@", info.product, info.serialNo, info.leftLength, info.leftPages));
    }

    /**
     * Does nothing when info is null, not even a listener call. product is not in the form data
     * but goes into the URL's query string.
     */
    public static void registerLabelSerialNo(final LabelSerialNo info, final ApiResult.Listener<LabelSerialNo> listener) {
        if (info == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("serialNo", String.valueOf(info.serialNo));
        data.put("leftLength", String.valueOf(info.leftLength));
        data.put("infoCRC", generateInfoCRC(info));
        ApiResult.request(LoginManager.sCloudURL + "/api/labelSerialNo?product=" + info.product, data, LabelSerialNo.class, new ApiResult.Listener<LabelSerialNo>() {
            @Override
            public void onFailed(ApiResult result) {
                if (listener != null) listener.onFailed(result);
            }

            @Override
            public void onSucceed(LabelSerialNo info) {
                // Base handling runs first; then the caller's listener, if any, gets the record
                // parsed from the reply.
                super.onSucceed(info);
                if (listener != null) listener.onSucceed(info);
            }
        });
    }

    /**
     * Same flow as registerLabelSerialNo, with leftPages added to both the form data and the
     * checksum.
     */
    public static void registerRibbonSerialNo(final RibbonSerialNo info, final ApiResult.Listener<RibbonSerialNo> listener) {
        if (info == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("serialNo", String.valueOf(info.serialNo));
        data.put("leftLength", String.valueOf(info.leftLength));
        data.put("leftPages", String.valueOf(info.leftPages));
        data.put("infoCRC", generateInfoCRC(info));

        ApiResult.request(LoginManager.sCloudURL + "/api/ribbonSerialNo?product=" + info.product, data, RibbonSerialNo.class, new ApiResult.Listener<RibbonSerialNo>() {
            @Override
            public void onFailed(ApiResult result) {
                if (listener != null) listener.onFailed(result);
            }

            @Override
            public void onSucceed(RibbonSerialNo info) {
                super.onSucceed(info);
                if (listener != null) listener.onSucceed(info);
            }
        });
    }
}
