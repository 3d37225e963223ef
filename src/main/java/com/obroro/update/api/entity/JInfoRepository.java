/*
 * Mutable bean for a repository's name and beta flag. An instance starts with a null name and beta
 * set to false.
 */
package com.obroro.update.api.entity;

public class JInfoRepository {

    private String name;

    private boolean beta;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBeta() {
        return beta;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }
}
