/*
 * Holds one good as strings in the same order as the goods table's columns (tovar_id, nomi,
 * menu_id, narxi_naqd, narxi_per, qoldiq, vaqti, blok_soni, narxi_optom, narxi_nasiya). A cursor
 * over that column list therefore maps to the constructor one argument at a time.
 */
package com.valmera.andijon_blis.Buyurtma;

/**
 * One good of the goods table, with its prices, stock and the time of that stock.
 */
public class Tovar_list {
    private final String id, nomi, menu_id, narxi_naqd, narxi_per, blok_soni, narxi_optom, narxi_nasiya;
    /**
     * Only the stock and its time can change. A good already in a list can have its stock updated
     * in place while its name and prices stay fixed.
     */
    private String qoldiq, qoldiq_vaqti;

    public Tovar_list(String id, String nomi, String menu_id, String narxi_naqd, String narxi_per, String qoldiq, String qoldiq_vaqti,
                      String blok_soni, String narxi_optom, String narxi_nasiya) {
        this.id = id;
        this.nomi = nomi;
        this.menu_id = menu_id;
        this.narxi_naqd = narxi_naqd;
        this.narxi_per = narxi_per;
        this.qoldiq = qoldiq;
        this.qoldiq_vaqti = qoldiq_vaqti;
        this.blok_soni = blok_soni;
        this.narxi_optom = narxi_optom;
        this.narxi_nasiya = narxi_nasiya;
    }

    public String getId() {
        return id;
    }

    public String getNomi() {
        return nomi;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getNarxi_naqd() {
        return narxi_naqd;
    }

    public String getNarxi_per() {
        return narxi_per;
    }

    public String getQoldiq() {
        return qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        this.qoldiq = qoldiq;
    }

    public String getQoldiq_vaqti() {
        return qoldiq_vaqti;
    }

    public void setQoldiq_vaqti(String qoldiq_vaqti) {
        this.qoldiq_vaqti = qoldiq_vaqti;
    }

    public String getBlok_soni() {
        return blok_soni;
    }

    public String getNarxi_optom() {
        return narxi_optom;
    }

    public String getNarxi_nasiya() {
        return narxi_nasiya;
    }
}
