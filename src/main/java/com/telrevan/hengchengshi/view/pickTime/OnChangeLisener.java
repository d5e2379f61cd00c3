/*
 * Receives the composed Date each time a DatePickDialog wheel changes.
 */
package com.telrevan.hengchengshi.view.pickTime;

import java.util.Date;

/**
 * 滚动选择时回调
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
