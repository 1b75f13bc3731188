/*
 * Builds the list of question-set groups, each with a per-set question count, and offers
 * subscription purchases for those groups through Play Billing. initContent reads groups and sets
 * from the database into Group objects and hands them to the adapter on the UI thread. Buy clicks
 * start a billing flow for the group's SKU, and the billing client reports the outcome back
 * through onPurchasesUpdated. Verified purchases are recorded in Settings, switch the app to the
 * bought group, are logged to analytics and are acknowledged. Choosing a set is forwarded to the
 * application's billing listeners, and the hosting dialog fragment is then dismissed.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.adapter.SetListAdapter;
import ch.swift.engine.fragments.SetFragment;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.SetDao;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Security;
import ch.swift.engine.utility.settings.Settings;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nastylion.itheorie.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SetListViewModel extends BaseViewModel implements SetListAdapter.SetListAdapterListener, PurchasesUpdatedListener {

    private RecyclerView recyclerView;

    private final SetListAdapter adapter;
    private List<Group> groupsAvailable;
    /**
     * Cleared in onDestroy, so onCloseClicked becomes a no-op after the view model is destroyed.
     */
    private SetFragment setFragment;
    private final BillingClient mBillingClient;

    public SetListViewModel(AActivity activity, SetFragment setFragment) {
        super(activity);
        this.setFragment = setFragment;

        // groupsAvailable has not been assigned yet here; the adapter gets its real data later
        // through update() in initContent.
        adapter = new SetListAdapter(groupsAvailable, this);

        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        // The buy button is enabled only after a successful billing setup, and is disabled again
        // whenever the service disconnects.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                adapter.setBuyEnabled(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                adapter.setBuyEnabled(false);
            }
        });
    }

    @Override
    protected void initView(View root) {
        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContent(View root) {
        try {
            List<Group> groupsAvailable = new ArrayList<>();
            // Everything is built in a local list and published only at the end, so a failure
            // part-way leaves the previously shown groups untouched.
            DatabaseHelper databaseHelper = getDatabaseHelper();
            QuestionDao questionDao = databaseHelper.getQuestionDao();
            SetDao setDao = databaseHelper.getSetDao();

            boolean isLegacyCode = false;
            List<String> groups;
            // If the group query throws, the configured import types become the group names and
            // isLegacyCode is set. Every group then loads sets with a null group, so each one
            // receives the same set list.
            try {
                groups = setDao.getGroups();
                Log.d("SETLIST", "groups: " + groups.size());
            } catch(Exception ex) {
                ex.printStackTrace();
                groups = new ArrayList<>();
                isLegacyCode = true;
                for (int i = 0; i < Config.getInstance().getImportTypes().length; i++) {
                    groups.add(Config.getInstance().getImportTypes()[i]);
                }
            }

            for (int j = 0; j < groups.size(); j++) {
                List<Set> sets;
                if (isLegacyCode) {
                    sets = setDao.getSetsByGroup(null);
                } else {
                    sets = setDao.getSetsByGroup(groups.get(j));
                }
                // The licence container is looked up by group name and travels with the group to
                // the adapter.
                LicenceContainer licenceContainer = Settings.getLicenseContainer(groups.get(j));
                Group group = new Group(groups.get(j), sets, licenceContainer);
                for (int i = 0; i < sets.size(); i++) {
                    Set set = sets.get(i);
                    String collection = set.getCode();
                    // Counts all questions whose collection matches the set code; the result is
                    // keyed by that code in the group's setCounter.
                    int count = questionDao.getNumberOfQuestions(-1, QuestionDao.NUMBER_TYPE.all, collection, "0");
                    group.add(set.getCode(), count);
                }
                // Sorts the DAO's list in place by set name. Group.sets holds the same list
                // reference, so the group sees the new order.
                Collections.sort(group.sets, (a, b) -> a.getName().compareTo(b.getName()));
                groupsAvailable.add(group);
                Log.d("SETLIST", "group: " + groupsAvailable.get(groupsAvailable.size()-1));
            }

            this.groupsAvailable = groupsAvailable;
            // The adapter is only updated from the UI thread, reading the field that was just
            // assigned.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.update(SetListViewModel.this.groupsAvailable);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoginClicked() {
        // Returns quietly when no activity is attached, instead of building an intent without a
        // context.
        if (getActivity() == null) {
            return;
        }

        final Intent intent = new Intent(getActivity(), LicenceActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onBuyClicked(Group group) {
        // The group name is mapped to a subscription SKU, which is then searched linearly in the
        // SkuDetails cached by Config. A null cache or no match only logs an error, and no billing
        // flow starts.
        String sku = Config.getInstance().getSubcriptionForType(getActivity(), group.name);

        Log.d("LICENSE", "onBuyClicked: " + sku);
        SkuDetails foundSku = null;
        List<SkuDetails> all = Config.getInstance().getSkuDetails();
        if (all != null) {
            for (int i = 0; i < all.size(); i++) {
                SkuDetails skuDetails = all.get(i);
                if (skuDetails.getSku().equals(sku)) {
                    foundSku = skuDetails;
                    break;
                }
            }
        }

        if (foundSku != null) {
            Log.d("LICENSE", "onBuyClicked: foundSku: " + foundSku);

            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(foundSku)
                    .build();
            // The outcome of the purchase arrives asynchronously in onPurchasesUpdated, because
            // this object is the listener registered on the billing client.
            mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
        } else {
            Log.e("LICENSE", "onBuyClicked: no sku found: " + foundSku);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The whole update is handled on the UI thread. A non-OK response code or a null purchase
        // list is only logged.
        getActivity().runOnUiThread(() -> {
            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (final Purchase purchase : purchases) {
                    Log.i("LICENSE", "last order id: " + Settings.lastPurchaseOrderId.get() + " current order id: " + purchase.getOrderId());
                    // Skips a purchase whose order id equals the last one stored, so the same
                    // order is not applied twice. The id is stored before the signature check, so
                    // a repeat delivery of an order is skipped whatever its verification result
                    // was.
                    if (ObjectsCompat.equals(purchase.getOrderId(), Settings.lastPurchaseOrderId.get())) {
                        continue;
                    }
                    Settings.lastPurchaseOrderId.set(purchase.getOrderId());
                    if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        Log.e("LICENSE", "purchase: "+
                                purchase.getPurchaseTime() + " purchase: "+
                                purchase.getOrderId() + " sku: "+ purchase.getSku() );

                        // The type returned by Settings tags both the subscription_added event and
                        // the later acknowledgement event.
                        final String type = applyPurchase(purchase.getPurchaseTime(), purchase.getSku(), purchase.getOrderId());

                        Bundle bundle = new Bundle();
                        bundle.putString("type", type);
                        bundle.putString("sku", purchase.getSku());
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_added", bundle);

                        // Only unacknowledged purchases are acknowledged. The callback records the
                        // acknowledgement response code in analytics but does not retry on
                        // failure.
                        if (!purchase.isAcknowledged()) {
                            final AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    billingResult1 -> {
                                        int responseCode1 = billingResult1.getResponseCode();

                                        Bundle ackBundle = new Bundle();
                                        ackBundle.putString("type", type);
                                        ackBundle.putString("sku", purchase.getSku());
                                        ackBundle.putInt("responseCode", responseCode1);
                                        FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_ack", ackBundle);
                                        Log.i("LICENSE", "Got a purchase: " + purchase + " ACK = " + responseCode1);
                                    });
                        }
                    } else {
                        Log.i("LICENSE", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");

                        Bundle bundle = new Bundle();
                        bundle.putString("signature", "failed");
                        bundle.putString("sku", purchase.getSku());
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_error", bundle);
                        // Returning ends the lambda, so purchases after a badly signed one in the
                        // same update are not processed.
                        return;
                    }
                }
            } else {
                Log.e("LICENSE", responseCode + ": failed onPurchasesUpdated: " + purchases);
            }
        });
    }

    /**
     * Records the purchase in Settings, which returns the group type it belongs to, and asks the
     * application to switch to that group.
     */
    private String applyPurchase(long time, String sku, String orderId) {
        final String type = Settings.addPurchase(time, sku, orderId);

        mApplication.switchToGroupAfterFeatureConsumed(type);
        return type;
    }

    /**
     * Each non-null billing listener is told about the chosen set, and the fragment is dismissed
     * after each notification. dismissAllowingStateLoss avoids a state-loss exception if the
     * dismiss happens after state has been saved.
     */
    @Override
    public void onSetChanged(Set set) {
        if (mApplication.getBillingListeners() != null) {
            for (int i = 0; i < mApplication.getBillingListeners().size(); i++) {
                if (mApplication.getBillingListeners().get(i) != null) {
                    mApplication.getBillingListeners().get(i).onSetChanged(set);
                    onCloseClicked();
                }
            }
        }
    }

    @Override
    public void onCloseClicked() {
        if (setFragment != null) {
            setFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setFragment = null;
    }

    /**
     * Left empty: all content loading for this screen happens in initContent.
     */
    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void afterInvalidate() {

    }

    /**
     * Checks the purchase JSON and signature against the licensing key from Config; an IOException
     * counts as an invalid signature.
     */
    private boolean verifyValidSignature(String originalJson, String signature) {
        try {
            return Security.verifyPurchase(Config.getInstance().getLicensingKey(), originalJson, signature);
        } catch (IOException e) {
            Log.e("LICENSE", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Holds one row of the list: the group name, its sets, its licence container, and a map from
     * set code to question count filled by initContent.
     */
    public static final class Group {
        public String name;
        public List<Set> sets;
        public LicenceContainer licenseContainer;
        public HashMap<String, Integer> setCounter = new HashMap<>();

        public Group(String name, List<Set> sets, LicenceContainer licenseContainer) {
            this.name = name;
            this.sets = sets;
            this.licenseContainer = licenseContainer;
        }

        public void add(String set, int count) {
            setCounter.put(set, count);
        }

        /**
         * Unboxes the stored count, so asking for a set code that was never added throws a
         * NullPointerException.
         */
        public int getQuestionCount(String set) {
            return setCounter.get(set);
        }

        @Override
        public String toString() {
            return "Group{" +
                    "name='" + name + '\'' +
                    ", sets=" + sets +
                    ", licenseContainer=" + licenseContainer +
                    ", setCounter=" + setCounter +
                    '}';
        }
    }
}
