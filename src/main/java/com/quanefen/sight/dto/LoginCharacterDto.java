/*
 * Gson shape for the character chosen at login: an update time, a role code, a Domain of four
 * named strings and the character's identity. Character.getFirstName derives a shorter name from
 * the full name.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginCharacterDto implements Serializable {

    @SerializedName("updatedAt")
    public Long updatedAt;

    @SerializedName("domains")
    public Domain domains;

    @SerializedName("role")
    public Integer role;

    @SerializedName("character")
    public Character character;

    public LoginCharacterDto(Long updatedAt, Domain domains, Integer role, Character character) {
        this.updatedAt = updatedAt;
        this.domains = domains;
        this.role = role;
        this.character = character;
    }

    /**
     * Four named strings kept together, all final and set through the constructor or by Gson.
     */
    public static class Domain implements Serializable {

        @SerializedName("lodestone")
        public final String lodestone;

        @SerializedName("cdn1")
        public final String cdn1;

        @SerializedName("cdn2")
        public final String cdn2;

        @SerializedName("appWeb")
        public final String appWeb;

        public Domain(String lodestone, String cdn1, String cdn2, String appWeb) {
            this.lodestone = lodestone;
            this.cdn1 = cdn1;
            this.cdn2 = cdn2;
            this.appWeb = appWeb;
        }
    }

    /**
     * Identity of the logged-in character; it has a portrait field and getFirstName, unlike
     * LoginCharactersDto.Character.
     */
    public static class Character implements Serializable {

        @SerializedName("cid")
        public final String cid;

        @SerializedName("name")
        public final String name;

        @SerializedName("world")
        public final String world;

        @SerializedName("portrait")
        public final String portrait;

        @SerializedName("lodestonecid")
        public final String lodestonecid;

        public Character(String cid, String name, String world, String portrait, String lodestonecid) {
            this.cid = cid;
            this.name = name;
            this.world = world;
            this.portrait = portrait;
            this.lodestonecid = lodestonecid;
        }

        /**
         * Splits on single spaces and keeps the first piece. For example, "Ann Lee" gives "Ann", a
         * name with no space comes back whole, a leading space gives an empty string, and a null
         * name throws NullPointerException.
         */
        public String getFirstName() {
            return name.split(" ")[0];
        }
    }

}
