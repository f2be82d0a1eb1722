// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the sizes an image element is offered in.
package com.tencent.imsdk;

public enum TIMImageType {
    Original,
    Thumb,
    Large
}
