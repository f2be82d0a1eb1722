/*
 * Checks ApiClient's HTTP path. A phone login against TestBackend is parsed into SUCCESS, with
 * code 200 and a non-empty token. The same login sent to a port with no listener then fails.
 * Callbacks store their results in one-element arrays that idleUntil polls.
 */
package com.alnolin.commonbase.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.NetResultType;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP path: a request through ApiClient to a server on this machine, and a refused one. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void answerIsParsedAndRefusalFails() throws Exception {
        TestBackend.start();
        ApiResult[] got = {null};
        ResultCode[] code = {null};
        ApiClient.getInstance().loginByPhone("login", "13800000001", "123456", result -> {
            got[0] = result;
            ApiClient.getInstance().handleResult(result, c -> code[0] = c);
        });
        TestBackend.idleUntil(() -> code[0] != null);
        assertEquals(ResultCode.SUCCESS, code[0]);
        assertEquals("200", MapUtils.getString(got[0].getResultMap(), "code"));
        assertTrue(MapUtils.getString(MapUtils.getMap(got[0].getResultMap(), "user"), "token").length() > 0);

        // Binding port 0 gets a free port, which is closed again on leaving the try block, so
        // requests to it are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        FrameConfig.serverUrl = "http://127.0.0.1:" + closed;
        // Cleared so the wait below reacts to the second login, not the first.
        got[0] = null;
        code[0] = null;
        ApiClient.getInstance().loginByPhone("login", "13800000001", "123456", result -> {
            got[0] = result;
            ApiClient.getInstance().handleResult(result, c -> code[0] = c);
        });
        TestBackend.idleUntil(() -> code[0] != null);
        assertEquals(ResultCode.FAIL, code[0]);
        assertNotEquals(NetResultType.NET_CONNECT_SUCCESS, got[0].getNetResultType());
        // On failure, handleResult passes on the network result type's message together with FAIL.
        assertEquals(got[0].getNetResultType().getMessage(), code[0].getMessage());
        TestBackend.start();
    }
}
