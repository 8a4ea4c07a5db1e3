/*
 * Serial-number record for labels: adds a product field to the shared SerialNo fields, and
 * SerialNoManager puts that product in the request URL and the checksum.
 */
package com.syrovia.cloud.serialno;

import com.alibaba.fastjson.annotation.JSONField;

public class LabelSerialNo extends SerialNo {
    @JSONField
    public String product;

    @Override
    public String toString() {
        // Prints the shared fields after product and quotes only the string fields.
        return "LabelSerialNo{" +
                "product='" + product + '\'' +
                ", serialNo=" + serialNo +
                ", mask=" + mask +
                ", customer=" + customer +
                ", type=" + type +
                ", totalLength=" + totalLength +
                ", leftLength=" + leftLength +
                ", createTime='" + createTime + '\'' +
                ", firstTime='" + firstTime + '\'' +
                ", usedupTime='" + usedupTime + '\'' +
                ", visitTime='" + visitTime + '\'' +
                '}';
    }
}
