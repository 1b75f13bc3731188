/*
 * Drives one page of a question pager. It loads the reply for its index from the shared Test,
 * draws the question image, text and answer switches into a ListView with a fixed header and an
 * optional explanation footer, and handles taps on the answers. Loading goes through
 * prepairQuestion, which picks the reply, loads its answers from the database when missing and, in
 * correction mode, grades and stores it. A Check press runs CheckTask, whose background step flips
 * mIsCorrectionMode: the first press grades the current reply, and the second moves the test to
 * the next reply or completes it. mIsCorrectionMode, mReply, mCurrentQuestion and mPageIsSelected
 * are shared by these paths and decide whether answers are editable, whether the footer and result
 * badge appear, and whether the activity's action bars are refreshed. setTest and setTestIndex
 * need to run before content is prepared, because prepairQuestion reads both and only logs when
 * the test is missing.
 */
package ch.swift.engine.viewmodel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.adapter.ReplyAnswerAdapter;
import ch.swift.engine.dialog.CorrectionDialog;
import ch.swift.engine.fragments.QPagerFragment;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.model.ReplyDao;
import ch.swift.engine.model.Test;
import ch.swift.engine.provider.SoundProvider;
import ch.swift.engine.utility.AnimationFactory;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.ads.AdView;
import com.j256.ormlite.dao.Dao;
import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.List;

/**
 * View model to show question details.
 */
public class QViewModel extends BaseViewModel implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextWatcher {

    protected final QActivity mQActivity;
    private final QPagerFragment mHostFragment;
    private final Bundle mBundle;
    protected final QActivityViewModel mQActivityViewModel;
    /**
     * When true, forces the help language on even if the settings turn it off; showHelpLanugage
     * sets it and redraws.
     */
    private boolean mShowHelpLanguage;
    /**
     * The last check task started; checkTask cancels it first if it is still running, so only one
     * grading or advance step runs at a time.
     */
    private AsyncTask mCheckTask;
    private AdView mAdView;
    private TextView mResultCount;
    private TextView mResultWrong;
    private TextView mResultTrue;
    private View mFooterView;
    /**
     * Help-language choice used for the last draw; onPageSelected compares it with the current
     * choice and redraws the question when they differ.
     */
    private boolean mLastShowLanguageSetup;
    private ProgressBar mFragmentProcessBar;
    private ListView mListView;
    /**
     * True while the page shows the graded result. CheckTask toggles it, prepairQuestion sets it
     * for already completed replies, and while it is true the answer adapter is disabled.
     */
    protected boolean mIsCorrectionMode = false;
    private ImageView mImageView;
    private ReplyAnswerAdapter mAdapter;
    private Reply mReply;
    private Question mCurrentQuestion;
    /**
     * Stays -1 until setTestIndex is called; it is both the reply index looked up in the test and
     * the index written back to the test when this page is selected.
     */
    private int mQuestionIndex = -1;
    /**
     * Set when the pager selects this page before its question is ready, so that initView and
     * showQuestionInMainThread still refresh the activity's bars once content exists.
     */
    private boolean mPageIsSelected = false;
    private FrameLayout mImageLayout;
    private ImageView mVideoIcon;
    private TextView mText;
    /**
     * Becomes true once an image load has been started; only then does the result badge fade in
     * instead of appearing at once.
     */
    private boolean mHasImage = false;
    private View mResultLayout;
    private Test mTest;
    /**
     * Kept so that the next call to updateResultIndication can cancel a fade that is still
     * running.
     */
    private Animation mResultAnimation;
    private VideoView mVideoView;

