package com.lanletec.cestlavie.response;

import totem.net.BaseResponse;

/**
 * The new like count after a like (/like/add).
 */
public class AddLikeResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private int like_count;

        public int getLike_count() {
            return like_count;
        }
    }
}
