// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: identifies a message across the copies
// its sender and receivers hold (used to match revoked messages).
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
    final long uniqueId;

    TIMMessageLocator(long uniqueId) {
        this.uniqueId = uniqueId;
    }
}
