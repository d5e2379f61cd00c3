package com.telrevan.hengchengshi.view.pickTime.bean;

/**
 * 选择器显示的字段
 */
public enum DateType {
    /** 年月日时分 */
    TYPE_YMDHM
}
