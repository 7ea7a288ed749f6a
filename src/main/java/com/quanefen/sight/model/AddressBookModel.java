/*
 * Builds an address book view model from lists of group and character records. initialize creates
 * empty group items: three fixed ones (all, friends, favorites) plus one per free company,
 * linkshell or etc group. assignCharacters then puts each character other than the player's own
 * into the users or nonUsers list of every item it qualifies for. It finishes by building
 * categoryGroupsMap, keyed by the IDX constants. The static filterAddressBookGroups copies a list
 * of items, keeping only characters whose name matches a query and who are neither blocked nor
 * blacklisted.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.AddressBookDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddressBookModel implements Serializable {
    /**
     * These indices are the keys of categoryGroupsMap; the last three also select the bucket and
     * character field in assignCharacterToGroup.
     */
    public static final int IDX_ALL = 0;
    public static final int IDX_FRIEND_LIST = 1;
    public static final int IDX_FREE_COMPANY = 2;
    public static final int IDX_LINKSHELL = 3;
    public static final int IDX_ETC = 4;

    /**
     * Used as tags on the fixed items, so getSectionKey returns them when an item has no rid or
     * name.
     */
    public static final String ID_ALL_FAVORITE = "favorite";
    public static final String ID_ALL_ALL = "all";
    public static final String ID_FRIEND = "friend";
    public static final String ID_TALK = "talk";

    /**
     * Filled once at the end of construction; LinkedHashMap keeps the order ALL, FRIEND_LIST,
     * FREE_COMPANY, LINKSHELL, ETC.
     */
    public Map<Integer, List<AddressBookGroupItem>> categoryGroupsMap = new LinkedHashMap<>();
    public final List<AddressBookDto.Group> groups;
    public final List<AddressBookDto.Character> characters;

    private AddressBookGroupItem all;
    private AddressBookGroupItem friendList;
    private AddressBookGroupItem favoritedList;
    /**
     * Free company and linkshell maps are keyed by group name, the etc map by rid, and
     * character.fc, ls and etc entries are looked up against those keys.
     */
    private Map<String, AddressBookGroupItem> freeCompanyGroupMap;
    private Map<String, AddressBookGroupItem> linkshellGroupMap;
    private Map<String, AddressBookGroupItem> etcGroupMap;

    public AddressBookModel(List<AddressBookDto.Group> groups, List<AddressBookDto.Character> characters) {
        this.groups = groups;
        this.characters = characters;
        initialize();
        assignCharacters();
    }

    /**
     * A section of the book: users holds sight users and nonUsers holds the rest; each constructor
     * fills only the identity fields its source needs.
     */
    public static class AddressBookGroupItem implements Serializable {
        public List<AddressBookDto.Character> users = new ArrayList<>();
        public List<AddressBookDto.Character> nonUsers = new ArrayList<>();
        private Integer resourceId = null;
        private String name = null;
        private String rid = null;
        private String type = null;
        private String tag = null;

        public AddressBookGroupItem() {
        }

        /**
         * resourceId is the string resource of the heading, set only for the all, friend and
         * favorite items.
         */
        public AddressBookGroupItem(Integer resourceId, String idTag) {
            this.resourceId = resourceId;
            this.tag = idTag;
        }

        public AddressBookGroupItem(String name) {
            this.name = name;
        }

        public AddressBookGroupItem(String name, String rid, String type) {
            this.name = name;
            this.rid = rid;
            this.type = type;
        }

        public AddressBookGroupItem(String name, String rid, String type, Integer resourceId, String idTag) {
            this.name = name;
            this.rid = rid;
            this.type = type;
            this.resourceId = resourceId;
            this.tag = idTag;
        }

        public AddressBookGroupItem(String type, String idTag) {
            this.type = type;
            this.tag = idTag;
        }

        /**
         * Guard needed because users is public and may have been set to null from outside.
         */
        private void addUser(AddressBookDto.Character user) {
            if (this.users == null) { this.users = new ArrayList<>(); }
            this.users.add(user);
        }

        private void addNonUser(AddressBookDto.Character nonUser) {
            if (this.nonUsers == null) { this.nonUsers = new ArrayList<>(); }
            this.nonUsers.add(nonUser);
        }

        public Integer getResourceId() { return this.resourceId; }
        public String getName() { return this.name; }
        public String getType() { return this.type; }
        public String getRid() { return this.rid; }

        /**
         * Priority is rid, then name, then tag, else the empty string; an etc item with rid "r1"
         * and name "P" gives "r1", a free company item gives its name, the merged tell item gives
         * "talk".
         */
        public String getSectionKey() {
            String result = "";
            if (this.rid != null) {
                result = this.rid;
            } else if (this.name != null) {
                result = this.name;
            } else if (this.tag != null) {
                result = this.tag;
            }
            return result;
        }
    }

    /**
     * Matching is a case-insensitive substring test, so an empty query keeps every unblocked,
     * non-blacklisted character; query must be non-null. One output item is made per input item
     * even when nothing matches, so size and order are preserved.
     */
    public static List<AddressBookGroupItem> filterAddressBookGroups(List<AddressBookGroupItem> groups, String query) {
        List<AddressBookGroupItem> addressBookGroupList = new ArrayList<>();
        for (AddressBookGroupItem group : groups) {
            AddressBookGroupItem filterGroup = new AddressBookGroupItem(group.name, group.rid, group.type, group.resourceId, group.tag);
            for (AddressBookDto.Character character : group.users) {
                if (character.name.toLowerCase().contains(query.toLowerCase()) && !character.isBlocked && !character.isBlackList) {
                    filterGroup.addUser(character);
                }
            }
            for (AddressBookDto.Character character : group.nonUsers) {
                if (character.name.toLowerCase().contains(query.toLowerCase()) && !character.isBlocked && !character.isBlackList) {
                    filterGroup.addNonUser(character);
                }
            }
            addressBookGroupList.add(filterGroup);
        }
        return addressBookGroupList;
    }

    /**
     * Must run before assignCharacters, since lookups there go against these maps. Groups with
     * other categories are skipped, and a repeated key replaces the earlier item.
     */
    private void initialize() {
        all = new AddressBookGroupItem(R.string.address_list_section_user_head, ID_ALL_ALL);
        friendList = new AddressBookGroupItem(R.string.address_list_section_friend_head, ID_FRIEND);
        favoritedList = new AddressBookGroupItem(R.string.address_list_section_favorite_head, ID_ALL_FAVORITE);
        freeCompanyGroupMap = new LinkedHashMap<>();
        linkshellGroupMap = new LinkedHashMap<>();
        etcGroupMap = new LinkedHashMap<>();
        for (AddressBookDto.Group group : groups) {
            switch (group.category) {
                case "etc":
                    etcGroupMap.put(group.rid, new AddressBookGroupItem(group.name, group.rid, group.type));
                    break;
                case "fc":
                    // Free company and linkshell items keep only the name, which becomes their
                    // section key; etc items also keep rid and type, which getEtcGroups needs.
                    freeCompanyGroupMap.put(group.name, new AddressBookGroupItem(group.name));
                    break;
                case "ls":
                    linkshellGroupMap.put(group.name, new AddressBookGroupItem(group.name));
                    break;
            }
        }
    }

    private void assignCharacters() {
        for (AddressBookDto.Character character : characters) {
            // The player's own character is never listed; cid must be non-null for this test.
            if (character.cid.equals(SightApplication.getInstance().getMyCharacterId())) { continue; }
            // A character can land in several items; a favorited friend who is a sight user with
            // include set is added to all, friendList and favoritedList users.
            assignCharacterToAll(character);
            assignCharacterToFriendList(character);
            assignCharacterToFavoritedList(character);
            assignCharacterToGroup(IDX_FREE_COMPANY, character);
            assignCharacterToGroup(IDX_LINKSHELL, character);
            assignCharacterToGroup(IDX_ETC, character);
        }
        // Built only after every character is placed so the lists hold final contents.
        makeCategoryGroupsMap();
    }

    private void assignCharacterToAll(AddressBookDto.Character character) {
        // Only included sight users are added here, so the nonUsers list of all always stays
        // empty.
        if (character.isSightUser && character.include) {
            all.addUser(character);
        }
    }

    private void assignCharacterToFriendList(AddressBookDto.Character character) {
        if (character.isFriend) {
            if (character.isSightUser) {
                friendList.addUser(character);
            } else {
                friendList.addNonUser(character);
            }
        }
    }

    private void assignCharacterToFavoritedList(AddressBookDto.Character character) {
        if (character.isFavorited) {
            if (character.isSightUser) {
                favoritedList.addUser(character);
            } else {
                favoritedList.addNonUser(character);
            }
        }
    }

    /**
     * Any other groupIdx leaves charaCategory null and returns at once.
     */
    private void assignCharacterToGroup(int groupIdx, AddressBookDto.Character character) {
        Map<String, AddressBookGroupItem> assignMap = null;
        List<String> charaCategory = null;

        switch (groupIdx) {
            case IDX_FREE_COMPANY:
                assignMap = freeCompanyGroupMap;
                charaCategory = character.fc;
                break;
            case IDX_LINKSHELL:
                assignMap = linkshellGroupMap;
                charaCategory = character.ls;
                break;
            case IDX_ETC:
                assignMap = etcGroupMap;
                charaCategory = character.etc;
                break;
        }

        if (charaCategory == null || charaCategory.isEmpty()) { return; }
        // Loop through each name of charaCategory, check and assign it to character's User or nonUser list.
        // assignMap contains map of group instances that need to be assigned.
        // If charaCategory contains a name that has no instance in the assignMap, stops any further assigning.
        for (String groupName : charaCategory) {
            // For IDX_ETC the names in character.etc are matched against rids. With character.fc
            // ["A", "B"] where only "B" exists, the loop returns at "A" and "B" gets no entry.
            AddressBookGroupItem findGroup = assignMap.get(groupName);
            if (findGroup == null) { return; }
            if (character.isSightUser) {
                findGroup.addUser(character);
            } else {
                findGroup.addNonUser(character);
            }
        }
    }

    /**
     * The IDX_ALL list shows favorites ahead of all; free company and linkshell lists copy map
     * values in the order the groups arrived.
     */
    private void makeCategoryGroupsMap() {
        List<AddressBookGroupItem> list;
        list = new ArrayList<>();
        list.add(favoritedList);
        list.add(all);
        categoryGroupsMap.put(IDX_ALL, list);
        list = new ArrayList<>(Collections.<AddressBookGroupItem>singletonList(friendList));
        categoryGroupsMap.put(IDX_FRIEND_LIST, list);
        categoryGroupsMap.put(IDX_FREE_COMPANY, new ArrayList<>(freeCompanyGroupMap.values()));
        categoryGroupsMap.put(IDX_LINKSHELL, new ArrayList<>(linkshellGroupMap.values()));
        categoryGroupsMap.put(IDX_ETC, getEtcGroups());
    }

    /**
     * Party items are kept in arrival order, and all tell items are merged into one talk item
     * placed first. Other types are dropped. Etc groups [party P1, tell T1, party P2, tell T2]
     * give [talk with T1 and T2 characters, P1, P2]; a character in both T1 and T2 appears twice.
     */
    private List<AddressBookGroupItem> getEtcGroups() {
        List<AddressBookGroupItem> etcGroups = new ArrayList<>();
        AddressBookGroupItem tellGroup = null;
        for (AddressBookGroupItem group : etcGroupMap.values()) {
            switch (group.type) {
                case "party":
                    etcGroups.add(group);
                    break;
                case "tell":
                    // Make a single talk group for all the tell groups.
                    if (tellGroup == null) {
                        tellGroup = new AddressBookGroupItem("tell", AddressBookModel.ID_TALK);
                        // Created once and inserted at index 0, so it leads the list even when
                        // party items came earlier.
                        etcGroups.add(0, tellGroup);
                    }
                    for (AddressBookDto.Character character : group.users) {
                        tellGroup.addUser(character);
                    }
                    for (AddressBookDto.Character character : group.nonUsers) {
                        tellGroup.addNonUser(character);
                    }
                    break;
            }
        }
        return etcGroups;
    }

}
