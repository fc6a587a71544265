/*
 * Builds the translator credits screen. It inflates a layout and fills its list with one row per
 * language through a SimpleAdapter. It also wires a button that opens an email composer asking for
 * help with a new translation. All rows are hard-coded in onCreateView, so the list is rebuilt
 * every time the view is created.
 */
package com.test.auto3gPro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.norteto.auto3gPro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CreditFragment extends SherlockFragment {

	/**
	 * Map key whose value the adapter shows in text1, the first line of each row.
	 */
	public static final String tagLang = "lang";
	/**
	 * Map key whose value appears on the second line of each row (text2).
	 */
	public static final String tagTranslator = "trst";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View V = inflater.inflate(R.layout.credit_frag, container, false);
		ListView credit = (ListView) V.findViewById(R.id.listCredit);
		// The order here must match the view ids given to the adapter: index 0 goes to text1 and
		// index 1 to text2.
		String[] from = new String[] { tagLang, tagTranslator };

		// Each map is one row and rows appear in insertion order, so adding a language means
		// appending another map below.
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;

		map = new HashMap<String, String>();
		map.put(tagLang, "Català");
		map.put(tagTranslator, "Alex Sample");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "Chinese (traditional & simplified)");
		map.put(tagTranslator, "Helper01, Sam Example");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "Deutsch");
		map.put(tagTranslator, "Kim");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "Dutch");
		map.put(tagTranslator, "Robin");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "French");
		map.put(tagTranslator, "Dominique");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "Russian");
		map.put(tagTranslator, "Ivan Placeholder");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "Slovak");
		map.put(tagTranslator, "Jan Testovač");
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put(tagLang, "Spanish");
		map.put(tagTranslator, "Maria Ejemplo");
		mylist.add(map);

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mylist,
				android.R.layout.simple_list_item_2, from, new int[] {
						android.R.id.text1, android.R.id.text2 });
		credit.setAdapter(adapter);

		Button bHelpT = (Button) V.findViewById(R.id.buttonTranslatorsHelp);
		bHelpT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI offers only email apps. The body ends with the
				// device's current display language, for example "Deutsch" on a phone set to
				// German.
				Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:developer@mail.example"));
				i.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"New translation");
				i.putExtra(android.content.Intent.EXTRA_TEXT,
						"Hi, I want to help you with the translation of app \"Auto 3g\" in "
								+ Locale.getDefault().getDisplayLanguage());
				startActivity(i);

			}

		});

		return V;
	}

}
