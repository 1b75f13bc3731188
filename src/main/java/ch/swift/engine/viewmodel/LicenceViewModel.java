/*
 * Lets the user activate a licence code, typed into an upper-case text field or read from a QR
 * code URL, and reacts to the result. A keyboard send action or the unlock button reads the field
 * and starts a LicenceCheckerTask. That task checks the token size, hands the token to LicenceUtil
 * and blocks on the token's monitor until notified. handleStatus then applies the resulting
 * LicenceStatus to the settings and either finishes the activity or shows a toast or a shaking
 * field error. onScanClicked shows the camera and feeds its frames to a QR detector; a URL with a
 * voucher query parameter only fills the field and hides the camera, and does not start
 * activation.
 */
package ch.swift.engine.viewmodel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.licence.LicenceUtil;
import ch.swift.engine.utility.licence.LicenceUtil.LicenceStatus;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.nastylion.itheorie.R;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Frame;
import com.otaliastudios.cameraview.FrameProcessor;

import java.util.List;

public class LicenceViewModel extends BaseViewModel {

    /**
     * Null until initView runs; isCameraOn, onScanCancle and onScanClicked all check for null
     * before touching it.
     */
    private CameraView cameraView;
    private Button mBtnUnlock;
    /**
     * Built from the first frame that has a size and then reused for every later frame, so width,
     * height and format stay those of that first frame.
     */
    private FirebaseVisionImageMetadata metadata;
    /**
     * Optional code used to prefill the field in initView; null or empty leaves the field as it
     * is.
     */
    private final String voucher;
    /**
     * Assigned in initView and read by activation, by showError, by the focus listener and by the
     * scan callback.
     */
    EditText mEditText;

    public LicenceViewModel(AActivity activity, String voucher) {
        super(activity);
        this.voucher = voucher;
    }


    @Override
    protected void initContent(View view) {
    }

    @Override
    protected void onInvalidate() {
    }

    /**
     * Forces the soft keyboard open when the code field gains focus and hides it for the view that
     * loses focus.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                if (getActivity()!=null) {
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null) {

                        if (mEditText!=null) {
                            mgr.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            }
            else {
                hideKeyboard(v);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If the field cannot be read, the exception is printed and licence stays null, and that null
     * is still handed on to the task.
     */
    private void activateLicence() {
        String licence = null;
        try {
              licence = mEditText.getText().toString();
        } catch(Exception e) {
            e.printStackTrace();
        }

        activateLicence(licence);
    }

    /**
     * The camera counts as on only while it exists and is VISIBLE; onScanCancle sets it to GONE,
     * so this returns false afterwards.
     */
    public boolean isCameraOn() {
        return cameraView != null && cameraView.getVisibility() == View.VISIBLE;
    }


