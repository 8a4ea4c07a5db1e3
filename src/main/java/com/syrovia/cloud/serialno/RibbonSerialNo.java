/*
 * Serial-number record for ribbons: adds product, page counters, page size, template and group IDs
 * to the shared SerialNo fields, all mapped by fastjson. toString prints every one of them.
 */
package com.syrovia.cloud.serialno;

import com.alibaba.fastjson.annotation.JSONField;

public class RibbonSerialNo extends SerialNo {
    @JSONField
    public int addiInfo;
    @JSONField
    public String product;

    @JSONField
    public int pageWidth;
    @JSONField
    public String templateID;
    /**
     * Sent with leftLength when a ribbon is registered, and folded into that request's checksum.
     */
    @JSONField
    public int leftPages;
    @JSONField
    public int totalPages;
    @JSONField
    public int groupID;
    @JSONField
    public int pageHeight;

    @Override
    public String toString() {
        // Lists the shared fields before the ribbon ones and quotes only the string fields.
        return "RibbonSerialNo{" +
                "product='" + product + '\'' +
                ", serialNo=" + serialNo +
                ", mask=" + mask +
                ", customer=" + customer +
                ", type=" + type +
                ", totalLength=" + totalLength +
                ", leftLength=" + leftLength +
                ", templateID='" + templateID + '\'' +
                ", groupID=" + groupID +
                ", addiInfo=" + addiInfo +
                ", totalPages=" + totalPages +
                ", leftPages=" + leftPages +
                ", pageWidth=" + pageWidth +
                ", pageHeight=" + pageHeight +
                ", createTime='" + createTime + '\'' +
                ", firstTime='" + firstTime + '\'' +
                ", usedupTime='" + usedupTime + '\'' +
                ", visitTime='" + visitTime + '\'' +
                '}';
    }
}
