// Stand-in for the Gensee recording engine's registry of recordings found on the site.
package com.gensee.vod;

import com.gensee.entity.VodObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VodMr {
    private static final VodMr ins = new VodMr();
    private final Map<String, VodObject> objects = new ConcurrentHashMap<>();

    public static VodMr getIns() { return ins; }

    public VodObject getVodObjById(String vodId) { return vodId == null ? null : objects.get(vodId); }

    void put(VodObject vod) { objects.put(vod.getVodId(), vod); }
}
