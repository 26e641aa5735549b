/*
 * Immutable pair of a line's id and its display text, both set once in the constructor and never
 * changed.
 */
package com.gensee.entity;

/**
 * One network line (IDC) offered by the room.
 */
public class PingEntity {
    private final String idcId;
    private final String description;

    public PingEntity(String idcId, String description) {
        this.idcId = idcId;
        this.description = description;
    }

    public String getIdcId() {
        return idcId;
    }

    public String getDescription() {
        return description;
    }
}
