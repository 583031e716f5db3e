/*
 * Pairs a numeric entity id with a title.
 */
package com.teldelor.demo.models;

public class Entity {
    public long entityId;
    public String title;

    public Entity(long entityId, String title) {
        this.entityId = entityId;
        this.title = title;
    }
}
