package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Vip;

import java.util.List;

import totem.net.BaseResponse;

/**
 * Answer of /vips/list: the VIP designated stores.
 */
public class VipResponse extends BaseResponse {

	private List<Vip> data;

	public List<Vip> getData() {
		return data;
	}
}
