// Stand-in for the Bluetooth library, handing on to android.bluetooth.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Callbacks of one search: onSearchStarted first, then onDeviceFounded per scan result, then
 * either onSearchStopped (time is up) or onSearchCanceled (stopped early).
 */
public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
