/*
 * Starts an Amazon in-app purchase for BridgeCode.sku when the bank type is "amazon". It first
 * requests user data and purchase updates, then product data for that sku, then the purchase
 * itself. Each PurchasingService call only issues a request; the answers arrive later through the
 * service's listener, not through this method.
 */
package com.dorvafen.threepart;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.dorvafen.sdk.IThreePartPay;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.HashSet;
import java.util.Set;

public class AmazonPay implements IThreePartPay {

    public static final String TAG = "AmazonPay";

    public AmazonPay() {
    }

    @Override
    public void onCallThreeParty(Activity context, String bankTypeBack) {
        if (bankTypeBack.equals("amazon")) {

            PurchasingService.getUserData();
            Log.d(TAG, "onResume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(false);

            Log.d(TAG, "onResume: call getUserData");

            MySku.productId(BridgeCode.sku);
            Log.d("productId", BridgeCode.sku + ",");

            Set<String> productSkus = new HashSet<String>();
            productSkus.add(MySku.instance.getSku());
            Log.d("productSkus", productSkus + ",");
            PurchasingService.getProductData(productSkus);

            // purchase returns a request id at once; here it is only logged.
            String requestId = String.valueOf(PurchasingService.purchase(MySku.instance.getSku()));
            Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");

        }
    }

}
