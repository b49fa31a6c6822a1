package com.lorlabex.common.view.interfaces;

import android.view.View;

import com.lorlabex.tools.widget.INativeWindow;

public interface OnKGClickListener<T extends INativeWindow> {

    void onClick(T window, View view);
}
