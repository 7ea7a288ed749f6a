package com.quanefen.sight.db;

import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.MarketMethods;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.model.MarketListingRetainerSelection;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ItemDaoTest extends AppDbTestBase {

    @Test
    public void itemsRetainersAndMarketListingsAreStoredAndReadBack() throws Exception {
        installGameDatabase();

        ItemListDto items = api("{'bag':[{'itemId':'i1','stack':3,'catalogId':4551,'hq':1,'materia':[]}],"
                + "'crystal':[{'itemId':'i2','stack':120,'catalogId':8}],"
                + "'gil':{'itemId':'i3','stack':5000,'catalogId':1}}", ItemListDto.class);
        ItemMethods.saveItems("c1", items);

        Map<String, Integer> counts = ItemMethods.countItems("c1");
        assertEquals(1, (int) counts.get("bag"));
        assertEquals(1, (int) counts.get("currency"));
        assertEquals(120, ItemMethods.countCrystals("c1", 8));
        Map<String, List<ItemListDto.FullItem>> read = ItemMethods.readItems("c1", Arrays.asList("bag", "crystal", "currency"));
        ItemListDto.FullItem potion = read.get("bag").get(0);
        assertEquals("Potion", potion.itemDetails.name);
        assertEquals(3, (int) potion.instanceInfo.stack);
        assertEquals("Gil", read.get("currency").get(0).itemDetails.name);

        RetainerListDto retainers = api("{'updatedAt':1,'retainer':[{'createUnixTime':100,'status':1,"
                + "'retainerId':'rt1','retainerName':'Rita','isRenamed':false}]}", RetainerListDto.class);
        RetainerMethods.saveRetainers(retainers.retainer);
        assertEquals("Rita", RetainerMethods.readRetainers().get(0).retainerName);

        // MarketListingRetainerSelectPresenter: what a retainer holds and sells
        RetainerInfoDto info = api("{'town':1,'taxRate':5,'gil':{'itemId':'g1','stack':800,'catalogId':1},"
                + "'bag':[],'crystal':[],'equipment':[],"
                + "'marketRack':[{'itemId':'m1','stack':1,'catalogId':5111,'sellPrice':'300'}],'salesHistory':[]}",
                RetainerInfoDto.class);
        ItemMethods.saveItems("rt1", info);
        RetainerMethods.saveMarketListingRetainerSelection("rt1", info);
        MarketListingRetainerSelection selection = RetainerMethods.readMarketListingRetainerSelections().get(0);
        assertEquals("Limsa Lominsa", selection.registeredTown.name);
        assertEquals(1, (int) selection.listingCount);
        ItemListDto.FullItem listing = ItemMethods.readItems("rt1", "listing").get(0);
        assertEquals("Bronze Ingot", listing.itemDetails.name);
        assertEquals("300", listing.instanceInfo.sellPrice);

        // a listing bought a moment ago stays hidden for the cache time
        MarketMethods.saveExpiredListing("m1", 5111, System.currentTimeMillis());
        assertEquals(Arrays.asList("m1"), MarketMethods.readExpiredListing(5111));
    }
}
