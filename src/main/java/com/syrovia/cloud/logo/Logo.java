package com.syrovia.cloud.logo;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * The cloud logo records.
 */
public interface Logo {

    /**
     * A logo of the cloud list: groupName "first/second" level, downloadURL relative to the cloud
     * URL, logoFlag bits (1: insert it as the first control of the label).
     */
    class LogoInfo extends Base {
        @JSONField
        public String groupName;
        @JSONField
        public String logoVersion;
        @JSONField
        public String downloadURL;
        @JSONField
        public int logoFlag;

        public boolean hasFlag(int flag) {
            return (logoFlag & flag) == flag;
        }

        /** The local file of the logo. */
        @JSONField(serialize = false)
        public String getLogoFile() {
            return LogoManager.getLogoFile(this);
        }

        /** The local file of the logo, as the editors load it. */
        @Override
        public String toString() {
            return getLogoFile();
        }
    }
}
