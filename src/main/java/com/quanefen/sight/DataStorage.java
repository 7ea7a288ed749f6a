/*
 * Keeps a single process-wide cache of resource tables read through SightResourceMethods and
 * GameResourceMethods, and answers lookups against them. Each table is loaded the first time a
 * getter needs it and then kept in its field, so later calls scan the list in memory. Most lookups
 * are a linear scan with IterableUtils.find, which returns the first match or null. The messages
 * table is shared: dialog, warning and announce getters first find a message by tag or error, then
 * use its message value to find the matching entry in their own table. Only reset clears some
 * caches so they reload on next use.
 */
package com.quanefen.sight;

import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.db.methods.SightResourceMethods;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.app.DefineInteger;
import com.quanefen.sight.dto.app.DefineString;
import com.quanefen.sight.dto.app.ReportCategory;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightAnalytics;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.app.SightMessage;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.dto.app.SightWhiteList;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.dto.game.Element;
import com.quanefen.sight.dto.game.EquipSlotCategory;
import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.dto.game.ItemSearchKind;
import com.quanefen.sight.dto.game.ItemUICategory;
import com.quanefen.sight.dto.game.ItemUIKind;
import com.quanefen.sight.dto.game.SightBridgeItem;
import com.quanefen.sight.dto.game.Town;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

public class DataStorage {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final DataStorage ourInstance = new DataStorage();

    public static DataStorage getInstance() {
        return ourInstance;
    }

    private List<DefineString> appDefineStrings;    // app define strings
    /**
     * Maps a catalog id to an icon id; filled on the first getItemIconId call.
     */
    private Map<Integer, Integer> itemIconDict; // item icon dictionary
    private List<DefineInteger> appDefineIntegers;  // app define integers
    private List<DefineError> appDefineErrors;  // app define errors
    private List<SightBridgeItem> bridgeItems;  // bridge items
    private List<DefineInteger> downloadDefineIntegers;  // download define integers
    private List<SightMessengerIcon> messengerIcons;  // messenger icons
    /**
     * Read once and reused by getMessage and by every dialog, warning and announce lookup.
     */
    private List<SightMessage> messages;  // messages(dialogs, warnings and announces)
    private List<SightDialog> dialogs;  // dialogs
    private List<SightWarning> warnings;  // warnings
    private List<SightAnnounce> announces;  // announces
    private Map<ItemUIKind, List<ItemUICategory>> itemCategories;  // item categories
    private Map<ItemSearchKind, List<ItemSearchCategory>> searchCategories;  // item search categories
    private List<EquipSlotCategory> equipSlotCategories; // equip slot categories
    private List<Town> towns;   // town
    private List<Element> elements;  // element includes crystal keys
    private List<ClassJob> detailClassJobs;  // detail class job
    private List<ClassJob> scheduleJobs;    // schedule class job
    private Map<Integer, List<Integer>> classJobCategories;  // class job categories
    private List<ScheduleCategory> scheduleCategories;  // schedule categories
    private List<ReportCategory> reportCategories;  // report categories
    private List<SightWhiteList> whiteList;        // white list
    private List<ScheduleAlarm> scheduleAlarms; // schedule alarms
    private List<SightAnalytics> analyticsParams;  // analytics params
    private List<SightStamp> stamps;   // stamps

    private DataStorage() {
    }

    /**
     * Drops only these five caches, so the next getter call reads them again; every other table
     * keeps the list it already loaded.
     */
    public void reset() {
        itemCategories = null;
        searchCategories = null;
        towns = null;
        detailClassJobs = null;
        scheduleJobs = null;
    }

    /**
     * Returns the value of the first entry whose name equals the argument. A null name throws,
     * because the comparison calls name.equals.
     */
    public String getAppDefineString(final String name) {
        if (appDefineStrings == null)
            appDefineStrings = SightResourceMethods.readAppDefineStrings();
        DefineString result = IterableUtils.find(appDefineStrings, new Predicate<DefineString>() {
            @Override
            public boolean evaluate(DefineString object) {
                return name.equals(object.name);
            }
        });
        // A missing name yields an empty string, so callers cannot tell a missing entry from a
        // stored empty value.
        return result != null ? result.value : "";
    }

    /**
     * Returns null when the catalog id has no entry, because Map.get finds no key for the boxed
     * id.
     */
    public Integer getItemIconId(int catalogId) {
        if (itemIconDict == null) {
            itemIconDict = GameResourceMethods.readItemIconDict();
        }
        return itemIconDict.get(catalogId);
    }

