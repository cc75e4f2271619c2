package com.melnotix.mainmodule.wigdet;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory keys of the followed lines (districtA + districtB). FocusLineActivity fills it each
 * time it loads the routes; the cargo hall filters its rows with it.
 */
public class FocusLineUtils {
    private static FocusLineUtils instance;
    private List<String> startList = new ArrayList<String>();

    private FocusLineUtils() {
    }

    public static synchronized FocusLineUtils getInstance() {
        if (instance == null) {
            instance = new FocusLineUtils();
        }
        return instance;
    }

    public void clearList() {
        startList.clear();
    }

    public void addStart(String key) {
        startList.add(key);
    }

    public List<String> getStartList() {
        return startList;
    }
}
