package com.syrovia.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Base of the records exchanged with the cloud server and kept in files, as JSON.
 */
public class Base {

    /**
     * The object read from the JSON text; null for empty or unreadable text.
     */
    public static <T> T parse(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * The object as JSON; pretty: indented.
     */
    public String toString(boolean pretty) {
        return pretty ? JSON.toJSONString(this, SerializerFeature.PrettyFormat) : JSON.toJSONString(this);
    }

    /**
     * How a record differs from another copy of it.
     */
    public enum CResult {
        Equal,
        ContentChanged,
        VersionChanged,
        BothChanged,
    }

    /**
     * A record that can be compared with a newer copy (from the server) of itself.
     */
    public abstract static class CBase extends Base {
        public abstract CResult compareTo(CBase other);

        public static CResult union(boolean contentChanged, boolean versionChanged) {
            if (contentChanged) return versionChanged ? CResult.BothChanged : CResult.ContentChanged;
            return versionChanged ? CResult.VersionChanged : CResult.Equal;
        }
    }
}
