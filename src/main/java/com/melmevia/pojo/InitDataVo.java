package com.melmevia.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetInitData: the home notice text and the banner image URLs under Data.
 */
public class InitDataVo extends BaseVo {

    private Data Data;

    public Data getData() {
        return Data;
    }

    public static class Data implements Serializable {

        private String OtherMessage;
        private List<String> HomePagePicList;

        public String getOtherMessage() {
            return OtherMessage;
        }

        public List<String> getHomePagePicList() {
            return HomePagePicList;
        }
    }
}
