package com.alnolin.train.fragment;

import com.alnolin.train.R;

class TeamRunNumberUpdater implements Runnable {
   final TeamRunFragment fragment;

   @Override // java.lang.Runnable
   public void run() {
      // Ranking is updated before the adapter refresh, so getCurrentRank reads the new order.
      TeamRunFragment.updateMyItem(this.fragment);
      this.fragment.refreshAdapter();
      this.fragment.viewHolder.setText(R.id.tv_number_me, ""+this.fragment.adapter.getCurrentRank());
   }

   TeamRunNumberUpdater(TeamRunFragment fragment) {
      this.fragment = fragment;
   }
}
