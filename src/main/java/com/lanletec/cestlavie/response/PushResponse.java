package com.lanletec.cestlavie.response;

import totem.net.BaseResponse;

/**
 * The payload of a push message.
 */
public class PushResponse extends BaseResponse {
}
