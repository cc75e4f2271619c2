// Stand-in for the Baidu Map SDK place-name suggestion search (no search service here; nothing queries it).
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }
}
