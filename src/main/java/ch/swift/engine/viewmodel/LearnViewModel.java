/*
 * Fills the home screen's tile list with learning categories, tops it with a header holding a
 * banner image, slogan text and progress bar, and routes taps to category details, the learn coach
 * or a question screen. Invalidation runs in three steps from the base class: beforeInvalidate
 * shows the action bar spinner, onInvalidate loads, sorts and filters the categories, and
 * afterInvalidate binds the adapter and hides the spinner again. The loaded list is cached in
 * mItems and reloaded only when the application's set code changes. A BannerHandler drives the
 * header through the BannerListener callbacks, whose image and text updates are posted to the UI
 * thread. Resume, pause and destroy are forwarded to the banner handler, and an interstitial
 * requested while paused waits for the next resume.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.adapter.CategorieAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.PersonDao;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.model.news.News;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.BannerHandler;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.LUtils;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.view.AspectRatioImageView;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class LearnViewModel extends TileViewModel<Category> implements BannerHandler.BannerListener{
    private CategorieAdapter mAdapter;
    /**
     * Read once in the constructor; in demo mode only the first tile opens and every other action
     * shows the demo dialog.
     */
    private final boolean mDemo;

    /**
     * Set after a successful show, so showInterstital shows at most one interstitial per instance.
     */
    private boolean mAdsHasBeenShown;

    private ImageView mHeaderCategoryIndicatorImage;
    private View mHeaderTextLayout;

    private BannerHandler mBannerHandler;


    /**
     * Set when showInterstital runs while paused; onResume clears it and retries the show.
     */
    private boolean mShowInterstitialOnResume;
    private boolean mPaused;
    /**
     * Set code the current mItems were loaded for; a different code from the application drops the
     * cached items and adapter.
     */
    private String mSetCode;


    public LearnViewModel(AActivity activity) {
        super(activity);
        // The cast requires the hosting activity to be a HomeActivity, otherwise construction
        // fails with a ClassCastException.
        mDemo = ((HomeActivity) getActivity()).isDemo();
        // This view model is the banner listener, so the handler pushes header images and text
        // back through the callbacks below.
        mBannerHandler = new BannerHandler(mActivity,this);
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }


    @Override
    protected void onInvalidate() {
        // Failures from loading are rethrown unchecked; initItemsAndAdapter already catches most
        // of its own errors, so this mainly covers anything that escapes it.
        try {
            initItemsAndAdapter();
        }catch (Exception e){
            e.printStackTrace();
            throw  new RuntimeException(e);
        }

        updateTopProgressBar();
    }
    
    @Override
    protected void afterInvalidate() {
        // The adapter can still be null here when no categories were found, because
        // initItemsAndAdapter returns before creating one.
        if(mAdapter!=null) mAdapter.setOnItemClickListener(mOnItemClickListener);


        setAdapterUIThread(mAdapter);
        updateTopProgressBarUI();
        if(getActivity()!=null)getActivity().showActionbarProcessBarIndeterminate(false);
    }


    @Override
    public void onAttach() {
        super.onAttach();
    }


    private View mHeaderView;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // mListView is used here and in initHeaderView, so it has to be set by the base initView
        // before this point.
        ViewCompat.setNestedScrollingEnabled(mListView, true);


        initHeaderView();
        updateHeaderView();

        // The header title stays hidden when the configuration turns it off, even though the
        // slogan was just set.
        if(!Config.getInstance().isShowTitleLearnFragment()){
            mHeaderTextLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void refreshAds() {
        if(mBannerHandler!=null)mBannerHandler.refreshAds();
    }

    @Override
    protected void initContent(View rootView) {
        super.initContent(rootView);
        // Analytics for the stored person is sent once, when the content is built.
        trackPerson();
    }

    @Override
    protected int getAdvertismentNativAdLayout() {
        return R.layout.nativ_ad_learnview;
    }

    @Override
    protected boolean useInterstitialAdvertisementInThisView() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;

        if(mBannerHandler!=null)mBannerHandler.onResume();

        // Completes an interstitial that was requested while the screen was paused.
        if (mShowInterstitialOnResume) {
            mShowInterstitialOnResume = false;
            showInterstital();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBannerHandler!=null)mBannerHandler.onPause();
        mPaused = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are cleared so the header image and adapter no longer hold the anonymous
        // classes that reference this view model.
        if(mBannerHandler!=null)mBannerHandler.onDestory();
        if(mHeaderImage!=null)mHeaderImage.setOnClickListener(null);
        if(mAdapter!=null) mAdapter.setOnItemClickListener(null);
    }


    @Override
    protected void updateActionBarSubTitle() {
        // Fraction of questions answered correctly, single and multiple answers together: 30 + 10
        // correct out of 200 gives 0.2, shown as "20%". The int cast truncates, so 0.199 shows
        // 19%, and 0 of 0 gives NaN, which casts to 0%.
        double completed =  ((double)(mResultCorrectAnswered+mResultCorrectAnsweredMultiple)) /((double)mTotalQuestions);
        getActivity().setSubTitle(((int)(completed*100))+"%"+" "+mActivity.getString(R.string.test_percent_competed));
    }


    /**
     * Routing by code outside demo mode: "0" opens the learn coach, "98" and "99" open QActivity
     * with the id, any other code opens details unless the id is null or -666, and a missing code
     * opens details when an id exists.
     */
    private CategorieAdapter.OnItemClickListener mOnItemClickListener = new CategorieAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Category item) {
            if(mDemo){
                // In demo mode only the first item in the sorted list may be opened.
                if(mItems!=null && mItems.get(0).equals(item))startCategoryDetails(item.getId(),view);
                else showDemoDialog();
            }else{
                if(item==null) return;
                if(item.getCode()!=null){
                    if(item.getCode().equals("0")){
                        startLearnCoach(view);
                    }else if(item.getCode().equals("98")||item.getCode().equals("99")){
                        Intent intent = new Intent(getActivity(),QActivity.class);
                        intent.putExtra("id",item.getId());
                        getActivity().startActivity(intent);
                    }
                    else if(item.getId()!=null && item.getId()!=-666){
                        startCategoryDetails(item.getId(),view);
                    }
                }else{
                    if(item.getId()!=null)startCategoryDetails(item.getId(),view);
                }

                // Every non-null tap outside demo mode is tracked, whichever branch handled it.
                AnalyticsWrapper.track("Learn Category", new Props("Code",item.getCode(),"Name",item.getName()));
            }
        }
    };

    /**
     *
     * @return the learncoach category
     */
    public Category startLearnCoach(View view){
        // Returns the opened coach category, or null when items are not loaded, in demo mode, or
        // when no item has code "0". If several match, the loop keeps the last.
        if(mItems!=null) {
            if(mDemo) {
                showDemoDialog();
            }else{
                // The learn-coach category is the one coded "0"; without it nothing opens.
                Category c = null;
                for(Category item : mItems) if(item!=null && "0".equals(item.getCode())) c = item;
                if(c==null) return null;
                startCategoryDetails(c.getId(),view);
                return c;
            }
        }
        return null;
    }

    /**
     * Shows the spinner and starts CategoryDetailsActivity with the id as the "id" extra. When the
     * tapped tile has an R.id.image view, it is passed as a shared element named
     * "TRANSITION_IMAGE"; otherwise a plain transition is used.
     */
    private void startCategoryDetails(Integer id, View view) {
        getActivity().showActionbarProcessBarIndeterminate(true);
        Intent intent = new Intent(getActivity(),CategoryDetailsActivity.class);
        intent.putExtra("id",id);
        Pair pair = null;

        if(view!=null)
        {
            ImageView imageView = (ImageView)view.findViewById(R.id.image);
            if(imageView!=null)
            {
                pair = new Pair<View,String>(imageView, "TRANSITION_IMAGE");
            }
        }
        if(pair!=null) LUtils.getInstance(getActivity()).startActivityWithTransition(intent,pair);
        else LUtils.getInstance(getActivity()).startActivityWithTransition(intent);
    }



    private AspectRatioImageView mHeaderImage;
    private TextView mHeaderText;

    /**
     * Three cases, checked in order. A configured link opens in the browser when the configured
     * click id is -1 (any page) or equals the handler's current fragment index. Otherwise a
     * non-negative index selects that home tab. Otherwise the selected news item's web link opens,
     * if it has one.
     */
    private View.OnClickListener mHeaderImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            int index =  mBannerHandler.getFragmentIndex();
            if(Config.getInstance().getBannerClickLink()!=null &&(Config.getInstance().getBannerClickId()==-1 || Config.getInstance().getBannerClickId()==index))
            {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.getInstance().getBannerClickLink()));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(v!=null&&v.getContext()!=null)v.getContext().startActivity(browserIntent);

            }else if(index>=0){
                ((HomeActivity)mActivity).selectTab(index);
            }else{
                News news =  mBannerHandler.getNewsSelected();
                if(news!=null){
                    if (news.hasWeb()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.Web));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                }else{
                    Log.e("DEBUG","NEWS IS NULL!!!!");
                }
            }
        }
    };

    private void initHeaderView() {
        // The set-image layout goes with loadSetImage, which is only called when the same
        // hasSetImage flag is on.
        int layout = Config.getInstance().hasSetImage()?R.layout.ui_tile_header_set_image:R.layout.ui_tile_header;
        // Inflated without a parent, because the view is attached to the list as a header further
        // down.
        mHeaderView = LayoutInflater.from(mActivity).inflate(layout,null);

        mHeaderTextLayout = mHeaderView.findViewById(R.id.native_ad_textlayout);
        mHeaderText = (TextView)mHeaderView.findViewById(R.id.native_ad_title);
        mHeaderImage = (AspectRatioImageView) mHeaderView.findViewById(R.id.native_ad_image);
        mHeaderCategoryIndicatorImage = (ImageView) mHeaderView.findViewById(R.id.hunticon);

        // Default banner image and slogan shown until the banner handler supplies its own.
        onUpdateBannerImage(R.drawable.intro_learn);
        onUpdateBannerText(getString(R.string.app_slogan));

        mHeaderImage.setAnimation(true);
        mHeaderImage.setFadeTime(300);
        mHeaderImage.setOnClickListener(mHeaderImageClickListener);

        // The progress bar used by the base class lives inside this header, so it is bound here
        // before the first UI update.
        mProgressBar = (MultiProcessBar)mHeaderView.findViewById(R.id.progressBar);
        updateTopProgressBarUI();

        // Errors when adding the header are printed and ignored, so the list still shows without
        // it.
        try {
            mListView.addHeaderView(mHeaderView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateHeaderView() {
        onUpdateBannerImage(R.drawable.intro_learn);
        onUpdateBannerText(getString(R.string.app_slogan));

    }

    @Override
    public ImageView getBannerImageView() {
        return mHeaderImage;
    }

    @Override
    public View getBannerLayout() {
        return mHeaderView;
    }

    @Override
    public void onDeleteBannerImage() {
        // Unlike the bitmap update, which ignores null, this clears the image.
        if(mHeaderImage!=null)mHeaderImage.setImageBitmap(null);
    }

    @Override
    public void onUpdateBannerImage(final int res) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A resource that cannot be loaded is printed and the previous image stays.
                try {
                    if (mHeaderImage != null) {
                        mHeaderImage.setImageDrawable(mActivity.getResources().getDrawable(res));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onUpdateBannerImage(final Bitmap b) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap is ignored and the current image stays.
                if(mHeaderImage !=null && b!=null)mHeaderImage.setImageBitmap(b);
            }
        });
    }

    @Override
    public void onUpdateBannerText(final String _header) {
        // Nothing is posted until the header views exist. A null or empty text hides both the text
        // layout and the indicator icon; any other text shows both.
        if(mHeaderTextLayout!=null && mHeaderText!=null) mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(_header!=null && _header.length()>0)
                    {
                        mHeaderText.setText(_header);
                        mHeaderTextLayout.setVisibility(View.VISIBLE);
                        if(mHeaderCategoryIndicatorImage!=null)mHeaderCategoryIndicatorImage.setVisibility(View.VISIBLE);

                    }else
                    {
                        mHeaderTextLayout.setVisibility(View.GONE);
                        if(mHeaderCategoryIndicatorImage!=null)mHeaderCategoryIndicatorImage.setVisibility(View.GONE);

                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Exposes the same view as getBannerImageView.
     */
    public ImageView getHeaderImageView() {
        return mHeaderImage;
    }

    private void initItemsAndAdapter() throws Exception {
        // On first run or after a set code change, the cached items and adapter are dropped so
        // both are rebuilt for the new set, and the set image is loaded if configured.
        if(Config.getInstance().getIsLogging()) Log.i(LearnViewModel.class.getName(),"Show list again");
        try {
            String setcode = mApplication.getSetCode();
            if(mSetCode ==null || !mSetCode.equals(setcode))
            {
                mSetCode = setcode;
                mItems=null;
                mAdapter = null;
                updateTopProgressBar();
                if(Config.getInstance().hasSetImage())loadSetImage(setcode);

            }


            // Categories come from the database only when nothing is cached; otherwise the cached
            // list is sorted and filtered again.
            if(mItems==null)mItems = getDatabaseHelper().getCategoryDao().getAll();



            // With no categories, the method returns before an adapter is created, which leaves
            // mAdapter null.
            if(mItems==null||mItems.size()==0) return;

            // Resulting order: regular categories and "0" by sort value (null sort values last),
            // then "98", then "99", then categories with no code. Example: A (code "5", sort 2),
            // coach ("0", sort 1), "99", "98", B (no code) sorts to coach, A, "98", "99", B.
            Collections.sort(mItems, new Comparator<Category>() {
                @Override
                public int compare(Category leftCat, Category rightCat) {
                    if(leftCat==null || leftCat.getCode()==null) return (rightCat==null || rightCat.getCode()==null)?0:1;
                    else if(rightCat==null || rightCat.getCode()==null) return -1;
                    else
                    if(leftCat.getCode().equals("99") || leftCat.getCode().equals("98") || leftCat.getCode().equals("0"))
                    {
                        // A left "0" goes before "98" and "99" and is compared by sort with the rest.
                        if(leftCat.getCode().equals("0")) return (rightCat.getCode().equals("99") || rightCat.getCode().equals("98"))?-1:(leftCat.getSort()==null)?((rightCat.getSort()==null)?0:1):(rightCat.getSort()==null)?-1:leftCat.getSort().compareTo(rightCat.getSort());
                        else if(rightCat.getCode().equals("99") || rightCat.getCode().equals("98") ) return leftCat.getCode().compareTo(rightCat.getCode());
                        else return 1;
                    }
                    else if(rightCat.getCode().equals("99") || rightCat.getCode().equals("98")) return -1;
                    else return (leftCat.getSort()==null)?((rightCat.getSort()==null)?0:1):(rightCat.getSort()==null)?-1:leftCat.getSort().compareTo(rightCat.getSort());
                }

            });



            QuestionDao qdao = getDatabaseHelper().getQuestionDao();
            String setCode = mSetCode;
            // The filtering works on a copy and replaces mItems only at the end.
            Vector<Category> categories = new Vector<Category>(mItems);

            // drop regular categories without any questions in the current set
            for(int i = 0;i<categories.size();i++){
                Category category = categories.get(i);
                if(category==null) continue;
                try{
                    category.updatePercentage(qdao,setCode);
                    if(!(category.getCode().equalsIgnoreCase("0") || category.getCode().equalsIgnoreCase("98") || category.getCode().equalsIgnoreCase("99") )) {
                        if(category.getPercentageHolder().mTotalQuestions==0){
                            try{ categories.remove(i);}catch (Exception e){ e.printStackTrace();}
                            i--;
                        }
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }

            }
            mItems = categories;

            // An existing adapter is kept when the set code has not changed; only a null one is
            // rebuilt.
            if(mAdapter==null)createAdapter();

        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * With create, replaces mItems, builds a new adapter and sets it on the list; otherwise only
     * notifies the existing adapter. Both run on the UI thread and are skipped without an
     * activity.
     */
    private void updateAdapter(final boolean create, final Vector<Category> categories) {
        if(getActivity()!=null)getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(create){
                        mItems = categories;
                        createAdapter();
                        mListView.setAdapter(mAdapter);
                    }else{
                        mAdapter.notifyDataSetChanged();
                        mListView.invalidate();
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
        });
    }

    private void createAdapter() {
        // Built over mItems, with the click listener attached straight away.
        mAdapter = new CategorieAdapter(getActivity(), R.layout.ui_tile_base, mItems, R.layout.ui_tile);
        if(mOnItemClickListener!=null) mAdapter.setOnItemClickListener(mOnItemClickListener);

    }

    private void loadSetImage(final String setcode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asset path from the lower-cased set code; the "citizen" type loads a webp photo
                // from the same folder instead of the png.
                final String path = "set/set_"+setcode.toLowerCase()+".png";
                if(mHeaderCategoryIndicatorImage!=null) {
                    if(Config.getInstance().isType("citizen")){
                        final String photoPath = "set/set_photo_"+setcode.toLowerCase()+".webp";
                        mApplication.getPicasso().load("file:///android_asset/"+photoPath).noFade().into(mHeaderCategoryIndicatorImage);
                        Log.e("IMAGE","file:///android_asset/"+photoPath);

                    }else{
                        mApplication.getPicasso().load("file:///android_asset/"+path).noFade().into(mHeaderCategoryIndicatorImage);
                    }
                }
            }
        });
    }

    /**
     * Linear search that returns the first category whose code equals the given one, or null if
     * none match.
     */
    private Category getCategory(List<Category> categories,String code){
        for(int i = 0;i<categories.size();i++){
            if(categories.get(i).getCode()!=null && categories.get(i).getCode().equals(code)) return categories.get(i);
        }
        return  null;
    }

    /**
     * Returns null when the database helper fails, after printing the error.
     */
    public PersonDao getPersonDao() {
        try {
            return getDatabaseHelper().getPersonDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends the stored name, surname and email to analytics only when the person lookup returns a
     * result and a name is stored. Any failure is printed and swallowed.
     */
    private void trackPerson() {
        try {
            PersonDao pdao = getPersonDao();

            String reg_id = "";
            if (pdao != null && pdao.queryForCode(reg_id) != null && Settings.name.get() != null ) {
                Props props = new Props();
                props.put("NAME",Settings.name.get());
                props.put("SURENAME",Settings.surename.get());
                props.put("EMAIL",Settings.email.get());
                AnalyticsWrapper.track("PERSON", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows at most once and only when an interstitial is loaded. While paused it only sets the
     * resume flag, so onResume performs the show.
     */
    private void showInterstital(){
        try {if (!mAdsHasBeenShown && mInterstitialAd != null) {
            if(mPaused) {
                Log.d("AD", "onAd showInterstital detail pause");
                mShowInterstitialOnResume = true;
            }
            else {
                Log.d("AD", "onAd showInterstital detail");
                mInterstitialAd.show(getActivity());
                mAdsHasBeenShown = true;
            }

        } else {
            Log.d("AD", "onAd showInterstital no interstitial");
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
