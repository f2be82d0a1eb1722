/*
 * Sorts team room members by their distance, parsed to float by NumberUtils, with the farthest
 * first.
 */
package com.alnolin.train.adapter;

import com.alnolin.train.bean.RoomUser;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.Comparator;

/**
 * Orders a team room by distance run, farthest first.
 */
class RankComparator implements Comparator<RoomUser> {
    final TeamRunAdapter adapter;

    RankComparator(TeamRunAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(RoomUser a, RoomUser b) {
        // The arguments are swapped so that larger distances sort first: a distance of 3.2 comes
        // before 1.5.
        return Float.compare(NumberUtils.toFloat(b.getDistance()), NumberUtils.toFloat(a.getDistance()));
    }
}
