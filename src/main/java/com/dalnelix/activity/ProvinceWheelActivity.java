/*
 * Lets the user pick a province, city and district from three linked single-choice lists and
 * returns that pick to the calling screen. onCreate first stores a cancel result. loadData then
 * builds a nested, file-ordered map from the raw text file, and initView fills the province
 * column. A tap in one column cascades downward: selectProvince refills the cities and picks the
 * first, and selectCity does the same for districts, so after initView the three fields name a
 * path that exists in the map. The confirm button swaps in RESULT_OK with the joined names and
 * that district's postcode, then finishes.
 */
package com.dalnelix.activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dalnelix.ddbaopin.R;

/**
 * 省市区选择:三列依次选择省、市、区,点击确定返回
 * STEP1RESULT = "省/市/区", STEP1RESULT2 = 该区的邮编。
 * 没有确定就返回时 STEP1RESULT = "请选择省/市/区", STEP1RESULT2 = ""。
 * 数据来自 res/raw/province_data.txt,每行 "省/市/区/邮编"。
 */
public class ProvinceWheelActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private ListView lv_province;
	private ListView lv_city;
	private ListView lv_district;
	private Button bt_province_confirm;

	/** 省 -> 市 -> 区 -> 邮编 */
	private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> data =
			new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
	/**
	 * These lists mirror the key order of the current map level and back the three adapters, so a
	 * list position maps straight to a map key.
	 */
	private List<String> provinces;
	private List<String> cities;
	private List<String> districts;
	/**
	 * The current pick. The select methods set these together, and onClick reads them to build the
	 * result and look up the postcode.
	 */
	private String province;
	private String city;
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_wheel);

		// 没有点确定就返回时的结果
		Intent intent = new Intent();
		// Set before anything loads, so leaving by back or any other way without confirming
		// returns these values; onClick replaces them with RESULT_OK.
		intent.putExtra("STEP1RESULT", "请选择省/市/区");
		intent.putExtra("STEP1RESULT2", "");
		setResult(RESULT_CANCELED, intent);

		// Must run before initView, which builds the province adapter from the provinces list that
		// loadData fills.
		loadData();
		initView();
	}

	/** 读取省市区数据 */
	private void loadData() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.province_data), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// trim drops surrounding spaces and a stray \r. split drops trailing empty parts,
				// so "A/B/C/D/" still gives 4 parts, while "A/B/C" gives 3 and is skipped.
				String[] parts = line.trim().split("/");
				if (parts.length != 4) {
					continue;
				}
				// Each level is created the first time it is seen, so lines sharing a province and
				// city collect under one entry in file order; a repeated district line replaces
				// the earlier postcode.
				LinkedHashMap<String, LinkedHashMap<String, String>> cityMap = data.get(parts[0]);
				if (cityMap == null) {
					cityMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
					data.put(parts[0], cityMap);
				}
				LinkedHashMap<String, String> districtMap = cityMap.get(parts[1]);
				if (districtMap == null) {
					districtMap = new LinkedHashMap<String, String>();
					cityMap.put(parts[1], districtMap);
				}
				districtMap.put(parts[2], parts[3]);
			}
			reader.close();
		} catch (IOException e) {
			// A read error is only logged; lines read before it stay in data and are shown.
			e.printStackTrace();
		}
		// Built even after an error, so initView always has a list; selectProvince(0) needs it to
		// hold at least one province.
		provinces = new ArrayList<String>(data.keySet());
	}

	private void initView() {
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_district = (ListView) findViewById(R.id.lv_district);
		bt_province_confirm = (Button) findViewById(R.id.bt_province_confirm);

		// Single-choice mode lets setItemChecked highlight the current pick in each column.
		lv_province.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_city.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_district.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_province.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, provinces));
		lv_province.setOnItemClickListener(this);
		lv_city.setOnItemClickListener(this);
		lv_district.setOnItemClickListener(this);
		bt_province_confirm.setOnClickListener(this);

		// 默认选中第一项
		selectProvince(0);
	}

	/** 选中省,市和区重新填充并默认选中第一项 */
	private void selectProvince(int position) {
		province = provinces.get(position);
		lv_province.setItemChecked(position, true);
		// A province key exists only because some line created it with a city and district, so
		// get(province) is non-null and cities is non-empty.
		cities = new ArrayList<String>(data.get(province).keySet());
		lv_city.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, cities));
		selectCity(0);
	}

	/** 选中市,区重新填充并默认选中第一项 */
	private void selectCity(int position) {
		city = cities.get(position);
		lv_city.setItemChecked(position, true);
		districts = new ArrayList<String>(data.get(province).get(city).keySet());
		lv_district.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, districts));
		selectDistrict(0);
	}

	private void selectDistrict(int position) {
		district = districts.get(position);
		lv_district.setItemChecked(position, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// All three lists share this listener; the list's view id tells which column was tapped.
		switch (parent.getId()) {
		case R.id.lv_province:
			selectProvince(position);
			break;
		case R.id.lv_city:
			selectCity(position);
			break;
		case R.id.lv_district:
			selectDistrict(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定
		case R.id.bt_province_confirm:
			Intent intent = new Intent();
			intent.putExtra("STEP1RESULT", province + "/" + city + "/" + district);
			// Looks up the postcode stored for the chosen path; for example, a line "A/B/C/D"
			// gives STEP1RESULT "A/B/C" and STEP1RESULT2 "D".
			intent.putExtra("STEP1RESULT2", data.get(province).get(city).get(district));
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
