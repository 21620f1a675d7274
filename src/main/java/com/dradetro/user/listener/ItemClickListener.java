/*
 * Callback for item clicks, passing the clicked View and its int position.
 */
package com.dradetro.user.listener;

import android.view.View;

public interface ItemClickListener {

    public void ItemClick(View view, int position);
}
