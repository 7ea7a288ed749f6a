/*
 * Describes one class or job: a key, label, name and abbreviation, a mainClass number, a linked
 * Role, icon and image strings, and two X/Y pairs named detail and schedule. All fields are boxed
 * or references, so any may be null. The constructor stores each argument unchanged.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ClassJob implements Serializable {
    public Integer key;
    public String label;
    public Integer mainClass;
    public Role role;
    public String name;
    public String abbreviation;
    public String icon;
    public String image;
    public Integer detailX;
    public Integer detailY;
    public Integer scheduleX;
    public Integer scheduleY;

    /**
     * The Role is stored by reference, so later changes to that Role object show through this
     * ClassJob.
     */
    public ClassJob(
            final Integer key,
            final String label,
            final Integer mainClass,
            final Role role,
            final String name,
            final String abbreviation,
            final String icon,
            final String image,
            final Integer detailX,
            final Integer detailY,
            final Integer scheduleX,
            final Integer scheduleY
    ) {
        this.key = key;
        this.label = label;
        this.mainClass = mainClass;
        this.role = role;
        this.name = name;
        this.abbreviation = abbreviation;
        this.icon = icon;
        this.image = image;
        this.detailX = detailX;
        this.detailY = detailY;
        this.scheduleX = scheduleX;
        this.scheduleY = scheduleY;
    }
}
