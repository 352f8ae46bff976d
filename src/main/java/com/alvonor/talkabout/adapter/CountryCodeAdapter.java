/*
 * Builds the list of telephone country codes for every region that libphonenumber supports, naming
 * each region in the device's current language and sorting the list by that name. The list is
 * built once in the constructor. getView shows each entry's name and its "+"-prefixed code, and
 * getItem lets a caller read both back from the chosen row.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.alvonor.talkabout.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CountryCodeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Filled and sorted once in the constructor, and never changed after that.
     */
    private List<CountryCodeItem> mCountryCodeList;

    public CountryCodeAdapter(Context context) {
        this.mContext = context;

        // Supported regions come as two-letter region codes; the set is copied to an array only to
        // iterate over it.
        Set<String> set = PhoneNumberUtil.getInstance().getSupportedRegions();
        String[] array = set.toArray(new String[set.size()]);

        mCountryCodeList = new ArrayList<>();
        for (String country : array) {
            // The "en" language part does not affect the name, because getDisplayCountry is asked
            // for the default locale's wording.
            Locale locale = new Locale("en", country);
            // The region's dialling code is prefixed with "+", so region "DE" gives "+49".
            String code = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(country);
            mCountryCodeList.add(new CountryCodeItem(code, locale.getDisplayCountry(Locale.getDefault())));

        }
        // The names are compared by the default language's collation, so accented and
        // lowercase-initial names sort among the others rather than after Z.
        Collator collator = Collator.getInstance();
        // The sort compares names only. Collections.sort is stable, so regions with the same
        // display name keep their order from the set.
        Comparator<CountryCodeItem> comparator = (lhs, rhs) -> collator.compare(lhs.country, rhs.country);
        Collections.sort(mCountryCodeList, comparator);
    }

    @Override
    public int getCount() {
        return mCountryCodeList.size();
    }

    @Override
    public CountryCodeItem getItem(int position) {
        return mCountryCodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on every call, while rows are reused through the ViewHold tag.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHold viewHold;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_window_item_country_code, null);
            viewHold = new ViewHold();
            viewHold.country = (TextView) convertView.findViewById(R.id.tv_country);
            viewHold.code = (TextView) convertView.findViewById(R.id.tv_code);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.country.setText(mCountryCodeList.get(position).getCountry());
        viewHold.code.setText(mCountryCodeList.get(position).getCode());
        return convertView;
    }

    class ViewHold {
        TextView country;
        TextView code;
    }

    public class CountryCodeItem {
        private String country;
        private String code;

        /**
         * The constructor takes the code first and the country name second, the reverse of the
         * field order.
         */
        public CountryCodeItem(String code, String country) {
            this.code = code;
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public String getCode() {
            return code;
        }
    }
}
