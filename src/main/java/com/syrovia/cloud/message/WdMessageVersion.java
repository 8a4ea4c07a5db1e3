package com.syrovia.cloud.message;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * The version of the server's message list.
 */
public class WdMessageVersion extends Base {
    @JSONField
    public String version;
}