    /**
     * The error text and the selection are set only in onAnimationEnd, so the message appears
     * after the shake. Selecting all lets the next typing replace the rejected code. Nothing
     * happens when the field is missing.
     */
    private void showError(final String _error) {
        if (mEditText!=null) {
            Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            mEditText.startAnimation(shake);

            shake.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mEditText.setError(_error);
                    mEditText.selectAll();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Uses the window token of the view that lost focus to close the keyboard.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    protected void initView(View view) {
        // The camera is looked up through getView(), while the other widgets come from the view
        // passed in.
        cameraView = (CameraView)getView().findViewById(R.id.cameraView);

        mEditText = view.findViewById(R.id.password);

        // A voucher given at construction prefills the field; this happens before the AllCaps
        // filter below is installed.
        if (voucher!=null && voucher.length()>0) {
            mEditText.setText(voucher);
        }
        mEditText.setOnFocusChangeListener(focusChangeListener);
        // From here on, typed or pasted letters are converted to upper case.
        mEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The action id is tested bitwise against IME_ACTION_SEND. Returning false leaves
                // the action unconsumed, so the editor's default handling still runs.
                if ((actionId & EditorInfo.IME_ACTION_SEND)!=0)
                {
                    activateLicence();
                }
                return false;
            }
        });
        // Consumes no key events, so every key reaches the field normally.
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });

        // Requesting focus triggers focusChangeListener, which opens the keyboard as soon as the
        // view is shown.
        mEditText.requestFocus();
        mBtnUnlock = view.findViewById(R.id.btnUnlock);
        mBtnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateLicence();
            }
        });

    }

    @Override
    protected void beforeInvalidate() {
        // Shows the indeterminate action-bar progress while invalidation runs; afterInvalidate
        // hides it again.
        mActivity.showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void afterInvalidate() {
        mActivity.showActionbarProcessBarIndeterminate(false);
    }

    /**
     * A new task is created for each attempt, because an AsyncTask instance can execute only once.
     */
    private void activateLicence(String licence) {
        Log.e("LICENSE", "Start activating licence");

        new LicenceCheckerTask().execute(licence);
    }


    /**
     * Shows a blocking progress dialog on the UI thread, runs the check in doInBackground, then
     * dismisses the dialog and passes the status to handleStatus on the UI thread.
     */
    public class LicenceCheckerTask extends AsyncTask<String, LicenceStatus, LicenceStatus> {
        private ProgressDialog mProgressDialog;
        /**
         * LicenceUtil receives this same object through bindLicenceKey and fills it in.
         * onPostExecute reads this field rather than its result parameter; both refer to the same
         * object.
         */
        private LicenceStatus mLicenceStatus = new LicenceStatus();

        public LicenceCheckerTask() {
            // Starts at 1, which is neither 2 nor -1. A token rejected by the size check therefore
            // reaches the final error branch of handleStatus.
            mLicenceStatus.setStatusCode(1);
        }

        @Override
        protected LicenceStatus doInBackground(String... params) {
            // Only the first parameter is used.
            String token = params[0];
            if (!LicenceUtil.isLicenceTokenCorrectSized(token)) {
                Log.e("LICENSE", "WRONG SIZE");
                return mLicenceStatus;
            } else {
                // Holding the token's monitor is required before calling wait on it. The check has
                // to notify on this very String object for the thread to wake. If wait throws, the
                // exception is printed and the task still clears the util and returns whatever the
                // status holds.
                synchronized (token) {
                    LicenceUtil ll = new LicenceUtil();
                    ll.bindLicenceKey(token, mLicenceStatus);
                    try {
                        // waits until the licence check notifies on the token
                        token.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the wait, once the check has finished or the wait was
                    // interrupted.
                    ll.clear();
                }
            }
            return mLicenceStatus;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(getString(R.string.app_name));
            mProgressDialog.setMessage(getString(R.string.license_checking_license));
            // Not cancelable, so the user cannot dismiss it while the background thread is
            // blocked.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(LicenceStatus result) {
            super.onPostExecute(result);

            // A failure to dismiss is only printed, so handleStatus still runs.
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            handleStatus(mLicenceStatus);
        }


    }

    /**
     * Every non-null status is first applied to the settings, whatever its outcome. The code then
     * branches: 2 is treated as success, -1 shows the internet error message, and any other code
     * is resolved through the container's error code. A null status does nothing.
     */
    private void handleStatus(LicenceStatus status) {
        if (status != null) {
            status.applyToSettings(mActivity);
            LicenceContainer licenceContainer = status.getLicenceContainer();

            // Logs the container only when logging is enabled in Config and a container exists.
            if (Config.getInstance().getIsLogging() &&  null != licenceContainer) {
                Log.d("LICENSE","hanlde status " + licenceContainer.toString());
            }
            // The group switch and the Firebase event need a valid container. The toast, the
            // analytics call and finishing the activity run for every code-2 status, even without
            // a container.
            if (status.getStatusCode() == 2) {
                if (null != licenceContainer && licenceContainer.isValid()) {
                    String licenseTypes = licenceContainer.getLicenseTypes();
                    String[] split = licenseTypes.split(".");
                    licenseTypes = split.length > 0 ? split[split.length-1] : licenseTypes;
                    // The derived type string both selects the group to switch to and is sent as
                    // the "type" parameter of the analytics event.
                    mApplication.switchToGroupAfterFeatureConsumed(licenseTypes);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", licenseTypes);
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_voucher", bundle);

                }
                Toast.makeText(getActivity(), getString(R.string.license_code_activated), Toast.LENGTH_SHORT).show();
                try {
                    Props props = new Props();
                    props.put("license", "valid");
                    AnalyticsWrapper.track("LICENSE_CORRECT", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Closes the licence screen after a successful activation.
                getActivity().finish();
            } else if (status.getStatusCode() == -1) {
                // Status -1 gets a toast instead of a field error, so the entered code stays
                // unmarked.
                Toast.makeText(getActivity(), getString(R.string.licence_code_error_licence_wrong_internet), Toast.LENGTH_SHORT).show();
                try {
                    Props props = new Props();
                    props.put("network", "no network connection or parse error");
                    AnalyticsWrapper.track("subscription_error_voucher", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // The container's error code picks the feedback. 100 and 102 share the
                // wrong-licence message. 101 and any unlisted code show a toast. The remaining
                // listed codes (103, 104, 105) shake the field with their own message. Every error
                // code is then tracked in analytics.
                if (null != licenceContainer && licenceContainer.getErrorcode()!=null) {
                    if (licenceContainer.getErrorcode().intValue() == 101) {
                        Toast.makeText(getActivity(), getString(R.string.licence_code_error_time_wrong), Toast.LENGTH_SHORT).show();
                    } else if (licenceContainer.getErrorcode().intValue() == 100) {
                        showError(getString(R.string.licence_code_error_licence_wrong));
                    } else if (licenceContainer.getErrorcode().intValue() == 102) {
                        showError(getString(R.string.licence_code_error_licence_wrong));
                    } else if (licenceContainer.getErrorcode().intValue() == 103) {
                        showError(getString(R.string.licence_code_outdated));
                    } else if (licenceContainer.getErrorcode().intValue() == 105) {
                        showError(getString(R.string.licence_code_other_device));
                    } else if (licenceContainer.getErrorcode().intValue() == 104) {
                        showError(getString(R.string.licence_code_error_wrong_attempts));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.licence_code_error_unkown), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        Props props = new Props();
                        props.put("errorcode", String.valueOf( licenceContainer.getErrorcode().intValue()));
                        AnalyticsWrapper.track("subscription_error_voucher", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no container, or no error code in it, the generic wrong-licence error
                    // is shown. Analytics records whether a container was present at all.
                    showError(getString(R.string.licence_code_error_licence_wrong));

                    try {
                        Props props = new Props();
                        props.put("JSON_FAIL", "Response Available: " + String.valueOf(null != licenceContainer));
                        AnalyticsWrapper.track("subscription_error_voucher", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }
    }


    public void onReportClick() {
      AActivity.showFeedback(getActivity());
    }

    /**
     * Hides and stops the camera; also called on the UI thread by the scan callback once a voucher
     * has been read.
     */
    public void onScanCancle() {
        if (cameraView==null) {
            return;
        }
        cameraView.setVisibility(View.GONE);
        cameraView.stop();
    }


    /**
     * Each call builds a new QR detector and adds a new frame processor to the camera view before
     * starting it.
     */
    public void onScanClicked() {
        if (cameraView==null) {
            return;
        }
        Log.d("CAMERA","onScanClicked...");
        // Restricting the detector to QR codes means other barcode formats are never reported.
        FirebaseVisionBarcodeDetectorOptions options =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                        .build();

        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance()
                .getVisionBarcodeDetector(options);

        // Binds the camera to the activity's lifecycle before it is shown and started.
        cameraView.setLifecycleOwner(getActivity());
        cameraView.setVisibility(View.VISIBLE);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(final Frame frame) {
                // Frames without a size are skipped, because the metadata needs a width and a
                // height.
                if (frame.getSize()==null) {
                    return;
                }
                if (metadata == null) {
                    metadata = new FirebaseVisionImageMetadata.Builder()
                            .setFormat(frame.getFormat())
                            .setWidth(frame.getSize().getWidth())
                            .setHeight(frame.getSize().getHeight())
                            .build();
                }
                FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromByteArray(frame.getData(), metadata);

                // Detection runs asynchronously; results arrive in the success listener and errors
                // in the failure listener.
                detector.detectInImage(firebaseVisionImage)
                        .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                            @Override
                            public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                                // Task completed successfully
                                for (int i = 0; i < barcodes.size(); i++) {
                                    FirebaseVisionBarcode barcode = barcodes.get(i);

                                    String rawValue = null;
                                    try {
                                        int valueType = barcode.getValueType();
                                        switch (valueType) {
                                            // Only URL barcodes are searched for a voucher. For
                                            // example, a URL whose query holds voucher=ABC123
                                            // yields ABC123; a URL without that parameter is only
                                            // logged.
                                            case FirebaseVisionBarcode.TYPE_URL:
                                                rawValue = barcode.getRawValue();
                                                Uri uri = Uri.parse(rawValue);
                                                if (uri!=null) {
                                                    String voucher = uri.getQueryParameter("voucher");
                                                    if (voucher!=null && voucher.length()>0) {
                                                        // The camera is stopped at once, so no further
                                                        // frames are processed while the UI update is
                                                        // queued.
                                                        cameraView.stop();
                                                        final String _voucher = voucher;

                                                        // The field change and hiding the camera are posted
                                                        // to the UI thread.
                                                        getActivity().runOnUiThread( new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mEditText.setText(_voucher);

                                                                onScanCancle();
                                                            }
                                                        });
                                                    }
                                                }
                                                Log.e("BRANCHV","qr URL: "  + rawValue);
                                                break;
                                            // Barcodes of any other value type are only logged.
                                            default:
                                                rawValue = barcode.getRawValue();
                                                Log.e("BRANCHV","qr: "  + rawValue);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        // A failure on one barcode is printed and the loop moves
                                        // on to the next one.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed detection is only printed; that frame is dropped and
                                // later frames are still processed.
                                e.printStackTrace();

                            }
                        });
            }
        });
        // Starts the preview; frames then flow into the processor added above.
        cameraView.start();
    }

}
