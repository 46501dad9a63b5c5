package com.baidu.appx.ad.request;

/**
 * 上报给服务器的广告状态
 */
public enum StatusFlag {
    SHOWN(1), // 展现
    CLICKED(2); // 点击

    private int value;

    private StatusFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
