// Stand-in for the Tencent MSDK (com.tencent.msdk): a copy of the login record, filled by
// WGPlatform.WGGetLoginRecord.
package com.tencent.msdk.api;

import java.util.HashMap;
import java.util.Map;

public class LoginRet {
    public String open_id = "";
    /** 0 when no user is signed in, else WeGame.QQPLATID or WeGame.WXPLATID. */
    public int platform;
    final Map<Integer, String> tokens = new HashMap<>();

    /** The token of that type, or "" when the record has none. */
    public String getTokenByType(int type) {
        String token = tokens.get(type);
        return token == null ? "" : token;
    }
}
