package com.ralrolor.projectframe.base.model;

import com.ralrolor.projectframe.net.NetResultType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP result or one app event. For HTTP results taskId is the request name, resultString the
 * raw body and resultMap the parsed JSON object (never null). Events carry their id in taskId and
 * their payload in the map or the string.
 */
public class ApiResult implements Serializable {
    private String taskId;
    private HashMap<String, Object> resultMap = new HashMap<>();
    private String resultString = "";
    private NetResultType netResultType = NetResultType.NET_CONNECT_SUCCESS;
    private boolean hasCach;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public HashMap<String, Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, Object> resultMap) {
        if (resultMap == null) {
            this.resultMap = null;
        } else if (resultMap instanceof HashMap) {
            this.resultMap = (HashMap<String, Object>) resultMap;
        } else {
            this.resultMap = new HashMap<>(resultMap);
        }
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public NetResultType getNetResultType() {
        return netResultType;
    }

    public void setNetResultType(NetResultType netResultType) {
        this.netResultType = netResultType;
    }

    /**
     * True when the map was filled from the cache after a network failure.
     */
    public boolean isHasCach() {
        return hasCach;
    }

    public void setHasCach(boolean hasCach) {
        this.hasCach = hasCach;
    }
}
