/*
 * Inflates a footer layout using the target only for layout params, without attaching it. It then
 * adds the view as a footer for a ListView; any other AbsListView gets the view back unattached.
 */
package com.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class CommonFooterViewUtil {
    public static View addViewToTargetFooter(Context context,AbsListView target,int layoutId ){
        LayoutInflater inflater = LayoutInflater.from(context);

        View footerView = inflater.inflate(layoutId, target, false);
        if (target instanceof ListView) {
            ((ListView) target).addFooterView(footerView);
        }
        return footerView;
    
    }

}
