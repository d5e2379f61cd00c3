/*
 * Receives the chosen Date after Sure has dismissed the DatePickDialog.
 */
package com.telrevan.hengchengshi.view.pickTime;

import java.util.Date;

/**
 * 确定选择时回调
 */
public interface OnSureLisener {
    void onSure(Date date);
}
