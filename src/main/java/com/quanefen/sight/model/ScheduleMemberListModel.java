/*
 * Sorts a schedule's members into accepted, declined and unanswered groups, attaching each member
 * to its address book character. setup creates the three groups in that fixed order and looks up
 * every schedule member's cid in the address book list. Each found pair goes to assign, which
 * picks a group by the join value. Finally each group is sorted by name and then by world.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.comparators.ComparatorChain;

public class ScheduleMemberListModel {

    public ScheduleDto.Schedule schedule;
    public List<AddressBookDto.Character> characters;

    private ScheduleMemberGroupItem acceptedGroup;
    private ScheduleMemberGroupItem declinedGroup;
    private ScheduleMemberGroupItem unansweredGroup;

    public List<ScheduleMemberGroupItem> groups;

    public ScheduleMemberListModel(ScheduleDto.Schedule schedule, List<AddressBookDto.Character> characters) {
        this.schedule = schedule;
        this.characters = characters;
        setup(schedule, characters);
    }

    private void setup(ScheduleDto.Schedule schedule, List<AddressBookDto.Character> characters) {
        // assign routes on the join value: 1 goes to accepted, 2 to declined, and both 0 and 3 go
        // to the unanswered group.
        acceptedGroup = new ScheduleMemberGroupItem(1);
        declinedGroup = new ScheduleMemberGroupItem(2);
        unansweredGroup = new ScheduleMemberGroupItem(0);

        // The list order is always accepted, declined, unanswered, and empty groups stay in the
        // list.
        groups = new ArrayList<>(Arrays.asList(acceptedGroup, declinedGroup, unansweredGroup));

        for (final ScheduleDto.ScheduleMember scheduleMember : schedule.characters) {
            // IterableUtils.find returns the first character with the same cid, or null; members
            // with no address book entry are left out of every group.
            final AddressBookDto.Character addressBookCharacter = IterableUtils.find(characters, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character object) {
                    return object.cid.equals(scheduleMember.cid);
                }
            });
            if (addressBookCharacter != null) {
                assign(scheduleMember, addressBookCharacter);
            }
        }

        sortCharacters(acceptedGroup.members);
        sortCharacters(declinedGroup.members);
        sortCharacters(unansweredGroup.members);
    }

    private void assign(ScheduleDto.ScheduleMember scheduleMember, AddressBookDto.Character addressBookCharacter) {
        ScheduleCharacter character = new ScheduleCharacter(addressBookCharacter, scheduleMember);
        // A join value other than 0 to 3 matches no case, so that member is placed in no group.
        switch (scheduleMember.join) {
            case 1:
                acceptedGroup.addMember(character);
                break;

            case 2:
                declinedGroup.addMember(character);
                break;

            case 3:
            case 0:
                unansweredGroup.addMember(character);
                break;
        }
    }

    private void sortCharacters(List<ScheduleCharacter> list) {
        Comparator<ScheduleCharacter> nameComparator = new Comparator<ScheduleCharacter>() {
            @Override
            public int compare(ScheduleCharacter o1, ScheduleCharacter o2) {
                return o1.character.name.compareToIgnoreCase(o2.character.name);
            }
        };
        Comparator<ScheduleCharacter> worldComparator = new Comparator<ScheduleCharacter>() {
            @Override
            public int compare(ScheduleCharacter o1, ScheduleCharacter o2) {
                return o1.character.world.compareToIgnoreCase(o2.character.world);
            }
        };

        // The chain tries the name comparison first and uses the world only when names are equal
        // ignoring case, so members named Alice and alice are ordered by world.
        ComparatorChain<ScheduleCharacter> comparatorChain = new ComparatorChain<>();
        comparatorChain.addComparator(nameComparator);
        comparatorChain.addComparator(worldComparator);

        Collections.sort(list, comparatorChain);
    }

    /**
     * members starts empty and is filled only through addMember.
     */
    public static class ScheduleMemberGroupItem implements Serializable {
        public Integer join;
        public List<ScheduleCharacter> members;

        public ScheduleMemberGroupItem(Integer join) {
            this.members = new ArrayList<>();
            this.join = join;
        }

        public void addMember(ScheduleCharacter member) {
            members.add(member);
        }
    }

    public static class ScheduleCharacter implements Serializable {
        public AddressBookDto.Character character;
        public ScheduleDto.ScheduleMember joinInfo;

        public ScheduleCharacter(AddressBookDto.Character character, ScheduleDto.ScheduleMember joinInfo) {
            this.character = character;
            this.joinInfo = joinInfo;
        }
    }
}
