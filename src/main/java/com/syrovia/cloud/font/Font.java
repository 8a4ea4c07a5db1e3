package com.syrovia.cloud.font;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * The cloud font records.
 */
public interface Font {

    /**
     * A font of the cloud list. fontName names the font file (fontName.ttf/.ttc/.otf) and the list
     * entry; fontNameL is the name a label stores; fontFlag is a decimal number (0x80: list it only
     * when its file is here); downloadURL is the .zip of the font; its preview is the same path
     * with "." + language + ".png" for ".zip".
     */
    class FontInfo extends Base {
        @JSONField
        public String fontName;
        @JSONField
        public String fontNameL;
        @JSONField
        public String groupName;
        @JSONField
        public String fontFlag;
        @JSONField
        public String downloadURL;
        @JSONField
        public String imageVersion;
    }
}
