package com.syrovia.cloud.scan;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * The records of the scan calls.
 */
public interface Scan {

    /** The templates of a scanned code: infos is a JSON array (text) of TemplateResultInfo. */
    class TemplateResult extends Base {
        @JSONField
        public String infos;
    }

    class TemplateResultInfo extends Base {
        @JSONField
        public String templateID;
    }

    /** A scan login: the app, the scanned login ID (slID) and the session that confirms it. */
    class ScanLoginInfo extends Base {
        @JSONField
        public String app;
        @JSONField
        public String slID;
        @JSONField
        public String loginID;
    }
}
