/*
 * Shows the language rows in a RecyclerView and passes row clicks to a listener supplied by the
 * owner. The adapter keeps its own list but holds the same item objects the caller passed.
 * Selection changes made on those items elsewhere therefore appear once updateData triggers a
 * rebind. Each holder keeps its item in setData and reports that item when its row is tapped.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageListViewHolder> {

    private final LanguageInteractionListener interactionListener;
    private final List<LanguageAdapterItem> data = new ArrayList<>();

    public LanguageListAdapter(LanguageInteractionListener languageInteractionListener) {
        interactionListener = languageInteractionListener;
    }

    interface LanguageInteractionListener {

        void onLanguageClicked(LanguageAdapterItem item);

    }

    /**
     * Replaces all rows; an empty list leaves the view with no rows.
     */
    void setData(List<LanguageAdapterItem> languages) {
        data.clear();
        data.addAll(languages);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row without changing the list, for use after items were changed in place.
     */
    void updateData() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LanguageListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself; every holder
        // shares the adapter's listener.
        return new LanguageListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language, parent, false), interactionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageListViewHolder holder, int position) {
        holder.setData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static final class LanguageListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.out_language)
        protected TextView languageOut;

        private final LanguageInteractionListener interactionListener;
        private LanguageAdapterItem language;

        LanguageListViewHolder(@NonNull View itemView, LanguageInteractionListener interactionListener) {
            super(itemView);
            this.interactionListener = interactionListener;
            ButterKnife.bind(this, itemView);
        }

        void setData(LanguageAdapterItem language) {
            this.language = language;
            languageOut.setText(language.languageName());
            // The check mark shows only for the selected item; passing 0 clears it, which matters
            // because holders are reused for other rows.
            languageOut.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.language.selected() ? R.drawable.drawable_check_orange : 0, 0);
        }

        @OnClick(R.id.container_language)
        void onClickedLanguage() {
            interactionListener.onLanguageClicked(language);
        }

    }
}
