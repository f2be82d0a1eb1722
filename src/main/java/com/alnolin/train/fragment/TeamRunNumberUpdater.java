package com.alnolin.train.fragment;

import com.alnolin.train.R;

class TeamRunNumberUpdater implements Runnable {
   final TeamRunFragment fragment;

   @Override // java.lang.Runnable
   public void run() {
      // Ranking is updated before the adapter refresh, so getMyNumber reads the new order.
      this.fragment.updateRanking();
      this.fragment.refreshAdapter();
      this.fragment.viewHolder.setText(R.id.tv_number_me, ""+this.fragment.adapter.getMyNumber());
   }

   TeamRunNumberUpdater(TeamRunFragment fragment) {
      this.fragment = fragment;
   }
}
