/*
 * Reports real-money purchases of virtual currency and currency rewards. A charge request is
 * recorded and cached by order id in pendingCharges. The matching success removes that entry and
 * reports it with the cached details, so at success time only the order id is needed. The map is
 * touched only under the class lock, and every entry point logs an error and returns before
 * initialization.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.DevLog;
import com.tendcloud.tenddata.game.GameCore;
import com.tendcloud.tenddata.game.ModuleType;

import java.util.HashMap;

public final class TDGAVirtualCurrency {
    public enum ChargeEvent {
        /**
         * Codes 1 and 2 for the two charge stages, read through index().
         */
        REQUEST(1), SUCCESS(2);

        private final int index;

        private ChargeEvent(int index) {
            this.index = index;
        }

        public int index() {
            return this.index;
        }
    }

    /**
     * Requests awaiting success, keyed by order id; an entry lives from onChargeRequest until
     * onChargeSuccess for the same id.
     */
    private static HashMap<String, ChargeOrder> pendingCharges = new HashMap<String, ChargeOrder>();

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
                                       String currencyType, double virtualCurrencyAmount,
                                       String paymentType) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAVirtualCurrency.onChargeRequest()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAVirtualCurrency.onChargeRequest()#"
                + "orderid:" + orderId + " iapid:" + iapId
                + " currencyAmount:" + currencyAmount + " currencyType:"
                + currencyType + " virtualCurrencyAmount:" + virtualCurrencyAmount
                + " paymentType:" + paymentType);

        // The check, the record and the insert share one lock, so two requests with the same order
        // id cannot both be recorded.
        synchronized (TDGAVirtualCurrency.class) {
            // A repeated request for a pending order is dropped without a second REQUEST event;
            // once success removes it, the id can be requested again.
            if (pendingCharges.containsKey(orderId)) {
                return;
            }

            GameCore.recordChargeEvent(orderId, iapId, currencyAmount, currencyType,
                    virtualCurrencyAmount, paymentType, TDGAVirtualCurrency.ChargeEvent.REQUEST, ModuleType.GAME);

            ChargeOrder order = new ChargeOrder(orderId, iapId, currencyAmount, currencyType,
                    virtualCurrencyAmount, paymentType);

            pendingCharges.put(orderId, order);
        }
    }

    public static void onChargeSuccess(String orderId) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAVirtualCurrency.onChargeSuccess()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAVirtualCurrency.onChargeSuccess()#orderid:" + orderId);

        ChargeOrder cachedOrder;

        // we need to remove the charge request anyway
        synchronized (TDGAVirtualCurrency.class) {
            cachedOrder = pendingCharges.remove(orderId);
        }

        // A success with no cached request, including a second success for the same order, is
        // still reported, but with empty strings and zero amounts beside the order id.
        if (cachedOrder == null) {
            GameCore.recordChargeEvent(orderId, "", 0.0, "", 0.0, "",
                    TDGAVirtualCurrency.ChargeEvent.SUCCESS, ModuleType.GAME);
        } else {
            GameCore.recordChargeEvent(cachedOrder.getmOrderId(), cachedOrder.getmIapId(),
                    cachedOrder.getmCurrencyAmount(), cachedOrder.getmCurrencyType(),
                    cachedOrder.getmVirtualCurrencyAmount(), cachedOrder.getmPaymentType(),
                    TDGAVirtualCurrency.ChargeEvent.SUCCESS, ModuleType.GAME);
        }
    }

    public static void onReward(double currencyAmount, String reason) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAVirtualCurrency.onReward()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAVirtualCurrency.onReward()#"
                + "currencyAmount:" + currencyAmount
                + " reason:" + reason);

        GameCore.recordReward(currencyAmount, reason, ModuleType.GAME);
    }

    /**
     * Holds the request arguments with no setters; the outer class can call the private getters
     * because the class is nested inside it.
     */
    public static class ChargeOrder {
        private String mOrderId = "";
        private String mIapId = "";
        private double mCurrencyAmount = 0.0;
        private String mCurrencyType = "";
        private double mVirtualCurrencyAmount = 0.0;
        private String mPaymentType = "";

        public ChargeOrder(String mOrderId, String mIapId, double mCurrencyAmount, String mCurrencyType,
                           double mVirtualCurrencyAmount, String mPaymentType) {
            this.mOrderId = mOrderId;
            this.mIapId = mIapId;
            this.mCurrencyAmount = mCurrencyAmount;
            this.mCurrencyType = mCurrencyType;
            this.mVirtualCurrencyAmount = mVirtualCurrencyAmount;
            this.mPaymentType = mPaymentType;
        }

        private double getmCurrencyAmount() {
            return mCurrencyAmount;
        }

        private double getmVirtualCurrencyAmount() {
            return mVirtualCurrencyAmount;
        }

        private String getmCurrencyType() {
            return mCurrencyType;
        }

        private String getmIapId() {
            return mIapId;
        }

        private String getmOrderId() {
            return mOrderId;
        }

        private String getmPaymentType() {
            return mPaymentType;
        }
    }
}
