/*
 * Splits a list into fixed pages of eight items, with pages numbered from 1.
 */
package me.Talha.zPermisionFinder.util;

import java.util.List;

public class Paginator<T> {

    public static final int PAGE_SIZE = 8;

    private final List<T> items;

    public Paginator(List<T> items) {
        this.items = items;
    }

    public int totalPages() {
        // For example, 20 items give ceil(2.5) = 3 pages, and an empty list still reports one
        // page.
        return Math.max(1, (int) Math.ceil((double) items.size() / PAGE_SIZE));
    }

    public List<T> page(int page) {
        int from = (page - 1) * PAGE_SIZE;
        // Page 0, negative pages and pages past the end return an empty list instead of throwing.
        // A valid page returns a view backed by the original list.
        if (from >= items.size() || from < 0) return List.of();
        int to = Math.min(from + PAGE_SIZE, items.size());
        return items.subList(from, to);
    }
}
