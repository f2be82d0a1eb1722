// Stand-in for TimePickerDialog by jzxiang (com.jzxiang.pickerview.listener.OnDateSetListener): the chosen time.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
