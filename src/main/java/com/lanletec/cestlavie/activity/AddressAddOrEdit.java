/*
 * Shows a form for adding a delivery address or editing one, and posts it to the server. onCreate
 * reads an optional Address and a skipSign flag from the launching Intent, loads the province tree
 * from a local JSON file, and fills the form when an Address was passed. The area picker is a
 * bottom dialog with three linked wheels: moving the province wheel rebuilds the city wheel
 * through updateCities, which in turn rebuilds the district wheel through updateAreas, and
 * onChanged routes each wheel's change to the matching step. Confirm copies the wheel choice into
 * the province, city and district fields that the save request sends. Save runs judgeInfo first,
 * then addAddressToService posts to the add or update path and returns the server's Address with
 * RESULT_OK.
 */
package com.lanletec.cestlavie.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.model.City;
import com.lanletec.cestlavie.model.PhoneNumberTextWatcher;
import com.lanletec.cestlavie.model.Province;
import com.lanletec.cestlavie.response.OneAddressResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.wheel.widget.OnWheelChangedListener;
import com.lanletec.cestlavie.widget.wheel.widget.WheelView;
import com.lanletec.cestlavie.widget.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class AddressAddOrEdit extends BaseActivity implements View.OnClickListener, OnWheelChangedListener
    {
        private Button navigationLeft;
        private Button navigationRight;
        private EditText nameEdit;
        private EditText phoneEdit;
        private TextView areaTxt;
        private EditText detailsAddressEdit;
        private Button selectAreaBtn;
        private RelativeLayout selectAreaRelative;
        private HighlightButton saveAddrressBtn;
        /**
         * Null means add mode; when set from the Intent it prefills the form and supplies the
         * address_id for an update.
         */
        private Address address = null;

        private Dialog dialog;

        private WheelView wVProvince;
        private WheelView wVcity;
        private WheelView wVDistrinct;

        /**
         * provinceLists backs the province wheel. cities and areas back the city and district
         * wheels and are rebuilt whenever the wheel above them moves, so a wheel index always
         * refers to the array that is current at that moment.
         */
        private Province[] provinceLists;
        private City[] cities;
        private String[] areas;
        /**
         * These three are the values sent to the server. They are filled from the edited Address
         * in onCreate or from the dialog's confirm button, and in add mode they stay null until an
         * area is confirmed.
         */
        private String province;
        private String city;
        private String district;
        /**
         * This is the live wheel selection. It is copied into province, city and district only on
         * confirm, so cancelling the dialog leaves the form unchanged.
         */
        private Province mCurrentProviceName;
        private City mCurrentCityName;
        private String mCurrentDistric;
        private List<Province> provinceList;
        private List<City> cityList;
        private List<String> districtsList;
        /**
         * This holds the caller's request code. addAddressToService compares it with
         * AddressListActivity.GOTO_EDIT_ADDRESS to choose between update and add.
         */
        private int skipSign;
        private boolean isUpdate = false;
        /**
         * Every save overwrites this, so its starting value is never the one a request depends on.
         */
        private String askPath = "/address/add";
        /**
         * The pattern requires a 1, then one of 3, 5, 7 or 8, one digit, a space, four digits, a
         * space and four digits: 13 characters, as in "138 1234 5678".
         */
        private String phoneNum_format = "^[1][3578]\\d{1}\\s{1}\\d{4}\\s{1}\\d{4}$";

        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_address_add_or_edit);
                // getSerializableExtra gives null when no Address was passed, which selects add
                // mode.
                address = (Address) getIntent().getSerializableExtra("address");
                skipSign = getIntent().getIntExtra("skipSign", 0);
                // toArray with an array of size proSize gives provinceLists exactly one slot per
                // province for the wheel adapter.
                provinceList = FileUtils.readListFromJsonFile(context, "save_area_file_name", Province.class);
                int proSize = provinceList.size();
                provinceLists = provinceList.toArray(new Province[proSize]);
                initView();
                setListener();
                // Prefilling province, city and district means a save made without opening the
                // picker still sends the stored area. The label joins the three parts with no
                // separator.
                if (address != null)
                    {
                        nameEdit.setText(address.getReal_name());
                        province = address.getProvince();
                        phoneEdit.setText(address.getMobile());
                        city = address.getCity();
                        areaTxt.setText(address.getProvince() + address.getCity() + address.getDistrict());
                        district = address.getDistrict();
                        detailsAddressEdit.setText(address.getAddress());
                    }
            }

        private void initView()
            {
                TextView txtTitle = (TextView) findView(R.id.navigation_title);
                txtTitle.setText(getResources().getString(R.string.receipt_information));
                navigationLeft = (Button) findView(R.id.navigation_left);
                navigationRight = (Button) findView(R.id.navigation_right);
                nameEdit = (EditText) findView(R.id.name);
                phoneEdit = (EditText) findView(R.id.phone);
                phoneEdit.addTextChangedListener(new PhoneNumberTextWatcher(phoneEdit));
                areaTxt = (TextView) findView(R.id.area);
                detailsAddressEdit = (EditText) findView(R.id.details_address);

                detailsAddressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                            {
                                // Returning true consumes only a hardware Enter key event. IME
                                // actions arrive with a null event, return false and get their
                                // default handling.
                                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                            }
                    });

                selectAreaBtn = (Button) findView(R.id.select_area_btn);
                selectAreaRelative = (RelativeLayout) findView(R.id.relative_select_area);
                saveAddrressBtn = (HighlightButton) findView(R.id.save_btn);
                // One Dialog is reused; each opening of the picker replaces its content view.
                dialog = new Dialog(context, R.style.Dialog_FS);
                dialog.setCanceledOnTouchOutside(true);
            }

        private void setListener()
            {
                navigationLeft.setOnClickListener(this);
                navigationRight.setOnClickListener(this);
                selectAreaBtn.setOnClickListener(this);
                selectAreaRelative.setOnClickListener(this);
                saveAddrressBtn.setOnClickListener(this);
            }

        @Override
        public void onClick(View v)
            {
                switch (v.getId())
                    {
                        case R.id.relative_select_area:
                        case R.id.select_area_btn:
                            createSelectAreaDialog();
                        break;
                        case R.id.save_btn:
                            // Name and area are trimmed here, but the phone is passed as typed,
                            // because the pattern in judgeInfo needs its two spaces.
                            if (judgeInfo(nameEdit.getText().toString().trim(), phoneEdit.getText().toString(), detailsAddressEdit.getText().toString(), areaTxt.getText().toString().trim()))
                                addAddressToService();
                        break;
                        case R.id.navigation_left:
                            finish();
                        break;
                        case R.id.navigation_right:// home
                            startActivity(new Intent(this, MainAvtivity.class));
                        this.finish();
                        break;
                        default:
                        break;
                    }
            }

        /**
         * A fresh view is inflated on every opening, and the wheel fields are repointed to it
         * before setUpData reads them.
         */
        private void createSelectAreaDialog()
            {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_edite_address, null);
                wVProvince = (WheelView) view.findViewById(R.id.wv_province);
                wVcity = (WheelView) view.findViewById(R.id.wv_city);
                wVDistrinct = (WheelView) view.findViewById(R.id.wv_distrinct);
                wVProvince.addChangingListener(this);
                wVcity.addChangingListener(this);
                wVDistrinct.addChangingListener(this);
                // setUpData runs before the dialog can be confirmed, so mCurrentProviceName,
                // mCurrentCityName and mCurrentDistric are set when confirm reads them.
                setUpData();
                dialog.setContentView(view);
                dialog.show();
                // The window attributes are applied after show(). The sheet sits at the bottom
                // with zero decor padding, spans the full width and is as tall as its content.
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                            {
                                // Confirm commits the wheel choice. Both the stored fields and the
                                // label come from the same three current values.
                                province = mCurrentProviceName.getProvince();
                                city = mCurrentCityName.getCity_name();
                                district = mCurrentDistric;
                                areaTxt.setText(province + city + mCurrentDistric);
                                dialog.dismiss();
                            }
                    });
                view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                    });
            }

        private void setUpData()
            {
                // Only the province adapter is built here; the city and district adapters come
                // from updateCities and updateAreas.
                wVProvince.setViewAdapter(new ArrayWheelAdapter<Province>(this, provinceLists));
                wVProvince.setVisibleItems(7);
                wVcity.setVisibleItems(7);
                wVDistrinct.setVisibleItems(7);
                updateCities();
                updateAreas();
            }

        /**
         * The province wheel's index picks the province; its city list becomes the cities array
         * and the city wheel's adapter. For example, province index 2 with 5 cities gives a
         * 5-entry wheel reset to row 0, and then districts are loaded for cities[0].
         */
        private void updateCities()
            {
                int pCurrent = wVProvince.getCurrentItem();
                mCurrentProviceName = provinceLists[pCurrent];
                cityList = provinceLists[pCurrent].getCities();
                int citySize = cityList.size();
                cities = mCurrentProviceName.getCities().toArray(new City[citySize]);
                // A province with no cities gets one placeholder City, so cities[0] is always
                // readable in updateAreas.
                if (cities.length == 0)
                    {
                        cities = new City[] { new City()};
                    }
                wVcity.setViewAdapter(new ArrayWheelAdapter<City>(this, cities));
                // The city wheel is reset before updateAreas, which reads its current item. An
                // index kept from the previous province could be past the end of the new cities
                // array.
                wVcity.setCurrentItem(0);
                updateAreas();
            }

        /**
         * The city wheel's index selects the current City, and its districts become areas and the
         * district wheel, reset to row 0.
         */
        private void updateAreas()
            {
                int pCurrent = wVcity.getCurrentItem();
                mCurrentCityName = cities[pCurrent];
                districtsList = cities[pCurrent].getDistricts();
                // The placeholder city of a province with no cities has no district list.
                int disSize = districtsList == null ? 0 : districtsList.size();
                areas = districtsList == null ? new String[0] : mCurrentCityName.getDistricts().toArray(new String[disSize]);

                // A single empty string keeps areas[0] valid and gives the wheel one row; picking
                // it makes the district "".
                if (areas.length == 0)
                    {
                        areas = new String[] { new String()};
                    }
                wVDistrinct.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
                wVDistrinct.setCurrentItem(0);
                // The first district is made current directly, so the selection is valid even if
                // the wheel reports no change.
                mCurrentDistric = areas[0];
            }

        /**
         * A change cascades downward. The province wheel rebuilds cities and districts, the city
         * wheel rebuilds districts, and the district wheel only moves mCurrentDistric.
         */
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                if (wheel == wVProvince)
                    {
                        updateCities();
                    }
                if (wheel == wVcity)
                    {
                        updateAreas();
                    }
                if (wheel == wVDistrinct)
                    {
                        // newValue indexes the areas array built for the city that is selected
                        // now.
                        mCurrentDistric = areas[newValue];
                    }
            }

        private void addAddressToService()
            {
                showLoading(getString(R.string.main_loading));
                RequestParams params = new RequestParams();
                // An update needs both the edit request code (20) and a passed Address; any other
                // combination posts an add.
                if (skipSign == AddressListActivity.GOTO_EDIT_ADDRESS && address != null)
                    {
                        params.put("address_id", address.getAddress_id());
                        askPath = "/address/update";
                    }
                else
                    {
                        askPath = "/address/add";
                    }
                String phoneNumber = phoneEdit.getText().toString().trim();
                // The spaces at indices 3 and 8 are dropped. judgeInfo has already enforced the
                // 13-character form, so the substrings are in range: "138 1234 5678" becomes
                // "13812345678".
                phoneNumber = phoneNumber.substring(0, 3) + phoneNumber.substring(4, 8) + phoneNumber.substring(9, phoneEdit.getText().toString().trim().length());
                params.put("real_name", nameEdit.getText());
                params.put("mobile", phoneNumber);
                params.put("province", province);
                params.put("city", city);
                params.put("district", district);
                params.put("address", detailsAddressEdit.getText());

                HttpClient.post(askPath, params, new TextHttpResponseHandler()
                    {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable)
                            {
                                hiddenLoadingView();
                                showToast(getResources().getString(R.string.network_or_server_error));
                            }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s)
                            {
                                hiddenLoadingView();
                                // A code above 1000 is turned into a message by CommonUtils.
                                OneAddressResponse response = JSONParser.fromJson(s, OneAddressResponse.class);
                                // On success the server's copy of the Address goes back with
                                // isUpdate true for both add and edit, and the list screen reads
                                // it under the request code it used.
                                if (response.isSuccess())
                                    {
                                        Address address = response.getData();
                                        Intent intent = new Intent(AddressAddOrEdit.this, AddressListActivity.class);
                                        intent.putExtra("isUpdate", true);
                                        intent.putExtra("address", address);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                else if (response.getCode() > 1000)
                                    {
                                        CommonUtils.showResultString(response.getCode());
                                    }
                            }
                    });

            }

        /**
         * The rules are checked in a fixed order: name empty, emoji, shorter than 2, phone empty,
         * phone format, area empty, details empty. The first rule that fails shows its toast and
         * makes the method return false; it returns true only when all pass.
         */
        private boolean judgeInfo(String name, String mobile, String address, String area)
            {
                boolean valid = false;
                if (name.trim().length() == 0)
                    {
                        showToast(getResources().getString(R.string.please_enter_name));
                    }
                else if (CommonUtils.containsEmoji(name))
                    {
                        showToast(getResources().getString(R.string.can_not_contains_emoji));
                    }
                else if (name.trim().length() < 2)
                    {
                        showToast(getResources().getString(R.string.name_is_two_fifteen));
                    }
                else if (mobile.trim().length() == 0)
                    {
                        showToast(getResources().getString(R.string.please_enter_phone));
                    }
                else if (mobile.length() != 13 || !mobile.matches(phoneNum_format))
                    {
                        showToast(getResources().getString(R.string.phone_format_erro));
                    }
                else if (area.equals(""))
                    {
                        showToast(getResources().getString(R.string.please_select_area));
                    }
                else if (address.equals("") || address == null)
                    {
                        showToast(getResources().getString(R.string.please_enter_details_address));
                    }
                else
                    valid = true;
                return valid;
            }
    }
