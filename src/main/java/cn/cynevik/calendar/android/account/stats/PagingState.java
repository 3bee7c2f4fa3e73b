package cn.cynevik.calendar.android.account.stats;

/**
 * A plain holder for paging values. Nothing keeps page size, page count and total consistent with
 * each other, and every field starts at zero.
 */
public class PagingState {
    private int pageIndex;
    private int pageSize;
    private int pageCount;
    private int total;
    private int offset;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
