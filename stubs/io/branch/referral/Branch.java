// Stand-in for the Branch deep-link SDK (io.branch.referral; the served 5.0.1 does not fit the
// callers). No Branch server is reached: initSession answers at once with the opening link's own
// query parameters as the referring params (a link ...?voucher=ABC gives {"voucher":"ABC"}), and
// an empty JSONObject when there is no link. All getters hand out one shared instance.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getInstance();
    }

    public static Branch getTestInstance(Context context) {
        return getInstance();
    }

    public static Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject referringParams = new JSONObject();
        BranchError error = null;
        // Only the link's query parameters are returned; Branch's server also adds keys such as
        // +clicked_branch_link and +is_first_session, which never appear here.
        if (data != null && data.isHierarchical()) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    referringParams.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                error = new BranchError(e.getMessage());
            }
        }
        if (callback != null) {
            callback.onInitFinished(referringParams, error);
        }
    }

    public interface BranchReferralInitListener {

        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
