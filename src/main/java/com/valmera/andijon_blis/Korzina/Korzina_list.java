package com.valmera.andijon_blis.Korzina;

/**
 * One open cart line: the good, its quantity, unit price, line total, price kind (qaysi: 0 cash,
 * 1 transfer, 2 wholesale) and the time it was saved.
 */
public class Korzina_list {
    private final String id, nomi, tovar_id, soni, narxi, jami, qaysi, vaqti;

    public Korzina_list(String id, String nomi, String tovar_id, String soni, String narxi, String jami, String qaysi, String vaqti) {
        this.id = id;
        this.nomi = nomi;
        this.tovar_id = tovar_id;
        this.soni = soni;
        this.narxi = narxi;
        this.jami = jami;
        this.qaysi = qaysi;
        this.vaqti = vaqti;
    }

    public String getId() {
        return id;
    }

    public String getNomi() {
        return nomi;
    }

    public String getTovar_id() {
        return tovar_id;
    }

    public String getSoni() {
        return soni;
    }

    public String getNarxi() {
        return narxi;
    }

    public String getJami() {
        return jami;
    }

    public String getQaysi() {
        return qaysi;
    }

    public String getVaqti() {
        return vaqti;
    }
}
