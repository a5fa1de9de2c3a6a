/*
 * Turns the search order held in BaseActivity into a sort keyword string for callers.
 */
package com.ixvobex.vids.app;

import android.content.Context;
import android.util.Log;

import com.ixvobex.vids.activity.BaseActivity;

public class VimeoSortOrder {
    /**
     * Maps BaseActivity.searchOrder values 0–3 to a sort keyword. Any other value keeps the initial
     * string.
     */
    public static String getSortOrder(Context context) {


        // context is not used; the value comes from the static field MyApp loads at startup.
        int order = BaseActivity.searchOrder;
        Log.i("getSortOrderVimeo()", "" + order);
        String sortOrderVimeo = "relevance";

        switch (order) {
            case 0:
                sortOrderVimeo = "relevant";
                break;
            case 1:
                sortOrderVimeo = "plays";
                break;
            case 2:
                sortOrderVimeo = "likes";
                break;
            case 3:
                sortOrderVimeo = "date";
                break;
        }

        return sortOrderVimeo;
    }
}
