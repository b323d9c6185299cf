/*
 * Parcelable snapshot of a PayInfo. The public constructor builds it, and PayLauncher passes it as
 * the extra_pay_params extra to the payment-method screen. platform is left unset there and is
 * filled in later. A Parcel is read by position, so writeToParcel and the Parcel constructor must
 * list the same nine fields in the same order and with the same types. A new field has to be added
 * at the same place in both.
 */
package com.prirara.pay.core.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirara.pay.api.model.PayInfo;

/**
 * One payment's order, carried by intents between the pay screens.
 */
public class PayParams implements Parcelable {
    public String appKey;
    public String channel;
    public String orderId;
    public String productId;
    public String productName;
    public String productDesc;
    public String notifyUrl;
    /**
     * In fen, from PayInfo.price.
     */
    public int amount;
    /**
     * Chosen on the payment-method screen before the payment starts.
     */
    public String platform;

    public PayParams(PayInfo payInfo) {
        appKey = payInfo.appKey;
        channel = payInfo.channel;
        orderId = payInfo.orderId;
        productId = payInfo.productId;
        productName = payInfo.productName;
        productDesc = payInfo.productDesc;
        notifyUrl = payInfo.notifyUrl;
        // price maps straight to amount in fen, so 1200 stays 1200, that is 12.00.
        amount = payInfo.price;
    }

    PayParams(Parcel in) {
        appKey = in.readString();
        channel = in.readString();
        orderId = in.readString();
        productId = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        notifyUrl = in.readString();
        amount = in.readInt();
        // Read last to match writeToParcel; readString gives back null if platform was still unset
        // when written.
        platform = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(channel);
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeString(notifyUrl);
        dest.writeInt(amount);
        dest.writeString(platform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework finds this static field by name to rebuild PayParams from an intent
     * extra.
     */
    public static final Creator<PayParams> CREATOR = new ParamsCreator();

    private static class ParamsCreator implements Creator<PayParams> {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    }
}
