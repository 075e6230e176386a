/*
 * Carries a chip type code, a card id and a free-form string between Android components as a
 * Parcelable. The Parcel constructor reads the fields in the order writeToParcel writes them (an
 * int, then two strings), and CREATOR lets the platform rebuild single instances and arrays.
 */
package com.ralvalor.multichip.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * jni PP CP模式 接口调用参数
 */
public class JniApiParam implements Parcelable {
    /**
     * 车机内置卡
     * @see #chipType
     */
    public static final int TYPE_ONBOARD = 1;
    /**
     * TF 可拔插卡
     * @see #chipType
     */
    public static final int TYPE_TF = 2;
    /**
     * 蓝牙卡
     * @see #chipType
     */
    public static final int TYPE_BLUETOOTH = 4;
    /**
     * IM 信息 （加密并缓存接口需要传入）
     * @see #chipType
     */
    public static final int TYPE_COVERED = 8;
    //卡类型 {@link #TYPE_ONBOARD},{@link #TYPE_BLUETOOTH},{@link #TYPE_TF}，{@link #TYPE_COVERED}
    public int chipType;
    //对外接口为登录账户，内部实现为卡的唯一标识
    public String cardId;
    //其他信息
    public String other;

    /**
     * Leaves chipType 0, which matches none of the type codes 1, 2, 4 and 8, and both strings
     * null.
     */
    public JniApiParam() {
    }

    /**
     * Any change to this read order must be mirrored in writeToParcel, or values shift into the
     * wrong fields.
     */
    protected JniApiParam(Parcel in) {
        chipType = in.readInt();
        cardId = in.readString();
        other = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chipType);
        dest.writeString(cardId);
        dest.writeString(other);
    }

    public static final Creator<JniApiParam> CREATOR = new Creator<JniApiParam>() {
        @Override
        public JniApiParam createFromParcel(Parcel in) {
            return new JniApiParam(in);
        }

        @Override
        public JniApiParam[] newArray(int size) {
            return new JniApiParam[size];
        }
    };
}
