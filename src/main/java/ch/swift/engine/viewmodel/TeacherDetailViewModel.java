/*
 * Shows one teacher's detail screen. initContent loads the teacher by id, and initView then builds
 * a list header holding an asset image, a title and restyled HTML text, fills the list below it
 * with contact lines and toggles the action-bar call, mail and location items. The public handlers
 * turn the loaded teacher's fields into Android intents, and some of them also log an analytics
 * event. initContent must run before initView, because initView uses the inflater and teacher that
 * initContent sets. If no teacher is found, the activity is finished instead.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.TeacherDetailActivity;
import ch.swift.engine.model.Teacher;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Props;

import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the list's click listener, so a tap on the header row opens the teacher's web page.
 */
public class TeacherDetailViewModel extends BaseViewModel implements AdapterView.OnItemClickListener {

    private static final String PATH_TO_IMAGE_FOLDER = "teacher/";
    private static final String IMAGE_FILE_EXTENTION = ".webp";
    /**
     * Primary key passed to the teacher DAO in initContent; fixed for the life of the view model.
     */
    private final int mTeacherId;
    private ListView mListView;
    private ViewGroup mHeaderView;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until initContent's query succeeds; handlers other than onShareClick assume it is set.
     */
    private Teacher mTeacher;
    private ImageView mImageView;
    private TextView mTitle;
    private WebView mText;

