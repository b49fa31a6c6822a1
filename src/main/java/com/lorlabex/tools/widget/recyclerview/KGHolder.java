/*
 * Abstract RecyclerView holder that passes its item view to the base class.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class KGHolder extends RecyclerView.ViewHolder {

    public KGHolder(View itemView) {
        super(itemView);
    }
}
