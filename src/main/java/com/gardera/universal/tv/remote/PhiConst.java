package com.gardera.universal.tv.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages: an app's page (by package name, or by a full link) and the developer's page.
 */
public class PhiConst {

    public static void go2Market(Context ctx, String pkgOrUrl) {
        // A value starting with http or market: is taken as a full link and used for both tries;
        // anything else is treated as a package name.
        if (pkgOrUrl.startsWith("http") || pkgOrUrl.startsWith("market:")) {
            open(ctx, pkgOrUrl, pkgOrUrl);
        } else {
            open(ctx, "market://details?id=" + pkgOrUrl, "https://play.google.com/store/apps/details?id=" + pkgOrUrl);
        }
    }

    public static void go2DevMarket(Context ctx, String publisherName) {
        open(ctx, "market://search?q=pub:" + publisherName, "https://play.google.com/store/apps/developer?id=" + publisherName);
    }

    // The store app's link first; without a store app, the same page in the browser.
    private static void open(Context ctx, String link, String webLink) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // If no browser can handle the link either, this second ActivityNotFoundException is
            // not caught.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        }
    }
}
