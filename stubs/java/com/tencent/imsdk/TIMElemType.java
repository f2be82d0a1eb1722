// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: element kinds. The order is the SDK's (callers test ordinal() == 1 for Text).
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid,
    Text,
    Image,
    Sound,
    Custom,
    File,
    GroupTips,
    Face,
    Location,
    GroupSystem,
    SNSTips,
    ProfileTips,
    Video
}
