/*
 * Tests InAppPurchaseManager, which loads a store client by class name and reports each result to
 * the engine through the static updateNative(type, response, ptr). The Engine shadow records every
 * such call. The per-store tests follow the same order: init, request products, a declined
 * purchase, a paid purchase, a new manager re-reporting the owned purchase, consume, then destroy,
 * after which calls report nothing. In the recorded calls, type 101 follows init or a failed
 * client, 103 carries product lists, 102 purchases, and 104 consumes. The later tests feed each
 * client's callbacks raw store codes and check the response code each one becomes.
 */
package com.cysavia.payments.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.cysavia.payments.iap.google.GooglePlayClient;
import com.cysavia.payments.iap.samsung.SamsungIapClient;
import com.cysavia.payments.iap.tencent.MidasClient;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.WGPlatform;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 21: the engine's payments manager over the Google Play, Samsung and Midas store stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppPurchaseManagerTest.Engine.class)
public class InAppPurchaseManagerTest {
    /**
     * One updateNative call. ptr is the handle passed to the manager's constructor, and the tests
     * check that it comes back unchanged.
     */
    record Call(int type, InAppPurchaseResponse response, long ptr) {}

    /** The engine's side of updateNative. */
    @Implements(InAppPurchaseManager.class)
    public static class Engine {
        /**
         * Static because the shadowed method is static. setUp clears it, and so does every
         * engine() read.
         */
        static final List<Call> calls = new ArrayList<>();

