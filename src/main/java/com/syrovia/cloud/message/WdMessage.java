package com.syrovia.cloud.message;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

/**
 * The cloud message records (/api/message).
 */
public interface WdMessage {

    /** The messages for one language. */
    class MessageInfos extends ApiResult.VersionItems<MessageInfo> {
    }

    /** A message; times are "yyyy-MM-dd[ HH:mm:ss]". */
    class MessageInfo extends Base {
        @JSONField
        public String id;
        @JSONField
        public String title;
        @JSONField
        public String text;
        @JSONField
        public String type;
        @JSONField
        public String language;
        @JSONField
        public String releaseTime;
        @JSONField
        public String untilTime;
        @JSONField
        public boolean isRead;
    }
}
