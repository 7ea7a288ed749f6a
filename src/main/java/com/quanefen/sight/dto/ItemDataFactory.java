/*
 * Custom Gson deserializer that builds Item.Data from a JSON object with an optional "Bns" array
 * of basic bonuses and an optional "SpBns" array of special bonuses. Each array entry is an object
 * with integer "t" and "v" keys. It returns two lists: the basic bonuses as read, and a merged
 * list where each special bonus is summed into the matching type or appended. Gson only uses it
 * for Item.Data once it is registered as a type adapter on a GsonBuilder.
 */
package com.quanefen.sight.dto;

import com.quanefen.sight.dto.game.Bonus;
import com.quanefen.sight.dto.game.Item;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ItemDataFactory implements JsonDeserializer<Item.Data> {

    @Override
    public Item.Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();

        // A missing "Bns" array leaves this list empty rather than null. An entry without "t" or
        // "v" throws NullPointerException, because getAsJsonPrimitive returns null for an absent
        // key.
        List<Bonus> basicBonusList = new ArrayList<>();
        final JsonArray basicBonuses = jsonObject.getAsJsonArray("Bns");
        if (basicBonuses != null) {
            for (JsonElement basicBonusElem : basicBonuses) {
                JsonObject basicBonus = basicBonusElem.getAsJsonObject();
                int type = basicBonus.getAsJsonPrimitive("t").getAsInt();
                int value = basicBonus.getAsJsonPrimitive("v").getAsInt();
                basicBonusList.add(new Bonus(type, value));
            }
        }

        // Each Bonus is copied, so adding special values to the merged list never changes the
        // objects held in basicBonusList.
        final List<Bonus> allBonusList = new ArrayList<>();
        for (Bonus basicBonus : basicBonusList) {
            allBonusList.add(new Bonus(basicBonus.type, basicBonus.value));
        }

        // Special bonuses are added onto a basic bonus of the same type, or appended as new entries
        final JsonArray specialBonuses = jsonObject.getAsJsonArray("SpBns");
        if (specialBonuses != null) {
            for (JsonElement specialBonusElem : specialBonuses) {
                JsonObject specialBonus = specialBonusElem.getAsJsonObject();
                int type = specialBonus.getAsJsonPrimitive("t").getAsInt();
                int value = specialBonus.getAsJsonPrimitive("v").getAsInt();
                // IterableUtils.find returns the first entry of that type or null. Entries
                // appended by earlier special bonuses are searched too.
                final Bonus sameTypeBonus = IterableUtils.find(allBonusList, new Predicate<Bonus>() {
                    @Override
                    public boolean evaluate(Bonus object) {
                        return object.type == type;
                    }
                });
                if (sameTypeBonus != null) {
                    // Example: basic {t=3,v=10} plus special {t=3,v=5} gives merged {t=3,v=15},
                    // while the basic list still holds 10. A special {t=7,v=2} with no match is
                    // appended, and a later special of type 7 is added onto that appended entry.
                    sameTypeBonus.value += value;
                } else {
                    allBonusList.add(new Bonus(type, value));
                }
            }
        }

        return new Item.Data(basicBonusList, allBonusList);
    }

}
