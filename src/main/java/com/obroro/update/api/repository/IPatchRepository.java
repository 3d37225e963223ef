/*
 * Spring Data JPA repository for JPatch rows, whose derived queries each return the single row
 * with the highest or the lowest id.
 */
package com.obroro.update.api.repository;

import com.obroro.update.api.entity.JPatch;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IPatchRepository extends JpaRepository<JPatch, Long> {

	public JPatch findTopByOrderByIdDesc();
	
	public JPatch findTopByOrderByIdAsc();
	
}
