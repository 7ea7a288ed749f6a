package com.quanefen.sight.db;

import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.OnlineCharacterMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.model.AddressBookModel;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressBookDaoTest extends AppDbTestBase {

    private static final String ALPHA = "{'cid':'c1','name':'Alpha','world':'W1','portrait':'p1','isSightUser':true,'isVisibleOnlineStatus':true}";
    private static final String BETA = "{'cid':'c2','name':'Beta','world':'W2','portrait':'p2','isSightUser':false,'isVisibleOnlineStatus':true}";

    @Test
    public void addressBookFromApiIsStoredAndReadBackWithOnlineStatus() throws Exception {
        AddressBookDto dto = api("{'updatedAt':1700000000000,'addressBook':{"
                + "'fr':[{'characters':[" + ALPHA + "]}],"
                + "'ls':[{'name':'LS1','characters':[" + BETA + "]}],"
                + "'fc':[{'name':'FC1','characters':[" + ALPHA + "]}],"
                + "'etc':[],'blackList':[],'blockList':[{'characters':[" + BETA + "]}],"
                + "'favoriteList':[{'characters':[" + ALPHA + "]}]}}", AddressBookDto.class);

        AddressBookMethods.saveAddressBook(dto.addressBook);
        OnlineCharacterMethods.saveOnlineCharacter(new OnlineCharactersDto(Collections.singletonList("c1")));

        AddressBookModel model = AddressBookMethods.readAddressBook();
        assertEquals(2, model.groups.size());
        assertEquals(2, model.characters.size());
        // the model is Serializable: it is written out and read back with its category groups
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(model);
        AddressBookModel copy = (AddressBookModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1, copy.categoryGroupsMap.get(AddressBookModel.IDX_FREE_COMPANY).size());
        AddressBookDto.Character alpha = AddressBookMethods.readCharacter("c1");
        assertTrue(alpha.isFriend);
        assertTrue(alpha.isFavorited);
        assertEquals(Collections.singletonList("FC1"), alpha.fc);
        assertEquals(1, (int) alpha.onlineStatus);
        AddressBookDto.Character beta = AddressBookMethods.readCharacter("c2");
        assertFalse(beta.isFriend);
        assertEquals(Collections.singletonList("LS1"), beta.ls);
        assertEquals(2, (int) beta.onlineStatus);
        assertEquals("c2", AddressBookMethods.readBlockList().get(0).cid);
        assertEquals(1L, AddressBookMethods.getFavoriteListCount());

        // unblocking (BlockListActivity) is stored
        assertTrue(AddressBookMethods.setBlockStatus("c2", false));
        assertTrue(AddressBookMethods.readBlockList().isEmpty());

        // saving the address book again keeps a chat member who is not in it
        AddressBookMethods.saveCharacters(Collections.singletonList(
                new CharacterDto.Character("c9", "Gamma", "W1", "p9", null, null, null, null, null, null)));
        AddressBookMethods.saveAddressBook(dto.addressBook);
        assertEquals("Gamma", AddressBookMethods.readCharacter("c9").name);
    }
}
