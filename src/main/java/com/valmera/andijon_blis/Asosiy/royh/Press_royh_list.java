package com.valmera.andijon_blis.Asosiy.royh;

/**
 * One row of a picker: a shop with its region, debt and details, or (short form) a region or a
 * shop with its region only. getId is the shop's or the region's id.
 */
public class Press_royh_list {
    private final String reg_id, reg_nomi, id, nomi, qarzi, vaqti, manzil, telefon, yatt;

    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi, String qarzi, String vaqti, String manzil,
                           String telefon, String yatt) {
        this.reg_id = reg_id;
        this.reg_nomi = reg_nomi;
        this.id = id;
        this.nomi = nomi;
        this.qarzi = qarzi;
        this.vaqti = vaqti;
        this.manzil = manzil;
        this.telefon = telefon;
        this.yatt = yatt;
    }

    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi) {
        this(reg_id, reg_nomi, id, nomi, "", "", "", "", "");
    }

    public String getReg_id() {
        return reg_id;
    }

    public String getReg_nomi() {
        return reg_nomi;
    }

    public String getId() {
        return id;
    }

    public String getNomi() {
        return nomi;
    }

    public String getQarzi() {
        return qarzi;
    }

    public String getVaqti() {
        return vaqti;
    }

    public String getManzil() {
        return manzil;
    }

    public String getTelefon() {
        return telefon;
    }

    public String getYatt() {
        return yatt;
    }
}
