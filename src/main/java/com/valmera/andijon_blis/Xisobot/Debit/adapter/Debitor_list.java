/*
 * Holds one row of a report list as ten String values. The constructor sets all of them at once
 * and the getters read them back, which LvInfoAdapter uses to fill the ten text views of a list
 * item. Values stay as strings, so any number formatting is whatever the caller supplied.
 */
package com.valmera.andijon_blis.Xisobot.Debit.adapter;

public class Debitor_list {
    /**
     * These fields are package-private, so code in this package can read them directly as well as
     * through the getters. Any of them may be null, since nothing checks the constructor
     * arguments.
     */
    String klent,nach_saldo,prodaja,nalich,perech,vozvrat,barter,kon_saldo,nalich_oxir,perech_oxir;

    /**
     * Arguments are stored as given, with no validation or conversion. Every parameter has the
     * same type, so passing them in a different order compiles but swaps the columns shown in the
     * list.
     */
    public Debitor_list(String klent,
                        String nach_saldo,
                        String prodaja,
                        String nalich,
                        String perech,
                        String vozvrat,
                        String barter,
                        String kon_saldo,
                        String nalich_oxir,
                        String perech_oxir) {
        this.klent = klent;
        this.nach_saldo = nach_saldo;
        this.prodaja = prodaja;
        this.nalich= nalich;
        this.perech= perech;
        this.vozvrat= vozvrat;
        this.barter= barter;
        this.kon_saldo= kon_saldo;
        this.nalich_oxir= nalich_oxir;
        this.perech_oxir= perech_oxir;
    }

    /**
     * Each getter and setter pair reads or replaces one field. A setter changes only this object,
     * so a row already on screen shows the new value only after the adapter binds it again.
     */
    public String getKlent() {
        return klent;
    }

    public void setKlent(String klent) {
        this.klent = klent;
    }

    public String getNach_saldo() {
        return nach_saldo;
    }

    public void setNach_saldo(String nach_saldo) {
        this.nach_saldo = nach_saldo;
    }

    public String getProdaja() {
        return prodaja;
    }

    public void setProdaja(String prodaja) {
        this.prodaja = prodaja;
    }

    public String getNalich() {
        return nalich;
    }

    public void setNalich(String nalich) {
        this.nalich = nalich;
    }

    public String getPerech() {
        return perech;
    }

    public void setPerech(String perech) {
        this.perech = perech;
    }

    public String getVozvrat() {
        return vozvrat;
    }

    public void setVozvrat(String vozvrat) {
        this.vozvrat = vozvrat;
    }

    public String getBarter() {
        return barter;
    }

    public void setBarter(String barter) {
        this.barter = barter;
    }

    public String getKon_saldo() {
        return kon_saldo;
    }

    public void setKon_saldo(String kon_saldo) {
        this.kon_saldo = kon_saldo;
    }

    public String getNalich_oxir() {
        return nalich_oxir;
    }

    public void setNalich_oxir(String nalich_oxir) {
        this.nalich_oxir = nalich_oxir;
    }

    public String getPerech_oxir() {
        return perech_oxir;
    }

    public void setPerech_oxir(String perech_oxir) {
        this.perech_oxir = perech_oxir;
    }
}
