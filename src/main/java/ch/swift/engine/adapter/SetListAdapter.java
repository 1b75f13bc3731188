/*
 * RecyclerView adapter that shows groups of sets, each as a card with buy and login buttons and a
 * radio group listing its sets. The selected set code lives in default shared preferences under
 * "set": binding reads it to check the matching radio, and checking a radio writes it back and
 * tells the listener. Every holder's radio group is recorded when the holder is created, so a
 * check in one group clears all the others and only one set is selected across the list.
 * setBuyEnabled and update both rebind every row.
 */
package ch.swift.engine.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.Set;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.viewmodel.SetListViewModel;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SetListAdapter extends RecyclerView.Adapter<SetListAdapter.ViewHolder> implements RadioGroup.OnCheckedChangeListener {

    private List<SetListViewModel.Group> mValues;
    /**
     * Holds the radio group of every holder created, which follows the number of holders rather
     * than the number of groups.
     */
    private final List<RadioGroup> radioGroups = new ArrayList<>();
    private final SetListAdapterListener listener;
    /**
     * Starts false, so buy buttons are disabled until setBuyEnabled(true) is called.
     */
    private boolean buyEnabled;

    public interface SetListAdapterListener {
        void onBuyClicked(SetListViewModel.Group group);

        void onSetChanged(ch.swift.engine.model.Set set);

        void onLoginClicked();

        void onCloseClicked();
    }

    public SetListAdapter(List<SetListViewModel.Group> items, SetListAdapterListener listener) {
        mValues = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_set_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String defaultSet = Config.getInstance().getDefaultSet();
        // Falls back to the config's default set when no selection has been stored yet.
        final String selectedSet = PreferenceManager.getDefaultSharedPreferences(holder.view.getContext()).getString("set", defaultSet);

        holder.mItem = mValues.get(position);

        holder.group_title.setText(holder.mItem.name);
        holder.btnBuy.setEnabled(buyEnabled);

        holder.arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCloseClicked();
            }
        });

        // A group counts as licensed when its licence container is both licensed and valid, or
        // when its name equals the first import type and the legacy licence flag is set.
        final boolean licensed = (holder.mItem.licenseContainer != null && holder.mItem.licenseContainer.isLicensed() && holder.mItem.licenseContainer.isValid()) || ObjectsCompat.equals(holder.mItem.name, Config.getInstance().getImportTypes()[0]) && Settings.isLicencedLEGACY();

        // Buy enabled by config & not licenced? show it
        if (!Config.getInstance().isInAppBillingEnabled() || licensed) {
            holder.btnBuy.setVisibility(View.GONE);
        }

        // Stays -1 when no set in the group matches the stored selection, leaving every radio of
        // the group unchecked.
        int pos = -1;
        // INVISIBLE hides the login button but keeps its space; this happens with Google-only
        // billing, for a licensed group, or when licence codes are off.
        if (Config.getInstance().isUseOnlyGoogleInAppBilling() || licensed || !Config.getInstance().isUseLicenceCodes())
            holder.btnLogin.setVisibility(View.INVISIBLE);

        holder.active.setVisibility(licensed ? View.VISIBLE : View.GONE);

        // Radios are cleared before being added again so a recycled holder does not stack the
        // previous group's rows.
        holder.radioGroup.removeAllViews();

        for (int i = 0; i < holder.mItem.sets.size(); i++) {
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            final Set set = holder.mItem.sets.get(i);

            if (ObjectsCompat.equals(set.getCode(), selectedSet))
                pos = i;

            final int setIndex = i;

            View view = LayoutInflater.from(holder.view.getContext())
                    .inflate(R.layout.ui_set_radio_item, holder.radioGroup, false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The set's index is used as the checked id; onCheckedChanged indexes the
                    // group's sets with that id, so the two must stay aligned.
                    holder.radioGroup.check(setIndex);
                }
            });

            TextView setTitle = view.findViewById(R.id.set_title);
            TextView setQuestions = view.findViewById(R.id.set_questions);

            setTitle.setText(set.getName());
            setQuestions.setText(String.format(holder.view.getContext().getString(R.string.set_questions), holder.mItem.getQuestionCount(set.getCode())));

            if (pos == i) {
                RadioButton radioButton = view.findViewById(R.id.radioButton);

                radioButton.setChecked(true);
            }

            Application application =  (Application) holder.view.getContext().getApplicationContext();
            ImageView imageView = view.findViewById(R.id.set_image);

            // The photo asset name comes from the lowercased set code, e.g. code "B" loads
            // set/set_photo_b.webp.
            application.getPicasso()
                    .load("file:///android_asset/set/set_photo_" + set.getCode().toLowerCase(Locale.ROOT) + ".webp")
                    .into(imageView);

            holder.radioGroup.addView(view, params);
        }

        holder.radioGroup.postInvalidate();

        // The adapter is attached as the group's listener only after the rows and their initial
        // check are in place.
        holder.radioGroup.setOnCheckedChangeListener(this);

        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onBuyClicked(holder.mItem);
            }
        });

        holder.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onLoginClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues == null ? 0 : mValues.size();
    }

    /**
     * An inner class so that each new holder can add its radio group to the adapter's shared list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView group_title;
        public final Button btnBuy;
        public final Button btnLogin;
        public final RadioGroup radioGroup;
        public final TextView active;
        public final View view;
        private final View arrowLeft;
        public SetListViewModel.Group mItem;

        public ViewHolder(View view) {
            super(view);

            this.view = view;
            group_title = view.findViewById(R.id.group_title);
            btnBuy = view.findViewById(R.id.btnBuy);
            btnLogin  = view.findViewById(R.id.btnLogin);
            radioGroup = view.findViewById(R.id.radioGroup);
            active = view.findViewById(R.id.active);
            arrowLeft = view.findViewById(R.id.arrowLeft);

            radioGroups.add(radioGroup);
            // The tag lets onCheckedChanged find the holder, and so the group and its sets, from
            // the radio group alone.
            radioGroup.setTag(this);
         }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // RadioGroup reports -1 when its check is cleared, which happens below when other groups
        // are cleared, so those callbacks return without saving anything.
        if (checkedId == -1)
            return;

        ViewHolder holder = (ViewHolder) radioGroup.getTag();

        if (holder == null)
            return;

        // Clearing every other group keeps a single selected set across all groups.
        for (int i = 0; i < radioGroups.size(); i++) {
            if (radioGroups.get(i) != holder.radioGroup)
                radioGroups.get(i).clearCheck();
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(holder.view.getContext());
        ch.swift.engine.model.Set set = holder.mItem.sets.get(checkedId);
        settings.edit().putString("set", set.getCode()).apply();

        Log.e("SET", "onCheckedChanged: " + checkedId + " set: " + set);

        if (listener != null)
            listener.onSetChanged(set);
    }

    public void setBuyEnabled(boolean enabled) {
        buyEnabled = enabled;
        // A full rebind is needed because buyEnabled is applied to each button during binding.
        notifyDataSetChanged();
    }

    public boolean isBuyEnabled() {
        return buyEnabled;
    }

    public void update(List<SetListViewModel.Group> groups) {
        mValues = groups;
        notifyDataSetChanged();
    }
}
