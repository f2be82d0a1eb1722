// Stand-in for TimePickerDialog by jzxiang (com.jzxiang.pickerview.data.Type): which wheels the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    HOURS_MINS
}