        @Implementation
        protected static void updateNative(int type, InAppPurchaseResponse response, long ptr) {
            calls.add(new Call(type, response, ptr));
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        Engine.calls.clear();
        // The store classes keep catalogs, paid flags and the login in static state, so each one
        // is reset here so every test starts from the same unpaid, signed-out state.
        BillingClient.reset();
        IapHelper.reset();
        APMidasPayAPI.setPaid(false);
        WGPlatform.logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the store's answers and returns what reached the engine since the last call. */
    private List<Call> engine() {
        // Store answers are delivered on the main looper, so idling runs them first. The list is
        // copied and then cleared so that each call returns only reports that are new since the
        // last read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Call> seen = new ArrayList<>(Engine.calls);
        Engine.calls.clear();
        return seen;
    }

    private static void assertCall(Call call, int type, int code) {
        // The whole record is used as the failure message, so a wrong type or code shows the full
        // call.
        assertEquals(call.toString(), type, call.type());
        assertEquals(call.toString(), code, call.response().getResponseCode());
    }

    private static List<Integer> codes(List<Call> calls) {
        List<Integer> codes = new ArrayList<>();
        calls.forEach(c -> codes.add(c.response().getResponseCode()));
        return codes;
    }

    @Test
    public void googlePlayJob() throws Exception {
        BillingClient.addProduct("gems_100", "100 Gems", "A few gems", "$4.99", 4_990_000L, "USD");
        BillingClient.addProduct("gems_900", "900 Gems", "Many gems", "$12.34", 12_345_678L, "USD");
        InAppPurchaseManager manager = new InAppPurchaseManager(GooglePlayClient.class.getName(), activity, 42L);
        manager.init();
        List<Call> calls = engine();
        assertEquals(1, calls.size());
        // init gives a single report, type 101 with code 1, carrying the 42 handed to the
        // constructor.
        assertCall(calls.get(0), 101, 1);
        assertEquals(42L, calls.get(0).ptr());

        manager.updateUserIdentifier("user-1");
        // Three ids are requested but only two products come back; the unknown id is dropped, not
        // reported as an error.
        manager.requestProducts(new String[] {"gems_100", "gems_900", "no_such_gem"});
        calls = engine();
        assertCall(calls.get(0), 103, 0);
        Product[] products = calls.get(0).response().getProducts();
        assertEquals(2, products.length);
        assertEquals("gems_100", products[0].getProductId());
        // Prices arrive in micros: 4_990_000 / 10_000 = 499 cents. 12_345_678 gives 1234, not
        // 1235, so the fraction is cut off rather than rounded. The price string passes through
        // unchanged.
        assertEquals(499L, products[0].getAmountInCents());
        assertEquals("$4.99", products[0].getPrice());
        assertEquals(1234L, products[1].getAmountInCents());

        manager.purchase("gems_100", "account-7");
        calls = engine();
        assertEquals(1, calls.size());
        // While BillingClient is not set to paid, the purchase reports type 102 with code 5 and
        // nothing else.
        assertCall(calls.get(0), 102, 5);

        BillingClient.setPaid(true);
        manager.purchase("gems_100", "account-7");
        calls = engine();
        assertEquals(1, calls.size());
        assertCall(calls.get(0), 102, 0);
        PurchaseTransaction bought = calls.get(0).response().getTransaction();
        assertEquals("gems_100", bought.getProductId());
        // The account id given to purchase is carried inside the purchase's JSON.
        assertTrue(bought.getOriginalJson(), bought.getOriginalJson().contains("\"obfuscatedAccountId\":\"account-7\""));
        manager.destroy();

        // A new connection reports the unconsumed purchase.
        manager = new InAppPurchaseManager(GooglePlayClient.class.getName(), activity, 43L);
        manager.init();
        calls = engine();
        // The new manager's init reports code 1 and then re-reports the unconsumed purchase as a
        // 102 with code 0 and the same token.
        assertEquals(List.of(1, 0), codes(calls));
        assertEquals(102, calls.get(1).type());
        assertEquals(bought.getPurchaseToken(), calls.get(1).response().getTransaction().getPurchaseToken());

        manager.consumeTransaction(bought.getPurchaseToken());
        manager.consumeTransaction(bought.getPurchaseToken());
        calls = engine();
        // The first consume reports 104 with code 9 and the token. Consuming the same token again
        // reports code 8.
        assertCall(calls.get(0), 104, 9);
        assertEquals(bought.getPurchaseToken(), calls.get(0).response().getPurchaseToken());
        assertCall(calls.get(1), 104, 8);

        manager.destroy();
        manager.requestProducts(new String[] {"gems_100"});
        manager.consumeTransaction("any");
        assertEquals(List.of(), engine());
    }

    @Test
    public void samsungJob() throws Exception {
        IapHelper.addProduct("coins_1", "Coins", "A few coins", 4.99, "$4.99", "USD");
        IapHelper.addProduct("coins_2", "Chest", "Many coins", 19.99, "$19.99", "USD");
        InAppPurchaseManager manager = new InAppPurchaseManager(SamsungIapClient.class.getName(), activity, 7L);
        manager.init();
        List<Call> calls = engine();
        assertEquals(1, calls.size());
        assertCall(calls.get(0), 101, 1);

        manager.updateUserIdentifier("user-1");
        manager.requestProducts(new String[] {"coins_1", "coins_2", "no_such_coin"});
        calls = engine();
        assertCall(calls.get(0), 103, 0);
        Product[] products = calls.get(0).response().getProducts();
        assertEquals(2, products.length);
        // 4.99 becomes 499, and 19.99 must become 1999 even though 19.99 * 100 in double
        // arithmetic falls just below 1999. So the conversion cannot simply truncate that product.
        assertEquals(499L, products[0].getAmountInCents());
        assertEquals(1999L, products[1].getAmountInCents());
        assertEquals("Chest", products[1].getTitle());

        manager.purchase("coins_1", "dev-1");
        calls = engine();
        assertEquals(1, calls.size());
        assertCall(calls.get(0), 102, 5);

        IapHelper.setPaid(true);
        // Purchase time is in whole seconds, so it is checked against the wall clock divided by
        // 1000, with a small margin on each side.
        long before = System.currentTimeMillis() / 1000;
        manager.purchase("coins_1", "dev-1");
        calls = engine();
        assertEquals(1, calls.size());
        assertCall(calls.get(0), 102, 0);
        PurchaseTransaction bought = calls.get(0).response().getTransaction();
        assertEquals("coins_1", bought.getProductId());
        assertTrue(bought.getPurchaseTime() >= before - 1 && bought.getPurchaseTime() <= before + 5);

        // A new client reports the owned item once initialised.
        manager = new InAppPurchaseManager(SamsungIapClient.class.getName(), activity, 8L);
        manager.init();
        calls = engine();
        // As with GooglePlayClient, a fresh init reports code 1 and then the owned item as a 102
        // with code 0.
        assertEquals(List.of(1, 0), codes(calls));
        assertEquals(bought.getPurchaseToken(), calls.get(1).response().getTransaction().getPurchaseToken());

        manager.consumeTransaction(bought.getPurchaseToken());
        calls = engine();
        assertCall(calls.get(0), 104, 9);
        assertEquals(bought.getPurchaseToken(), calls.get(0).response().getPurchaseToken());

        manager.destroy();
        manager.requestProducts(new String[] {"coins_1"});
        assertEquals(List.of(), engine());
    }

    @Test
    public void midasJob() throws Exception {
        InAppPurchaseManager manager = new InAppPurchaseManager(MidasClient.class.getName(), activity, 9L);
        manager.init();
        // MidasClient's init reports nothing at all, unlike the other two clients.
        assertEquals(List.of(), engine());

        // Nobody signed in: the pay screen asks for a login.
        manager.requestProducts(new String[] {"60", "300", "unknown"});
        List<Call> calls = engine();
        assertEquals(1, calls.size());
        assertCall(calls.get(0), 102, 7);
        assertEquals("Login required!", calls.get(0).response().getResponseMessage());

        // With a WX login and no payment the purchase reports 5. With a QQ login and payment it
        // reports 0, and product id "60" gives a virtual amount of 60.
        WGPlatform.setLoginRecord(WeGame.WXPLATID, "open-wx", 3, "wx-token");
        manager.updateUserIdentifier("user-1");
        manager.purchase("60", "dev-1");
        calls = engine();
        assertEquals(1, calls.size());
        assertCall(calls.get(0), 102, 5);

        WGPlatform.setLoginRecord(WeGame.QQPLATID, "open-qq", 2, "qq-token");
        APMidasPayAPI.setPaid(true);
        manager.purchase("60", "dev-1");
        calls = engine();
        assertCall(calls.get(0), 102, 0);
        assertEquals("60", calls.get(0).response().getTransaction().getProductId());
        assertEquals(60L, calls.get(0).response().getTransaction().getVirtualAmount());

        // A paid request without an amount is a pay error.
        manager.requestProducts(new String[] {"60"});
        assertCall(engine().get(0), 102, 7);

        // Neither the consume nor the purchase after destroy reaches the engine, since the list
        // read afterwards is empty.
        manager.consumeTransaction("60");
        manager.destroy();
        manager.purchase("60", "dev-1");
        assertEquals(List.of(), engine());
    }

    @Test
    public void clientClassNameRules() throws Exception {
        for (String className : new String[] {"com.cysavia.payments.iap.NoSuchClient", "java.lang.Object"}) {
            // An unknown class name and a class that is not a client both make the constructor
            // report 101 with code 2 right away, without any init call, still carrying ptr 5. An
            // empty name throws instead.
            new InAppPurchaseManager(className, activity, 5L);
            List<Call> calls = engine();
            assertEquals(className, 1, calls.size());
            assertCall(calls.get(0), 101, 2);
            assertEquals(5L, calls.get(0).ptr());
        }
        assertThrows(Exception.class, () -> new InAppPurchaseManager("", activity, 5L));
    }

    @Test
    public void googleResponseCodesPerOperation() throws Exception {
        InAppPurchaseManager manager = new InAppPurchaseManager(GooglePlayClient.class.getName(), activity, 1L);
        // Before init, a request reports FailedToInitialize.
        manager.requestProducts(new String[] {"gems_100"});
        assertCall(engine().get(0), 101, 2);

        // A second client is built directly so its store callbacks can be fed raw codes, and its
        // results still arrive through updateNative.
        GooglePlayClient client = new GooglePlayClient(activity);
        int[] billing = {0, 1, -2, 3, 5, -1, 2, 6, 12, 7, 4};
        for (int code : billing) {
            client.onPurchasesUpdated(result(code), null);
        }
        // Reading pairwise: 0→0, 1→5, -2→3, 3→3, 5→3, -1→11, 2→11, 6→11, 12→11, 7→7, 4→7.
        assertEquals(List.of(0, 5, 3, 3, 3, 11, 11, 11, 11, 7, 7), codes(engine()));
        for (int code : new int[] {0, 1, 8, 6}) {
            client.onConsumeResponse(result(code), "tok");
        }
        List<Call> calls = engine();
        // Consume results map 0→9, 1→5, 8→8 and 6→11. The code-8 report still carries the token
        // "tok".
        assertEquals(List.of(9, 5, 8, 11), codes(calls));
        assertEquals("tok", calls.get(2).response().getPurchaseToken());
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("m").build();
    }

    @Test
    public void samsungResponseCodesAndPurchaseDates() throws Exception {
        new InAppPurchaseManager(SamsungIapClient.class.getName(), activity, 1L);
        SamsungIapClient client = new SamsungIapClient(activity);
        for (int code : new int[] {0, 1, -1001, -1007, -1002, -1013, -1003}) {
            client.onPayment(new ErrorVo(code, "e"), null);
        }
        // Payment codes map 0→0, 1→5, -1001→3, -1007→3, -1002→11, -1013→11, -1003→7.
        assertEquals(List.of(0, 5, 3, 3, 11, 11, 7), codes(engine()));
        client.onGetProducts(new ErrorVo(-1005, "e"), null);
        client.onGetProducts(new ErrorVo(-1008, "e"), null);
        client.onConsumePurchasedItems(new ErrorVo(-1003, "e"), new ArrayList<>());
        List<Call> calls = engine();
        // Product errors -1005 and -1008 give 10 and 11. A consume error -1003 with an empty item
        // list gives 8 and no token.
        assertEquals(List.of(10, 11, 8), codes(calls));
        assertNull(calls.get(2).response().getPurchaseToken());

        // "yyyy.MM.dd HH:mm:ss" dates are read in the system default zone. The unparseable
        // "04/03/2021" falls back to the current clock, so 1_700_000_000_000 ms becomes
        // 1_700_000_000 s.
        client.onPayment(new ErrorVo(0, ""), new PurchaseVo("P1", "coins_1", "2021.03.04 05:06:07", "id1", "{}"));
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L); // the app's clock under Robolectric
        client.onPayment(new ErrorVo(0, ""), new PurchaseVo("P2", "coins_1", "04/03/2021", "id2", "{}"));
        calls = engine();
        assertEquals(LocalDateTime.of(2021, 3, 4, 5, 6, 7).atZone(ZoneId.systemDefault()).toEpochSecond(),
                calls.get(0).response().getTransaction().getPurchaseTime());
        assertEquals(1_700_000_000L, calls.get(1).response().getTransaction().getPurchaseTime());
    }

    @Test
    public void samsungConsumeIsSentOncePerToken() throws Exception {
        InAppPurchaseManager manager = new InAppPurchaseManager(SamsungIapClient.class.getName(), activity, 1L);
        manager.init();
        engine();
        manager.consumeTransaction("tok");
        // A repeat consume of a token still awaiting its answer is dropped, and so is the blank
        // token " ", so only one 104 report arrives.
        manager.consumeTransaction("tok");
        manager.consumeTransaction(" ");
        List<Call> calls = engine();
        assertEquals(1, calls.size());
        assertEquals(104, calls.get(0).type());
        assertEquals("tok", calls.get(0).response().getPurchaseToken());
        // Once answered, the token may be consumed again.
        manager.consumeTransaction("tok");
        assertEquals(1, engine().size());
    }
}
