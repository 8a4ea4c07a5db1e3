/*
 * Holds the URL and the node path parsed from a JSON config, whose keys are the field names a and
 * b.
 */
package com.syrovia.excel;

import com.alibaba.fastjson.JSON;

public class NetDataConfig {

    // 字段名即JSON中的键名
    public String a; //地址
    public String b; //节点路径

    //解析json字符串
    public static NetDataConfig parse(String netData) {
        // Any parse failure, such as malformed JSON, is printed and becomes null, so callers must
        // check for null.
        try {
            return JSON.parseObject(netData, NetDataConfig.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUrl() {
        return a;
    }

    public String getPath() {
        return b;
    }

    public void updateUrl(String url) {
        this.a = url;
    }

    public void updatePath(String path) {
        this.b = path;
    }

}
