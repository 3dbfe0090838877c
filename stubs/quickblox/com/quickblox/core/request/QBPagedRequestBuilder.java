// Stand-in for the QuickBlox SDK class QBPagedRequestBuilder.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {

    private final int perPage, page;

    // page is 1-based
    public QBPagedRequestBuilder(int perPage, int page) {
        this.perPage = perPage;
        this.page = page;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getPage() {
        return page;
    }
}
