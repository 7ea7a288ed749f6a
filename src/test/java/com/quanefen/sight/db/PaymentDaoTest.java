package com.quanefen.sight.db;

import com.quanefen.sight.db.methods.MarketMethods;
import com.quanefen.sight.db.methods.PaymentMethods;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.model.BillingLimitsModel;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PaymentDaoTest extends AppDbTestBase {

    @Test
    public void billingLimitsPurchasesAndSalesHistoryAreStoredAndReadBack() throws Exception {
        BillingLimitsDto limits = api("{'updatedAt':1,'cesaLimit':[{'age':20,'limit':20000},{'age':16,'limit':5000}]}",
                BillingLimitsDto.class);
        PaymentMethods.saveBillingLimits(limits.cesaLimit);
        List<BillingLimitsModel.BillingLimits> ranges = PaymentMethods.readBillingLimits();
        assertEquals(3, ranges.size());
        assertEquals(15, ranges.get(0).maxAge);
        assertEquals(5000, ranges.get(0).limit);
        assertEquals(16, ranges.get(1).minAge);
        assertEquals(20000, ranges.get(1).limit);

        // a purchase is kept until the server has granted it (CurrencyShopPresenter)
        assertTrue(PaymentMethods.savePurchase("point_100", "t1"));
        assertFalse(PaymentMethods.readPurchase("point_100").finished);
        assertTrue(PaymentMethods.finishPurchase("t1"));
        assertTrue(PaymentMethods.readPurchase("point_100").finished);
        assertEquals(1, PaymentMethods.countPurchases());
        assertTrue(PaymentMethods.deletePurchase("t1"));
        assertNull(PaymentMethods.readPurchase("point_100"));

        installGameDatabase();
        RetainerInfoDto info = api("{'salesHistory':[{'catalogId':4551,'stack':2,'hq':0,'icon':'i.png','sellPrice':100,"
                + "'buyCharacterName':'Bob','buyRealDate':500}]}", RetainerInfoDto.class);
        MarketMethods.saveTransactionHistory("rt1", info.salesHistory);
        List<TransactionHistoryDto.FullTransactionHistory> history = MarketMethods.readTransactionHistory("rt1");
        assertEquals(1, history.size());
        assertEquals("Potion", history.get(0).itemDetails.name);
        assertEquals("Bob", history.get(0).buyCharacterName);
    }
}
