/*
 * Provides the test variant of the question view model. The constructor records an analytics
 * event: "Test Create" when the bundle id is 0, and "Test Open" otherwise. When logging is
 * enabled, a long press selects the correct answers in the visible list and in every reply of the
 * test. Correction mode follows whether the current reply is completed.
 */
package ch.swift.engine.viewmodel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import ch.swift.engine.activity.QActivity;
import ch.swift.engine.fragments.QPagerFragment;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;

import java.util.List;

public class QTestViewModel extends QViewModel {

	public QTestViewModel(QActivity activity, Bundle bundle, QActivityViewModel qActivityViewModel, QPagerFragment fragment) {
		super(activity, bundle, qActivityViewModel, fragment);
		if (bundle.getInt("id") == 0)
			AnalyticsWrapper.track("Test Create");
		else
			AnalyticsWrapper.track("Test Open");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = false;
		try {
			if (Config.getInstance().getIsLogging()) {
				int count = parent.getAdapter().getCount();
				// Starts at index 1, skipping the first item of the header-wrapped adapter.
				for (int i = 1; i < count; i++) {
					ReplyAnswer replyAnswer = (ReplyAnswer) parent.getAdapter().getItem(i);
					replyAnswer.setIsSelected(replyAnswer.getAnswer().getIsCorrect());
					setIcon(view, replyAnswer, true);
				}
				((ArrayAdapter<ReplyAnswer>) ((HeaderViewListAdapter) parent.getAdapter())
						.getWrappedAdapter()).notifyDataSetChanged();
				result = true;
				// Saves the current question, because the loop below moves the test's index
				// through every reply. The saved index is restored afterward, so the screen stays
				// on the same question.
				Integer startIndex = getTest().getCurrentIndex();
				for (int index = 0; index < getTest().getLength(); ++index) {
					getTest().setCurrentIndex(index);
					List<ReplyAnswer> answers = getTest().getCurrentReply().getAnswers();
					for (int i = 0; i < answers.size(); i++) {
						ReplyAnswer answer = answers.get(i);
						answer.setIsSelected(answer.getAnswer().getIsCorrect());
					}
				}

				getTest().setCurrentIndex(startIndex);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void updateActivityStuff() {
		// Must be set before `super.updateActivityStuff()`, which runs with this mode. The bottom
		// bar's back action is enabled except on the first reply.
		mIsCorrectionMode = getReply().getIsCompleted();
		super.updateActivityStuff();
		mQActivityViewModel.updateBottomActionBar(!getTest().isFirstReply(), true, false);
	}

	@Override
	protected boolean isTestMode() {
		return true;
	}

}
