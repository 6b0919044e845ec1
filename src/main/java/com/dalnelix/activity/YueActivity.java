/*
 * Shows two spinners, one for a two-digit year and one for a month, and stores each selection in
 * the year or month field while echoing it in a toast. Years are the strings "15" to "30" and
 * months "01" to "12". Both lists are built in onCreate and wrapped in Year_MonthAdapter. The
 * chosen values are only kept in fields here.
 */
package com.dalnelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalnelix.adapter.Year_MonthAdapter;
import com.dalnelix.ddbaopin.R;

import java.util.ArrayList;
import java.util.List;

public class YueActivity extends BaseActivity {

	private Year_MonthAdapter apdater_year;
	private Year_MonthAdapter apdater_month;
	private List<String> list_year;
	private List<String> list_month;
	private Spinner spinner_Month;
	private Spinner spinner_Year;
	private String year;
	private String month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spinner);
		
		spinner_Month = (Spinner) findViewById(R.id.spinner_yue);
		spinner_Year = (Spinner) findViewById(R.id.spinner_nian);

		list_year = new ArrayList<String>();

		// The upper bound is exclusive, which gives 16 entries from 15 through 30.
		for (int i = 15; i < 31; i++) {

			list_year.add(i + "");
		}

		list_month = new ArrayList<String>();

		for (int i = 1; i < 13; i++) {
			// Pads single digits so every month has two characters: 3 becomes "03", while 11 stays
			// "11".
			if (i <= 9) {
				list_month.add("0" + i);
			} else {
				list_month.add(i + "");
			}

		}

		apdater_year = new Year_MonthAdapter(getApplicationContext(), list_year);
		apdater_month = new Year_MonthAdapter(getApplicationContext(),
				list_month);
		spinner_Month.setAdapter(apdater_month);
		spinner_Year.setAdapter(apdater_year);

		spinner_Month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Android also calls this for the initial selection when the spinner is first laid
				// out, so month holds "01" and a toast appears without any user input.
				month = (String) parent.getAdapter().getItem(position);

				Toast.makeText(getApplicationContext(), month,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinner_Year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Follows the same pattern as the month spinner; year holds the two-digit string,
				// for example "15".
				year = (String) parent.getAdapter().getItem(position);

				Toast.makeText(getApplicationContext(), year,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
}