    /**
     * Tapping the question image asks the activity view model to show its zoom view; nothing
     * happens if that view model is absent.
     */
    private View.OnClickListener mOnImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQActivityViewModel != null) {
                mQActivityViewModel.showZoomImageView(false, 90);
            }
        }
    };

    public QViewModel(QActivity activity, Bundle bundle, QActivityViewModel activityViewModel, QPagerFragment hostFragment) {
        super(activity);
        mBundle = bundle;
        mQActivity = activity;
        mQActivityViewModel = activityViewModel;
        mHostFragment = hostFragment;
    }

    protected void beforeInvalidate() {
    }

    /**
     * Swaps the answer list and the progress bar: the content visible hides the bar, and the
     * content hidden shows it. Visibility is only changed when it differs, and nothing happens
     * before the list exists.
     */
    private void showContent(boolean show) {
        if(mListView != null) {
            if (show) {
                if (mListView.getVisibility() != View.VISIBLE)
                    mListView.setVisibility(View.VISIBLE);
                if (mFragmentProcessBar != null && mFragmentProcessBar.getVisibility() == View.VISIBLE) {
                    mFragmentProcessBar.setVisibility(View.GONE);
                }
            } else {
                if (mFragmentProcessBar != null && mFragmentProcessBar.getVisibility() != View.VISIBLE) {
                    mFragmentProcessBar.setVisibility(View.VISIBLE);
                }
                if (mListView.getVisibility() == View.VISIBLE)
                    mListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initView(View view) {
        if (view == null) {
            return;
        }

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.questionheader, mListView, false);
        // The header is added as non-selectable, so every adapter position is shifted by one:
        // position 0 is the header, and the loops over answers below start at 1.
        mListView.addHeaderView(header, null, false);

        mResultLayout = view.findViewById(R.id.resultLayout);
        mResultTrue = (TextView) view.findViewById(R.id.resultTrue);
        mResultWrong = (TextView) view.findViewById(R.id.resultWrong);
        mResultCount = (TextView) view.findViewById(R.id.resultCount);
        mText = (TextView) view.findViewById(R.id.text);
        mImageLayout = (FrameLayout) view.findViewById(R.id.imagelayout);
        mVideoIcon = (ImageView) view.findViewById(R.id.icon3);
        mImageView = (ImageView) getView().findViewById(R.id.image);
        mImageView.setOnClickListener(mOnImageViewClickListener);
        // Clears the footer and hides the result badge so that a recycled view shows nothing from
        // an earlier question until it is drawn again.
        removeFooter();
        updateResultIndication(false, false, 0);

        // If the pager selected this page before its view existed, the question is drawn now and
        // the page-selected logic runs again so that the activity bars match.
        if (mPageIsSelected && mListView.getVisibility() != View.VISIBLE) {
            afterInvalidate();
            onPageSelected();
        }
    }

    @Override
    protected void initContent(View view) {
        if (view == null) {
            return;
        }

        // Each content preparation starts outside correction mode; prepairQuestion switches it
        // back on when the reply is already completed.
        mIsCorrectionMode = false;
        pauseWorkerThreadIfNeeded();
        mCurrentQuestion = prepairQuestion();
    }

    /**
     * Draws the prepared question, then shows the list in place of the progress bar.
     */
    protected void afterInvalidate() {
        showQuestionInMainThread(mCurrentQuestion);
        showContent(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAdView != null) {
            mAdView.destroy();
        }

        if(mImageView != null) {
            // Pending image loads are cancelled and the click listeners are detached so that late
            // callbacks no longer reach this destroyed view model.
            mApplication.getPicasso().cancelRequest(mImageView);
            mImageView.setOnClickListener(null);
        }

        if(mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setOnItemLongClickListener(null);
        }
    }

    /**
     * Stores the forced help-language flag and redraws the current question so the text switches
     * language at once.
     */
    public void showHelpLanugage(boolean show) {
        mShowHelpLanguage = show;
        showQuestionInMainThread(mCurrentQuestion);
    }

    /**
     * Renders the whole page for the question: image area, question text, explanation footer,
     * answer list, result badge and, for the selected page, the activity bars. It reads mReply and
     * mTest, so both need to be set first.
     */
    public void showQuestionInMainThread(Question question) {
        // Returns early while the view is not built yet, since mImageLayout is only assigned in
        // initView.
        if(question == null || mImageLayout == null) {
            Log.e("DEBUG", "QViewModel showQuestionInMainThread - Question is null");
            return;
        }

        if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "question: " + question.getCode() + " hasImage: " + question.hasImage(mActivity)  + " imageName: " + question.getImageName());
        if (question.hasImage(mActivity)) {
            String imageName = question.getImageName();
            if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "imageName: " + imageName);
            // Image names of four characters or fewer are treated as no image, and the image area
            // is hidden.
            if(imageName != null && imageName.length() > 4) {
                mImageLayout.setVisibility(View.VISIBLE);
                // The image is only requested while the view has no drawable, so redraws such as a
                // help-language switch do not restart the load.
                if (mImageView.getDrawable() == null) {
                    String assetImagePath = "file:///android_asset/";
                    // When the external-image bit is set in the media location, the asset prefix
                    // is dropped and the path is just the image folder plus the name; otherwise
                    // the file is read from the app assets.
                    if ((Config.getInstance().getMediaLocation() & Config.MEDIA_EXTERNAL_IMAGE) == Config.MEDIA_EXTERNAL_IMAGE) {
                        assetImagePath = "";
                    }
                    mVideoIcon.setVisibility(View.GONE);
                    if (mImageView != null) {
                        String uri = assetImagePath + Config.getInstance().getImageFolder() + imageName;
                        if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "load image from: " + uri);
                        mApplication.getPicasso()
                                .load(uri)
                                .noFade()
                                .placeholder(R.drawable.question_loading)
                                .error(R.drawable.question_error)
                                .into(mImageView);
                        mHasImage = true;
                    }

                    // For questions with a video, the name gets "_A" before its first dot, for
                    // example "q12.jpg" becomes "q12_A.jpg". The derived path is only logged, and
                    // the play icon is shown over the image.
                    if (question.hasVideo(mActivity, Config.getInstance().getVideoExternal())) {
                        int index = imageName.indexOf(".");
                        String img = imageName.substring(0, index) + "_A" + imageName.substring(index);
                        if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "Load Image _A: " + img);
                        String videoUri = Config.getInstance().getVideoFolder() + img;
                        if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "load video image from: " + videoUri);

                        mVideoIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mImageLayout.setVisibility(View.GONE);
            }

        } else {
            mImageLayout.setVisibility(View.GONE);
        }

        // Records which language this draw used, for the comparison in onPageSelected.
        mLastShowLanguageSetup = showHelpLanguage();
        if (mText != null) {
            String text = question.getName();

            if (showHelpLanguage()) {
                text = question.getName(Settings.helpLanguage.get());
            }

            boolean showText = text != null && text.length() != 0;
            if (!showText) {
                mText.setVisibility(View.GONE);
            } else {
                // split to full question text and answer options
                String[] textArray = text.split("\n");
                StringBuilder builder = new StringBuilder();

                // question
                builder.append("<b>").append(textArray[0]).append("</b>");

                // answer options
                for (int i = 1; i < textArray.length; i++) {
                    String s = textArray[i];
                    if (Config.getInstance().isFullQuestionBold()) {
                        builder.append("<br>").append("<b>").append(s).append("</b>");
                    } else {
                        builder.append("<br>").append(s);
                    }
                }

                // append copyright text for question
                String copyrightText = question.getCopyrightText(showHelpLanguage());
                if (copyrightText != null && copyrightText.length() > 0) {
                    builder.append(" ").append(copyrightText);
                }

                mText.setText(Html.fromHtml(builder.toString()));
                mText.setVisibility(View.VISIBLE);
            }
        }

        // The explanation footer and the ad only appear once the reply is completed; otherwise any
        // earlier footer is removed.
        if (getReply().getIsCompleted()) {
            addExplanation(question);
            showAd();
        } else {
            removeFooter();
        }

        // A new adapter is built on every draw, so the switches always reflect the reply's current
        // answers.
        fillList(getReply());

        boolean isCorrect = getReply().isAnsweredCorrect();
        // The badge is only shown in correction mode; the sequence count of the question picks its
        // number and colour.
        updateResultIndication(mIsCorrectionMode, isCorrect, mCurrentQuestion.getCountSequence());

        if (mListView != null) {
            // Answers are locked once the reply is graded or the whole test is finished.
            if (mIsCorrectionMode || mTest.getIsCompleted()) {
                mAdapter.setEnabled(false);
            }
        }

        showCorrectionInfo();

        if (mPageIsSelected) {
            updateActivityStuff();
        }
    }

    /**
     * Uses the help language when forced by mShowHelpLanguage, or when the settings enable it and
     * a language is chosen.
     */
    public boolean showHelpLanguage() {
        if (mShowHelpLanguage) return true;
        return Settings.helpLanguageActive.get() && Settings.helpLanguage.get() != null;
    }

    /**
     * Chooses the reply for mQuestionIndex, unless correction mode keeps the current one, and
     * loads its answers. Outside test mode it grades the reply when correction mode has just been
     * entered. It returns the question and also stores it in mCurrentQuestion, or returns null
     * when no reply is set.
     */
    public Question prepairQuestion() {
        if (!mIsCorrectionMode) {
            Test test = getTest();
            if (test != null) {
                Reply reply = test.getReply(mQuestionIndex);

                // With no reply for this index the activity is closed. The method still goes on,
                // logs, and then uses whatever reply was set before.
                if(reply == null) {
                    getActivity().finish();
                }
                if (reply != null) {
                    setReply(reply);
                    // A reply that is already completed opens directly in correction mode, so its
                    // answers appear graded and locked.
                    if (getReply().getIsCompleted()) {
                        mIsCorrectionMode = true;
                    }
                } else {
                    Log.e(QViewModel.class.getName(), "reply is null");
                }
            } else {
                Log.e(QViewModel.class.getName(), "Test is null");
            }
        }
        if (getReply() != null) {
            pauseWorkerThreadIfNeeded();

            // Answers are loaded lazily: a reply without answers is refreshed deeply from the
            // database before its question is read.
            if (getReply().getAnswers() == null) {
                try {
                    ((ReplyDao) getReplyDao()).refreshDeep(getReply());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Question question = getReply().getQuestion();

            // isTestMode is false here, so this grading branch runs unless a subclass overrides
            // it; in test mode correction mode is always cleared.
            if (!isTestMode()) {
                if (mIsCorrectionMode && !getReply().getIsCompleted()) {
                    // correctWithAnswers(true) returning false leaves correction mode and stores
                    // nothing; returning true writes the graded reply back through the reply DAO.
                    if (!getReply().correctWithAnswers(true)) {
                        mIsCorrectionMode = false;
                    } else {
                        try {
                            pauseWorkerThreadIfNeeded();
                            ((ReplyDao) getReplyDao()).update(getReply());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The right or wrong sound plays from the reply's correctness in both outcomes
                    // above.
                    if (getReply().getIsCorrect()) {
                        SoundProvider.playRight();
                    } else {
                        SoundProvider.playWrong();
                    }

                    // Achievements for this test and reply are only uploaded for logged-in users,
                    // and only when the activity view model provides an uploader.
                    if (Settings.userIsLoggedIn.get()) {
                        GameUploader gameUploader = mQActivityViewModel.getGameUploader();
                        if (gameUploader != null) {
                            gameUploader.uploadQuestionAchievements(mTest, mReply, getDatabaseHelper());
                        }
                    }
                }
            } else {
                mIsCorrectionMode = false;
            }

            mCurrentQuestion = question;
            return question;
        } else {
            Log.e(QViewModel.class.getName(), "Reply is null");
            return null;
        }
    }

    public Test getTest() {
        return mTest;
    }

    public void setTest(Test test) {
        mTest = test;
    }

    public Reply getReply() {
        return mReply;
    }

    public void setReply(Reply reply) {
        mReply = reply;
    }

    public Dao<Reply, Integer> getReplyDao() throws SQLException {
        return getDatabaseHelper().getReplyDao();
    }

    /**
     * Binds the reply's answers to a new ReplyAnswerAdapter that gets this view model and the
     * reply, replacing any earlier adapter on the list.
     */
    protected void fillList(Reply reply) throws android.database.SQLException {
        List<ReplyAnswer> answers = reply.getAnswers();
        mAdapter = new ReplyAnswerAdapter(getActivity(), R.layout.replyanswer_row, answers, getReply(), this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * show correct answer when clicking on item a longer time
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean processed = false;
        try {
            // only debug mode
            if (Config.getInstance().getIsLogging()) {
                // Used only while logging is on: every answer after the header is marked selected
                // exactly when it is correct, then the wrapped adapter is told to redraw. It
                // returns true only in that case, which consumes the long press.
                int count = parent.getAdapter().getCount();
                for (int i = 1; i < count; i++) {
                    ReplyAnswer replyAnswer = ((ReplyAnswer)parent.getAdapter().getItem(i));
                    replyAnswer.setIsSelected(replyAnswer.getAnswer().getIsCorrect());
                    setIcon(view, replyAnswer, true);
                }

                ArrayAdapter replyAnswerAdapter = (ArrayAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter();
                replyAnswerAdapter.notifyDataSetChanged();
                processed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processed;
    }

    /**
     * Sets the row's switch from the answer's selection. While the reply is open it stays enabled.
     * Once completed it is disabled and coloured: selected and correct is green, selected and
     * wrong is red with text shown, and unselected but wrong gets red text, a grey thumb and a
     * green track.
     */
    public void setIcon(View view, ReplyAnswer replyAnswer, boolean forceClicedState) {
        SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch1);
        if (replyAnswer.getIsSelected()) {
            switchCompat.setChecked(true);

            if (getReply().getIsCompleted()) {
                switchCompat.setEnabled(false);
                if (replyAnswer.getIsCorrect()) {
                    switchCompat.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.background_green)));
                } else {
                    switchCompat.setShowText(true);
                    switchCompat.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.background_red)));
                    switchCompat.setTrackTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.transparent_red)));
                }
            } else {
                switchCompat.setEnabled(true);
            }
        } else {
            switchCompat.setChecked(false);
            if (getReply().getIsCompleted()) {
                switchCompat.setEnabled(false);
                if (!replyAnswer.getIsCorrect()) {
                    switchCompat.setShowText(true);
                    switchCompat.setTextColor(ContextCompat.getColor(getActivity(), R.color.background_red));
                    switchCompat.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.background_grey)));
                    switchCompat.setTrackTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.transparent_green)));
                }
            } else {
                switchCompat.setEnabled(true);
            }
        }
    }


    /**
     * A tap asks for the opposite of the answer's current selection; taps on rows without an
     * answer item are ignored.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Adapter adapter = adapterView.getAdapter();
        ReplyAnswer replyAnswer = (ReplyAnswer)adapter.getItem(position);
        if (replyAnswer != null) {
            itemChanged(view, position, adapter, !replyAnswer.getIsSelected());
        }
    }

    /**
     * Applies a requested selection state to the answer at this position. Nothing changes once the
     * reply is completed, or when the answer already has the requested state.
     */
    public void itemChanged(View view, int position, Adapter adapter, boolean isSelected) {
        Log.e("DEBUG", "ON ITEM CLICK");
        if (!getReply().getIsCompleted()) {
            ReplyAnswer replyAnswer = (ReplyAnswer)adapter.getItem(position);

            if (replyAnswer.getIsSelected() == isSelected) {
                return;
            }

            // single choice: deselect all other answers
            if (Config.getInstance().getIsSingleChoice() && !replyAnswer.getIsSelected()) {
                int count = adapter.getCount();
                for (int i = 1; i < count; i++) {
                    if (i != position) {
                        ReplyAnswer otherAnswer = ((ReplyAnswer) adapter.getItem(i));
                        otherAnswer.setIsSelected(false);
                        setIcon(view, otherAnswer, true);
                    }
                }

                try {
                    // Any failure of the cast or the redraw is ignored; the selection change below
                    // still happens.
                    ArrayAdapter replyAnswerAdapter = (ArrayAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
                    replyAnswerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            if (replyAnswer != null) {
                replyAnswer.setIsSelected(!replyAnswer.getIsSelected());
                setIcon(view, replyAnswer, true);
            }
        }
    }

    /**
     * Turns typed text into the reply's number. For "3,5", the plain parse fails and gives 0, the
     * comma-replaced parse gives 3.5, so 3.5 is used. For "12.5", both give 12.5 and nothing
     * changes. Text that neither parse accepts stores 0.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Reply reply = getReply();
        if (reply == null) return;

        try {
            Double number = 0.0;
            try {
                number = Double.parseDouble(s.toString());
            } catch (NumberFormatException nfe) {}

            Double commaNumber = 0.0;
            try {
                commaNumber = Double.parseDouble(s.toString().replace(",", "."));
            } catch (NumberFormatException nfe) {}

            // The comma reading replaces the plain one only when it is positive and either the
            // plain parse failed or gave a larger value.
            if(commaNumber > 0 && (commaNumber < number || number == 0)) {
                number = commaNumber;
            }
            reply.setNumber(number);
        } catch (Exception e) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Returns false here, so prepairQuestion grades replies on entering correction mode;
     * subclasses can override it.
     */
    protected boolean isTestMode() {
        return false;
    }

    public void onCheckClicked() {
        checkTask();
    }

    /**
     * Cancels a check that is still running before starting a new one, so repeated presses do not
     * grade or advance twice in parallel.
     */
    private void checkTask() {
        if (mCheckTask != null && mCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCheckTask.cancel(true);
        }
        mCheckTask = new CheckTask().execute();
    }

    /**
     * Runs one check step off the UI thread: it shows the action-bar spinner before the step and,
     * afterwards, hides it, refreshes the bars, redraws the page and offers an interstitial.
     */
    public class CheckTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setName("NextTaskThread");
            mQActivityViewModel.showActionbarProcessBarIndeterminate(true);
        }

        @Override
        protected Question doInBackground(Object[] params) {
            // Runs onCheckTaskBackground in the background and stores the resulting question, or
            // null after the test is completed, in mCurrentQuestion.
            mCurrentQuestion = onCheckTaskBackground();
            return mCurrentQuestion;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            mQActivityViewModel.showActionbarProcessBarIndeterminate(false);
            updateActivityStuff();
            postInvalidate();
            if (mQActivityViewModel != null) {
                mQActivityViewModel.displayInterstitial(false);
            }
        }

        @Override
        protected void onCancelled(Object o) {
            // The result variant of cancellation is forwarded so that both cancel paths share one
            // cleanup.
            onCancelled();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Posted to the UI thread so that the bars are refreshed, the page redrawn and the
            // spinner hidden even when the task is cancelled.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateActivityStuff();
                    postInvalidate();
                    QViewModel.this.getActivity().showActionbarProcessBarIndeterminate(false);
                }
            });
        }
    }

    /**
     * Flips correction mode. From answering, it grades the current reply through prepairQuestion.
     * From correction, it advances the test and prepares the next reply; after the last reply it
     * completes the test, asks the activity view model to go back, and returns null.
     */
    protected Question onCheckTaskBackground() {
        if (!mIsCorrectionMode) {
            mIsCorrectionMode = true;
            return prepairQuestion();
        } else {
            mIsCorrectionMode = false;

            if (!getTest().isLastReply()) {
                getTest().getNextReply();
                return prepairQuestion();

            } else {
                getTest().complete();
                mQActivityViewModel.onBackPressed();
                return null;
            }
        }
    }

    private void showCorrectionInfo() {
        try {
            // The correction explanation dialog appears once, the first time correction mode is
            // drawn, and never while logging is on; the flag is set before the dialog opens.
            if (!Settings.correctionInfoShowed.get() && mIsCorrectionMode && !Config.getInstance().getIsLogging()) {
                Settings.correctionInfoShowed.set(true);
                new CorrectionDialog(getActivity()).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With ads enabled, an ad is set up when the current index modulo 9 is 8, which holds for
     * indexes 8, 17, 26 and so on, so once in every nine questions.
     */
    private void showAd() {
        if (Config.getInstance().getIsAdEnabled()) {
            if (getTest().getCurrentIndex() % 9 == 8) {
                initAdvertisement();
            }
        }
    }

    /**
     * Rebuilds the footer from the question's explanation and, when configured, a link to the
     * related theory app. No footer appears when neither exists.
     */
    private void addExplanation(Question question) {
        removeFooter();
        String explanation = question.getText();

        String appId = Config.getInstance().getTheorieAppLink();
        boolean addLinkToApp = appId != null;
        // Explanations of one character or fewer count as missing.
        boolean addExplanation = explanation != null && explanation.length() > 1;
        if (addLinkToApp || addExplanation) {
            addFooter();
            TextView textView = (TextView) mFooterView.findViewById(R.id.explanation);

            // The "pilot" app type puts a localized prefix word in front of the explanation.
            if (Config.getInstance().isType("pilot")) {
                explanation = getString(R.string.siehe) + " " + explanation;
            }

            String newLine = "<br>";
            // Without an explanation the text starts empty and no line break comes before the app
            // name.
            if (!addExplanation) {
                explanation = "";
                newLine = "";
            }

            // append link to another app
            final String referenceCode = question.getReferenceCode();
            boolean showLink = false;
            final boolean isAppAvailable;
            // With the app installed, the link is only added when the question has a reference
            // code; without the app, it is always added and leads to the store prompt.
            if (addLinkToApp) {
                final String appName = getString(R.string.theorie_app_name);
                isAppAvailable = checkAppAvailable(Config.getInstance().getTheorieAppLink());

                if (isAppAvailable) {
                    if (referenceCode != null) {
                        explanation = explanation + newLine + appName;
                        showLink = true;
                    }
                } else {
                    explanation = explanation + newLine + appName;
                    showLink = true;
                }

                // turn *text* pairs into bold text
                while (explanation.contains("*")) {
                    explanation = explanation.replaceFirst("\\*", "<b>").replaceFirst("\\*", "</b>");
                }
                Spanned linkSpanned = Html.fromHtml(explanation);

                if (showLink) {
                    SpannableStringBuilder textSpannableBuilder = new SpannableStringBuilder(linkSpanned);
                    // The app name was appended last, so the clickable span covers exactly the
                    // last appName.length() characters of the text.
                    textSpannableBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            handleMoreInfoAppClick(referenceCode, isAppAvailable);
                        }
                    }, textSpannableBuilder.length() - appName.length(), textSpannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.setText(textSpannableBuilder);
                    textView.setLinksClickable(true);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    if (textView != null) {
                        textView.setText(linkSpanned);
                    }
                }
            } else {
                Config config = Config.getInstance();
                if (config.isCountry("ch") && config.isTarget("lic") && config.isType("truck")) {
                    String copyrightText = question.getCopyrightText(showHelpLanguage());
                    if (copyrightText != null && copyrightText.length() > 0) {
                        explanation += " ";
                        explanation += copyrightText;
                    }
                }

                if (textView != null) {
                    textView.setText(Html.fromHtml(explanation));
                }
            }
        }
    }

    /**
     * The first tap shows a one-time explanation dialog, whose OK button calls this method again.
     * Later taps open the installed app at the question's page, or offer the store page to install
     * it.
     */
    private void handleMoreInfoAppClick(final String finalReferenceCode, final boolean isAppAvailable) {
        if (!Settings.linkToOtherAppExplained.get()) {
            // The flag is set before the dialog appears, so the repeated call from the OK button
            // goes straight to the else branch.
            Settings.linkToOtherAppExplained.set(true);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_applink_title)
                    .setCancelable(false)
                    .setMessage(R.string.dialog_applink_desc)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handleMoreInfoAppClick(finalReferenceCode, isAppAvailable);
                        }
                    })
                    .create()
                    .show();
        } else {
            String share = "utm_source";
            // The referrer source is the app name in lower case with spaces removed, for example
            // "My App" becomes "myapp"; it is sent URL-encoded as utm_source=myapp.
            String source = getString(R.string.app_name).toLowerCase().replace(" ", "");
            String appPackage = Config.getInstance().getTheorieAppLink();
            String uri = "https://play.google.com/store/apps/details?id="+ appPackage + "&referrer=" + share + "%3D" + source;
            final String finalAppLink = uri;

            if (isAppAvailable) {
                // The web id is the reference code after its first dot, in lower case: "B.12A"
                // gives "12a"; a code with no dot is used whole.
                String webId = finalReferenceCode.substring(finalReferenceCode.indexOf(".") + 1).toLowerCase();
                String appUrl = Config.getInstance().getTheorieAppLinkAppIndexingUrl();
                String address = appUrl + webId;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setPackage(appPackage);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_applink_title)
                    .setMessage(R.string.dialog_applink_install)
                    .setIcon(R.drawable.ic_notification_google_play_store)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent browseIntent = null;
                            try {
                                browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAppLink));
                                getActivity().startActivity(browseIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            }
        }
    }

    /**
     * An app counts as installed when the package manager returns a launch intent for it; any
     * exception is treated as not installed.
     */
    private boolean checkAppAvailable(String packageName) {
        try {
            PackageManager pm = mActivity.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Keeps at most one footer: an existing one is removed before a fresh one is inflated and
     * added as non-selectable.
     */
    private void addFooter() {
        if (mListView != null) {
            removeFooter();
            mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.questionfooter, null, false);
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    /**
     * Drops the current footer, if any, and forgets it so that addFooter and later calls start
     * clean.
     */
    private void removeFooter() {
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    /**
     * Shows or hides the result badge. Any running fade is cancelled first, and nothing else
     * happens before the view is built. Each time it is shown, the result is also pushed to the
     * statistics.
     */
    private void updateResultIndication(boolean show, boolean addRight, int countSequence) {
        if (mResultAnimation != null) {
            mResultAnimation.cancel();
            mResultAnimation = null;
        }

        if(mResultLayout == null) {
            return;
        }

        if (show) {
            // The badge shows the absolute sequence count: -3 gives "3x". A correct answer is dark
            // green for counts above 1 and green otherwise; a wrong one is red above 1 and orange
            // otherwise.
            int count = Math.abs(countSequence);
            String countText = String.valueOf(count) + "x";
            mResultCount.setText(countText);

            int colorId;
            if (addRight) {
                colorId = count > 1 ? R.color.background_green_dark : R.color.background_green;
            } else {
                colorId = count > 1 ? R.color.background_red : R.color.background_orange;
            }
            mResultCount.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));

            mResultWrong.setVisibility(View.GONE);
            mResultTrue.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
            if (addRight) {
                mResultTrue.setVisibility(View.VISIBLE);
                if (mHasImage) {
                    mResultAnimation = AnimationFactory.fadeIn(mResultLayout);
                }
            } else {
                mResultWrong.setVisibility(View.VISIBLE);
                if (mHasImage) {
                    mResultAnimation = AnimationFactory.fadeIn(mResultLayout);
                }
            }


            if (mCurrentQuestion != null && mApplication != null) {
                mApplication.getStatisticUtil().pushQuestion(mCurrentQuestion.getCode(), addRight);
            }
        } else {
            mResultWrong.setVisibility(View.GONE);
            mResultTrue.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the favourite flag as 1 or 0 on the current question and persists it. The activity's
     * favourite state is updated even when no question is loaded.
     */
    public void onFavourite(boolean value) {
        if (mCurrentQuestion != null) {
            mCurrentQuestion.setFavourite(value ? 1 : 0);
            try {
                getDatabaseHelper().getQuestionDao().update(mCurrentQuestion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mQActivity.setFavourite(value);
    }

    public Question getCurrentQuestion() {
        return mCurrentQuestion;
    }

    /**
     * Leaving the page clears the selected flag and turns off scrollbar fading for its list.
     */
    public void onPageNotSelected() {
        mPageIsSelected = false;

        if(mListView != null) {
            mListView.setScrollbarFadingEnabled(false);
        }
    }

    /**
     * Makes this page the test's current index. Bars are refreshed when the question is loaded;
     * otherwise the page is marked selected so that the draw after loading refreshes them.
     */
    public void onPageSelected() {
        if (getTest() != null) {
            getTest().setCurrentIndex(mQuestionIndex);

            if (mCurrentQuestion != null) {
                updateActivityStuff();
            } else {
                mPageIsSelected = true;
            }
            // redraw the question if the help language setting changed
            if (mCurrentQuestion != null && mLastShowLanguageSetup != showHelpLanguage()) {
                log("force update because of changed language setting");
                showQuestionInMainThread(mCurrentQuestion);
            }
        } else {
            log("##### SHOULD NOT HAPPEN, TEST IS NOT SET");
        }
    }

    /**
     * Runs the normal selection, then always marks the page selected. When the question is still
     * loading, the activity shows its loading title. Scrollbar fading is turned on for the visible
     * page.
     */
    public void onPageSelectedLate() {
        onPageSelected();

        mPageIsSelected = true;
        if (mCurrentQuestion == null) {
            log("QViewModel onPageSelected " + mQuestionIndex + " QUEsTION IS STILL NOT LOADED");
            mQActivityViewModel.setLoadingTitle();
        } else {
            // question already loaded
            updateActivityStuff();
        }

        if(mListView != null) {
            mListView.setScrollbarFadingEnabled(true);
        }
    }

    /**
     * Refreshes the activity bars only when the view model, question and test all exist. Back is
     * enabled unless this is the first reply, and the check and answer states follow correction
     * mode.
     */
    protected void updateActivityStuff() {
        if (mQActivityViewModel != null && mCurrentQuestion != null && getTest() != null) {
            mQActivityViewModel.updateActionBarIcons(true, mCurrentQuestion.getFavourite() == 1);
            mQActivityViewModel.updateBottomActionBar(!getTest().isFirstReply(), mIsCorrectionMode, !mIsCorrectionMode);
            mQActivityViewModel.updateActionBarTitles(mCurrentQuestion);
        }
    }

    /**
     * Sets the reply index this page loads; it needs to be set before content is prepared.
     */
    public void setTestIndex(int index) {
        mQuestionIndex = index;
    }

    public int getQuestionIndex() {
        return mQuestionIndex;
    }

    public boolean isPageSelected() {
        return mPageIsSelected;
    }

    protected void onInvalidate() {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
