/*
 * Builds one list row per answer of a question reply, picking a numeric-entry row, an image row or
 * a plain text row for each item. getView chooses the row kind from the item, fills its label, and
 * passes text edits, keyboard submit actions and switch toggles to the shared view model, which
 * runs the check and sets the icons. Once the reply is completed, the labels are rewritten to show
 * the entered value or each answer's true/false marking. setEnabled switches row clicks for the
 * whole list on or off.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.viewmodel.QViewModel;

import com.nastylion.itheorie.R;

import java.util.List;

public class ReplyAnswerAdapter extends ArrayAdapter<ReplyAnswer> {

	private final Application mApplication;
    private final QViewModel mViewModel;
    /**
     * The same list handed to the ArrayAdapter superclass; getView reads each row's item from it
     * by position.
     */
    private List<ReplyAnswer> items;
	/**
	 * While false, areAllItemsEnabled and isEnabled(position) report every row as disabled,
	 * whatever the superclass would say.
	 */
	private boolean enabled = true;
    private final Reply mReply;
    private final LayoutInflater mLayoutInflater;

	public ReplyAnswerAdapter(Context context, int textViewResourceId,
                              final List<ReplyAnswer> aItems, Reply reply, QViewModel viewModel) {
		super(context, textViewResourceId, aItems);
		items = aItems;
        // The cast expects the application context to be the app's Application subclass, which
        // supplies the shared Picasso instance used for answer images.
        mApplication = (Application) context.getApplicationContext();
        mReply = reply;
        mLayoutInflater = LayoutInflater.from(getContext());
        mViewModel = viewModel;
    }

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ReplyAnswer item = items.get(position);
		// A numeric row needs a positive answer number and a reply with exactly one answer: an
		// answer with number 12.5 in a one-answer reply gives a numeric row, while the same answer
		// in a two-answer reply gives an image or text row.
		boolean isNumber = (item != null
				&& item.getAnswer() != null && item.getAnswer().getNumber() > 0
				&& item.getReply() != null
				&& item.getReply().getAnswers() != null
				&& item.getReply().getAnswers().size() == 1);

		// Chooses the image layout for non-numeric rows and, further down, triggers loading of the
		// answer image.
		boolean hasImageAnswer = getReply().getQuestion().hasImageAnswers(getContext(), item.getAnswer());
		Log.e("REPLY", "has answert images: " + hasImageAnswer);

		// Layouts and the editor listener and text watcher are set up only on fresh inflation; a
		// recycled convertView keeps the layout and listeners it already has.
		if (v == null) {
			if (isNumber) {
				v = mLayoutInflater.inflate(R.layout.replyanswernumber_row,
						null);
				EditText text = v.findViewById(com.nastylion.itheorie.R.id.text);
				// The phone input class brings up a digit keypad, and the DONE action gives it a
				// done key that the listener below handles.
				text.setInputType(InputType.TYPE_CLASS_PHONE);
                text.setImeOptions(EditorInfo.IME_ACTION_DONE);
				text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Done, search or an Enter key-down all count as submitting: focus is
						// cleared, the keyboard hidden, and the view model's check run; returning
						// true consumes the event.
						if (actionId == EditorInfo.IME_ACTION_SEARCH ||
								actionId == EditorInfo.IME_ACTION_DONE ||
								event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						{
                            v.clearFocus();
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            if (mViewModel != null)
                                mViewModel.onCheckClicked();
							return true;
						}
						return false;
					}
				});
				if (text != null && item.getReply() != null) {
					double number = item.getReply().getNumber();
					// A stored value of 0 leaves the field empty instead of showing 0.0; any other
					// value is shown with one decimal, e.g. 7 as "7.0" in the default locale.
					if (item != null && number != 0)
						text.setText(String.format("%.1f", item.getReply().getNumber()));
					text.setFocusable(true);
					// The view model itself is the TextWatcher and receives every edit of the
					// field.
					text.addTextChangedListener(mViewModel);
				}
			} else if (hasImageAnswer)
			{
				v = mLayoutInflater.inflate(R.layout.replyanswerimage_row, null);
			} else {
				v = mLayoutInflater.inflate(R.layout.replyanswer_row, null);
			}
		}

		if (v != null) {
            // Only some row layouts contain this switch; setting the listener on each bind
            // replaces the previous one, so a recycled view always reports its current position.
            SwitchCompat switchCompat = v.findViewById(R.id.switch1);
            if (switchCompat != null)
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Log.d("DEBUG", " onCheckedChanged " + isChecked);
                        mViewModel.itemChanged(switchCompat, position, ReplyAnswerAdapter.this, switchCompat.isChecked());
                    }
                });
        }

		if (item != null) {
			String legend = "";
			String unit = "";

            // For a unit such as "km" the legend becomes the prompt plus " (km)" and unit becomes
            // " km", ready to be appended after the value once the reply is completed.
            if (isNumber) {
                legend = getContext().getString(R.string.question_value_prompt);
                unit = item.getAnswer().getUnit();

                if (unit.length() != 0) {
                    legend += " (" + unit + ")";
                }
                unit = " " + unit;
            } else {
                // Text rows use the answer name, switched to the help-language name when the view
                // model asks for it.
                legend = item.getAnswer().getName();
                if (mViewModel.showHelpLanguage()) {
                    legend = item.getAnswer().getName(Settings.helpLanguage.get());
                }
                // For the "tr" country, names starting with "img20" are blanked so the row shows
                // no text label.
                if (Config.getInstance().isCountry("tr") && legend.startsWith("img20")) {
                    legend = "";
                    unit = "";
                }
            }
			
			TextView label = v.findViewById(R.id.label);

			// On a completed numeric row the field is hidden and disabled and the legend shows the
			// value: entered 4.0, true value 5.0, unit " m" gives the wrong-entry text, then ":
			// 4.0 m (=", the true label, ": 5.0)".
			if (getReply().getIsCompleted()) {

				if (isNumber) {
					// Show the values
					EditText text = v.findViewById(com.nastylion.itheorie.R.id.text);
					text.setVisibility(View.INVISIBLE);
					text.setFocusable(false);
					text.setEnabled(false);

					legend = getContext().getString(item.getIsCorrect() ? R.string.question_value_entered_correct : R.string.question_value_entered_wrong);
					legend += ": " + String.format("%.1f", item.getReply().getNumber()) + unit;

					if (!item.getIsCorrect())
						legend += " (=" + getContext().getString(R.string.question_truelabel) + ": " + String.format("%.1f", item
								.getAnswer().getNumber()) + ")";
				} else if (!Config.getInstance().isCountry("it")) {
                    // Outside the "it" country each text answer is marked true or false in
                    // parentheses; for "se" and "dk" the answer code is put before the "=".
                    String code = "";
                    if (Config.getInstance().isCountry("se") || Config.getInstance().isCountry("dk"))
                        code = item.getAnswer().getCode() + " ";

                    if (item.getAnswer().getIsCorrect()) {
                        legend += " (" + code + "=" + getContext().getString(R.string.question_truelabel) + ")";
                    } else {
                        legend += " (" + code + "=" + getContext().getString(R.string.question_falselabel) + ")";
                    }
                }
			}

			if (label != null) {
				label.setText(legend);
			}

			if (hasImageAnswer) {
				ImageView imageView = (ImageView) v.findViewById(com.nastylion.itheorie.R.id.image);

				// The answer is given the question before its image name is read, and the image is
				// then loaded from the asset image folder without a fade.
				item.getAnswer().setQuestion(getReply().getQuestion());
				String imgname = item.getAnswer().getImageName();
                mApplication.getPicasso().
                        load("file:///android_asset/" + Config.getInstance().getImageFolder() + imgname).
                        noFade().
                        into(imageView);
				imageView.setVisibility(View.VISIBLE);
            }

			// Only non-numeric rows get their state icon from the view model.
			if (!isNumber) {
                mViewModel.setIcon(v, item, false);
            }
		}

		return v;
	}

    private Reply getReply() {
        return mReply;
    }

    public boolean areAllItemsEnabled() {
		if (enabled) {
			return super.areAllItemsEnabled();
		} else {
			return false;
		}
	}

	public boolean isEnabled(int position) {
		if (enabled) {
			return super.isEnabled(position);
		} else {
			return false;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
