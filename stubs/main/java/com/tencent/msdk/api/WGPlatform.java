// Stand-in for the Tencent MSDK (com.tencent.msdk): the login record kept in memory for the process.
// Nobody is signed in until the driver sets a record with setLoginRecord (QQ records carry their pay
// token as type 2, WeChat records their access token as type 3); logout() clears it. pf and pfKey are
// made from the record and are empty with no user.
package com.tencent.msdk.api;

import com.tencent.msdk.WeGame;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WGPlatform {
    private static int platform;
    private static String openId = "";
    private static String pfKey = "";
    private static final Map<Integer, String> tokens = new HashMap<>();

    /** Signs a user in: platform is WeGame.QQPLATID or WeGame.WXPLATID; the token is kept under tokenType. */
    public static synchronized void setLoginRecord(int loginPlatform, String loginOpenId, int tokenType, String token) {
        platform = loginPlatform;
        openId = loginOpenId;
        tokens.clear();
        tokens.put(tokenType, token);
        pfKey = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized void logout() {
        platform = 0;
        openId = "";
        tokens.clear();
        pfKey = "";
    }

    /** Copies the record into ret and returns its platform (0 when nobody is signed in). */
    public static synchronized int WGGetLoginRecord(LoginRet ret) {
        ret.platform = platform;
        ret.open_id = openId;
        ret.tokens.clear();
        ret.tokens.putAll(tokens);
        return platform;
    }

    public static synchronized String WGGetPf(String gameCustomInfo) {
        if (platform == 0) {
            return "";
        }
        String pf = (platform == WeGame.QQPLATID ? "qq_m_qq" : "wechat_wx") + "-android";
        return gameCustomInfo == null || gameCustomInfo.isEmpty() ? pf : pf + "-" + gameCustomInfo;
    }

    public static synchronized String WGGetPfKey() {
        return pfKey;
    }
}
