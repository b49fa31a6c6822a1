/*
 * One callback that receives the holder, the clicked view and a position.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(KGHolder holder, View view, int position);
}
