package com.alnolin.commonbase.bean;

import java.io.Serializable;

/**
 * An account authorized on a third-party platform: platform name, its token and open id, and the
 * nickname and avatar it reported. Sent to the binding screens as "intent_bean".
 */
public class ThirdLoginBean implements Serializable {
    public String platName;
    public String nickName;
    public String imagePath;
    public String token;
    public String openId;
    /**
     * True when the authorization was started to bind the platform to the signed-in account.
     */
    public boolean isBinding;
}
