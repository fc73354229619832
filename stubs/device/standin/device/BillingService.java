// Stand-in for the Play Store's in-app billing service (v3), bound by the device stand-in: it lists the
// coin packs the app asks for with their prices, and a purchase never completes, so nothing is ever paid
// and nothing can be consumed.
package standin.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class BillingService extends IInAppBillingService.Stub {

	private static final int OK = 0, ITEM_NOT_OWNED = 8;

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			int coins = Integer.parseInt(sku.replaceAll("\\D", ""));
			try {
				details.add(new JSONObject().put("productId", sku).put("type", type)
						.put("title", coins + " monedas").put("price", String.format("%.2f €", coins / 1000d - 0.01))
						.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** The purchase screen it hands back belongs to the store app, which is not here: it never answers. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"),
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ITEM_NOT_OWNED;
	}
}
