// Stand-in for the Hyphenate IM SDK page of a paged query: the data and the cursor of the next page
// (empty when there is none).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMCursorResult<T> {
    private final List<T> data;
    private final String cursor;

    EMCursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    static <T> EMCursorResult<T> page(List<T> all, String cursor, int pageSize) {
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int end = Math.min(all.size(), start + Math.max(pageSize, 1));
        List<T> data = new ArrayList<>(all.subList(Math.min(start, end), end));
        return new EMCursorResult<>(data, end < all.size() ? String.valueOf(end) : "");
    }

    public List<T> getData() {
        return data;
    }

    public String getCursor() {
        return cursor;
    }
}
