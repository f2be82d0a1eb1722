package com.ralrolor.projectframe.net;

/**
 * How the network part of a request went. Only NET_CONNECT_SUCCESS means the server answered with
 * a body that could be read.
 */
public enum NetResultType {
    NET_CONNECT_SUCCESS(""),
    /** No network: the host could not be resolved. */
    NET_NOT_CONNECT("网络未连接，请检查网络设置"),
    NET_CONNECT_TIMEOUT("网络连接超时，请稍后重试"),
    /** Connection refused, reset or otherwise failed. */
    NET_CONNECT_FAIL("网络连接失败，请稍后重试"),
    /** The server answered, but not with 2xx or not with a JSON object. */
    NET_SERVER_ERROR("服务器异常，请稍后重试");

    private final String message;

    NetResultType(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
