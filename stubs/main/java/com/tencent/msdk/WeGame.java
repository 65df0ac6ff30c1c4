// Stand-in for the Tencent MSDK (com.tencent.msdk): platform ids of a signed-in user.
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
}
