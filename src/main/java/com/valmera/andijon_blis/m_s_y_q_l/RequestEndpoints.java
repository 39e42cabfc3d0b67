package com.valmera.andijon_blis.m_s_y_q_l;

/**
 * Names of the company server's scripts: a request goes to Splash.getBaseUrl() + name + phpSuffix.
 * version is this app's version, which Splash.Check_update compares with the server's get_version.
 */
public class RequestEndpoints {
    public static final String version = "1.0";
    public static final String phpSuffix = ".php";

    public static final String get_version = "get_version";
    public static final String g_reg = "g_reg";
    public static final String gt_usr = "gt_usr";
    public static final String gt_tvr = "gt_tvr";
    public static final String gt_mnu = "gt_mnu";
    public static final String gt_rgn = "gt_rgn";
    public static final String gt_dkn = "gt_dkn";
    public static final String gt_z_raqam = "gt_z_raqam";
    public static final String in_tlv = "in_tlv";
    public static final String in_zakaz = "in_zakaz";
    public static final String in_by = "in_by";
    public static final String in_svl = "in_svl";
    public static final String gt_jvb = "gt_jvb";
}
