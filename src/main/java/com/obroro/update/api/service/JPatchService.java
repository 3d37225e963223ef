/*
 * Reads installed flux-patch packages from yum output and turns each line into a JPatch through
 * JPatchService's factory. A default patch is always appended to the list. The patches are sorted
 * with a comparator to find the latest one, and its first digit run gives the installed patch
 * number. A single patch can also be looked up by name and stored.
 */
package com.obroro.update.api.service;

import com.obroro.update.api.comparator.PatchSortyByVersionComparator;
import com.obroro.update.api.entity.JCommand;
import com.obroro.update.api.entity.JPatch;
import com.obroro.update.api.factory.JPatchFactory;
import com.obroro.update.api.repository.IPatchRepository;
import com.obroro.update.api.util.JCommandUtil;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPatchService {

	@Autowired
	JPatchFactory patchFactory;

	@Autowired
	IPatchRepository patchRepository;

	public List<JPatch> getAllInstalled() throws IOException, InterruptedException {
		
		List<JPatch> listPatchesInstalled = JCommandUtil
				.getMessageResult(new JCommand("yum list installed | grep 'flux-patch'")).stream()
				.map(moduleInfoString -> patchFactory.build(moduleInfoString)).collect(Collectors.toList());
		
		// The appended default patch keeps the list non-empty, which getLastPatchInstalled needs
		// for get(size - 1).
		listPatchesInstalled.add(patchFactory.buildDefault());
		
		return listPatchesInstalled;
	}

	public JPatch getOneInstalledByPackageName(String packageName) throws IOException, InterruptedException {

		// O nome do pacote vai entre aspas simples para o shell não interpretá-lo.
		return JCommandUtil.getMessageResult(new JCommand("yum list installed | grep '" + String.valueOf(packageName).replace("'", "'\\''") + "'")).stream()
				.findFirst().map(moduleInfoString -> patchFactory.build(moduleInfoString))
				.orElse(patchRepository.findTopByOrderByIdDesc());

	}

	public Long getLastVersionInstalled() throws InterruptedException, IOException {
		
		Long lastPatchVersionInstalled = 0L;

		Pattern p = Pattern.compile("\\d+");
		// Only the first digit run of the latest patch's package name counts, so "flux-patch-17"
		// gives 17. A name with no digits gives 0.
		Matcher m = p.matcher(getLastPatchInstalled().getPackageName());

		if (m.find()) {
			lastPatchVersionInstalled = Long.parseLong(m.group());
		}
		
		return lastPatchVersionInstalled;
		
		
	}
	
	public JPatch getLastPatchInstalled() throws InterruptedException, IOException {
		List<JPatch> fluxPatchesInstalled = getAllInstalled();
		fluxPatchesInstalled.sort( new PatchSortyByVersionComparator.WithPatch() );
		// The list is sorted in place with the WithPatch comparator, and its last element is taken
		// as the latest patch.
		return fluxPatchesInstalled.get( fluxPatchesInstalled.size() - 1);
	}

	public void refreshDataOnDbByPackageName(String packageName) throws InterruptedException, IOException {
		// Unlike the module service, nothing is deleted first; the looked-up patch is simply
		// saved.
		patchRepository.save(getOneInstalledByPackageName(packageName));
	}

}
