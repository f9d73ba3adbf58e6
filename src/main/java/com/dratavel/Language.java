/*
 * Inflates the language screen, fills its single-choice list from R.array.lang_names and ticks the
 * row whose code in CODES matches the stored language. A tap turns the row position into a code by
 * index and stores it. Only when that code differs from the current locale does it update the
 * resources and recreate the activity.
 */
package com.dratavel;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Locale;

/**
 * Lets the driver choose the app's language; the choice is stored with
 * MyPreferences.setDefaultLanguage and applied as LoginActivity.changeLanguage does.
 */
public class Language extends Fragment {

	/** Language codes in the order of R.array.lang_names. */
	private static final String[] CODES = {"en", "ur"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.language, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final MyPreferences myPreferences = new MyPreferences(getActivity());
		ListView list = (ListView) getView().findViewById(R.id.listLanguages);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.lang_names)));
		// The row is found from the stored code's index in CODES, so CODES and R.array.lang_names
		// must keep the same order and length.
		list.setItemChecked(Arrays.asList(CODES).indexOf(myPreferences.getDefaultLanguage()), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes CODES directly, so each name in lang_names needs a code at the
				// same index.
				String lang = CODES[position];
				myPreferences.setDefaultLanguage(lang);
				Resources res = getActivity().getResources();
				Configuration conf = res.getConfiguration();
				// Tapping the language already in use still stores the choice but skips the
				// configuration update and the recreate.
				if (!conf.locale.getLanguage().equals(lang)) {
					conf.locale = new Locale(lang);
					res.updateConfiguration(conf, res.getDisplayMetrics());
					// rebuild the screen so its strings show in the new language
					getActivity().recreate();
				}
			}
		});
	}
}
