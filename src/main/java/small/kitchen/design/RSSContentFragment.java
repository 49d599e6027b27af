/*
 * Shows one feed item as a page. newInstance packs the title, link, HTML text, published label and
 * open-in-app flag into the fragment's arguments, and onCreateView reads them back to fill the
 * page. With the flag set and a non-empty link, the web view loads the link itself and the
 * fragment offers an options menu whose refresh item reloads it. Otherwise the HTML text is loaded
 * with the link as its base URL.
 */
package small.kitchen.design;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A feed item's page: its title, when it was published, its link and its HTML text. When links
 * open in the app, the page of the link takes the text's place, and the refresh item reloads it.
 */
public class RSSContentFragment extends Fragment {

    /**
     * Set in onCreateView; the refresh item reloads it, so refresh relies on the page's view
     * having been made.
     */
    private ExtendedWebView body;

    public static Fragment newInstance(String title, String link, String text, String published,
                                       boolean openLinkInApp) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("link", link);
        arguments.putString("text", text);
        arguments.putString("published", published);
        arguments.putBoolean("openLinkInApp", openLinkInApp);
        Fragment fragment = new RSSContentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String link = arguments.getString("link");
        View page = inflater.inflate(R.layout.rss_content_page, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(arguments.getString("title"));
        ((TextView) page.findViewById(R.id.published)).setText(arguments.getString("published"));
        ((TextView) page.findViewById(R.id.link)).setText(link);
        body = (ExtendedWebView) page.findViewById(R.id.body);
        // The flag is tested first, so a null link is only read when the flag is on; there it must
        // be non-null. An empty link falls back to the HTML text.
        if (arguments.getBoolean("openLinkInApp") && !link.equals("")) {
            // Only this branch asks for an options menu, so refresh is offered only for a page
            // that loaded its link.
            setHasOptionsMenu(true);
            // With a WebViewClient set, links followed in the page load in this web view instead
            // of being handed to another app.
            body.setWebViewClient(new WebViewClient());
            body.loadUrl(link);
        } else {
            // The link as base URL lets relative links and images in the text resolve against the
            // item's own page.
            body.loadDataWithBaseURL(link, arguments.getString("text"), "text/html", "utf-8", null);
        }
        return page;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            body.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
