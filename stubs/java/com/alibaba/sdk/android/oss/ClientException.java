// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.ClientException): a local failure
// (missing file, I/O), as opposed to an answer of the storage service.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super("[ErrorMessage]: " + message, cause);
    }
}
