/*
 * Lists the user's saved addresses from /address/list and lets them pick one, make one the
 * default, add, edit or delete. The "where" extra chooses the mode: with 10, tapping a row returns
 * that Address to the caller and finishes; otherwise tapping a non-default row posts
 * /address/default. Add and edit open AddressAddOrEdit for a result, using request codes 10 and
 * 20, and onActivityResult merges the returned Address into addressList. onClick also handles
 * edit_address and delete_address views, whose tags carry an Address and an Integer position.
 * addressList and adapter are shared by every handler and stay null until the list request
 * succeeds.
 */
package com.lanletec.cestlavie.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.adapter.AddressListAdapter;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.response.AddressResponse;
import com.lanletec.cestlavie.response.OneAddressResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.ImageToast;

import java.util.ArrayList;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class AddressListActivity extends BaseActivity implements View.OnClickListener
    {
        private View footView;
        private Button footViewBtn;
        private ListView addressListView;
        private AddressListAdapter adapter;
        /**
         * Each Address carries two flags: is_default, the server's default, and isSelect, the row
         * currently marked. showDefaultAddress makes the second follow the first.
         */
        private ArrayList<Address> addressList;
        private Dialog dialog;
        private Button cancelBtn;
        private Button okBtn;
        /**
         * This is read from the Intent; it equals whereOppointment only when the caller wants an
         * address picked and returned.
         */
        private int where;
        private int skipSign;
        /**
         * is_default is 1 for the default address; setDefaultAddress writes 0 to every other row.
         */
        private int DEFAULT_ADDRESS = 1;
        /**
         * The result code for a picked address. Its value 1 is Activity.RESULT_FIRST_USER,
         * distinct from RESULT_OK (-1).
         */
        public static final int ADDRESS = 1;
        /**
         * These are both the request codes for AddressAddOrEdit and the skipSign value it
         * receives; it tests for GOTO_EDIT_ADDRESS to send an update.
         */
        public static final int GOTO_ADD__ADDRESS = 10;
        public static final int GOTO_EDIT_ADDRESS = 20;
        /**
         * A caller that passes where = 10 gets picker mode.
         */
        private int whereOppointment = 10;
        /**
         * Holds the row being deleted; only its address_id is read.
         */
        private Address deleteOneAddress;

        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_addresslist);
                where = getIntent().getIntExtra("where", 0);
                // initViews must come first because it inflates the footer button that setListener
                // wires. The list load is asynchronous, so the item listener may exist before
                // addressList and adapter do.
                initViews();
                setListener();
                loadAddressDatas();
                listViewItemClick();
            }

        private void initViews()
            {
                footView = LayoutInflater.from(context).inflate(R.layout.add_address_foot_view, null);
                footViewBtn = (Button) footView.findViewById(R.id.add_address_btn_foot_view);
                TextView titleView = (TextView) findView(R.id.navigation_title);
                titleView.setText(getResources().getString(R.string.service_address_person));
                findView(R.id.navigation_left).setOnClickListener(this);
                findView(R.id.navigation_right).setOnClickListener(this);
                addressListView = (ListView) findView(R.id.activity_address_listview);
            }

        private void setListener()
            {
                footViewBtn.setOnClickListener(this);

            }

        private void listViewItemClick()
            {
                addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Only the tapped row is marked, before any request, so the choice
                                // shows at once.
                                for (int i = 0; i < addressList.size(); i++)
                                    {
                                        if (position == i)
                                            {
                                                addressList.get(i).setIsSelect(true);
                                            }
                                        else
                                            {
                                                addressList.get(i).setIsSelect(false);
                                            }
                                    }
                                adapter.notifyDataSetChanged();
                                // Picker mode returns the Address inside a Bundle stored under
                                // "data", with result code ADDRESS, and closes.
                                if (where == whereOppointment)
                                    {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("address", addressList.get(position));
                                        intent.putExtra("data", bundle);
                                        setResult(ADDRESS, intent);
                                        finish();
                                    }
                                else
                                    {
                                        // Tapping the current default sends nothing; any other row
                                        // asks the server to make it the default.
                                        if (addressList.get(position).getIs_default() != DEFAULT_ADDRESS)
                                            {
                                                setDefaultAddress(addressList.get(position).getAddress_id(), position);
                                            }
                                    }
                            }
                    });
            }

        @Override
        public void onClick(View v)
            {
                switch (v.getId())
                    {
                        case R.id.navigation_left:
                            finish();
                        break;
                        case R.id.navigation_right:// home
                            startActivity(new Intent(AddressListActivity.this, MainAvtivity.class));
                        finish();
                        break;
                        case R.id.add_address_btn_foot_view:
                            // skipSign is set before editOrAddAddress because it is copied into
                            // the Intent there; the request code passed has the same value.
                            skipSign = GOTO_ADD__ADDRESS;
                        editOrAddAddress(null, GOTO_ADD__ADDRESS);
                        break;
                        case R.id.edit_address:
                            skipSign = GOTO_EDIT_ADDRESS;
                        editOrAddAddress((Address) v.getTag(), GOTO_EDIT_ADDRESS);
                        break;
                        case R.id.delete_address:
                            // The tag holds the row position as an Integer and is unboxed for the
                            // dialog.
                            onCreateRemoveAddressDialog((Integer) v.getTag());
                        break;
                        default:
                        break;
                    }

            }

        /**
         * For add the Address is null, so AddressAddOrEdit opens an empty form.
         */
        private void editOrAddAddress(Address address, int editOrAdd)
            {
                Intent intent = new Intent(AddressListActivity.this, AddressAddOrEdit.class);
                intent.putExtra("address", address);
                intent.putExtra("skipSign", skipSign);
                startActivityForResult(intent, editOrAdd);
            }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                super.onActivityResult(requestCode, resultCode, data);
                // AddressAddOrEdit sets RESULT_OK only after the server accepts the save; leaving
                // it any other way returns without it, so the list is untouched.
                if (resultCode == Activity.RESULT_OK)
                    {
                        switch (requestCode)
                            {
                                case GOTO_ADD__ADDRESS:
                                    boolean isUpdate = data.getBooleanExtra("isUpdate", false);
                                if (isUpdate)
                                    {
                                        // A new address is inserted at the top, position 0.
                                        addressList.add(0, (Address) data.getSerializableExtra("address"));
                                        adapter.notifyDataSetChanged();
                                        ImageToast.showToast(context, context.getString(R.string.add_success), 1000);
                                    }
                                break;
                                case GOTO_EDIT_ADDRESS:
                                    boolean isEdit = data.getBooleanExtra("isUpdate", false);
                                if (isEdit)
                                    {
                                        ImageToast.showToast(context, context.getString(R.string.modify_success), 1000);
                                        Address address = (Address) data.getSerializableExtra("address");
                                        // The entry with the same trimmed address_id is replaced
                                        // in place, so the list size and order stay the same.
                                        for (int i = 0; i < addressList.size(); i++)
                                            {
                                                if (addressList.get(i).getAddress_id().trim().equals(address.getAddress_id().trim()))
                                                    {
                                                        addressList.remove(i);
                                                        addressList.add(i, address);
                                                    }
                                            }
                                        // The replacement object's isSelect is recomputed from
                                        // is_default, so the mark follows the server's default.
                                        showDefaultAddress();
                                        adapter.notifyDataSetChanged();
                                    }
                                break;
                                default:
                                break;
                            }
                    }
            }

        /**
         * A new Dialog is built on each call. Its size comes from the screen: height / 5 and width
         * / 10 * 7 with integer division, so a 1080 by 1920 screen gives 756 by 384.
         */
        private void onCreateRemoveAddressDialog(final int position)
            {
                dialog = new Dialog(this, R.style.AlertDialog);
                View view = LayoutInflater.from(context).inflate(R.layout.delete_address_dialog, null);
                cancelBtn = (Button) view.findViewById(R.id.cancel);
                okBtn = (Button) view.findViewById(R.id.ok);
                dialog.setContentView(view);
                Window window = dialog.getWindow();
                dialog.show();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.height = CommonUtils.getScreenHeight(context) / 5;
                lp.width = CommonUtils.getScreentWidth(context) / 10 * 7;
                window.setAttributes(lp);
                dialog.setCanceledOnTouchOutside(true);
                // On press the buttons swap styles to highlight Cancel, and release dismisses the
                // dialog. Returning false lets the click listener below still run.
                cancelBtn.setOnTouchListener(new View.OnTouchListener()
                    {

                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                            {
                                int iAction = event.getAction();
                                if (iAction == MotionEvent.ACTION_DOWN)
                                    {
                                        cancelBtn.setTextColor(getResources().getColor(R.color.white));
                                        cancelBtn.setBackgroundResource(R.drawable.address_cancel_btn_select_bg);
                                        okBtn.setTextColor(getResources().getColor(R.color.txt_color));
                                        okBtn.setBackgroundResource(R.drawable.address_cancel_btn_unselect_bg);
                                    }
                                else if (iAction == MotionEvent.ACTION_UP)
                                    {
                                        dialog.dismiss();
                                    }
                                return false;
                            }
                    });
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                    });

                view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
                    {
                        @SuppressWarnings("static-access")
                        @Override
                        public void onClick(View v)
                            {
                                // The position captured when the dialog opened is used. The dialog
                                // closes right away, while the request runs in the background.
                                deleteAddress(position);
                                dialog.dismiss();
                            }
                    });
            }

        /**
         * Only on the server's success is the row removed at the captured position; failures leave
         * the list unchanged.
         */
        private void deleteAddress(final int position)
            {
                showLoading(getString(R.string.main_loading));
                deleteOneAddress = addressList.get(position);
                RequestParams params = new RequestParams();
                params.put("address_id", deleteOneAddress.getAddress_id());
                HttpClient.post("/address/remove", params, new TextHttpResponseHandler()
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
                                BaseResponse response = JSONParser.fromJson(s, BaseResponse.class);
                                if (response.isSuccess())
                                    {
                                        // Removing by index shifts every later row up by one.
                                        addressList.remove(position);
                                        showToast(getResources().getString(R.string.delete_success));
                                        adapter.notifyDataSetChanged();
                                    }
                                else if (response.getCode() > 1000)
                                    {
                                        CommonUtils.showResultString(response.getCode());
                                    }
                            }
                    });
            }

        /**
         * Loads the list, marks the default row and only then builds the adapter. The footer is
         * added before setAdapter, which older platform versions require.
         */
        private void loadAddressDatas()
            {
                showLoading(getString(R.string.main_loading));
                RequestParams params = new RequestParams();
                HttpClient.post("/address/list", params, new TextHttpResponseHandler()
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
                                AddressResponse response = JSONParser.fromJson(s, AddressResponse.class);
                                if (response.isSuccess())
                                    {
                                        // The server's list replaces addressList; the adapter is
                                        // created on this same list, so later edits to it reach
                                        // the ListView through notifyDataSetChanged.
                                        addressList = response.getData();
                                        showDefaultAddress();
                                        adapter = new AddressListAdapter(addressList, AddressListActivity.this);
                                        addressListView.addFooterView(footView);
                                        addressListView.setAdapter(adapter);
                                    }
                                else if (response.getCode() > 1000)
                                    {
                                        CommonUtils.showResultString(response.getCode());
                                    }

                            }
                    });
            }

        /**
         * Makes isSelect mirror is_default. With flags 0, 1, 0 only the second row is marked; with
         * no default, no row is marked.
         */
        private void showDefaultAddress()
            {
                for (int i = 0; i < addressList.size(); i++)
                    {
                        if (addressList.get(i).getIs_default() == DEFAULT_ADDRESS)
                            {
                                addressList.get(i).setIsSelect(true);
                            }
                        else
                            {
                                addressList.get(i).setIsSelect(false);
                            }
                    }
            }

        /**
         * Sends the new default to the server. On success the is_default flags are rewritten
         * locally so that only the row at position holds 1. The selected marks were already moved
         * when the row was tapped; they are derived from is_default again once the server answers.
         */
        private void setDefaultAddress(String addressId, final int position)
            {
                showLoading(getString(R.string.main_loading));
                RequestParams params = new RequestParams();
                params.put("address_id", addressId);
                HttpClient.post("/address/default", params, new TextHttpResponseHandler()
                    {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable)
                            {
                                // On failure the mark set by the tap goes back to the row the
                                // server still treats as default.
                                hiddenLoadingView();
                                showDefaultAddress();
                                adapter.notifyDataSetChanged();
                                showToast(getResources().getString(R.string.network_or_server_error));
                            }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s)
                            {
                                hiddenLoadingView();
                                OneAddressResponse response = JSONParser.fromJson(s, OneAddressResponse.class);
                                if (response.isSuccess())
                                    {
                                        // After the server accepts, only the row at position keeps
                                        // is_default 1. For example, a tap on row 2 of 4 gives 0,
                                        // 0, 1, 0.
                                        for (int ii = 0; ii < addressList.size(); ii++)
                                            {
                                                if (position == ii)
                                                    {
                                                        addressList.get(ii).setIs_default(DEFAULT_ADDRESS);
                                                    }
                                                else
                                                    {
                                                        addressList.get(ii).setIs_default(0);
                                                    }
                                            }
                                        ImageToast.showToast(AddressListActivity.this.context, getResources().getString(R.string.default_address_set_successfull), 1000);

                                    }
                                else if (response.getCode() > 1000)
                                    {
                                        CommonUtils.showResultString(response.getCode());
                                    }
                                // A refused request leaves is_default as it was, so the marks
                                // moved by the tap go back to the default.
                                showDefaultAddress();
                                adapter.notifyDataSetChanged();
                            }
                    });
            }
    }
