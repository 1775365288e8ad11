/*
 * Handles clicks on the list's header and footer: the header asks for older events (type 0) and
 * any other view for newer events (type 1).
 */
package com.android.calendar.agenda;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final AgendaQueryHandler owner;

    FooterClickListener(AgendaQueryHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (v == this.owner.adapter.headerView) {
            this.owner.adapter.enqueueQuery(new QueryRequest(0));
        } else {
            this.owner.adapter.enqueueQuery(new QueryRequest(1));
        }
    }
}
