package com.qiyukf.basesdk.sdk;

/**
 * The server addresses a ServerInfoProvider hands out; no member is read yet.
 */
public class ServerAddresses {
}
