package com.obroro.update.api.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="module")
public class JModule implements Serializable {

    /**
     * The database's identity column fills this on insert, so the value is null until the entity
     * is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String packageName;

    private String version;

    private String repository;

    private String lastVersionAvailable;

    /**
     * Boxed Boolean, so unlike a primitive it can hold null, both from the constructor and from
     * the table.
     */
    private Boolean canRemove;

    /**
     * JPA needs this no-argument constructor to build instances from rows. It is protected so that
     * application code goes through the full constructor.
     */
    protected JModule() {
    }

    /**
     * Sets every column except id, which the database assigns.
     */
    public JModule(String name, String packageName, String version, String repository, String lastVersionAvailable, Boolean canRemove) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.repository = repository;
        this.lastVersionAvailable = lastVersionAvailable;
        this.canRemove = canRemove;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRepository() {
        return repository;
    }

    public String getLastVersionAvailable() {
        return lastVersionAvailable;
    }

    public void setLastVersionAvailable(String lastVersionAvailable) {
        this.lastVersionAvailable = lastVersionAvailable;
    }

    public Boolean getCanRemove() {
        return canRemove;
    }

    public void setCanRemove(Boolean canRemove) {
        this.canRemove = canRemove;
    }
}
