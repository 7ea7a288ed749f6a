/*
 * Materia entry with a key, a name, a grade string, a Param and an Integer value; the Param is
 * held by reference as passed. Equality is Object's identity check.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Materia implements Serializable {

    public Integer key;
    public String name;
    public String grade;
    public Param param;
    public Integer value;

    public Materia(
            final Integer key,
            final String name,
            final String grade,
            final Param param,
            final Integer value) {
        this.key = key;
        this.name = name;
        this.grade = grade;
        this.param = param;
        this.value = value;
    }
}
