/*
 * Checks that mission, item and charge calls reach the server as events with the right fields and
 * in the right order. Each test has the SDK initialised in setUp and reads its events from the
 * collector that TestSupport provides.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welretia.sdk.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TDGAGameplayTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        TalkingDataGA.init(RuntimeEnvironment.getApplication(), "app", "channel");
    }

    @Test
    public void missionsReportPlayTimeSinceTheirBegin() throws Exception {
        // Seeds one stored hour of play before the profile is set, so durations that include the
        // stored play time are at least HOUR.
        TDGAProfileTest.profileThatPlayedAnHour("p1");
        TDGAMission.onBegin("m1");
        TDGAMission.onCompleted("m1");
        TDGAMission.onFailed("m2", "boss");

        // ofType keeps the mission events among the four awaited, in the order they were sent.
        List<JSONObject> missions = ofType(collector.await(4, 5000), "mission");
        JSONObject begin = missions.get(0).getJSONObject("data");
        assertEquals(TDGAMission.MissionEvent.START.index(), begin.getInt("status"));
        JSONObject completed = missions.get(1);
        assertEquals("m1", completed.getString("missionId"));
        // Completion is reported as status 2.
        assertEquals(2, completed.getJSONObject("data").getInt("status"));
        // Counted from the onBegin of m1, so it is well under the stored hour.
        assertTrue(completed.getJSONObject("data").getLong("duration") < TDGAProfileTest.HOUR);
        JSONObject failed = missions.get(2).getJSONObject("data");
        assertEquals("boss", failed.getString("cause"));
        // m2 was never begun, so its duration reaches back over the stored hour.
        assertTrue(failed.getLong("duration") >= TDGAProfileTest.HOUR);
        // The top-level missionId is empty on the failure: m1 has completed and m2 was never
        // begun, so no mission is open.
        assertEquals("", missions.get(2).getString("missionId"));
    }

    @Test
    public void itemsArePurchasedAndUsed() throws Exception {
        TDGAItem.onPurchase("sword", 2, 99.5);
        TDGAItem.onUse("sword", 1);

        List<JSONObject> events = collector.await(2, 5000);
        JSONObject purchase = events.get(0).getJSONObject("data");
        assertEquals("item_purchase", events.get(0).getString("type"));
        assertEquals(2, purchase.getInt("itemNumber"));
        // A delta of 0 means the double must come back exactly.
        assertEquals(99.5, purchase.getDouble("priceInVirtualCurrency"), 0);
        assertEquals("item_use", events.get(1).getString("type"));
        assertEquals("sword", events.get(1).getJSONObject("data").getString("itemId"));
    }

    @Test
    public void chargeSuccessRepeatsItsRequestAndRewardsAreReported() throws Exception {
        // A second request for order o1 sends nothing and does not replace the first, so of the
        // four events awaited, event 0 is the first request.
        TDGAVirtualCurrency.onChargeRequest("o1", "gems", 6, "CNY", 60, "alipay");
        TDGAVirtualCurrency.onChargeRequest("o1", "other", 1, "USD", 1, "card");
        TDGAVirtualCurrency.onChargeSuccess("o1");
        TDGAVirtualCurrency.onChargeSuccess("o1");
        TDGAVirtualCurrency.onReward(5, "daily");

        List<JSONObject> events = collector.await(4, 5000);
        // The first success repeats the fields of the o1 request: gems, 60 and alipay.
        JSONObject success = events.get(1).getJSONObject("data");
        assertEquals(TDGAVirtualCurrency.ChargeEvent.SUCCESS.index(), success.getInt("status"));
        assertEquals("gems", success.getString("iapId"));
        assertEquals(60, success.getDouble("virtualCurrencyAmount"), 0);
        assertEquals("alipay", success.getString("paymentType"));
        // The second success for o1 is reported with its orderId but an empty iapId.
        JSONObject unknown = events.get(2).getJSONObject("data");
        assertEquals("o1", unknown.getString("orderId"));
        assertEquals("", unknown.getString("iapId"));
        assertEquals("daily", events.get(3).getJSONObject("data").getString("reason"));
    }
}
