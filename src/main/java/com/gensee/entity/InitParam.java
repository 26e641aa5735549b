/*
 * Serializable bundle of join settings. RTLive.startLive puts it in the launching intent under
 * PlayerLive.GS_INIT_PARAM, and RTLive.init later hands it to the engine's join.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

import java.io.Serializable;

/**
 * Join parameters of a live room or a recording: the site domain, the room (or recording) number,
 * the viewer's nickname, an optional user id, and the room kind.
 */
public class InitParam implements Serializable {
    /**
     * Fixed so a serialized copy still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private String domain;
    private String liveId;
    private String nickName;
    /**
     * Stays 0 unless set; isValid does not check it.
     */
    private long userId;
    /**
     * Defaults to WEBCAST; setting null makes isValid return false.
     */
    private ServiceType serviceType = ServiceType.WEBCAST;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * A join needs the domain, the number and a nickname.
     */
    public boolean isValid() {
        // Whitespace counts as empty: a nickname of "  " trims to length 0 and fails. The service
        // type must also be non-null.
        return !isEmpty(domain) && !isEmpty(liveId) && !isEmpty(nickName) && serviceType != null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
