package com.synoria.lvtusport;

/**
 * Friends' step counts of one day, kept in the local database (one row per date). The JSON is
 * the list LvtuSportActivity shows.
 */
public class LvtuSportBean {

    private int id;
    /** The day, as the activity's date key. */
    private long date;
    private String stepsJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getStepsJson() {
        return stepsJson;
    }

    public void setStepsJson(String stepsJson) {
        this.stepsJson = stepsJson;
    }

    /**
     * A user's own sport page cache: step history, the friends who liked it and the page's
     * background picture. One row per user id.
     */
    public static class HistorySportBean {

        private int id;
        private long userid;
        private String myStepsJson;
        private String likeFriendsJson;
        private String backgroundImgUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

        public String getMyStepsJson() {
            return myStepsJson;
        }

        public void setMyStepsJson(String myStepsJson) {
            this.myStepsJson = myStepsJson;
        }

        public String getLikeFriendsJson() {
            return likeFriendsJson;
        }

        public void setLikeFriendsJson(String likeFriendsJson) {
            this.likeFriendsJson = likeFriendsJson;
        }

        public String getBackgroundImgUrl() {
            return backgroundImgUrl;
        }

        public void setBackgroundImgUrl(String backgroundImgUrl) {
            this.backgroundImgUrl = backgroundImgUrl;
        }
    }
}
