/*
 * Order fields the host fills in before paying; PayParams copies them, with price becoming amount.
 */
package com.prirara.pay.api.model;

/**
 * 支付信息，由接入方填写
 */
public class PayInfo {
    public String appKey;
    public String channel;
    public String orderId;
    public String productId;
    public String productName;
    public String productDesc;
    public String notifyUrl;
    /**
     * 价格，单位为分
     */
    public int price;
}
