/*
 * Reports item purchases and item uses. Each entry point first checks that GameCore reports itself
 * initialized, and if not it logs a developer error and drops the call. Otherwise it logs its
 * arguments and hands them to GameCore tagged as a game-module event.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.DevLog;
import com.tendcloud.tenddata.game.GameCore;
import com.tendcloud.tenddata.game.ModuleType;

public final class TDGAItem {
    public static void onPurchase(String itemId, int itemNumber, double priceInVirtualCurrency) {
        // Before initialization the call is lost: nothing is recorded or kept for later.
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAItem.onPurchase()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAItem.onPurchase()#"
                + " item:" + itemId + " itemNumber:" + itemNumber
                + " priceInVirtualCurrency:" + priceInVirtualCurrency);

        GameCore.recordItemPurchase(itemId, itemNumber, priceInVirtualCurrency, ModuleType.GAME);
    }

    public static void onUse(String itemId, int itemNumber) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAItem.onUse()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAItem.onUse()#"
                + " item:" + itemId + " itemNumber:" + itemNumber);

        GameCore.recordItemUse(itemId, itemNumber, ModuleType.GAME);
    }
}
