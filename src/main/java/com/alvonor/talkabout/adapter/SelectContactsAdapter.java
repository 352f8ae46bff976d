/*
 * Shows contacts by name in a list and filters them by a case-insensitive substring of the name.
 * Two references are kept: the original list, which filtering reads, and the displayed list, which
 * getCount, getItem and getView read. setMembers points both at the same list and resets the
 * selection index to -1. A filter pass replaces only the displayed list, so clearing the query
 * brings back every contact. Every row gets the same fixed head icon with the box and select
 * images hidden.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<ContactInfo> mOriginalContactInfoList;
    private List<ContactInfo> mDisplayedContactInfoList;
    /**
     * Selection index. Within this class only setMembers writes it, always to -1.
     */
    private int item;


    public SelectContactsAdapter(Context context, List<ContactInfo> contactInfoList) {
        this.mContext = context;
        setMembers(contactInfoList);
    }

    public void setMembers(List<ContactInfo> members) {
        this.mDisplayedContactInfoList = members;
        // Both fields refer to one list object with no copy; filtering later swaps only the
        // displayed reference.
        this.mOriginalContactInfoList = mDisplayedContactInfoList;
        item = -1;
    }

    public int getSelectItem() {
        return item;
    }

    @Override
    public int getCount() {
        return mDisplayedContactInfoList == null ? 0 : mDisplayedContactInfoList.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        // The position refers to the displayed list, which may be filtered, not to the original.
        return mDisplayedContactInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            hold = new ViewHold();
            LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.select_members_activity_item, null);
            hold.imageHead = (ImageView) convertView.findViewById(R.id.iv_head);
            hold.imageBolder = (ImageView) convertView.findViewById(R.id.iv_box);
            hold.imageSelect = (ImageView) convertView.findViewById(R.id.iv_right);
            hold.conactName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        String name = mDisplayedContactInfoList.get(position).getName();

        // An empty or null name sets blank text so a recycled row does not keep the previous
        // contact's name.
        if (!TextUtils.isEmpty(name)) {
            hold.conactName.setText(name);
        } else {
            hold.conactName.setText("");
        }

        // All row images are reset on every bind, so no per-contact avatar or selection mark is
        // shown.
        hold.imageHead.setImageResource(R.mipmap.list_item_member);
        hold.imageSelect.setImageResource(R.mipmap.radio_button_off);
        hold.imageBolder.setVisibility(View.GONE);
        hold.imageSelect.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread, where the displayed list is swapped and the rows redrawn.
                mDisplayedContactInfoList = (List<ContactInfo>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<ContactInfo> filteredArrayNames = new ArrayList<>();

                // With no source list the filter works on an empty list and returns zero results.
                if (mOriginalContactInfoList == null) {
                    mOriginalContactInfoList = new ArrayList<ContactInfo>();
                }

                // An empty query returns the original list object itself, restoring every contact.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalContactInfoList.size();
                    results.values = mOriginalContactInfoList;
                } else {
                    // The query is lowercased once and each name is lowercased before matching, so
                    // "an" matches both "Anna" and "Dan".
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalContactInfoList.size(); i++) {
                        ContactInfo member = mOriginalContactInfoList.get(i);
                        String name = member.getName();

                        if (name.toLowerCase().contains(constraint.toString())) {
                            filteredArrayNames.add(member);
                        }
                    }

                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;

                }
                return results;
            }
        };
        return filter;

    }

    class ViewHold {
        ImageView imageHead;
        ImageView imageBolder;
        ImageView imageSelect;
        TextView conactName;
    }
}
