package com.valnetec.android.sco.entity;

/**
 * <p>
 * <b> 导航关闭</b>
 * </p>
 */
public class NaviCloseEntity {
}
