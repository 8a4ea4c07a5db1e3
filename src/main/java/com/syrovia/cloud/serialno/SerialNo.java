/*
 * Shared serial-number record extended by the label and ribbon types. Each public field is marked
 * for fastjson, with counts and IDs held as ints and every time held as a string.
 */
package com.syrovia.cloud.serialno;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

public class SerialNo extends Base {
    /*序列号*/
    @JSONField
    public int serialNo;
    /*标记*/
    @JSONField
    public int mask;
    /*客户ID*/
    @JSONField
    public int customer;
    /*类型*/
    @JSONField
    public int type;
    /*总长度*/
    @JSONField
    public int totalLength;
    /*剩余长度*/
    @JSONField
    public int leftLength;
    /*创建时间*/
    @JSONField
    public String createTime;
    /*首次登记*/
    @JSONField
    public String firstTime;
    /*使用完毕时间*/
    @JSONField
    public String usedupTime;
    /*最后在线时间*/
    @JSONField
    public String visitTime;
}
