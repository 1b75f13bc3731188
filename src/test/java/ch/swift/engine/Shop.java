/*
 * Test helpers that find Home's menu items, dialogs and category tiles the way a user reaches
 * them, and that build purchases signed with a test-made RSA key. startHome sets a recent positive
 * licence check before starting the app. category and tile unwrap the HeaderViewListAdapter to
 * reach the CategorieAdapter, whose rows each hold two categories. keys, publicKey and purchase
 * work together: the Base64 public key goes into the app's licensing config, and purchase returns
 * the JSON and signature pair that tests record in the billing client.
 */
package ch.swift.engine;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.adapter.CategorieAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/** Home's menus, tiles and dialogs as a user meets them, and purchases signed with a test's own key. */
public class Shop {

    /** Home after the launcher, past the Play licence check (a positive check an hour ago). */
    public static HomeActivity startHome() throws Exception {
        Settings.licenseCheckWasPosetiveLastTime.set(System.currentTimeMillis() - 3600_000L);
        return AppRun.startApp();
    }

    /** The toolbar menu item with this id (left or right action menu). */
    public static MenuItem menu(HomeActivity home, int id) {
        MenuItem item = ((ActionMenuView) home.findViewById(R.id.amvMenuRight)).getMenu().findItem(id);
        // The right action menu is searched first, and the left one only when the item is not
        // found there.
        return item != null ? item : ((ActionMenuView) home.findViewById(R.id.amvMenu)).getMenu().findItem(id);
    }

    /** The showing dialog whose message is this string, or null. */
    public static Dialog dialog(int message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that have already been dismissed, so only those
            // still showing are matched.
            TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            // The message resource is resolved through the dialog's own context and compared as
            // exact text.
            if (text != null && text.getText().toString().equals(dialog.getContext().getString(message))) {
                return dialog;
            }
        }
        return null;
    }

    /** The Learn tab's tile of the category at this index, ready for a click. */
    public static View tile(ListView list, int index) {
        // The list wraps the categories in a HeaderViewListAdapter, so the CategorieAdapter has to
        // be unwrapped first.
        CategorieAdapter adapter = (CategorieAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        LinearLayout row = (LinearLayout) adapter.getView(index / 2, null, list);
        // Each row holds two tiles, at child 0 and child 2. For example, index 3 gives row 3/2 = 1
        // and child 3%2*2 = 2.
        return row.getChildAt(index % 2 * 2);
    }

    /** The Learn tab's category with this name, or null while the tiles are not there. */
    public static Category category(ListView list, String name) {
        // Returns null until the list exists and its adapter is the header-wrapped one.
        if (list == null || !(list.getAdapter() instanceof HeaderViewListAdapter)) {
            return null;
        }
        CategorieAdapter adapter = (CategorieAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The category count is two per row minus one when isOdd is set. For example, 5 rows with
        // isOdd = 1 give 9 categories.
        for (int i = 0; adapter != null && i < adapter.getCatRows() * 2 - adapter.isOdd(); i++) {
            Category category = adapter.getItem(i);
            if (category != null && name.equals(category.getName())) {
                return category;
            }
        }
        return null;
    }

    public static KeyPair keys() throws Exception {
        // Every call generates a fresh 2048-bit RSA pair, so two calls never share a key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair keys) {
        // The public key's X.509 encoding, Base64 text, in the form the app's licensing key is set
        // from.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** A Play purchase's JSON for this product, and its SHA1withRSA signature by the key pair. */
    public static String[] purchase(KeyPair keys, String productId, String orderId) throws Exception {
        // The JSON is built by concatenation without escaping, so orderId and productId must not
        // contain quotes. purchaseState 0 and the token "token-" plus the order id are fixed.
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseToken\":\"token-" + orderId + "\",\"purchaseState\":0,\"autoRenewing\":true}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // The signature covers exactly these UTF-8 bytes, so the JSON returned must be passed on
        // unchanged for verification to pass.
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // Element 0 is the JSON and element 1 the Base64 signature, in the order
        // recordPurchaseForTest takes them.
        return new String[]{json, Base64.getEncoder().encodeToString(signer.sign())};
    }
}
