package com.syrovia.cloud.label;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.util.List;

/**
 * The cloud template records (/api/template).
 */
public interface Template {

    /** A template: its ID and its label file (.wdfx) text. */
    class TemplateResult extends Base {
        @JSONField
        public String templateID;
        @JSONField
        public String templateContent;
    }

    /** An upload: the label file's name and text, and the users who get it. */
    class UploadTemplateInfo extends Base {
        @JSONField
        public String templateID;
        @JSONField
        public String templateName;
        @JSONField
        public String templateContent;
        @JSONField
        public List<String> userIDs;
    }

    /** The template removed. */
    class DeleteTemplateInfo extends Base {
        @JSONField
        public String templateID;
    }
}
