/*
 * Holds two independent flags, one for the list page and one for the search page, both false until
 * set; each setter overwrites only its own flag.
 */
package com.common.beans;

public class EventViewController {
    private boolean isFinishListPage = false;
    private boolean isFinishSearchPage = false;

    public boolean isFinishListPage() {
        return isFinishListPage;
    }

    public void setFinishListPage(boolean finishListPage) {
        isFinishListPage = finishListPage;
    }

    public boolean isFinishSearchPage() {
        return isFinishSearchPage;
    }

    public void setFinishSearchPage(boolean finishSearchPage) {
        isFinishSearchPage = finishSearchPage;
    }
}