    public int getAppDefineInteger(final String name) {
        if (appDefineIntegers == null)
            appDefineIntegers = SightResourceMethods.readAppDefineIntegers();
        DefineInteger result = IterableUtils.find(appDefineIntegers, new Predicate<DefineInteger>() {
            @Override
            public boolean evaluate(DefineInteger object) {
                return name.equals(object.name);
            }
        });
        // Returns -1 when no entry matches, which looks the same as a stored value of -1.
        return result != null ? result.value : -1;
    }

    /**
     * Builds a new list each call, with one entry per name that matches. The list follows the
     * order of the names, skips names that match nothing, and repeats an entry if its name is
     * passed twice. For example, names ("A", "X", "A") where only A exists give [A, A].
     */
    public List<DefineInteger> getAppDefineIntegers(final String... names) {
        if (appDefineIntegers == null)
            appDefineIntegers = SightResourceMethods.readAppDefineIntegers();
        List<DefineInteger> integers = new ArrayList<>();
        for (final String name : names) {
            DefineInteger result = IterableUtils.find(appDefineIntegers, new Predicate<DefineInteger>() {
                @Override
                public boolean evaluate(DefineInteger object) {
                    return name.equals(object.name);
                }
            });
            if (result != null) {
                integers.add(result);
            }
        }
        return integers;
    }

    /**
     * Finds the first error whose numeric value equals the code; returns null when none matches.
     */
    public DefineError getAppDefineError(final int code) {
        if (appDefineErrors == null)
            appDefineErrors = SightResourceMethods.readAppDefineErrors();
        return IterableUtils.find(appDefineErrors, new Predicate<DefineError>() {
            @Override
            public boolean evaluate(DefineError object) {
                return code == object.value;
            }
        });
    }

    /**
     * Same as the code overload but matches on name. It shares the appDefineErrors cache, so
     * whichever overload runs first does the load.
     */
    public DefineError getAppDefineError(final String name) {
        if (appDefineErrors == null)
            appDefineErrors = SightResourceMethods.readAppDefineErrors();
        return IterableUtils.find(appDefineErrors, new Predicate<DefineError>() {
            @Override
            public boolean evaluate(DefineError object) {
                return name.equals(object.name);
            }
        });
    }

    /**
     * Returns the cached list itself, so changes a caller makes to it are seen by every later
     * caller.
     */
    public List<SightBridgeItem> getBridgeItems() {
        if (bridgeItems == null)
            bridgeItems = GameResourceMethods.readBridgeItems();
        return bridgeItems;
    }

    /**
     * Works like getAppDefineInteger but reads from a separate cache loaded by
     * GameResourceMethods, and also returns -1 on no match.
     */
    public int getDownloadDefineInteger(final String name) {
        if (downloadDefineIntegers == null)
            downloadDefineIntegers = GameResourceMethods.readDownloadDefineIntegers();
        DefineInteger result = IterableUtils.find(downloadDefineIntegers, new Predicate<DefineInteger>() {
            @Override
            public boolean evaluate(DefineInteger object) {
                return name.equals(object.name);
            }
        });
        return result != null ? result.value : -1;
    }

    public List<SightMessengerIcon> getMessengerIcons() {
        if (messengerIcons == null)
            messengerIcons = SightResourceMethods.readMessengerIcons();
        return messengerIcons;
    }

