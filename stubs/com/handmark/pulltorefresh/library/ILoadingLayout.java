// Stand-in for PullToRefresh's ILoadingLayout: the header text a screen may change.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
