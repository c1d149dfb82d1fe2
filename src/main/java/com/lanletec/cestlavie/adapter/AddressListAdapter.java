/*
 * Supplies rows for an address list whose data and click handling belong to an
 * AddressListActivity. getView fills a reused row from the Address at that position, shortening
 * long names and masking the phone number. It routes delete and edit clicks to the activity, which
 * tells rows apart by the tags set here. The selected state of the row image follows
 * Address.isSelect.
 */
package com.lanletec.cestlavie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.AddressListActivity;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.utils.CommonUtils;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter{

	private ArrayList<Address> addresses;
	private AddressListActivity context;
	/**
	 * Value of getIs_default that marks the default address.
	 */
	private int DEFAULT_ADDRESS = 1;
	
	public AddressListAdapter() {}
	
	public AddressListAdapter(ArrayList<Address> addresses,
			AddressListActivity context) {
		super();
		this.addresses = addresses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Address address = addresses.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_list, null);
			//是否选中的图片
			viewHolder.img = (ImageView) convertView.findViewById(R.id.address_item_img);
			//收货人姓名
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			//电话
			viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			//具体地址
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.address_detial);
			//删除地址
			viewHolder.deleteTxt = (TextView) convertView.findViewById(R.id.delete_address);
			//编辑地址
			viewHolder.editTxt = (TextView) convertView.findViewById(R.id.edit_address);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = address.getReal_name().trim();
		// Clears any ems limit a recycled row kept from an earlier name, because TextView holds a
		// single maximum-width setting that either call replaces.
		viewHolder.nameView.setMaxWidth(Integer.MAX_VALUE);
		// Names that CommonUtils.isChinese accepts and that have more than six characters are held
		// to five ems. Names that isEnglish accepts with more than ten characters are cut after
		// ten, so Alexandrina shows as Alexandrin... within ten ems.
		if(CommonUtils.isChinese(name) && name.length()>6) {
			viewHolder.nameView.setMaxEms(5);
		}
		if(CommonUtils.isEnglish(name) && name.length()>10) {
			name = name.substring(0, 10)+"...";
			viewHolder.nameView.setMaxEms(10);
		}
		viewHolder.nameView.setText(name);
		//电话4-7的位置为****
		viewHolder.phoneView.setText(address.getMobile().substring(0, 3)+"****"+address.getMobile().substring(7, address.getMobile().length()));
		viewHolder.addressView.setText(address.getProvince()+address.getCity()+address.getDistrict()+address.getAddress());
		// Delete clicks carry the row position and edit clicks carry the Address itself, so the
		// activity's single listener knows which row was touched.
		viewHolder.deleteTxt.setOnClickListener(context);
		viewHolder.deleteTxt.setTag(position);
		viewHolder.editTxt.setOnClickListener(context);
		viewHolder.editTxt.setTag(address);
		//是否选中？
		if (address.isSelect()) {
			viewHolder.img.setSelected(true);
		}else {
			viewHolder.img.setSelected(false);
		}
		//默认地址？
		if(address.getIs_default() == DEFAULT_ADDRESS) {
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView addressView;
		TextView deleteTxt;
		TextView editTxt;
		ImageView img;
	}

}
