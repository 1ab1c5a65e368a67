/*
 * Binds a flat list of FAQ entries to two row kinds. Each entry's viewType() ordinal serves as the
 * RecyclerView view type, onCreateViewHolder turns it back into a layout, and onBindViewHolder
 * picks the data cast from the holder's class. Which questions are open lives in the adapter-wide
 * expanded set: ItemHolder.bind reads it and ItemHolder.toggle changes it.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.FaqPage;
import com.draratro.axnmobile.services.FontService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the parsed FAQ entries: section titles, and questions whose answer opens and closes on a
 * tap. Opening an answer asks the listener to scroll to that row.
 */
public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row layout of each entry; the ordinal is the RecyclerView view type.
     */
    public enum ViewType {
        SECTION_HEADER, ITEM
    }

    public interface FaqListener {
        void scrollTo(int position);
    }

    private List<FaqPage.Data> data;
    private FaqListener listener;

    /**
     * Open questions are kept here rather than on the rows, so a recycled row shows the state of
     * the entry it is bound to.
     */
    private Set<FaqPage.Item> expanded = new HashSet<>();

    public FaqAdapter(List<FaqPage.Data> data) {
        this.data = data;
    }

    public void setListener(FaqListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The cast in onBindViewHolder relies on this: an entry whose viewType() is SECTION_HEADER
        // must be a FaqPage.SectionHeader, and every ITEM entry must be a FaqPage.Item.
        return data.get(position).viewType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Reverses getItemViewType: ordinal 0 gives a section header row and ordinal 1 an item
        // row.
        if (ViewType.values()[viewType] == ViewType.SECTION_HEADER) {
            return new SectionHolder(inflater.inflate(R.layout.faq_section_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.faq_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).bind((FaqPage.SectionHeader) data.get(position));
        } else {
            ((ItemHolder) holder).bind((FaqPage.Item) data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;

        SectionHolder(View itemView) {
            super(itemView);
            // The header layout's root view is the TextView itself, so no lookup is needed.
            title = (TextView) itemView;
            title.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBold());
        }

        void bind(FaqPage.SectionHeader header) {
            title.setText(header.title);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        FaqPage.Item item;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.faq_title);
            desc = (TextView) itemView.findViewById(R.id.faq_desc);
            title.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBold());
            desc.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
            // Set once per holder; toggle acts on whatever item the latest bind stored, so a
            // recycled row toggles the entry it currently shows.
            itemView.setOnClickListener(v -> toggle());
        }

        void bind(FaqPage.Item item) {
            this.item = item;
            title.setText(item.title);
            desc.setText(item.desc);
            // Both branches are needed because a recycled row may still show the previous entry's
            // answer.
            desc.setVisibility(expanded.contains(item) ? View.VISIBLE : View.GONE);
        }

        private void toggle() {
            // remove returns true only if the item was open, so one call both tests and closes it.
            if (expanded.remove(item)) {
                desc.setVisibility(View.GONE);
                return;
            }
            expanded.add(item);
            desc.setVisibility(View.VISIBLE);
            // Brings the opened answer into view.
            if (listener != null) {
                // The position is read at tap time, not kept from bind, since the same holder
                // serves different positions over time.
                listener.scrollTo(getAdapterPosition());
            }
        }
    }
}
