package com.cysavia.leagueoflegends.handler;

/**
 * Media assets handler held by RiotNativeActivity; nothing in this layer calls a member of it yet.
 */
public class RiotMediaAssetsHandler {
}
