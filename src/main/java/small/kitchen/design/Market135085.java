/*
 * Opens this app's store page from the R.string.Market135085_sublink resource, picking the link
 * form by which store DeviceCapabilities reports.
 */
package small.kitchen.design;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market135085 {

	public void runIntent(final Context context) {
		Context app = context.getApplicationContext();
		Resources res = app.getResources();
		String subLink = res.getString(R.string.Market135085_sublink);
		if (DeviceCapabilities.isAmazonStore()) {
			String market;
			String asin;
			asin = DeviceCapabilities.getAmazonAppId(subLink);
			market = "amzn://apps/";
			if (asin.length() > 0)
			{
				DeviceCapabilities.openLink(context, market + asin, "http://www.amazon.com/gp/mas/dl/"
						+ asin);
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (DeviceCapabilities.isAlternateStore()) {
			String result;
			result = DeviceCapabilities.resolveStoreUrl(context, subLink);
			// A null or empty resolved URL opens nothing and shows no message.
			if (result != null && !result.equals("")) {
				DeviceCapabilities.openLink(context, result, result);
			}
		}
		else {
			String url;
			// Sublinks starting with details? or developer? go under store/apps over http, dev?
			// under store/apps over https, and anything else directly under store; for example
			// "details?id=x" gives ".../store/apps/details?id=x".
			if (subLink.startsWith("details?") || subLink.startsWith("developer?")) {
				url = "http://play.google.com/store/apps/" + subLink;
			}
			else if (subLink.startsWith("dev?")) {
				url = "https://play.google.com/store/apps/" + subLink;
			}
			else {
				url = "http://play.google.com/store/" + subLink;
			}
			// Try the market app first, the web store link is the fallback
			DeviceCapabilities.openLink(context, "market://" + subLink, url);
		}

	}

}
