/*
 * Gson shape for the accounts offered at login, each with its characters, plus an update time and
 * API parameters. The top level has no explicit constructor and non-final fields, so a key missing
 * from the JSON leaves its field null.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginCharactersDto implements Serializable {

    /**
     * Usage status codes 0 and 1, declared as int, whereas Character.status is a boxed Integer
     * that may also be null.
     */
    public static final int STATUS_USAGE_PROHIBITED = 0;
    public static final int STATUS_USAGE_ALLOWED = 1;

    @SerializedName("accounts")
    public List<Account> accounts;

    @SerializedName("updatedAt")
    public Long updatedAt;

    @SerializedName("apiParameters")
    public ApiParameters apiParameters;

    /**
     * One account, with a name, contract end time, role and xDay values, and the characters under
     * it.
     */
    public static class Account implements Serializable {

        @SerializedName("accName")
        public final String accName;

        @SerializedName("contractEndTime")
        public final Long contractEndTime;

        @SerializedName("role")
        public final Integer role;

        @SerializedName("xDay")
        public final Integer xDay;

        /**
         * Null when the JSON has no characters key, so callers must check before iterating.
         */
        @SerializedName("characters")
        public final List<Character> characters;

        public Account(String accName, Long contractEndTime, Integer role, Integer xDay, List<Character> characters) {
            this.accName = accName;
            this.contractEndTime = contractEndTime;
            this.role = role;
            this.xDay = xDay;
            this.characters = characters;
        }
    }

    /**
     * Distinct from LoginCharacterDto.Character: this one carries status, face and body URLs and a
     * rename flag, but no portrait and no getFirstName.
     */
    public static class Character implements Serializable {

        @SerializedName("cid")
        public final String cid;

        @SerializedName("name")
        public final String name;

        @SerializedName("world")
        public final String world;

        @SerializedName("status")
        public final Integer status;

        @SerializedName("faceUrl")
        public final String faceUrl;

        @SerializedName("bodyUrl")
        public final String bodyUrl;

        @SerializedName("lodestonecid")
        public final String lodestonecid;

        /**
         * A boxed Boolean, so it is null when absent, and unboxing it in a condition then throws.
         */
        @SerializedName("isRenamed")
        public final Boolean isRenamed;

        public Character(String cid, String name, String world, Integer status, String faceUrl, String bodyUrl,
                         String lodestonecid, Boolean isRenamed) {
            this.cid = cid;
            this.name = name;
            this.world = world;
            this.status = status;
            this.faceUrl = faceUrl;
            this.bodyUrl = bodyUrl;
            this.lodestonecid = lodestonecid;
            this.isRenamed = isRenamed;
        }
    }

    /**
     * Holds one template string; filling in the template is left to the caller.
     */
    public static class ApiParameters implements Serializable {

        @SerializedName("lodestoneUrlTemplate")
        public final String lodestoneUrlTemplate;

        public ApiParameters(String lodestoneUrlTemplate) {
            this.lodestoneUrlTemplate = lodestoneUrlTemplate;
        }
    }

}
