/*
 * Spring Data JPA repository for JModule rows keyed by Long ids, adding lookup and removal by
 * package name.
 */
package com.obroro.update.api.repository;

import com.obroro.update.api.entity.JModule;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IModuleRepository extends JpaRepository<JModule, Long> {
	
	public JModule findByPackageName(String packageName);
	
	/**
	 * Spring Data runs a derived delete only inside a transaction; the returned Long is the number
	 * of rows removed.
	 */
	@Transactional
	public Long deleteByPackageName(String packageName);
	
}
