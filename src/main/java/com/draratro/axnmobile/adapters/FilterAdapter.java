/*
 * Shows a list of filters, each row with a checkmark image visible only when that filter is
 * checked and its name set in the font service's book typeface. Every getView call inflates a new
 * row from the layout passed to the constructor and finds the title by the given text view id. The
 * design passed in is stored but not read by this code.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.services.FontService;

import java.util.List;

import timber.log.Timber;

public class FilterAdapter extends ArrayAdapter<BaseFilter> {

    private Context context;
    private LayoutInflater inflater;

    private int resource;
    private int textViewResource;

    private List<BaseFilter> items;

    private BasicDesign design;

    public FilterAdapter(final Context context, int resId, final int textViewResId, List<BaseFilter> objects, BasicDesign design) {
        super(context, resId, textViewResId, objects);

        this.context = context;
        resource = resId;
        textViewResource = textViewResId;

        items = objects;

        this.design = design;

        inflater = LayoutInflater.from(context);
    }

    public List<BaseFilter> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Timber.d("getView for " + position);

        BaseFilter baseFilter = getItem(position);

        // Rows are inflated fresh on each call and convertView is ignored, so nothing carries over
        // from a previous item.
        View v = inflater.inflate(resource, parent, false);

        // With the row itself neither focusable nor clickable, taps go to the list's item handling
        // instead of being consumed by the row.
        v.setFocusable(false);
        v.setClickable(false);

        ((ImageView) v.findViewById(R.id.fake_checkbox)).setVisibility(baseFilter.isChecked() ? View.VISIBLE : View.INVISIBLE);

        TextView title = (TextView) v.findViewById(textViewResource);
        title.setTypeface(FontService.getInstace(context).getGothamBook());
        title.setText(baseFilter.getName());

        return v;
    }
}