    public TeacherDetailViewModel(AActivity activity, int teacherId) {
        super(activity);
        mTeacherId = teacherId;
        // The spinner stays on until initView has finished building the header.
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void initView(View contentView) {
        // Inflated without a parent because it is attached later as a list header; needs
        // mLayoutInflater from initContent.
        mHeaderView = (ViewGroup) mLayoutInflater.inflate(com.nastylion.itheorie.R.layout.ui_teacher_header, null);
        mImageView = mHeaderView.findViewById(R.id.image);
        mTitle = mHeaderView.findViewById(R.id.title);
        mText = mHeaderView.findViewById(R.id.text);

        // updateView needs the three header views found above and mListView from initContent.
        updateView();
        updateActionBar();

        hideProcessDialog();
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void initContent(View contentView) {
        try {
            // A failed query is only printed, which leaves mTeacher null so the check below closes
            // the screen.
            mTeacher = getDatabaseHelper().getTeacherDao().queryForId(mTeacherId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (mTeacher == null) {
            getActivity().finish();
            return;
        }

        mLayoutInflater = LayoutInflater.from(getActivity());

        mListView = contentView.findViewById(com.nastylion.itheorie.R.id.list);
        // The view model itself handles taps; onItemClick reacts only to position 0.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing when the screen is torn down.
        hideProcessDialog();
    }

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void afterInvalidate() {

    }

    private void updateView() {
        // The image path is teacher/ + "t" + lower-cased code + .webp, so code AB12 gives
        // teacher/tab12.webp; it is decoded off the main thread and the view is hidden if that
        // fails.
        ImageLoaderFromAssets imageLoaderFromAssets = new ImageLoaderFromAssets(PATH_TO_IMAGE_FOLDER,
                "t" + mTeacher.getCode().toLowerCase() + IMAGE_FILE_EXTENTION,
                mImageView);
        imageLoaderFromAssets.execute(getActivity().getAssets());

        mTitle.setText(mTeacher.getTitleText());


        String text = mTeacher.getText();
        // Null or empty text hides the web view, so the stylesheet is never rendered on its own.
        if (text != null && text.length() > 0) {

            String styleSheet = "<style>\n" +
                    "\n" +
                    ".offers table {\n" +
                    "\twidth: 100%;\n" +
                    "}\n" +
                    ".offers table tr th {\n" +
                    "\ttext-align: left;\n" +
                    "\tpadding-bottom: .8rem;\n" +
                    "\tborder-bottom: 1px solid #ddd;\n" +
                    "}\n" +
                    "\n" +
                    "img.price {\n" +
                    "\twidth: 40px;\n" +
                    "\theight: 40px;\n" +
                    "\tdisplay: inline-block;\n" +
                    "\tvertical-align: middle;\n" +
                    "}\n" +
                    "\n" +
                    "div.car  {\n" +
                    "\twidth:80px;\n" +
                    "\theight:80px;\n" +
                    "\tborder-radius:50%;\n" +
                    "\toverflow:hidden;\n" +
                    "}\n" +
                    "div.car img {\n" +
                    "\theight: 80px;\n" +
                    "\tposition:center;\n" +
                    "}\n" +
                    "    </style>";

            // strip remote image paths so images resolve against the bundled assets
            text = text.replace("/files/portal/img/", "");
            // After both prefixes are removed, image references are bare file names that resolve
            // against the asset base URL below.
            text = text.replace("system/temp/export/teacher/", "");
            text = text.replace("<figure>   ", "<figure>");
            // Removes a <br> that sits directly between two tags, with or without surrounding
            // newlines, so figures and blocks are not separated by extra blank lines.
            text = text.replace("><br><", "><");
            text = text.replace(">\n<br>\n<", ">\n<");
            // The stylesheet goes first so that its rules for offer tables, price icons and round
            // car images apply to the content.
            String html = styleSheet + text;

            // Runs over the whole document, so every .jpg reference points at the bundled .webp
            // file of the same name.
            html = html.replace(".jpg", ".webp");

            // The teacher asset folder is the base URL, which lets the bare names left by the
            // replacements load from the app's assets.
            mText.loadDataWithBaseURL("file:///android_asset/teacher/", html, "", "UTF-8", "");
            mText.setVisibility(View.VISIBLE);
        } else {
            mText.setVisibility(View.GONE);
        }

        // The header is added before fillList sets the adapter and becomes list position 0, which
        // onItemClick treats as the web link.
        mListView.addHeaderView(mHeaderView);
        fillList();
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * Each menu item is shown only if its data exists; location needs both coordinates.
     */
    private void updateActionBar() {
        ((TeacherDetailActivity) getActivity()).showMenuCall(mTeacher.getTelNumber() != null);
        ((TeacherDetailActivity) getActivity()).showMenuMail(mTeacher.getMail() != null);
        ((TeacherDetailActivity) getActivity()).showMenuLocation(mTeacher.getLatitude() != null && mTeacher.getLongitude() != null);
    }

    /**
     * Rows are added in this order: full name, phone, web, mail, a spacer, street, then postal
     * code and city. Phone and street are skipped only when null, while web and mail are also
     * skipped when empty.
     */
    private void fillList() throws android.database.SQLException {
        if (Config.getInstance().getIsLogging())
            Log.i(TeacherDetailViewModel.class.getName(), "Show list teacher");

        List<String> entries = new ArrayList<String>();

        entries.add(mTeacher.getName() + " " + mTeacher.getSurename());

        if (mTeacher.getTelNumber() != null)
            entries.add(mTeacher.getTelNumber());

        if (mTeacher.getWeb() != null && mTeacher.getWeb().length() > 0)
            entries.add(mTeacher.getWeb());

        if (mTeacher.getMail() != null && mTeacher.getMail().length() > 0)
            entries.add(mTeacher.getMail());

        // A newline entry shows as a blank spacer row between the contact lines and the address
        // lines.
        entries.add("\n");

        if (mTeacher.getStreet() != null)
            entries.add(mTeacher.getStreet());

        // Always added, even when the postal code or city is missing.
        entries.add(mTeacher.getPostal() + " " + mTeacher.getCity());

        // Each string is placed into the R.id.text view of the ui_teacher_entry row layout.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getActivity(), com.nastylion.itheorie.R.layout.ui_teacher_entry, R.id.text, entries.toArray(new String[entries.size()]));
        mListView.setAdapter(stringArrayAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header from updateView, so only a tap on the image, title or text
        // opens the web page; the contact rows below do nothing on tap.
        switch (position) {
            case 0:
                try {
                    onInternetClicked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Picks a base address from the app language, with fr and it each mapped to their own site and
     * anything else to the default. It then appends the teacher's language, a fahrlehrer/id
     * segment and the code. For example, teacher language fr and code 123 give base +
     * "fr/fahrlehrer/id/123".
     */
    private String getLink() {

        String lang = Config.getInstance().getLanguage("");
        String mainLink = "https://www.portal-de.example/";
        if (lang.equalsIgnoreCase("fr"))
            mainLink = "https://www.portal-fr.example/";
        else if (lang.equalsIgnoreCase("it"))
            mainLink = "https://www.portal-it.example/";

        return mainLink + mTeacher.getLanguage() + "/fahrlehrer/id/" + mTeacher.getCode();

    }

    public void onInternetClicked() {
        Props props = new Props();
        props.put("Web", "" + mTeacher.getCode());
        AnalyticsWrapper.track("Teacher", props);

        String link = getLink();
        Log.e("TEACHER", "onInternetClicked: " + link);
        if (link != null && link.length() > 0) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link.startsWith("http") ? link : "http://" + link));
            getActivity().startActivity(browserIntent);
        }
    }

    /**
     * rate me
     **/
    public void onRateClicked() {
        try {

            // Opens the same page as onInternetClicked, without analytics, in a new task; any
            // failure is only printed.
            String rateLink = getLink();
            Log.d("TEACHER", "onRateClicked: " + rateLink);
            Intent share = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(rateLink));
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback that onShareClick uses for teachers who are not premium while rating is enabled; it
     * opens the teacher's web page.
     */
    private void shareToSuperfahrlehrer() {

        try {

            String rateLink = getLink();
            Log.d("TEACHER", "shareToSuperfahrlehrer rateLink: " + rateLink);
            Intent share = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(rateLink));
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShareClick() {
        if (mTeacher == null)
            return;

        // && binds tighter than ||, so the text share runs when isPremium is 1 or when rating is
        // turned off. For example, isPremium null with rating on goes to shareToSuperfahrlehrer.
        if (mTeacher.getIsPremium() != null && mTeacher.getIsPremium() == 1 || !Config.getInstance().isRateTeacher()) {

            Props props = new Props();
            props.put("Share", "" + mTeacher.getCode());
            AnalyticsWrapper.track("Teacher", props);
            String teacherString = "";
            if (mTeacher.getTitleText() != null && mTeacher.getTitleText().length() > 0)
                teacherString += mTeacher.getTitleText() + "\n";

            if (mTeacher.getWeb() != null && mTeacher.getWeb().length() > 0)
                teacherString += mTeacher.getWeb() + "\n";

            // The address line is always included, unlike the optional title, web and phone lines.
            teacherString += mTeacher.getStreet() + " " + mTeacher.getPostal() + " " + mTeacher.getCity() + "\n";

            if (mTeacher.getTelNumber() != null && mTeacher.getTelNumber().length() > 0)
                teacherString += mTeacher.getTelNumber() + "\n";

            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(com.nastylion.itheorie.R.string.app_name) + " " + getString(com.nastylion.itheorie.R.string.drawer_teacher));
            // The teacher's HTML text is appended, and the whole string goes through
            // Html.fromHtml, so its markup becomes styled text in the shared message.
            teacherString += "\n" + mTeacher.getText();
            share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(teacherString));
            share.setType("text/plain");
            getActivity().startActivity(Intent.createChooser(share, getString(com.nastylion.itheorie.R.string.result_share)));
        } else
            shareToSuperfahrlehrer();
    }

    public void onCallClicked() {
        // Shows the number before the dialer opens, even if starting the dialer fails.
        Toast.makeText(getActivity(), mTeacher.getTelNumber(), Toast.LENGTH_LONG).show();

        Props props = new Props();
        props.put("Call", "" + mTeacher.getName());
        AnalyticsWrapper.track("Teacher", props);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Spaces are stripped, so "044 123 45 67" becomes tel:0441234567; the dialer opens
            // without placing the call.
            intent.setData(Uri.parse("tel:" + mTeacher.getTelNumber().replace(" ", "")));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLocationClicked() {

        Double latitude = mTeacher.getLatitude();
        Double longitude = mTeacher.getLongitude();

        if (latitude != null && longitude != null) {

            String lat = String.valueOf(latitude);
            String lot = String.valueOf(longitude);

            // Both placeholders appear twice, so 47.37 and 8.54 give geo:47.37,8.54?q=47.37,8.54,
            // which centres the map and drops a pin there.
            String geoUriString = "geo:<lat>,<long>?q=<lat>,<long>".replace("<lat>", lat).replace("<long>", lot);
            Uri geoLoc = Uri.parse(geoUriString);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, geoLoc);

            try {
                getActivity().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onMailClicked() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/html");
        // EXTRA_EMAIL expects an array of recipients, here just the teacher's address.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                mTeacher.getMail()
        });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(com.nastylion.itheorie.R.string.app_name));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(""));

        // The chooser result returns to the activity under EMAIL_SEND_REQUEST_CODE.
        getActivity().startActivityForResult(
                Intent.createChooser(emailIntent, getActivity().getString(com.nastylion.itheorie.R.string.report_sendingEmail)), AActivity.EMAIL_SEND_REQUEST_CODE);
    }

    /**
     * Decodes one asset image on a background thread and shows it in the given view when done. The
     * AssetManager is passed to execute.
     */
    public class ImageLoaderFromAssets extends AsyncTask<AssetManager, Void, Bitmap> {

        private final ImageView mImageView;
        private final String mFilePath;

        public ImageLoaderFromAssets(String pathToImageFolder, String imageFileName, ImageView imageView) {
            mFilePath = pathToImageFolder + imageFileName;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(AssetManager... assets) {
            Bitmap bitmap = null;
            try {
                // If opening or decoding fails, bitmap stays null; decodeStream also returns null
                // for data it cannot decode.
                bitmap = BitmapFactory.decodeStream(assets[0].open(mFilePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; a null bitmap hides the image view instead of leaving an
            // empty space.
            if (mImageView != null) {
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }
        }
    }

}
