/*
 * JPA entity for one queued package action, mapped to the pending_update table, pairing a package
 * name with an action code and a running flag.
 */
package com.obroro.update.api.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="pending_update")
public class JPendingUpdate implements Serializable {

    /**
     * Action codes stored in actionCode; JUpdateController compares against UNINSTALL, so these
     * values must stay fixed.
     */
    public final static int INSTALL = 1;
    public final static int UPDATE = 2;
    public final static int UNINSTALL = 3;

    /**
     * The database assigns the id through an identity column when the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String packageName;

    /**
     * Boxed so that an absent value stays null, which JUpdateController rejects with a 400.
     */
    private Integer actionCode;

    /**
     * A primitive, so it reads false until something sets it.
     */
    private boolean running;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getActionCode() {
        return actionCode;
    }

    public void setActionCode(Integer actionCode) {
        this.actionCode = actionCode;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
