// Stand-in for Google Play's in-app billing service (AIDL, API 3). It answers unpaid: a buy request
// gets RESPONSE_CODE 3 (billing unavailable) and no buy intent, and nothing is owned. Only a
// test's own call to Stub.answerPaid(buyIntent) makes a buy request answer RESPONSE_CODE 0 with
// that buy intent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static PendingIntent paidBuyIntent;

        /** For tests only: buy requests answer paid with this intent; null answers unpaid again. */
        public static void answerPaid(PendingIntent buyIntent) {
            paidBuyIntent = buyIntent;
        }

        public static IInAppBillingService asInterface(final IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    Bundle bundle = new Bundle();
                    if (paidBuyIntent == null) {
                        bundle.putInt("RESPONSE_CODE", 3);
                    } else {
                        bundle.putInt("RESPONSE_CODE", 0);
                        bundle.putParcelable("BUY_INTENT", paidBuyIntent);
                    }
                    return bundle;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                                           String continuationToken) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 0);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    return bundle;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    // This answers 0 (success) for any purchase token, though getPurchases here
                    // lists nothing as owned; Google Play answers an error code for a token it
                    // does not know.
                    return 0;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
