/*
 * Spring Data JPA repository giving the standard save, find and delete operations for
 * JPendingUpdate rows keyed by Long ids.
 */
package com.obroro.update.api.repository;

import com.obroro.update.api.entity.JPendingUpdate;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IPendingUpdateRepository extends JpaRepository<JPendingUpdate, Long> {

}