    /**
     * Despite the parameter name, the argument is compared with the message's error name, not its
     * tag field. Messages without an error are skipped.
     */
    public SightMessage getMessage(final String tag) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        return IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.error != null && object.error.name.equals(tag);
            }
        });
    }

    /**
     * Finds the first message whose tag equals the argument, whatever its pattern, then resolves
     * the dialog through getDialogByMessage. Every message scanned before the match must have a
     * non-null tag.
     */
    public SightDialog getDialogByTag(final String tag) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        SightMessage message = IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.tag.equals(tag);
            }
        });
        return getDialogByMessage(message);
    }

    /**
     * Only messages whose pattern is "dialog" and whose error name matches are used. A matching
     * error with another pattern is passed over.
     */
    public SightDialog getDialogByErrorName(final String errorName) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        SightMessage message = IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.error != null && object.error.name.equals(errorName) && object.pattern.equals("dialog");
            }
        });
        return getDialogByMessage(message);
    }

    /**
     * Same as getDialogByErrorName but matches the error's numeric value.
     */
    public SightDialog getDialogByErrorCode(final int errorCode) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        SightMessage message = IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.error != null && object.error.value == errorCode && object.pattern.equals("dialog");
            }
        });
        return getDialogByMessage(message);
    }

    /**
     * A null message returns null without loading the dialogs table. Otherwise the result is the
     * first dialog whose key equals the message's message value, or null.
     */
    public SightDialog getDialogByMessage(final SightMessage message) {
        SightDialog dialog = null;
        if (message != null) {
            if (dialogs == null)
                dialogs = SightResourceMethods.readDialogs();
            dialog = IterableUtils.find(dialogs, new Predicate<SightDialog>() {
                @Override
                public boolean evaluate(SightDialog object) {
                    return message.message == object.key;
                }
            });
        }
        return dialog;
    }

    /**
     * Two-step lookup: the tag finds a message, and its message value finds a warning by key. The
     * warnings table is only read when a message was found.
     */
    public SightWarning getWarningByTag(final String tag) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        SightWarning warning = null;
        SightMessage message = IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.tag.equals(tag);
            }
        });
        if (message != null) {
            if (warnings == null)
                warnings = SightResourceMethods.readWarnings();
            warning = IterableUtils.find(warnings, new Predicate<SightWarning>() {
                @Override
                public boolean evaluate(SightWarning object) {
                    return message.message == object.key;
                }
            });
        }

        return warning;
    }

    /**
     * Same two steps as getWarningByTag, but against the announces table.
     */
    public SightAnnounce getAnnounceByTag(final String tag) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        SightAnnounce announce = null;
        SightMessage message = IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.tag.equals(tag);
            }
        });
        if (message != null) {
            if (announces == null)
                announces = SightResourceMethods.readAnnounces();
            announce = IterableUtils.find(announces, new Predicate<SightAnnounce>() {
                @Override
                public boolean evaluate(SightAnnounce object) {
                    return message.message == object.key;
                }
            });
        }

        return announce;
    }

    /**
     * Only messages whose pattern is "announce" and whose error value equals the code are used,
     * then they are resolved to an announce by key.
     */
    public SightAnnounce getAnnounceByErrorCode(final int errorCode) {
        if (messages == null)
            messages = SightResourceMethods.readMessages();
        SightAnnounce announce = null;
        SightMessage message = IterableUtils.find(messages, new Predicate<SightMessage>() {
            @Override
            public boolean evaluate(SightMessage object) {
                return object.error != null && object.error.value == errorCode && object.pattern.equals("announce");
            }
        });
        if (message != null) {
            if (announces == null)
                announces = SightResourceMethods.readAnnounces();
            announce = IterableUtils.find(announces, new Predicate<SightAnnounce>() {
                @Override
                public boolean evaluate(SightAnnounce object) {
                    return message.message == object.key;
                }
            });
        }

        return announce;
    }

    /**
     * Builds the grouped map once, from two separate reads. Kinds are inserted first, so the
     * LinkedHashMap keeps their read order and a kind with no categories still appears with an
     * empty list.
     */
    public Map<ItemUIKind, List<ItemUICategory>> getItemCategories() {
        if (itemCategories == null) {
            List<ItemUIKind> kinds = GameResourceMethods.readItemKinds();
            List<ItemUICategory> categories = GameResourceMethods.readItemCategories();
            itemCategories = new LinkedHashMap<>();
            for (ItemUIKind kind : kinds) {
                itemCategories.put(kind, new ArrayList<ItemUICategory>());
            }
            for (ItemUICategory category : categories) {
                // Expects each category's kind to be a key in the map. A kind that was not read in
                // the first loop gives a null list here, and the add then throws.
                itemCategories.get(category.kind).add(category);
            }
        }
        return itemCategories;
    }

    /**
     * Groups search categories under their kind in the same way, but keys them by the category's
     * block field.
     */
    public Map<ItemSearchKind, List<ItemSearchCategory>> getSearchCategories() {
        if (searchCategories == null) {
            List<ItemSearchKind> kinds = GameResourceMethods.readSearchKinds();
            List<ItemSearchCategory> categories = GameResourceMethods.readSearchCategories();
            searchCategories = new LinkedHashMap<>();
            for (ItemSearchKind kind : kinds) {
                searchCategories.put(kind, new ArrayList<ItemSearchCategory>());
            }
            for (ItemSearchCategory category : categories) {
                // Categories whose block matches no kind are dropped silently instead of failing.
                List<ItemSearchCategory> categoryList = searchCategories.get(category.block);
                if (categoryList != null) {
                    categoryList.add(category);
                }
            }
        }
        return searchCategories;
    }

    public List<EquipSlotCategory> getEquipSlotCategories() {
        if (equipSlotCategories == null)
            equipSlotCategories = GameResourceMethods.readEquipSlotCategories();
        return equipSlotCategories;
    }

    /**
     * Returns the first town whose key equals the argument. A null key throws, because key.equals
     * is called.
     */
    public Town getTown(final Integer key) {
        if (towns == null)
            towns = GameResourceMethods.readTowns();
        return IterableUtils.find(towns, new Predicate<Town>() {
            @Override
            public boolean evaluate(Town object) {
                return key.equals(object.key);
            }
        });
    }

    public List<Element> getElements() {
        if (elements == null)
            elements = GameResourceMethods.readElements();
        return elements;
    }

    /**
     * Scans every element's crystal key list and returns true at the first one that contains the
     * id. It shares the elements cache with getElements.
     */
    public boolean isCrystal(Integer id) {
        if (elements == null)
            elements = GameResourceMethods.readElements();
        for (Element element : elements) {
            if (element.crystalKeys.contains(id))
                return true;
        }
        return false;
    }

    /**
     * Class jobs are read with the "detail" argument and cached apart from the "schedule" list,
     * and reset clears both.
     */
    public List<ClassJob> getDetailClassJobs() {
        if (detailClassJobs == null)
            detailClassJobs = GameResourceMethods.readClassJobs("detail");
        return detailClassJobs;
    }

    public List<ClassJob> getScheduleJobs() {
        if (scheduleJobs == null)
            scheduleJobs = GameResourceMethods.readClassJobs("schedule");
        return scheduleJobs;
    }

    public Map<Integer, List<Integer>> getClassJobCategories() {
        if (classJobCategories == null)
            classJobCategories = GameResourceMethods.readClassJobCategories();
        return classJobCategories;
    }

    public List<ScheduleCategory> getScheduleCategories() {
        if (scheduleCategories == null)
            scheduleCategories = SightResourceMethods.readScheduleCategories();
        return scheduleCategories;
    }

    public List<ReportCategory> getReportCategories() {
        if (reportCategories == null)
            reportCategories = SightResourceMethods.readReportCategories();
        return reportCategories;
    }

    /**
     * Returns a new filtered list on each call. A null pattern returns an empty list at once and
     * does not load the table. StringUtils.equals is null-safe, so entries with a null pattern
     * simply do not match.
     */
    public List<SightWhiteList> getWhiteList(String pattern) {
        List<SightWhiteList> whiteListFiltered = new ArrayList<>();
        if (pattern == null) {
            return whiteListFiltered;
        }
        if (whiteList == null) {
            whiteList = SightResourceMethods.readWhiteList();
        }
        for (SightWhiteList white : whiteList) {
            if (StringUtils.equals(white.pattern, pattern)) {
                whiteListFiltered.add(white);
            }
        }
        return whiteListFiltered;
    }

    public List<ScheduleAlarm> getScheduleAlarms() {
        if (scheduleAlarms == null) {
            scheduleAlarms = SightResourceMethods.readScheduleAlarms();
        }
        return scheduleAlarms;
    }

    /**
     * Returns the first alarm whose key equals the argument, or null. It shares the cache with
     * getScheduleAlarms.
     */
    public ScheduleAlarm getScheduleAlarm(final int key) {
        if (scheduleAlarms == null) {
            scheduleAlarms = SightResourceMethods.readScheduleAlarms();
        }
        return IterableUtils.find(scheduleAlarms, new Predicate<ScheduleAlarm>() {
            @Override
            public boolean evaluate(ScheduleAlarm alarm) {
                return alarm.key == key;
            }
        });
    }

    /**
     * Matches on the entry's tag. Every entry scanned before the match must have a non-null tag.
     */
    public SightAnalytics getAnalyticsParamByTag(final String tag) {
        if (analyticsParams == null)
            analyticsParams = SightResourceMethods.readAnalytics();
        return IterableUtils.find(analyticsParams, new Predicate<SightAnalytics>() {
            @Override
            public boolean evaluate(SightAnalytics object) {
                return object.tag.equals(tag);
            }
        });
    }

    /**
     * Lazily loads the stamps and returns the same cached list on each call.
     */
    public List<SightStamp> getChatStamps() {
        if (stamps == null)
            stamps = SightResourceMethods.readStamps();
        return stamps;
    }
}
