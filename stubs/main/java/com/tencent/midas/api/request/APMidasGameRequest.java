// Stand-in for the Tencent Midas payment SDK (com.tencent.midas.api): a game-currency pay request.
package com.tencent.midas.api.request;

public class APMidasGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    /** Amount of game currency to buy, as text; empty lets the user choose on the pay screen. */
    public String saveValue;
}
