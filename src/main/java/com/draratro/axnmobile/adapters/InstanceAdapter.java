/*
 * Lists countries with a checkmark on the selected one. A tap or a matching country code sets the
 * selection, tells the listener, and redraws the whole list. The last code passed in is kept and
 * reapplied by `setData`, so a code given before the data arrives still selects its country once
 * it loads.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a selectable list of countries.
 */
public class InstanceAdapter extends RecyclerView.Adapter<InstanceAdapter.ViewHolder> {

    /**
     * Owned copy of the data; `setData` copies entries into this list instead of keeping the
     * caller's list.
     */
    private List<Country> data = new ArrayList<>();

    private final SelectedListener<Country> listener;
    private Country selectedItem;
    /**
     * Last non-empty code passed in, upper-cased; `setData` reapplies it.
     */
    private String countryCode;

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the `Country` that `bind` attached to the row.
            selectedItem = (Country) v.getTag();
            listener.itemSelected(selectedItem);
            // Full refresh so the old row loses its checkmark and the new one shows it.
            notifyDataSetChanged();
        }
    };

    /**
     * Constructor.
     * @param listener listener to notify when an item is selected.
     */
    public InstanceAdapter(@NonNull SelectedListener<Country> listener) {
        this.listener = listener;
    }

    /**
     * Sets the data to this list of items.
     * @param data the new data for this list.
     */
    public void setData(List<Country> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
        // Reselects by the stored code, which may also replace a tapped selection when the new
        // data holds that code.
        setCountryCode(countryCode);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instance_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Marks the item with the countryCode as checked.
     * If not found the current selection is kept.
     * @param countryCode the country code to check. Eg. 'SE'
     */
    public void setCountryCode(String countryCode) {
        // Null or empty codes change nothing, not even the stored code.
        if (TextUtils.isEmpty(countryCode)) return;
        this.countryCode = countryCode.toUpperCase();
        for (Country country : data) {
            // Case-insensitive match, so "se" selects a country whose abbreviation is "SE". The
            // listener is told even if the country was already selected.
            if (this.countryCode.equals(country.abbr.toUpperCase())) {
                selectedItem = country;
                listener.itemSelected(selectedItem);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.checked)
        View checked;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(onClick);
        }

        protected void bind(int position) {
            Country country = data.get(position);
            itemView.setTag(country);
            name.setText(country.getNameText());
            // Compares by id, so a selection kept from an older data set still checks the row with
            // the same id.
            if (selectedItem != null && country.id == selectedItem.id) {
                checked.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the checkmark's space, so names stay aligned.
                checked.setVisibility(View.INVISIBLE);
            }
        }
    }
}
